/*
 * Shows one sent-information record and, when opened as a reply, lets the user approve or refuse
 * it. initData reads the record id and two flags from the launching Intent, and setToolbar and
 * initView rely on those values. getManagerDetail loads the record with the stored token, fills
 * the title, formatted time, content and attachment list, and keeps the record's reason for the
 * toolbar dialog. The pass and refuse buttons call approval with type 2 or 3; refuse first asks
 * for a reason in a dialog. On success, approval hides the buttons and posts an RxNotice on RxBus.
 */
package com.selrerel.party.building.work.detail

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import com.selrerel.RxBus
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ManagerDetail
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.manager.downFile
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.util.OnDialogClickResultListener
import com.selrerel.party.building.util.showApprovalDialog
import com.selrerel.party.building.util.showSingleDialog
import com.selrerel.party.building.work.adapter.FileAdapter
import com.selrerel.util.DateUtil
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import com.selrerel.util.topToast

/**
 *@description 详情页面
 */
@PageLayout(layoutRes = R.layout.activity_down_up_manager_detail)
class DownUpManagerDetailActivity : BaseActivity(), OnToolbarTwoClickListener {

    /**
     * Record id sent with both the detail request and the approval request; it stays 0 if the
     * Intent has no "send_information_id" extra.
     */
    private var sendInformationId = 0
    /**
     * Set from the "isreply" extra; only when true is the pass/refuse row visible.
     */
    private var isReply = false
    /**
     * Passed to setupToolbar together with the "原因" label for the right-hand text item, whose
     * click opens the reason dialog.
     */
    private var isNoPass = false

    /**
     * Read through the Preference delegate with an empty default, and sent as the token on every
     * request from this screen.
     */
    val user_token: String by Preference(
        Preference.preferenceName,
        Preference.USER_TOKEN,
        ""
    )

    /**
     * Copied from the loaded record so onRightClick can show it; it stays empty until the detail
     * request succeeds with a non-null row.
     */
    private var reason: String = ""

    override fun initData() {
        // With a null intent nothing is read, so the id stays 0 and both flags stay false.
        intent?.run {
            sendInformationId = getIntExtra("send_information_id", 0)
            isReply = getBooleanExtra("isreply", false)
            isNoPass = getBooleanExtra("isNoPass", false)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setupToolbar(
            toolbar,
            findViewById<AppCompatTextView>(R.id.toolbar_title),
            R.string.string_detail,
            findViewById<AppCompatImageView>(R.id.toolbar_left),
            true,
            null,
            findViewById<AppCompatTextView>(R.id.toolbar_menu_char),
            isNoPass,
            "原因",
            false,
            this
        )
    }

    override fun initView() {
        if (isReply) findViewById<LinearLayout>(R.id.worker_detail_operate).visibility = View.VISIBLE else findViewById<LinearLayout>(R.id.worker_detail_operate).visibility =
            View.GONE
        // The detail request starts before the button listeners below are attached; the buttons do
        // not depend on its result.
        getManagerDetail()


        findViewById<AppCompatButton>(R.id.worker_detail_pass).setOnClickListener {
            // Type 2 sends the default empty reason.
            approval(2)
        }
        findViewById<AppCompatButton>(R.id.worker_detail_refuse).setOnClickListener {
            // The text entered in the dialog becomes the reason sent with type 3.
            mContext.showApprovalDialog(isCancel = false, listener = object : OnDialogClickResultListener {
                override fun onResult(result: String) {
                    approval(3, result)
                }
            })
        }
    }

    private fun getManagerDetail() {
        ManagerDetail.getManagerDetail(
            mContext,
            user_token,
            sendInformationId,
            object : ResultListener<ManagerDetail> {
                override fun onSuccess(result: ManagerDetail) {
                    this@DownUpManagerDetailActivity.apply {
                        // If the response has no row, none of the views or the reason field are
                        // updated.
                        result.row?.run {
                                findViewById<AppCompatTextView>(R.id.manager_detail_title).text =
                                    title
                                findViewById<AppCompatTextView>(R.id.manager_detail_time).text =
                                    DateUtil.formatShortDate(create_time)
                                findViewById<AppCompatTextView>(R.id.manager_detail_content).text =
                                    content
                            // Attachment names and URLs come as comma-joined strings. A tap on
                            // list position i downloads the i-th URL, so both lists must be in the
                            // same order: with file_name "a.doc,b.pdf" and file_url "u1,u2",
                            // tapping the second item gives position 1 and "u2".
                            if (file_name.isNotEmpty()) {
                                findViewById<RecyclerView>(R.id.manager_detail_file).visibility =
                                    View.VISIBLE
                                findViewById<RecyclerView>(R.id.manager_detail_file).layoutManager =
                                    LinearLayoutManager(mContext)
                                val adapter = FileAdapter(file_name.split(","), null)
                                adapter.setOnItemClickListener(object :
                                    FileAdapter.OnItemClickListener {
                                    override fun onItem(position: Int) {
                                        this@DownUpManagerDetailActivity.downFile(file_name, file_url.split(",")[position])
                                    }

                                })
                                findViewById<RecyclerView>(R.id.manager_detail_file).adapter =
                                    adapter
                            } else {
                                findViewById<RecyclerView>(R.id.manager_detail_file).visibility =
                                    View.GONE
                            }
                            // The qualified receiver is needed because inside row.run the bare
                            // name reason is the row's own property.
                            this@DownUpManagerDetailActivity.reason = reason
                        }

                    }
                }

                override fun onFailure(code: Int, info: String) {
                    // Both failure callbacks pass the code and message to loginOutTime.
                    this@DownUpManagerDetailActivity.loginOutTime(code, info)
                }
            })

    }

    private fun approval(type: Int, reason: String = "") {
        Operate.approval(
            mContext,
            user_token,
            sendInformationId,
            type,
            reason,
            object : ResultListener<Operate> {
                override fun onSuccess(result: Operate) {
                    topToast(result.msg)
                    // Once the approval succeeds, hiding the row removes both buttons from this
                    // screen.
                    findViewById<LinearLayout>(R.id.worker_detail_operate).visibility = View.GONE
                    // The directive and report lists reload on this notice.
                    RxBus.getInstance().post(RxNotice("approval_pass", 0))
                }

                override fun onFailure(code: Int, info: String) {
                    this@DownUpManagerDetailActivity.loginOutTime(code, info)
                }

            })


    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        // Shows whatever reason was last copied from the record, which is an empty string if the
        // detail has not loaded.
        showSingleDialog("原因", reason)
    }

    override fun onBackPressed() {
        // finish and closePageAnim run after the default back handling.
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
