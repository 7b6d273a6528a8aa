/*
 * Runs the login screen. It checks the typed username and password, then sends them with the push
 * client id to the app's login request. It then signs in to the chat server with the account that
 * request returns. Only after both calls succeed are the user fields saved to preferences. The
 * screen then either posts the "tag" extra on RxBus and closes, or restarts the task at
 * MainActivity. The one LoadDialog created in login() is shared by every later callback that
 * dismisses it.
 */
package com.selrerel.party.building.login

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import com.briletra.http.widget.LoadDialog
import com.selrerel.RxBus
import com.selrerel.annotation.Enabled
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Login
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.im.helper.IMHelper
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.util.PasswordEncryptor
import com.selrerel.util.ScreenAdapter
import com.selrerel.util.closePageAnim
import com.selrerel.util.KeyboardUtil
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import com.selrerel.util.showOrHidePass
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.igexin.sdk.PushManager
import kotlinx.android.synthetic.main.activity_login.*

@Enabled(enabled = false)
@PageLayout(layoutRes = R.layout.activity_login)
class LoginActivity : BaseActivity() {


    // Each property reads and writes one preference key through the Preference delegate, with the
    // third argument passed as its default.
    var user_token by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    var user_nick by Preference(Preference.preferenceName, Preference.USER_NICK, "")
    var user_phone by Preference(Preference.preferenceName, Preference.USER_PHONE, "")
    var user_duty by Preference(Preference.preferenceName, Preference.USER_DUTY, "")
    var organiz_code by Preference(Preference.preferenceName, Preference.organiz_code, "")
    var organiz_name by Preference(Preference.preferenceName, Preference.organiz_name, "")
    var ischeck_person by Preference(Preference.preferenceName, Preference.ischeck_person, 0)
    var powerid by Preference(Preference.preferenceName, Preference.powerid, 0)
    var readonly by Preference(Preference.preferenceName, Preference.readonly, 1)


    // Assigned anew in login() before each request, so the success and error callbacks that
    // dismiss it depend on login() having run first.
    private lateinit var loadDialog: LoadDialog

    override fun initData() {
        IMHelper.getInstance().connect(false, null)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        KeyboardUtil.hideSoftInput(this)
    }

    override fun initView() {
        //显示与不显示登录密码
        login_show_pass.setOnClickListener(View.OnClickListener { showOrHidePass(login_user_password, login_show_pass) })
        //登录验证
        login_user.setOnClickListener(View.OnClickListener { login() })
        login_forget_pass.setOnClickListener(View.OnClickListener {
            startActivity(Intent(context, ForgetPassActivity::class.java))
            this.openPageAnim()
        })
        val spProtocol = SpannableString(resources.getString(R.string.string_login_protocol))
        // Colours from the first 《 through the first 》. The +1 is needed because the end index is
        // exclusive. For "同意《协议》", indexOf gives 2 and 5, so the span [2, 6) covers 《协议》. The
        // string resource must contain both brackets.
        spProtocol.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), spProtocol.indexOf("《"), spProtocol.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        login_protocol.text = spProtocol
    }


    //登录
    private fun login() {
        val userName = login_user_name.text.toString().trim()
        val password = login_user_password.text.toString().trim()
        // getClientid may give null, in which case an empty id is sent.
        val clientId = PushManager.getInstance().getClientid(context) ?: ""

        // A false result from emptyOrNull ends the attempt before any dialog or request. The
        // field's hint is passed along with the value.
        if (!userName.emptyOrNull(login_user_name.hint.toString())) return
        if (!password.emptyOrNull(login_user_password.hint.toString())) return
        //开启加载动画
        loadDialog = LoadDialog(context, false, getString(R.string.string_login_ing))
        loadDialog.show()
        // The password is encrypted before sending. The returned Login is not saved here; it is
        // handed on to the chat sign-in.
        Login.login(context, userName, PasswordEncryptor.encrypt(password), clientId, object : ResultListener<Login> {
            override fun onSuccess(result: Login) {
                sign_im(result)
            }

            // On a failed login request only the dialog is closed and the message shown, so
            // nothing is stored.
            override fun onFailure(code: Int, info: String) {
                loadDialog.dismiss()
                this@LoginActivity.topToast(info)
            }
        })
    }


    private fun sign_im(result: Login) {

        // Signs in with the chat account from result.row. UI work in these callbacks is wrapped in
        // runOnUiThread.
        EMClient.getInstance().login(result.row.huanxin_user_name, result.row.huanxin_password, object : EMCallBack {
            override fun onSuccess() {
                IMHelper.getInstance().setNickname(result.row.realname)
                // ** manually load all local groups and conversation
                EMClient.getInstance().groupManager().loadAllGroups()
                EMClient.getInstance().chatManager().loadAllConversations()

                Log.d("main", "登录聊天服务器成功！")
                // Preferences are written only after the chat sign-in succeeds, so a failure at
                // either step keeps the previously stored values.
                user_phone = result.row.phone
                readonly = result.row.readonly
                user_token = result.row.token
                user_nick = result.row.realname
                user_duty = result.row.duty
                organiz_code = result.row.organiz_code
                organiz_name = result.row.organiz_name
                ischeck_person = result.row.ischeck_person
                powerid = result.row.powerid
                runOnUiThread {
                    loadDialog.dismiss()
                    IMHelper.getInstance().userManager.updateUser("", result.row.realname)
                    ScreenAdapter.adapt(this@LoginActivity, true)

                    // A non-empty "tag" extra means the caller wants a notice rather than
                    // navigation: the tag is posted as an RxNotice and this screen just closes.
                    if (getIntent() != null && getIntent().getStringExtra("tag") != null) {
                        val receiverTag = getIntent().getStringExtra("tag")
                        if (receiverTag.isNotEmpty()) {
                            RxBus.getInstance().post(RxNotice(getIntent().getStringExtra("tag")))
                            finish()
                            this@LoginActivity.openPageAnim()

                            return@runOnUiThread
                        }
                    }
                    // CLEAR_TASK together with NEW_TASK replaces the whole back stack with
                    // MainActivity, so back cannot return to login.
                    startActivity(Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                    finish()
                    this@LoginActivity.openPageAnim()
                }
            }

            override fun onProgress(progress: Int, status: String) {}

            // A chat sign-in error leaves preferences untouched and only shows a toast and closes
            // the dialog.
            override fun onError(code: Int, message: String) {
                Log.d("main", "登录聊天服务器失败！$message")
                runOnUiThread {
                    this@LoginActivity.topToast("登录异常，请稍后重新尝试")
                    loadDialog.dismiss()
                }
            }
        })
    }


    override fun onBackPressed() {
        ScreenAdapter.adapt(this, true)
        // The "is_out" extra defaults to true when absent, so MainActivity is opened on back
        // unless the caller passed false.
        if (intent.getBooleanExtra("is_out", true)) {
            startActivity(Intent(context, MainActivity::class.java))
        }
        super.onBackPressed()
        finish()
        this.closePageAnim()
    }
}
