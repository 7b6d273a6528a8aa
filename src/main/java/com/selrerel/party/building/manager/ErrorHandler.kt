/*
 * Shared extension helpers for screens: they map load error codes onto a LoadErrorView or a
 * logout, gate actions on a stored login token, toggle text widgets, validate input with toast
 * feedback, and build intents for dialing, camera capture and notification settings. showError
 * passes codes it does not display to loginOutTime, which on a token error clears preferences
 * through cleanCache and restarts LoginActivity. Login and read-only state come from Preference
 * delegates, so each call reads the current stored value.
 */
package com.selrerel.party.building.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import com.selrerel.fitlibrary.permission.PermissionCallback
import com.selrerel.fitlibrary.permission.PermissionRequester
import com.selrerel.fitlibrary.permission.PermissionItem
import com.selrerel.party.building.App
import com.selrerel.party.building.R
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.util.CheckUtils
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import com.selrerel.widget.LoadErrorView

/**
code 错误码：1=网络 2=token
 */
fun LoadErrorView.showError(code: Int, msg: String, empty: Boolean = true, error: () -> Unit) {
    // Codes 404, 503 and 405 show the view with a retry that re-runs error, and code 1 does so
    // only when empty is true; any other code, such as 2, goes to loginOutTime.
    when (code) {
        404, 503 -> //503 服务器升级/维护/静止服务
            showType(code).setRetryListener(object : LoadErrorView.RetryListener {
                override fun onRetry() {
                    error()
                }
            })
        1 -> if (empty) {
            showType(code).setRetryListener(object : LoadErrorView.RetryListener {
                override fun onRetry() {
                    error()
                }
            }) //网络重试
        } else {
            // Here code is 1, so loginOutTime only shows the toast.
            context.loginOutTime(code, msg)
        }
        405
        -> showNetError(msg, R.drawable.ic_net_error).setRetryListener(object : LoadErrorView.RetryListener {
            override fun onRetry() {
                error()

            }
        })
        else -> context.loginOutTime(code, msg)
    }
}


/**
 * Every code shows msg as a toast; only code 2 first wipes the default preference file and
 * relaunches login.
 */
fun Context.loginOutTime(code: Int, msg: String) {
    if (code == 2) {  //token错误
        cleanCache()
        // CLEAR_TASK with NEW_TASK drops the existing back stack, so back cannot return to a
        // screen that used the old token.
        startActivity(
                Intent(this, LoginActivity::class.java)
                        .setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        or Intent.FLAG_ACTIVITY_NEW_TASK
                        )
        )
        openPageAnim()
    }
    topToast(msg)
}


/**是否登录oper可操作*/
fun Context.isLogin(operate: () -> Unit) {
    // Read on each call with an empty default; when empty, the user is sent to login and operate
    // does not run.
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    if (user_token.isEmpty()) {
        topToast(R.string.string_please_login)
        startActivity(Intent(this, LoginActivity::class.java))
        openPageAnim()
    } else {
        operate()
    }
}

fun isLogin(): Boolean {
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    return !user_token.isEmpty()
}

fun isNotReadOnly(): Boolean {
    // The default is 1, so a missing value counts as read-only; only a stored 0 returns true.
    val readonly: Int by Preference(Preference.preferenceName, Preference.readonly, 1)
    return readonly == 0
}

/**
 * Returns true when the string has content; otherwise it shows msg through the application
 * instance and returns false.
 */
fun String.emptyOrNull(msg: Any): Boolean {
    return if (this != "" && !TextUtils.isEmpty(this))
        true
    else {
        App.instance.topToast(msg)
        false
    }
}

/**
 * One flag drives clickable, focusable and enabled, so false disables all three and true restores
 * them.
 */
fun AppCompatTextView.setClick(isClick: Boolean = false) {
    setClickable(isClick)  //设置TextView可点击
    setFocusable(isClick)  //禁止获取焦点
    setEnabled(isClick) //禁止触摸
}


fun AppCompatEditText.setEdit(boolean: Boolean = false) {
    setClickable(boolean)  //设置可点击
    setFocusable(boolean)  //禁止获取焦点
    setFocusableInTouchMode(boolean)// 设置false则拦截键盘
}


fun String.isPhoneTrue(): Boolean {
    return if (!CheckUtils.isPhone(this)) {
        App.instance.topToast(R.string.string_phone_error)
        false
    } else true

}

fun Context.call_dial(phoneNum: String) {
    // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum")))
}

fun Activity.darkenBackground(bgcolor: Float) {
    val lp = window.attributes
    lp.alpha = bgcolor

    // Reassigning the attributes is what applies the changed alpha to the window.
    window.attributes = lp
}


/**权限已授予时返回拍照Intent，否则返回null*/
fun Context.camera(file_name: Uri?): Intent? {
    // intent is assigned only inside onGranted, so the result is non-null only if that callback
    // ran before requestAll returned.
    var intent: Intent? = null
    PermissionRequester.from(this).permissions(
            listOf(
                    PermissionItem(Manifest.permission.CAMERA, resources.getString(R.string.permission_camera), R.drawable.permission_ic_camera),
                    PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, resources.getString(R.string.permission_storage), R.drawable.permission_ic_storage)
            )
    )
            .requestAll(object : PermissionCallback {

                override fun onDenied() {
                    topToast("没有权限！")
                }

                override fun onGranted() {
                    intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The camera writes the full image to file_name instead of returning a
                    // thumbnail.
                    intent?.putExtra(MediaStore.EXTRA_OUTPUT, file_name)
                    intent?.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                override fun onPermissionDenied(permission: String?, position: Int) {
                    topToast("没有$permission")
                }

                override fun onPermissionGranted(permission: String?, position: Int) {
                }
            })
    return intent
}

fun Activity.toSetNotice(){
    val mIntent = Intent()
    // Newest API first: Oreo and later use the official action, Lollipop to 7.1 use the string
    // action with package and uid extras, and older versions open the app details page.
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {//8.0及以上
            mIntent.action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
            mIntent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {//5.0-7.1
            mIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            mIntent.putExtra("app_package", packageName)
            mIntent.putExtra("app_uid", applicationInfo.uid)
        }
        else -> {
            mIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            mIntent.data = Uri.fromParts("package", packageName, null)
        }
    }
    mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(mIntent)
    openPageAnim()
}
