/*
 * Shows an introduction page fetched from the server. initData reads the menu name from the
 * launching intent, setToolbar builds a title from it, and initView requests the detail. On
 * success, the row's introduction HTML is wrapped in a style block that stretches images to full
 * width. It is then loaded into a WebView created in code and added to the container layout. The
 * share button sends the title and the URL saved from that response, and onDestroy tears the
 * WebView down if one was created.
 */
package com.selrerel.party.building.home.detail

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.BusinessKnowledgeDetail
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.util.shareWeb
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import com.tencent.smtt.sdk.WebView

@PageLayout(layoutRes = R.layout.activity_systhesis_detail)
class SynthesisDetailActivity : BaseActivity(), OnToolbarTwoClickListener {

    /**
     * Set in initData and read by setToolbar and onRightClick, so initData has to run before
     * either of them.
     */
    private lateinit var title: String
    private var webView :WebView? = null
    /**
     * Stays empty until a successful response with a row arrives, so sharing before that passes
     * the empty string.
     */
    private var shareUrl = ""

    override fun initData() {
        title = intent.getStringExtra("menu_name")
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        val toolBarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setupToolbar(
                toolBar,
                toolBarTitle,
                "${title}介绍",
                findViewById<AppCompatImageView>(R.id.toolbar_left),
                true,
                null,
                findViewById<AppCompatImageView>(R.id.toolbar_menu_img),
                false,
                R.drawable.icon_share,
                false,
                this)
    }

    override fun initView() {
        getBusinessKnowledgeDetail()
    }

    private fun getBusinessKnowledgeDetail() {
        BusinessKnowledgeDetail.getSynthesisDetail(getContext(), 100, object : ResultListener<BusinessKnowledgeDetail> {
            override fun onSuccess(result: BusinessKnowledgeDetail) {
                // A response without a row leaves the page empty: no WebView is created and
                // shareUrl keeps its old value.
                result.row?.let { row ->
                    val data = StringBuilder("<html><style type=\"text/css\">" +
                            "\n\t\timg" +
                            "{ width:100% !important; height:auto !important}" +
                            "\t</style>")
                    // The fetched HTML goes between the style block and the closing tag. For
                    // example, an introduction of "<p>a</p>" becomes
                    // "<html><style…>…</style><p>a</p></html>".
                    data.append(row.introduction).append("</html>")
                    shareUrl = row.share_url
                    webView = WebView(this@SynthesisDetailActivity)
                    webView?.apply {
                        loadDataWithBaseURL(null, data.toString(), "text/html", "UTF-8", null)
                        this@SynthesisDetailActivity.findViewById<LinearLayout>(R.id.business_knowledge_detail_container).addView(this)
                    }
                }
            }

            override fun onFailure(code: Int, info: String) {
                // On failure nothing is shown; code and info are handed to loginOutTime.
                getContext().loginOutTime(code, info)
            }
        })
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        shareWeb(title, shareUrl)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }

    override fun onDestroy() {
        super.onDestroy()

        webView?.let { webview ->
            findViewById<LinearLayout>(R.id.business_knowledge_detail_container)?.let { container ->
                container.removeAllViews()
            }
            // The view is first removed from the container, then stopped, cleared and destroyed,
            // so the layout no longer holds a destroyed view.
            webview.stopLoading()
            webview.settings.javaScriptEnabled = false
            webview.clearCache(true)
            webview.clearHistory()
            webview.removeAllViews()
            webview.destroy()
        }
    }
}
