/*
 * Toggles an EditText between masked and plain display by swapping its transformation method,
 * optionally switching an icon to match.
 */
package com.selrerel.util

import android.support.v7.widget.AppCompatImageView
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import com.selrerel.R

/**
 * 正常显示密码与隐藏密码切换
 */
fun showOrHidePass(editText: EditText?) {
    // Any state other than the password mask, including no transformation at all, switches to
    // masked, and a null editText does nothing.
    if (editText?.transformationMethod == PasswordTransformationMethod.getInstance())
        editText?.transformationMethod = HideReturnsTransformationMethod.getInstance()
    else editText?.transformationMethod = PasswordTransformationMethod.getInstance()
}

/**
 * 正常显示密码与隐藏密码切换
 */
fun showOrHidePass(editText: EditText?, resImg: AppCompatImageView,
                   showRes: Int = R.drawable.ic_show_pass,
                   hideRes: Int = R.drawable.ic_gone_pass) {
    // The icon shows showRes once the text is revealed and hideRes once it is masked. With a null
    // editText, the icon still switches to hideRes.
    if (editText?.transformationMethod == PasswordTransformationMethod.getInstance()) {
        resImg.setImageResource(showRes)
        editText?.transformationMethod = HideReturnsTransformationMethod.getInstance()
    } else {
        resImg.setImageResource(hideRes)
        editText?.transformationMethod = PasswordTransformationMethod.getInstance()
    }
}
