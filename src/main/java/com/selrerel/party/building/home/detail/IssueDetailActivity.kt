/*
 * Loads an article by the id from the intent and renders its HTML body in a WebView built in code.
 * On success the body is wrapped in a small stylesheet, and the source, date and title are filled
 * in. The WebView is then added to issue_detail_container. The share button uses the stored share
 * URL and the shown title. onDestroy detaches and tears down that WebView when one was created.
 */
package com.selrerel.party.building.home.detail

import android.os.Bundle
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ArticleDetail
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.util.shareWeb
import com.selrerel.util.DateUtil
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_issue_detail.*

@PageLayout(layoutRes = R.layout.activity_issue_detail)
class IssueDetailActivity : BaseActivity(), OnToolbarTwoClickListener {

    private var articleId = 0
    // Stays null until a result with a row arrives, and onDestroy cleans up only when it was set.
    private var webView: WebView? = null
    private var shareUrl = ""

    override fun initData() {
        // articleId keeps 0 when there is no intent or no article_id extra.
        intent?.let {
            articleId = it.getIntExtra("article_id", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title,
                R.string.string_detail, toolbar_left, true,
                null, toolbar_menu_img, true, R.drawable.icon_share, false, this)
    }

    override fun initView() {
        getArticleDetail()
    }

    private fun getArticleDetail() {
        ArticleDetail.getArticleDetail(getContext(), articleId, false, object : ResultListener<ArticleDetail> {
            override fun onSuccess(result: ArticleDetail) {
                // A null row leaves the page empty and webView null, so onDestroy then has nothing
                // to tear down.
                result.row?.let { row ->
                    val content = StringBuilder()
                    // The inline style makes every img fill the page width with its height scaled,
                    // so wide images do not overflow the view.
                    content.append("<html><style type=\"text/css\">\n" +
                            "\t\timg{ width:100% !important; height:auto !important}\t</style>")
                    content.append(row.content).append("</html>")

                    shareUrl = row.share_url

                    // Example: source "A" gives "来源：A" followed by three spaces and the short date
                    // of create_time. A null or empty source drops the label, leaving three spaces
                    // before the date.
                    issue_detail_time.text = StringBuilder().append("")
                            .append(if (row.source.isNullOrEmpty()) "" else "来源：")
                            .append("").append(row.source ?: "")
                            .append("   ").append(DateUtil.formatShortDate(row.create_time)).toString()

                    issue_detail_title.text = row.title

                    // A new WebView is created on each success and kept in webView for the cleanup
                    // in onDestroy.
                    webView = WebView(this@IssueDetailActivity)
                    webView?.let {
                        // With a null base URL, relative links in the content have no base to
                        // resolve against.
                        it.loadDataWithBaseURL(null, content.toString(), "text/html", "UTF-8", null)
                        issue_detail_container.addView(it)
                    }
                }
            }

            override fun onFailure(code: Int, error: String) {
                this@IssueDetailActivity.loginOutTime(code, error)
            }
        })
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        shareWeb(issue_detail_title.text.toString(), shareUrl)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached from the container first. Loading is then stopped, JavaScript is
        // turned off, the cache and history are cleared, and the view is destroyed last.
        webView?.let {
            issue_detail_container.run {
                if (this != null)
                    removeAllViews()
            }

            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearCache(true)
            it.clearHistory()
            it.removeAllViews()
            it.destroy()
        }
    }
}
