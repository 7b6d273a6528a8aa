/*
 * Shows the work module's entry buttons and opens the matching activity for each tap. Before
 * opening anything, checkPower tests the stored power level and organisation code against that
 * button's rules. initView must run before any click arrives, because it registers this fragment
 * as the single listener for all six buttons.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.BusinessManagerActivity
import com.selrerel.party.building.work.DownUpActivity
import com.selrerel.party.building.work.PaymentActivity
import com.selrerel.party.building.work.StatsActivity
import com.selrerel.party.building.work.VerifyManagerActivity
import com.selrerel.party.building.work.WorkInfoActivity
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import kotlinx.android.synthetic.main.fragment_work.*

/**
 * 功能模块-工作
 */
@PageLayout(layoutRes = R.layout.fragment_work)
class WorkFragment: BaseFragment(), View.OnClickListener {

    // Falls back to 0 when nothing is stored, so both power-level clauses in checkPower stay
    // false.
    val powerid: Int by Preference(Preference.preferenceName, Preference.powerid, 0)

    // Defaults to an empty string, whose length of 0 never trips the nine-character rule.
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")

    override fun initData() {}

    override fun setToolbar(savedInstanceState: Bundle?) {}

    override fun initView() {
        work_stats.setOnClickListener(this)
        work_verify.setOnClickListener(this)
        work_payment.setOnClickListener(this)
        work_chat.setOnClickListener(this)
        work_info_post.setOnClickListener(this)
        work_down_up.setOnClickListener(this)
    }

    // Each branch passes its own flags to checkPower, so only the verify and chat buttons get
    // exceptions to the power-level rules.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.work_info_post -> checkPower { startActivity(Intent(mContext, WorkInfoActivity::class.java)) }//在线投稿
            R.id.work_down_up -> checkPower { startActivity(Intent(mContext, DownUpActivity::class.java)) }//下载上传
            R.id.work_stats -> checkPower { startActivity(Intent(mContext, StatsActivity::class.java)) }//统计报表
            R.id.work_verify -> checkPower(isVerify = true) { startActivity(Intent(mContext, VerifyManagerActivity::class.java)) }//认证管理
            R.id.work_payment -> checkPower { startActivity(Intent(mContext, PaymentActivity::class.java)) }//交费管理
            R.id.work_chat -> checkPower(isChat = true) { startActivity(Intent(mContext, BusinessManagerActivity::class.java)) }//业务聊天
        }
        // Runs after the when for every click, including taps that checkPower refused.
        mContext.openPageAnim()
    }

    // 权限等级 9 只能进入业务聊天，组织代码为 9 位时不能进入认证管理，权限等级 10 只能进入认证管理
    private fun checkPower(isChat: Boolean = false, isVerify: Boolean = false, isPass: () -> Unit){
        // Any true clause denies access. For example, powerid 9 tapping work_verify is refused by
        // the first clause because isChat is false. Powerid 10 tapping work_verify with a
        // ten-character code passes all three clauses.
        if ((powerid == 9 && !isChat) || (organiz_code.length == 9 && isVerify) || (powerid == 10 && !isVerify)) {
            mContext.topToast("没有权限～")
        } else {
            // The action is only invoked here, so a denied tap shows the toast and starts no
            // activity.
            isPass()
        }
    }
}
