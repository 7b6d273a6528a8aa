/*
 * Watches the decor view's global layouts and calls a listener each time the keyboard switches
 * between shown and hidden. Whether it is shown depends on how much of the root the visible frame
 * leaves uncovered.
 */
package com.selrerel.util

import android.app.Activity
import android.graphics.Rect

/**
 * 软键盘弹出 / 收起监听
 * 按窗口可见区域的高度变化判断：被遮住的高度超过根布局的 1/4 算作键盘弹出。
 */
class SoftKeyboard(private val activity: Activity) {

    private var showing = false

    fun setOnKeyboardChangeListener(listener: (showing: Boolean, height: Int) -> Unit) {
        val rootView = activity.window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val keyboardHeight = rootView.height - rect.bottom
            // E.g. root 1920 px, visible bottom 1200: 720 uncovered exceeds 480, so the keyboard
            // counts as shown.
            val nowShowing = keyboardHeight > rootView.height / 4
            // Reports only changes, with the keyboard height while shown and 0 once hidden.
            if (nowShowing != showing) {
                showing = nowShowing
                listener(showing, if (showing) keyboardHeight else 0)
            }
        }
    }
}
