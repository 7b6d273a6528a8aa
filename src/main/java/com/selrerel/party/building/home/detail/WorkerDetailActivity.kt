/*
 * Shows a detail page for the menu entry named in the launching intent, with a button that opens
 * the entry's member list. initData reads the menu id and name, setToolbar shows the name as the
 * title, and initView requests the detail through a nested WorkerDetailResultListener. On success,
 * that listener fills the activity's shareUrl and webView fields, loads the row's content HTML
 * into a new WebView inside the container, and wires the member button. The share button sends the
 * name and saved URL, and onDestroy destroys the WebView if it exists.
 */
package com.selrerel.party.building.home.detail

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.view.View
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

@PageLayout(layoutRes = R.layout.activity_worker_detail)
class WorkerDetailActivity : BaseActivity(), OnToolbarTwoClickListener {

    /**
     * Defaults to 0 when the intent carries no menu_id; it is sent as the id of the requested
     * detail.
     */
    private var menuId = 0
    /**
     * Must be set by initData before setToolbar and onRightClick read it.
     */
    private lateinit var menuName: String
    private var webView: WebView? = null
    private var shareUrl = ""

    override fun initData() {
        intent?.run {
            menuId = getIntExtra("menu_id", 0)
            menuName = getStringExtra("menu_name")
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        val toolBarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setupToolbar(
                toolBar,
                toolBarTitle,
                menuName,
                findViewById<AppCompatImageView>(R.id.toolbar_left),
                true,
                null,
                findViewById<AppCompatImageView>(R.id.toolbar_menu_img),
                true,
                R.drawable.icon_share,
                false,
                this)
    }

    override fun initView() {
        getWorkerDetail()
    }

    private fun getWorkerDetail() {
        // The listener receives the activity explicitly rather than capturing it.
        BusinessKnowledgeDetail.getBusinessKnowledgeDetail(getContext(), menuId, 0, WorkerDetailResultListener(this))
    }

    /**
     * A nested class rather than inner, so it reaches the activity only through its constructor
     * reference. Being declared inside the activity, it can still write the private shareUrl and
     * webView.
     */
    class WorkerDetailResultListener(private val activity: WorkerDetailActivity) : ResultListener<BusinessKnowledgeDetail> {

        override fun onSuccess(result: BusinessKnowledgeDetail) {
            // Without a row, no WebView is added and this listener sets no click listener on the
            // member button.
            result.row?.let { row ->
                val data = StringBuilder("<html><style type=\"text/css\">" +
                        "\n\t\timg" +
                        "{ width:100% !important; height:auto !important}" +
                        "\t</style>")
                // Uses the same wrapping as the introduction page, but with the row's content
                // field; for example, content "<p>b</p>" yields
                // "<html><style…>…</style><p>b</p></html>".
                data.append(row.content).append("</html>")
                activity.shareUrl = row.share_url
                activity.webView = WebView(activity)
                activity.webView?.apply {
                    loadDataWithBaseURL(null, data.toString(), "text/html", "UTF-8", null)
                    activity.findViewById<LinearLayout>(R.id.worker_detail_container).addView(this)
                }
                // The member button gets its click listener only after a row arrives. It opens
                // WorkerMemberActivity with that row's article_id as its menu_id.
                activity.findViewById<AppCompatButton>(R.id.worker_detail_member).setOnClickListener(MemberClickListener(row, this))
            }
        }

        override fun onFailure(code: Int, info: String) {
            activity.getContext().loginOutTime(code, info)
        }

        /**
         * Keeps the row it was built with, so a click uses that row's article_id, and reaches the
         * activity through the result listener's reference.
         */
        class MemberClickListener(private val row: BusinessKnowledgeDetail.Result, private val listener: WorkerDetailResultListener) : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.activity.startActivity(Intent(listener.activity.getContext(), WorkerMemberActivity::class.java)
                        .putExtra("menu_id", row.article_id)
                )
            }
        }
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        shareWeb(menuName, shareUrl)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.let { webView ->
            findViewById<LinearLayout>(R.id.worker_detail_container)?.let { container ->
                container.removeAllViews()
            }
            // Teardown runs after the view is detached from the container: stop loading, disable
            // JavaScript, clear cache and history, then destroy.
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearCache(true)
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        }
    }
}
