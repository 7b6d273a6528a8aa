/*
 * Handles a password reset: the user enters a phone number, requests a verification code and then
 * submits the code with a new password. Requesting a code disables the send button and, on
 * success, starts a 60-second CountDownHelper timer bound to that button; a failure resets the
 * button and discards the timer so the next success builds a fresh one. When the page opens,
 * initData creates the timer and calls startCountDown, which keeps relabelling the button from
 * CountDownHelper's remaining time until that time drops below one second. A successful submit
 * shows the server message and leaves the page through onBackPressed.
 */
package com.selrerel.party.building.login

import android.os.Bundle
import android.os.CountDownTimer

import com.selrerel.base.BaseActivity
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.Enabled
import com.selrerel.annotation.PageLayout
import com.selrerel.util.CountDownHelper
import com.selrerel.util.closePageAnim
import com.selrerel.util.topToast
import com.selrerel.util.setupToolbar
import com.selrerel.util.showOrHidePass
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.isPhoneTrue
import kotlinx.android.synthetic.main.activity_forget_pass.*

@PageLayout(layoutRes = R.layout.activity_forget_pass)
@Enabled(enabled = false)
class ForgetPassActivity : BaseActivity() {

    // Kept as a field so the success and failure callbacks of verify can start, cancel or replace
    // the same timer; it is null after a failed request until the next success.
    private var countDownTimer: CountDownTimer? = null

    // Stops startCountDown from resuming once its label loop has reached the last second.
    private var isFirst = true

    override fun initData() {
        countDownTimer = CountDownHelper.createTimer(
            60,
            forget_pass_send_verify
        )
        // Runs after the timer exists, because startCountDown does nothing while countDownTimer is
        // null.
        startCountDown()
    }

    override fun initView() {
        forget_pass_show_pass.setOnClickListener {
            showOrHidePass(forget_pass_password, forget_pass_show_pass)
        }
        forget_pass_send_verify.setOnClickListener {
            verify()
        }
        forget_pass_submit.setOnClickListener {
            submit()
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
            toolbar = toolbar,
            titleView = toolbar_title,
            title = R.string.string_forget_pass_title,
            leftView = toolbar_left,
            showLeft = true,
            listener = object : ToolbarClickAdapter() {
                override fun onLeftClick() {
                    onBackPressed()
                }
            }

        )
    }

    private fun submit() {

        // 用户名
        val name = forget_pass_name.text.toString().trim()

        // 验证码
        val verify = forget_pass_verify.text.toString().trim()

        // 用户密码
        val password = forget_pass_password.text.toString()

        // Each emptyOrNull check must return true before the request is sent, and && stops at the
        // first one that fails, so at most one field is reported per tap.
        if (
            name.emptyOrNull(forget_pass_name.hint.toString()) &&
            verify.emptyOrNull(R.string.string_please_input_verify) &&
            password.emptyOrNull(R.string.string_please_input_user_password)
        ) {

            Operate.forgetPass(
                context,
                name,
                verify,
                password,
                object : ResultListener<Operate> {
                    override fun onSuccess(result: Operate) {
                        this@ForgetPassActivity.topToast(
                            result.msg
                        )
                        // Closes the page with the closing animation once the server accepts the
                        // reset.
                        onBackPressed()
                    }

                    override fun onFailure(
                        code: Int,
                        info: String
                    ) {
                        this@ForgetPassActivity.topToast(
                            msg = info
                        )
                    }
                }
            )
        }

    }

    private fun verify() {

        val name = forget_pass_name.text.toString().trim()

        if (name.emptyOrNull(forget_pass_name.hint.toString())
            && name.isPhoneTrue()
        ) {
            // Disabled before the request so repeated taps cannot send several code requests while
            // one is pending.
            forget_pass_send_verify?.isEnabled = false
            Operate.verify(
                context,
                name,
                object : ResultListener<Operate> {

                    override fun onSuccess(operate: Operate) {
                        // A failed request sets the timer to null, so it is rebuilt here before
                        // the next countdown starts.
                        if (countDownTimer == null) {
                            countDownTimer = CountDownHelper.createTimer(
                                60,
                                forget_pass_send_verify
                            )
                        }
                        countDownTimer?.start()
                        forget_pass_send_verify.text =
                            getString(R.string.string_send_verify)
                    }

                    override fun onFailure(code: Int, info: String) {
                        this@ForgetPassActivity.topToast(
                            msg = info
                        )
                        forget_pass_send_verify?.isEnabled = true
                        forget_pass_send_verify?.text =
                            getString(R.string.string_send_verify)
                        // Calling onFinish by hand after cancel lets the timer run its own
                        // end-of-countdown handling, since cancel alone does not call it; nulling
                        // the field afterwards makes the next success create a new timer.
                        countDownTimer?.cancel()
                        countDownTimer?.onFinish()
                        countDownTimer = null
                    }

                }
            )
        }
    }

    private fun startCountDown() {
        if (null != countDownTimer) {
            // Whole seconds left, e.g. 3500 ms gives s = 3: the button shows "3s", then each later
            // pass reads the time again and shows 2s and 1s; after the 1s pass isFirst becomes
            // false, so the next pass goes to the else branch.
            val s = CountDownHelper.getRemainingMillis() / 1000
            if (s >= 1L && isFirst) {
                forget_pass_send_verify!!.isEnabled = false
                // Each pass runs on its own background thread, sleeps, then recurses, so the label
                // is written through runOnUiThread. The remaining time is read again on every pass.
                Thread(Runnable {
                    runOnUiThread {
                        forget_pass_send_verify?.apply {
                            text = "${s.toString()}s"
                        }
                    }
                    try {
                        Thread.sleep(1000)
                        if (s == 1L) {
                            isFirst = false
                        }
                        startCountDown()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }).start()
            } else {
                // Re-enables the button and restores its label on the UI thread, because this
                // branch may run on one of the background threads.
                runOnUiThread {
                    if (forget_pass_send_verify != null) {
                        forget_pass_send_verify?.isEnabled = true
                        forget_pass_send_verify?.text =
                            getString(R.string.string_send_verify)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }

}
