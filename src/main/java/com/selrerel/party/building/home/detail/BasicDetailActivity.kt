/*
 * Shows a detail page for one record whose title, code and ally flag come from the intent.
 * initData stores those extras, setToolbar puts the title in the toolbar and sends icon taps back
 * here, and initView requests the detail. On success, the introduction HTML is wrapped with an
 * image style and loaded into a WebView. That WebView is built at runtime and added to a
 * container. The share URL from the same response is kept for the share button, and onDestroy
 * detaches and tears down the WebView.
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
import com.selrerel.party.building.bean.BasicDetail
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.util.shareWeb
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import com.tencent.smtt.sdk.WebView

@PageLayout(layoutRes = R.layout.activity_basic_detail)
class BasicDetailActivity : BaseActivity(), OnToolbarTwoClickListener {
    /**
     * Created only inside the success callback, so it stays null if the request fails or never
     * returns; onDestroy uses a safe call for that reason.
     */
    private var webView: WebView? = null
    private lateinit var title: String
    private lateinit var organizCode: String
    private var isAlly = false

    /**
     * Empty until a response arrives, so sharing before then passes an empty URL to shareWeb.
     */
    private var shareUrl = ""

    /**
     * setToolbar and getBasicDetail read title and organizCode, so those lateinit fields must be
     * filled here before either runs.
     */
    override fun initData() {
        intent.apply {
            title = getStringExtra("title")
            organizCode = getStringExtra("organiz_code")
            isAlly = getBooleanExtra("isAlly", false)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        val left = findViewById<AppCompatImageView>(R.id.toolbar_left)
        val right = findViewById<AppCompatImageView>(R.id.toolbar_menu_img)

        setupToolbar(
                toolbar = toolbar,
                titleView = tvTitle,
                title = title,
                leftView = left,
                leftIcon = null,
                rightView = right,
                immersive = false,
                listener = this
        )
    }

    override fun initView() {
        getBasicDetail()
    }

    private fun getBasicDetail() {
        BasicDetail.getBasicDetail(context, organizCode, object : ResultListener<BasicDetail> {
            override fun onSuccess(result: BasicDetail) {
                // If row is null, nothing on the page is filled in and no WebView is created.
                result.row?.apply {
                    // The style rule forces every img to full width with auto height, so images in
                    // the introduction fit the screen; the introduction follows it and the html
                    // tag is closed after.
                    val builder = StringBuilder("<html><style type=\"text/css\">\n" +
                            "\t\timg{ width:100% !important; height:auto !important}" +
                            "\t</style>")

                    builder.append(introduction).append("</html>")
                    shareUrl = share_url

                    // The hint label is replaced only for ally records; otherwise the layout's own
                    // text stays.
                    if (isAlly) {
                        findViewById<AppCompatTextView>(R.id.basic_detail_up_hint).text = "上级："
                    }
                    findViewById<AppCompatTextView>(R.id.basic_detail_title).text = this@BasicDetailActivity.title
                    findViewById<AppCompatTextView>(R.id.basic_detail_up).text = up_name
                    webView = WebView(this@BasicDetailActivity)
                    webView?.apply {
                        // The HTML is passed as a string with no base or history URL, so relative
                        // links in the introduction have nothing to resolve against.
                        loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8", null)
                        (this@BasicDetailActivity.findViewById<LinearLayout>(R.id.basic_detail_container)).addView(this)
                    }
                }

            }

            override fun onFailure(code: Int, info: String) {
                // On failure, only loginOutTime receives the code and message; no view is filled
                // and webView stays null.
                context.loginOutTime(code, info)
            }
        })
    }

// Toolbar 点击监听
    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        shareWeb(title, shareUrl)
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        this.closePageAnim()
    }



// Activity 生命周期
    override fun onDestroy() {
        super.onDestroy()
        webView?.apply {
            // The container is emptied first so the WebView is off the view tree before it is
            // stopped, cleared and destroyed.
            this@BasicDetailActivity.findViewById<LinearLayout>(R.id.basic_detail_container)?.removeAllViews()
            stopLoading()
            settings.javaScriptEnabled = false
            clearCache(true)
            clearHistory()
            removeAllViews()
            destroy()
        }
    }
}
