/*
 * Shows short messages as toasts. Bottom toasts sit 210 pixels above the bottom edge, and the top
 * toast uses a custom layout whose window parameters are altered through reflection. Messages pass
 * through getString, so either text or a string resource id works.
 */
package com.selrerel.util

import android.content.Context
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.selrerel.R

/**
 * 底部吐丝
 */
fun Context.toast(msg: Any?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, getString(msg), duration)?.also {
        it.setGravity(Gravity.BOTTOM, 0, 210)
        it.show()
    }
}

fun Fragment.toast(msg: Any?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(activity, activity?.getString(msg), duration)?.also {
        it.setGravity(Gravity.BOTTOM, 0, 210)
        it.show()
    }
}

private fun applyTopToastParams(toast: Toast) {
    try {
        // Reaches into the toast's internal mTN object and its mParams layout parameters so the
        // toast spans the full width with its own animation. Any reflection failure is only
        // logged, and the toast keeps its default parameters.
        val mTNField = toast.javaClass.getDeclaredField("mTN")
        mTNField.isAccessible = true
        val obj = mTNField.get(toast)
        val mParamsField = obj.javaClass.getDeclaredField("mParams")
        mParamsField.isAccessible = true
        val layoutParams = mParamsField.get(obj) as WindowManager.LayoutParams
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.windowAnimations = R.style.TopToastAnimation
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Context.topToast(msg: Any?, duration: Int = Toast.LENGTH_SHORT) {
    val toast = Toast(this)
    applyTopToastParams(toast)
    val view = LayoutInflater.from(this).inflate(R.layout.top_toast, null)
    view.findViewById<TextView>(R.id.top_toast_msg).text = getString(msg)
    toast.view = view
    toast.duration = duration
    toast.setGravity(Gravity.TOP, 0, 0)

    val toastView = toast.view
    toastView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    toast.show()
}
