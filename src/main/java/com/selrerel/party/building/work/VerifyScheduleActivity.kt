package com.selrerel.party.building.work

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.VerifySchedule
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.VerifyScheduleAdapter
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_unread.*

/**
 * The approval log (进度) of one fee-verification application, oldest first.
 */
@PageLayout(R.layout.activity_unread)
class VerifyScheduleActivity : BaseActivity() {

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    private var chargeAuditId = 0

    override fun initData() {
        intent?.let {
            chargeAuditId = it.getIntExtra("charge_audit_id", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, "审核进度", toolbar_left, true, null, toolbar_menu_char, false, null, false,
                object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        // One request brings the whole log, so there is nothing to refresh or page.
        list_refresh.setEnableRefresh(false)
        list_refresh.setEnableLoadMore(false)
        getVerifySchedule()
    }

    private fun getVerifySchedule() {
        VerifySchedule.getVerifySchedule(mContext, user_token, chargeAuditId, object : ResultListener<VerifySchedule> {
            override fun onSuccess(result: VerifySchedule) {
                load_error?.hide()
                list_recycler.adapter = VerifyScheduleAdapter(result.row, null)
            }

            override fun onFailure(code: Int, info: String) {
                load_error?.let {
                    it.showError(code, info, true) { getVerifySchedule() }
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
