/*
 * Turns AppBarLayout offset callbacks into expanded, collapsed and in-between states for
 * subclasses. The tracked state starts as IDLE, so the first time the bar is fully open or fully
 * closed is always reported.
 */
package com.selrerel.annotation;

import android.support.design.widget.AppBarLayout;

/**
 * AppBar 的状态改变监听器
 */

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Expanded and collapsed are reported only when first entered. Every offset in between is
        // reported as IDLE, so subclasses get a stream of in-between callbacks carrying the
        // current offset while the bar scrolls.
        if (verticalOffset == 0) {
            // 展开状态
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, verticalOffset);
            }
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            // 收起状态
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED, verticalOffset);
            }
            state = State.COLLAPSED;
        } else {
            // 中间状态
            onStateChanged(appBarLayout, State.IDLE, verticalOffset);
            state = State.IDLE;
        }
    }

    /***
     *  状态改变的回调
     * @param appBarLayout layout
     * @param state state
     * @param verticalOffset offset
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset);

    public enum State {
        /***
         * 展开状态
         */
        EXPANDED,
        /***
         * 折叠状态
         */
        COLLAPSED,
        /***
         * 中间状态
         */
        IDLE
    }
}
