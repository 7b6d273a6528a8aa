/*
 * Reads class-level annotations on the receiver to pick its layout resource and its
 * screen-adaptation orientation flag.
 */
package com.selrerel.util

import com.selrerel.annotation.Enabled
import com.selrerel.annotation.PageLayout

/**
 * 获取被添加的注解类参数
 */
fun Any.getLayoutResId(): Int {
    var layoutResID = 0
    val clazz = this.javaClass
    // A missing @PageLayout, or one without a layout (default -1), throws below.
    if (clazz.annotations != null) {
        if (clazz.isAnnotationPresent(PageLayout::class.java)) {
            val pageLayout = clazz.getAnnotation(PageLayout::class.java)
            // value wins, and layoutRes is used only when value is -1. For example, value=-1 with
            // layoutRes=R.layout.x gives R.layout.x.
            layoutResID = if (pageLayout.value != -1) pageLayout.value else pageLayout.layoutRes
        }
    }
    if (layoutResID == 0 || layoutResID == -1) throw Exception("没有设置UI资源～")
    return layoutResID
}

/**
 * @return 屏幕横竖屏
 */
fun Any.getOrientation(): Boolean {
    var adaptByWidth = true
    val clazz = this.javaClass
    if (clazz.annotations != null) {
        if (clazz.isAnnotationPresent(Enabled::class.java)) {
            val enabled = clazz.getAnnotation(Enabled::class.java)
            // Width-based adaptation stays on only when both flags are true, and a missing
            // @Enabled leaves it true.
            adaptByWidth = enabled.enabled && enabled.value
        }
    }
    return adaptByWidth
}
