/*
 * Applies enter and exit transition animations to activity switches, with default resources for
 * opening and closing.
 */
package com.selrerel.util

import android.content.Context
import com.selrerel.R

/**
 * 动画方式关闭页面
 */
fun Context.closePageAnim(close_enter:Int = R.anim.close_activity_enter,
                          close_exit:Int = R.anim.close_activity_exit) {

    // Throws NullPointerException when the receiver is not an AppCompatActivity, because
    // getActivity returns null.
    getActivity()!!.overridePendingTransition(close_enter, close_exit)
}

/**
 * 动画方式打开页面
 */
fun Context.openPageAnim(open_enter:Int = R.anim.open_activity_enter,
                                open_exit:Int = R.anim.open_activity_exit) {
    getActivity()!!.overridePendingTransition(open_enter, open_exit)
}
