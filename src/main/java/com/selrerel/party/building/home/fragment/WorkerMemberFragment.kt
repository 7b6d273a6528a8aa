/*
 * Fetches one union detail record for the menu id and type given in arguments, then renders its
 * HTML content in a WebView added to the page container. The WebView is created only when the
 * request succeeds and returns a row. The webView field links that creation to onDestroy, which
 * detaches and destroys the view. Failures are passed to loginOutTime together with their code and
 * message.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.WorkerDetail
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.fragment_worker_detail.*

/**
 * 工会详情页面
 */
@PageLayout(layoutRes = R.layout.fragment_worker_detail)
class WorkerMemberFragment: BaseFragment() {
    // Stays null until a successful response builds the view.
    private var webView: WebView? = null
    private var menuId: Int = 0
    private var type: Int = 0
    private var shareUrl = ""

    override fun initData() {
        arguments?.run {
            // Both values stay 0 when arguments are absent or lack the key, and the request is
            // still sent with them.
            menuId = getInt("menu_id", 0)
            type = getInt("type", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {}

    override fun initView() {
        getWorkerDetail()
    }

    private fun getWorkerDetail() {
        WorkerDetail.getWorkerDetail(mContext, menuId, type, object: ResultListener<WorkerDetail>{
            override fun onSuccess(result: WorkerDetail) {
                // A null row leaves the container empty and webView null.
                result.row?.run {
                    val html: StringBuilder = StringBuilder()
                    // Wraps the content in a style rule that makes every img fill the WebView
                    // width while keeping its aspect ratio.
                    html.append("<html><style type=\"text/css\">\n" +
                            "\t\timg{ width:100% !important; height:auto !important}\t" +
                            "</style>")
                    html.append(content)
                    html.append("</html>")
                    shareUrl = share_url
                    webView = WebView(mContext).apply {
                        // Loads the assembled string directly as UTF-8 HTML rather than fetching a
                        // URL.
                        loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)
                        // The safe call skips attaching if the layout view is no longer available
                        // when the response arrives.
                        business_knowledge_detail_container?.addView(this)
                    }
                }
            }

            override fun onFailure(code: Int, info: String) {
                mContext.loginOutTime(code, info)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when no WebView was built. Otherwise the view is detached from the container
        // first, then stopped, cleared and destroyed.
        webView?.apply {
            business_knowledge_detail_container?.removeAllViews()
            stopLoading()
            settings.javaScriptEnabled = false
            //清除缓存和历史记录
            clearCache(true)
            clearHistory()
            //移除WebView中的所有子视图
            removeAllViews()
            destroy()
        }
    }
}
