/*
 * Shows the detail page of an ally organization. initData reads the organization code and title
 * from the launching intent, and initView prepares the list and requests the detail with the
 * stored user token. The success callback then fills four things: the title view, an HTML
 * introduction rendered in a WebView created at runtime, the share link, and a member list whose
 * taps open BasicDetailActivity. The toolbar's left button goes back and its right button shares
 * the shown title with the saved link. The WebView is kept in a field so onDestroy can detach and
 * tear it down.
 */
package com.selrerel.party.building.home.detail

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AllyDetail
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.OrganizeManagerAdapter
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.util.shareWeb
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.util.setupToolbar
import com.tencent.smtt.sdk.WebView

/**
 * 联盟啊组织详情
 */
@PageLayout(layoutRes = R.layout.activity_ally_detail)
class AllyDetailActivity : BaseActivity(), OnToolbarTwoClickListener,
        OrganizeManagerAdapter.OnItemClickListener {

    private lateinit var organizCode: String

    private lateinit var title: String

    private var position: Int = 0

    private var shareUrl: String = ""

    /**
     * organizCode and title are lateinit, so they must be set here before loadAllyDetail and its
     * callback read them.
     */
    override fun initData() {
        // With no intent this returns early and both lateinit fields stay unset.
        val intent = intent ?: return
        position = intent.getIntExtra("position", 0)
        organizCode = intent.getStringExtra("organiz_code")
        title = intent.getStringExtra("title")
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(findViewById(R.id.toolbar), findViewById(R.id.toolbar_title),
                R.string.string_ally,
                findViewById(R.id.toolbar_left), true, null,
                findViewById(R.id.toolbar_menu_img), false, R.drawable.icon_share, false, this)
    }

    override fun initView() {
        // The layout manager is attached before the request so the adapter assigned later in
        // onSuccess can lay out rows at once.
        findViewById<RecyclerView>(R.id.list_recycler).layoutManager = LinearLayoutManager(context)

        loadAllyDetail()
    }

    private fun loadAllyDetail() {
        // Sends the user_token read from preferences along with the organization code, and the
        // response arrives in the listener below.
        AllyDetail.getAllyDetail(context, user_token, organizCode, object : ResultListener<AllyDetail> {
            override fun onSuccess(result: AllyDetail) {
                // Wraps the introduction in a page whose style forces every img to full width with
                // auto height. For example, a wide picture shrinks to the WebView width and keeps
                // its aspect ratio.
                val content = StringBuilder("<html><style type=\"text/css\">\n" +
                        "\t\timg{ width:100% !important; height:auto !important}" +
                        "\t</style>")
                content.append(result.introduction).append("</html>")

                // An empty title hides the view rather than showing blank text, and onRightClick
                // later shares whatever text this view holds.
                if (title.isNotEmpty()) findViewById<AppCompatTextView>(R.id.ally_detail_title).text = title
                else findViewById<AppCompatTextView>(R.id.ally_detail_title).visibility = View.GONE

                // The WebView is built in code and stored in the field so onDestroy can release
                // it. It is only then added to the container.
                webView = WebView(context)
                webView?.let {
                    it.loadDataWithBaseURL(null, content.toString(), "text/html", "UTF-8", null)
                    findViewById<LinearLayout>(R.id.ally_detail_container).addView(it)
                }

                // Until a response succeeds, shareUrl keeps its initial value, and that value is
                // what a share tap sends.
                shareUrl = result.share_url

                // With no rows, no adapter is set and the list stays empty.
                if (result.row.size > 0) {
                    val adapter = OrganizeManagerAdapter(result.row, null)
                    // Item taps come back to this activity's openDetail.
                    adapter.setOnItemClickListener(this@AllyDetailActivity)
                    findViewById<RecyclerView>(R.id.list_recycler).adapter = adapter
                }
            }

            override fun onFailure(errorCode: Int, errorMsg: String) {
                // Failures only pass the code and message to loginOutTime, and the page keeps its
                // unfilled views.
                context.loginOutTime(errorCode, errorMsg)
            }
        })
    }

    override fun openDetail(code: String, title: String) {
        // Marks the opened page with isAlly true and passes the tapped item's code and title.
        startActivity(Intent(context, BasicDetailActivity::class.java)
                .putExtra("organiz_code", code).putExtra("isAlly", true)
                .putExtra("title", title))
        context.openPageAnim()
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        // Shares the title text as currently displayed, paired with shareUrl.
        shareWeb(findViewById<AppCompatTextView>(R.id.ally_detail_title).text.toString(), shareUrl)
    }

    private var webView: WebView? = null


    override fun onDestroy() {
        super.onDestroy()

        // webView is null if the request never succeeded, so this cleanup runs only after a
        // WebView was created. The WebView is first removed from its container, then stopped,
        // stripped of JavaScript, cache and history, and destroyed.
        webView?.let {
            if (findViewById<LinearLayout>(R.id.ally_detail_container) != null)
                findViewById<LinearLayout>(R.id.ally_detail_container).removeAllViews()
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearCache(true)
            it.clearHistory()
            it.removeAllViews()
            it.destroy()
        }
    }


    /**
     * Read through the Preference delegate under USER_TOKEN, defaulting to an empty string when
     * nothing is stored.
     */
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    override fun onBackPressed() {
        super.onBackPressed()
        // Closes the page and then plays the closing animation.
        finish()
        this.closePageAnim()
    }
}
