package com.selrerel.party.building.mine

import android.content.Intent
import android.os.Bundle

import com.selrerel.base.BaseActivity
import com.selrerel.annotation.PageLayout
import com.selrerel.annotation.EmptyObserver
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.util.setTopToast
import com.selrerel.util.togglePass
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.manager.ErrorHandler
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.manager.SessionManager
import com.selrerel.party.building.manager.checkInput
import kotlinx.android.synthetic.main.activity_change_pass.*

@PageLayout(R.layout.activity_change_pass)
class ChangePassActivity : BaseActivity() {

    val user_token: String by Preference(Preference.appContext, Preference.USER_TOKEN, "")

    override fun initData() {}

    override fun setToolbar(savedInstanceState: Bundle?) =
        setupToolbar(toolbar, toolbar_title, R.string.string_change_pass, toolbar_left, true,
            observer = object : EmptyObserver() {
                override fun onLeftClick() {
                    onBackPressed()
                }
            })

    override fun initView() {
        change_pass_show_pass.setOnCheckedChangeListener { _, _ ->
            change_pass_old_pass.togglePass()
            change_pass_new_pass.togglePass()
        }

        change_pass_submit.setOnClickListener {
            val oldPassWord = change_pass_old_pass.text.toString()
            val newPassWord = change_pass_new_pass.text.toString()
            // The hint doubles as the field's label in checkInput's message; the old password is
            // checked first, and the new one only if that passes.
            if (!checkInput(oldPassWord, change_pass_old_pass.hint.toString()) ||
                !checkInput(newPassWord, change_pass_new_pass.hint.toString())) return@setOnClickListener
            // Equal passwords are rejected on the device, so no request is sent.
            if (!isPassDifferent(oldPassWord, newPassWord)) return@setOnClickListener
            Operate.changePass(getContext(), user_token, oldPassWord, newPassWord, object : ResultListener<Operate> {
                override fun onSuccess(result: Operate) {
                    setTopToast(result.msg)
                    // Clears the stored session, because the current token is no longer meant to
                    // be used after the change.
                    this@ChangePassActivity.SessionManager()
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                    // pages opened with the old session.
                    startActivity(Intent(getContext(), LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    openPageAnim()
                }

                override fun onFailure(code: Int, info: String) {
                    ErrorHandler(this@ChangePassActivity, code, info)
                }
            })
        }
    }

    // Exact, case-sensitive comparison; on a match it shows the toast and returns false.
    private fun isPassDifferent(oldPassWord: String, newPassWord: String): Boolean {
        return if (oldPassWord == newPassWord) {
            setTopToast("新密码和旧密码不能相同")
            false
        } else true
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
