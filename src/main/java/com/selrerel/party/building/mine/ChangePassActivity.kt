/*
 * Lets a logged-in user change the password and then forces a fresh login. The submit handler
 * checks both fields, rejects an unchanged password, and sends the old and new passwords with the
 * stored token through Operate.changePass. On success cleanCache clears the local login data and
 * LoginActivity is started as the root of a new task, and on failure the code and message go to
 * loginOutTime. The show-password checkbox toggles both fields together.
 */
package com.selrerel.party.building.mine

import android.content.Intent
import android.os.Bundle

import com.selrerel.base.BaseActivity
import com.selrerel.annotation.PageLayout
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import com.selrerel.util.showOrHidePass
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.manager.cleanCache
import kotlinx.android.synthetic.main.activity_change_pass.*

@PageLayout(layoutRes = R.layout.activity_change_pass)
class ChangePassActivity : BaseActivity() {

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    override fun initData() {}

    override fun setToolbar(savedInstanceState: Bundle?) =
        setupToolbar(toolbar, toolbar_title, R.string.string_change_pass, toolbar_left, true,
            listener = object : ToolbarClickAdapter() {
                override fun onLeftClick() {
                    onBackPressed()
                }
            })

    override fun initView() {
        // Both fields are toggled on every change, so they stay in the same visible or hidden
        // state.
        change_pass_show_pass.setOnCheckedChangeListener { _, _ ->
            showOrHidePass(change_pass_old_pass)
            showOrHidePass(change_pass_new_pass)
        }

        change_pass_submit.setOnClickListener {
            val oldPassWord = change_pass_old_pass.text.toString()
            val newPassWord = change_pass_new_pass.text.toString()
            // Each field is checked against its own hint text, and if either check returns false
            // the click ends without a request.
            if (!oldPassWord.emptyOrNull(change_pass_old_pass.hint.toString()) ||
                !newPassWord.emptyOrNull(change_pass_new_pass.hint.toString())) return@setOnClickListener
            if (!isPassDifferent(oldPassWord, newPassWord)) return@setOnClickListener
            Operate.changePass(getContext(), user_token, oldPassWord, newPassWord, object : ResultListener<Operate> {
                override fun onSuccess(result: Operate) {
                    topToast(result.msg)
                    this@ChangePassActivity.cleanCache()
                    // Combining CLEAR_TASK with NEW_TASK removes every activity in the current
                    // task, so Back from the login page cannot return to screens opened before the
                    // change.
                    startActivity(Intent(getContext(), LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    openPageAnim()
                }

                override fun onFailure(code: Int, info: String) {
                    this@ChangePassActivity.loginOutTime(code, info)
                }
            })
        }
    }

    // Returns false and shows a toast when the two strings are equal, for example "abc" and "abc".
    // The comparison is exact and case-sensitive.
    private fun isPassDifferent(oldPassWord: String, newPassWord: String): Boolean {
        return if (oldPassWord == newPassWord) {
            topToast("新密码和旧密码不能相同")
            false
        } else true
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
