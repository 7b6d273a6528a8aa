/*
 * Shows the detail of one approval message and lets the user act on it. initData reads the message
 * id and list position from the intent. initView then chooses which action buttons to show from
 * the stored code length and flag, and requests the detail. The detail content is wrapped in HTML
 * and rendered in a WebView built at runtime. Each action button calls approval with a type code;
 * on success it posts an RxNotice carrying the position and closes the page, while any request
 * failure is handed to loginOutTime.
 */
package com.selrerel.party.building.massage.detail

import android.os.Bundle
import android.view.View
import com.selrerel.RxBus
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ApprovalMassageDetail
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.util.DateUtil
import com.selrerel.util.closePageAnim
import com.selrerel.util.topToast
import com.selrerel.util.setupToolbar
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_approval_massage_detail.*

@PageLayout(layoutRes = R.layout.activity_approval_massage_detail)
class ApprovalMassageDetailActivity : BaseActivity() {

    // Created only after the detail request succeeds, so it stays null if that request fails or
    // the page closes first; onDestroy checks for that.
    private var webView: WebView? = null

    // Defaults to 0 when the intent lacks the extra, and is sent unchanged in both the detail
    // request and every approval request.
    private var workInformationId: Int = 0
    // 传入列表position
    private var position = 0
    private var ischeck = 0

    // Backed by Preference; when nothing is stored, the token and code read as empty and the flag
    // as 0, which hides the action panel.
    val userToken: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    val ischeckPerson: Int by Preference(Preference.preferenceName, Preference.ischeck_person, 0)
    val organizCode: String by Preference(Preference.preferenceName, Preference.organiz_code, "")

    override fun initData() {
        intent?.apply {
            workInformationId = getIntExtra("work_information_id", 0)
            position = getIntExtra("position", 0)
            ischeck = getIntExtra("ischeck", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, R.string.string_detail, toolbar_left, true,
                listener = object : ToolbarClickAdapter() {
            override fun onLeftClick() {
                onBackPressed()
            }
        })
    }

    override fun initView() {

        // A flag of 2 with a 6-character code shows every action, and a flag of 2 with a
        // 3-character code shows the panel without the report-up button. For example, code "123"
        // with flag 2 leaves only pass and refuse; any other flag hides the panel.
        if (organizCode.length == 6 && ischeckPerson == 2) {
            approval_massage_detail_operate.visibility = View.VISIBLE
        } else if (organizCode.length == 3 && ischeckPerson == 2) {
            approval_massage_detail_operate.visibility = View.VISIBLE
            approval_massage_detail_up.visibility = View.GONE
        } else {
            approval_massage_detail_operate.visibility = View.GONE
        }
        getApprovalMassageDetail()

        // 审批完成
        approval_massage_detail_pass.setOnClickListener {
            approval(1)
        }
        // 审批失败
        approval_massage_detail_refuse.setOnClickListener {
            approval(2)
        }
        // 上报上级
        approval_massage_detail_up.setOnClickListener {
            approval(3)
        }
    }

    /**
     * 获取审批消息详情
     */
    private fun getApprovalMassageDetail() {
        // The detail is requested once, from initView; no other code path reloads it.
        ApprovalMassageDetail.getApprovalMassageDetail(mContext, userToken, workInformationId,
                object : ResultListener<ApprovalMassageDetail> {
                    override fun onSuccess(result: ApprovalMassageDetail) {
                        result.row?.apply {
                            // The style rule forces images to the container width with
                            // proportional height; the content is appended as-is between this
                            // header and the closing tag.
                            val htmlData = StringBuilder().append("<html><style type=\"text/css\">\n" +
                                    "\t\timg{ width:100% !important; height:auto !important}\t</style>")
                                    .append(content)
                                    .append("</html>")

                            approval_massage_detail_title.text = title
                            approval_massage_detail_time.text = DateUtil.formatShortDate(create_time)
                            // 初始化WebView
                            webView = WebView(this@ApprovalMassageDetailActivity)
                            webView?.let {
                                // No base URL or history URL is given; the string is loaded as
                                // UTF-8 HTML.
                                it.loadDataWithBaseURL(null, htmlData.toString(), "text/html", "UTF-8", null)
                                approval_massage_detail_container.addView(it)
                            }
                        }

                    }

                    override fun onFailure(code: Int, info: String) {
                        this@ApprovalMassageDetailActivity.loginOutTime(code, info)
                    }
                })
    }

    /**
     * 审核
     * 1.审核通过 2.打回重新提交 3.提交上级审核
     */
    private fun approval(type: Int) {
        // The type values match the KDoc above: the three buttons send 1, 2 and 3 respectively.
        Operate.approvalMassage(mContext, userToken, workInformationId, type, object : ResultListener<Operate> {
            override fun onSuccess(result: Operate) {
                this@ApprovalMassageDetailActivity.topToast(result.msg)
                approval_massage_detail_operate.visibility = View.GONE
                // The position received in the intent is sent back with the "approval_pass" tag to
                // RxBus subscribers.
                RxBus.getInstance().post(RxNotice("approval_pass", position))
                finish()
            }

            override fun onFailure(code: Int, info: String) {
                this@ApprovalMassageDetailActivity.loginOutTime(code, info)
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish and the close animation run after the default back handling; the toolbar's left
        // button also ends up here.
        finish()
        closePageAnim()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only if the WebView was created. It is detached from the container first, then
        // stopped and cleared, and destroyed last because a WebView cannot be used after destroy.
        webView?.apply {
            approval_massage_detail_container?.removeAllViews()
            // webView停止加载
            stopLoading()
            settings.javaScriptEnabled = false
            // webView清空缓存
            clearCache(true)
            // webView清空页面退出后的历史记录
            clearHistory()
            // 移除WebView的子视图
            removeAllViews()
            // 销毁WebView
            destroy()
        }
    }
}
