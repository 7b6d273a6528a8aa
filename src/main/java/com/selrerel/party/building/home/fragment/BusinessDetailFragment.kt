/*
 * Shows one business-knowledge detail page in a WebView. initData reads the menu id and type from
 * the arguments, and initView fetches the detail with them. The success callback wraps the
 * returned content in an HTML page, loads it into a WebView it creates, and inserts that view into
 * the container. onDestroy tears the WebView down again.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.BusinessKnowledgeDetail
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.detail.BusinessKnowledgeDetailActivity
import com.selrerel.party.building.manager.loginOutTime
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.fragment_business_detail.*

@PageLayout(layoutRes = R.layout.fragment_business_detail)
class BusinessDetailFragment : BaseFragment() {
    private var menuId = 0
    private var type = 0

    // Created only after a successful load with a non-null row; it stays null otherwise, and
    // onDestroy then skips the cleanup.
    private var webView: WebView? = null

    override fun initData() {
        arguments?.also {
            // Missing arguments leave both values at 0, and those zeros are still sent with the
            // request.
            menuId = it.getInt("menu_id", 0)
            type = it.getInt("type", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {}

    override fun initView() {
        loadDetail()
    }

    private fun loadDetail() {
        BusinessKnowledgeDetail.getBusinessKnowledgeDetail(mContext,
        menuId, type, object : ResultListener<BusinessKnowledgeDetail>{
            override fun onSuccess(result: BusinessKnowledgeDetail) {
                // A null row leaves the page empty and the share URL unset.
                result.row?.also {
                    val sb = with(StringBuilder()) {
                        append("<html>")
                        // Forces every image in the content to the page width with a scaled
                        // height, so wide pictures don't overflow the WebView.
                        append("<style type=\"text/css\">\n" +
                                "\t\timg{ width:100% !important; height:auto !important}" +
                                "\t</style>")
                        append(it.content)
                        append("</html>")
                    }
                    webView = WebView(mContext)
                    webView?.also { view ->
                        view.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null)
                        // Inserted at index 0, so it sits before any children already in the
                        // container; the safe call skips this when the fragment's view is no
                        // longer there.
                        business_knowledge_detail_container?.addView(view, 0)
                    }
                    // The host page shares this URL.
                    (activity as? BusinessKnowledgeDetailActivity)?.shareUrl = it.share_url

                }
            }

            override fun onFailure(code: Int, desc: String) {
                mContext.loginOutTime(code, desc)
            }
        })
    }

    override fun onDestroy() {
        webView?.also {
            // The WebView is detached from the container before it is stopped, cleared and
            // destroyed.
            business_knowledge_detail_container?.removeAllViews()
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearCache(true)
            it.clearHistory()
            it.removeAllViews()
            it.destroy()
        }
        super.onDestroy()
    }
}
