/*
 * initData reads the id and the check flag from the intent. initView then shows or hides the
 * approval bar and requests the detail, whose success fills the title and date and adds a WebView
 * for the HTML content. An approval button sends its type with the same id. On success the page
 * hides the bar, posts the notice and leaves through onBackPressed, and onDestroy tears down
 * whatever WebView was added.
 */
package com.selrerel.party.building.work.detail

import android.os.Bundle
import android.view.View
import com.selrerel.RxBus
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.bean.WorkDetail
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.util.DateUtil
import com.selrerel.util.closePageAnim
import com.selrerel.util.topToast
import com.selrerel.util.setupToolbar
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_approval_massage_detail.*

/**
 * A work post (工作动态): title, date and content. Opened with ischeck, it also offers the
 * approval: 1 passes, 2 sends it back, 3 hands it to the superior organisation (not offered to a
 * three-character organisation, which is the top). An approval posts "work_change" and closes.
 */
@PageLayout(layoutRes = R.layout.activity_approval_massage_detail)
class WorkDetailActivity : BaseActivity() {

    // Created in code only after the detail arrives, and kept here so onDestroy can detach and
    // destroy it.
    private var webView: WebView? = null

    // Stays 0 when the intent has no work_information_id, and 0 is then sent in both requests.
    private var workInformationId = 0
    private var isCheck = false

    // Read through Preference on each access, falling back to "" when nothing is stored.
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")

    override fun initData() {
        intent?.run {
            workInformationId = getIntExtra("work_information_id", 0)
            isCheck = getBooleanExtra("ischeck", false)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, R.string.string_detail, toolbar_left, true, null, null, false, null, false,
                object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        // initView reads isCheck and workInformationId, so it has to run after initData has filled
        // them.
        if (isCheck) {
            approval_massage_detail_operate.visibility = View.VISIBLE
            // organiz_code is read when the page is set up, and a length of exactly 3 hides the
            // hand-up button.
            approval_massage_detail_up.visibility = if (organiz_code.length == 3) View.GONE else View.VISIBLE
        } else {
            approval_massage_detail_operate.visibility = View.GONE
        }
        getWorkDetail()

        approval_massage_detail_pass.setOnClickListener { approval(1) }
        approval_massage_detail_refuse.setOnClickListener { approval(2) }
        approval_massage_detail_up.setOnClickListener { approval(3) }
    }

    private fun getWorkDetail() {
        WorkDetail.getWorkDetail(mContext, user_token, workInformationId, object : ResultListener<WorkDetail> {
            override fun onSuccess(result: WorkDetail) {
                result.row?.apply {
                    // The content fragment is wrapped in an html element whose style makes every
                    // img fill the page width with proportional height.
                    val htmlData = StringBuilder().append("<html><style type=\"text/css\">\n" +
                            "\t\timg{ width:100% !important; height:auto !important}\t</style>")
                            .append(content)
                            .append("</html>")
                    approval_massage_detail_title.text = title
                    approval_massage_detail_time.text = DateUtil.formatShortDate(create_time)
                    // The view is built with this activity as its context and added to the
                    // container only after the content is ready.
                    webView = WebView(this@WorkDetailActivity)
                    webView?.let {
                        // A null base URL means the content resolves relative paths against no
                        // page, and the string is decoded as UTF-8.
                        it.loadDataWithBaseURL(null, htmlData.toString(), "text/html", "UTF-8", null)
                        approval_massage_detail_container.addView(it)
                    }
                }
            }

            override fun onFailure(code: Int, info: String) {
                // A failure passes the server's code and message to loginOutTime, and the page
                // itself stays as it was.
                this@WorkDetailActivity.loginOutTime(code, info)
            }
        })
    }

    private fun approval(type: Int) {
        // On failure only loginOutTime runs, so the page stays open with its buttons still shown.
        Operate.approvalMassage(mContext, user_token, workInformationId, type, object : ResultListener<Operate> {
            override fun onSuccess(result: Operate) {
                this@WorkDetailActivity.topToast(result.msg)
                // The bar is hidden first so its buttons cannot be tapped again while the page
                // closes.
                approval_massage_detail_operate.visibility = View.GONE
                // The work lists reload on this notice.
                RxBus.getInstance().post(RxNotice("work_change", 0))
                // This goes through the override below, so the approval exit gets the same finish
                // and closing animation as the back button.
                onBackPressed()
            }

            override fun onFailure(code: Int, info: String) {
                this@WorkDetailActivity.loginOutTime(code, info)
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // closePageAnim runs after finish, so the closing transition applies to this page.
        closePageAnim()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.apply {
            // The WebView is detached from the container before it is stopped and destroyed,
            // because a WebView should not be destroyed while still attached.
            approval_massage_detail_container?.removeAllViews()
            stopLoading()
            clearHistory()
            removeAllViews()
            destroy()
        }
    }
}
