/*
 * Fills a page's toolbar in one call: an optional immersive status bar, the title text, and left
 * and right buttons whose visibility, content and clicks come from the arguments. Views passed as
 * null are skipped. A null listener still sets click handlers, but they do nothing.
 */
package com.selrerel.util

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.selrerel.annotation.OnToolbarTwoClickListener

/**
 * 设置标题栏
 * title 和 rightContent 可以是 String 或字符串资源 id；右侧是图片时 rightContent 是图片资源 id。
 * 传入的左右按钮默认显示，showLeft / showRight 为 false 时隐藏。
 * 左侧按钮点击调用 listener.onLeftClick，右侧调用 listener.onRightClick。
 */
fun Activity.setupToolbar(toolbar: Toolbar,
                          titleView: TextView? = null,
                          title: Any? = null,
                          leftView: ImageView? = null,
                          showLeft: Boolean = true,
                          leftIcon: Int? = null,
                          rightView: View? = null,
                          showRight: Boolean = rightView != null,
                          rightContent: Any? = null,
                          immersive: Boolean = false,
                          listener: OnToolbarTwoClickListener? = null) {
    // 沉浸式：状态栏透明，标题栏下移一个状态栏高度
    if (immersive) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Moves the toolbar's content below the translucent status bar by adding the height
        // KeyboardUtil.getStatusBarHeight reports to the existing top padding.
        toolbar.setPadding(toolbar.paddingLeft, toolbar.paddingTop + KeyboardUtil.getStatusBarHeight(this),
                toolbar.paddingRight, toolbar.paddingBottom)
    }

    titleView?.text = getString(title)

    leftView?.apply {
        visibility = if (showLeft) View.VISIBLE else View.GONE
        // A null icon keeps whatever image the layout gave the view.
        leftIcon?.let { setImageResource(it) }
        setOnClickListener { listener?.onLeftClick() }
    }

    rightView?.apply {
        visibility = if (showRight) View.VISIBLE else View.GONE
        // An ImageView uses rightContent only if it is an Int; for a TextView, a null rightContent
        // keeps the existing text.
        if (this is ImageView) {
            if (rightContent is Int) setImageResource(rightContent)
        } else if (this is TextView) {
            if (rightContent != null) text = getString(rightContent)
        }
        setOnClickListener { listener?.onRightClick() }
    }
}
