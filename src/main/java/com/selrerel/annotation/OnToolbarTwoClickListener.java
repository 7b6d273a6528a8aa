/*
 * Callback pair for a title bar's left and right buttons.
 */
package com.selrerel.annotation;

/**
 * 标题栏左右两个按钮的点击监听
 */
public interface OnToolbarTwoClickListener {

    void onLeftClick();

    void onRightClick();
}
