/*
 * Shows a single article. initData reads the article id and an isParty flag from the intent, and
 * initView requests the article. The success callback fills the title, a source-and-date line, the
 * share link, and a WebView holding the article HTML that is attached to a container at runtime.
 * The toolbar's left button goes back and its right button shares the displayed title with the
 * stored link. The WebView is held in a field so onDestroy can detach and destroy it.
 */
package com.selrerel.party.building.home.detail

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ArticleDetail
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.util.shareWeb
import com.selrerel.util.DateUtil
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.tencent.smtt.sdk.WebView

/**
 * 文章详情
 */
@PageLayout(layoutRes = R.layout.activity_article_detail)
class ArticleDetailActivity : BaseActivity(), OnToolbarTwoClickListener {

    private var articleId = 0

    private var isParty = false

    private var shareUrl = ""

    override fun initData() {
        // With no intent, articleId stays 0 and isParty stays false, and those defaults are still
        // sent to the request.
        val intent = intent ?: return
        articleId = intent.getIntExtra("article_id", 0)
        isParty = intent.getBooleanExtra("isParty", false)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar, findViewById<AppCompatTextView>(R.id.toolbar_title),
                R.string.string_detail,
                findViewById<AppCompatImageView>(R.id.toolbar_left), true, null,
                findViewById<AppCompatImageView>(R.id.toolbar_menu_img), true,
                R.drawable.icon_share, false, this)
    }

    override fun initView() {
        loadArticleDetail()
    }

    /**
     * 加载文章详情
     */
    private fun loadArticleDetail() {
        // The isParty flag is forwarded with the id and decides nothing else on this page.
        ArticleDetail.getArticleDetail(context, articleId, isParty, object : ResultListener<ArticleDetail> {
            override fun onSuccess(result: ArticleDetail) {
                // A null row leaves the page blank, with no WebView and shareUrl unchanged.
                result.row?.let {
                    findViewById<AppCompatTextView>(R.id.article_detail_title).text = it.title
                    // The label "来源：" appears only when source is non-empty, followed by three
                    // spaces and the formatted create_time. For example, with a null source the
                    // line is three spaces and then the date.
                    findViewById<AppCompatTextView>(R.id.article_detail_time).text = "${
                    if (it.source.isNullOrEmpty()) "" else "来源："
                    }${it.source ?: ""}   ${DateUtil.formatShortDate(it.create_time)}"

                    // The style makes every img fill the container width with proportional height,
                    // so large pictures scale down instead of overflowing.
                    val content = StringBuilder("<html><style type=\"text/css\">")
                    content.append("img{ width:100% !important; height:auto !important}")
                    content.append("</style>")
                    content.append(it.content).append("</html>")

                    // This is the only place shareUrl is set, so a share tap before success sends
                    // the initial value.
                    shareUrl = it.share_url

                    // The WebView is built in code and stored so onDestroy can release it.
                    // JavaScript is enabled before loading, and onDestroy turns it off again.
                    webView = WebView(this@ArticleDetailActivity)
                    webView?.let { view ->
                        view.settings.javaScriptEnabled = true
                        view.loadDataWithBaseURL(null, content.toString(), "text/html", "UTF-8", null)
                        findViewById<LinearLayout>(R.id.article_detail_container).addView(view)
                    }
                }
            }

            override fun onFailure(errorCode: Int, errorMsg: String) {
                this@ArticleDetailActivity.loginOutTime(errorCode, errorMsg)
            }
        })
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        // Shares the title text as currently shown, together with shareUrl.
        shareWeb(findViewById<AppCompatTextView>(R.id.article_detail_title).text.toString(), shareUrl)
    }

    private var webView: WebView? = null

    override fun onBackPressed() {
        super.onBackPressed()
        // Closes the page after the default back handling, then plays the closing animation.
        finish()
        this.closePageAnim()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs only if a WebView was created. It is detached from its container first, then
        // stopped, cleared of cache and history, and destroyed.
        webView?.let {
            if (findViewById<LinearLayout>(R.id.article_detail_container) != null)
                findViewById<LinearLayout>(R.id.article_detail_container).removeAllViews()
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearCache(true)
            it.clearHistory()
            it.removeAllViews()
            it.destroy()
        }
    }

}
