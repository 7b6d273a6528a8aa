/*
 * Shows one audit item's title, date and HTML body, fetched by its article id, and lets an
 * authorised reviewer pass or refuse it. initData copies the id and list position from the
 * launching intent, and initView relies on them being set when it calls loadDetail and wires the
 * two buttons. The body is rendered in a WebView built at runtime and added to a container, and
 * that instance is kept in a field so onDestroy can tear it down. A successful audit posts a
 * notice with the position on RxBus and closes the page, while failures from either request go to
 * loginOutTime.
 */
package com.selrerel.party.building.massage.detail

import android.os.Bundle
import android.view.View

import com.selrerel.RxBus
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.PageLayout
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.util.DateUtil
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import com.selrerel.util.topToast
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AuditMassageDetail
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.isNotReadOnly
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_audit_massage_detail.*

@PageLayout(R.layout.activity_audit_massage_detail)
class AuditMassageDetailActivity : BaseActivity() {

    // Null until the detail loads and set only in onSuccess, so the teardown in onDestroy is
    // skipped when loading failed or returned no row.
    private var webView: WebView? = null

    // Login state is read through the Preference delegate, with defaults of an empty token,
    // reviewer flag 0 and an empty code; organiz_code is not read in this class.
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    val ischeck_person: Int by Preference(Preference.preferenceName, Preference.ischeck_person, 0)
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")

    // Both stay 0 when the intent lacks the extras, so a missing article_id requests article 0.
    private var articleId = 0
    private var position = 0

    override fun initData() {
        intent?.let {
            articleId = it.getIntExtra("article_id", 0)
            position = it.getIntExtra("position", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) =
        setupToolbar(toolbar, toolbar_title, R.string.string_detail, toolbar_left, true,
            listener = object : ToolbarClickAdapter() {
                override fun onLeftClick() {
                    onBackPressed()
                }
            })

    override fun initView() {
        // The audit buttons are only shown to reviewers who are allowed to audit
        if (ischeck_person == 2) {
            if (isNotReadOnly()) audit_massage_detail_operate.visibility = View.VISIBLE
            else audit_massage_detail_operate.visibility = View.GONE
        } else audit_massage_detail_operate.visibility = View.GONE
        loadDetail()
        // Status codes sent to the server are 2 for pass and 3 for refuse.
        audit_massage_detail_pass.setOnClickListener { auditMassage(2) }
        audit_massage_detail_refuse.setOnClickListener { auditMassage(3) }
    }

    private fun loadDetail() {
        AuditMassageDetail.getAuditMassageDetail(getContext(), user_token, articleId,
            object : ResultListener<AuditMassageDetail> {
                override fun onSuccess(result: AuditMassageDetail) {
                    // A null row leaves the title, time and body empty without raising an error.
                    result.row?.run {
                        val html = StringBuilder()
                        // The style rule forces every img in the body to the page width with
                        // proportional height, so wide pictures do not overflow the screen.
                        html.append("<html><style type=\"text/css\">\n" +
                                "\t\timg{ width:100% !important; height:auto !important}\t</style>")
                            .append(content).append("</html>")
                        audit_massage_detail_title.text =title
                        audit_massage_detail_time.text = DateUtil.formatShortDate(create_time)
                        webView = WebView(this@AuditMassageDetailActivity).apply {
                            loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)
                        }
                        audit_massage_detail_container.addView(webView)
                    }
                }

                override fun onFailure(code: Int, info: String) {
                    this@AuditMassageDetailActivity.loginOutTime(code, info)
                }
            })
    }

    private fun auditMassage(status: Int) {
        Operate.auditMassage(getContext(), user_token, articleId, status, object : ResultListener<Operate> {
            override fun onSuccess(result: Operate) {
                topToast(result.msg)
                audit_massage_detail_operate.visibility = View.GONE
                // The same audit_pass notice is posted for both pass and refuse, carrying the
                // position from the intent so a subscriber can tell which entry was handled.
                RxBus.getInstance().post(RxNotice("audit_pass", position))
                finish()
            }

            override fun onFailure(code: Int, info: String) {
                this@AuditMassageDetailActivity.loginOutTime(code, info)
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.run {
            // Teardown order is to detach from the container, stop any load, switch off JavaScript
            // and drop cache and history, all before destroy().
            audit_massage_detail_container?.removeAllViews()
            stopLoading()
            with(settings) {
                javaScriptEnabled = false
            }
            clearCache(true)
            clearHistory()
            removeAllViews()
            destroy()
        }
    }
}
