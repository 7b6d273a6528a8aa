/*
 * ViewPager whose swiping can be turned off and which draws children by distance from its centre.
 * getChildDrawingOrder measures each child's on-screen centre against the pager's, sorts the
 * distances, and hands out indices farthest first, so the child nearest the centre is drawn last
 * and on top. setClipToPadding(false) lets neighbouring pages show in the padding.
 */
package com.selrerel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 功能：自定义 ViewPager 可控制用户操作 上一页 下一页
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private ArrayList<Integer> sortedOffsets = new ArrayList<>();
    private SparseArray<Integer> indexByOffset = new SparseArray<>();

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    private void init() {
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The order is rebuilt at the start of each drawing pass (i == 0) or when the child count
        // no longer matches the cached map.
        if (i == 0 || indexByOffset.size() != childCount) {
            sortedOffsets.clear();
            indexByOffset.clear();

            int centralLocation = computeCenterX(this);
            for (int ii = 0; ii < childCount; ii++) {
                int offset = Math.abs(centralLocation - computeCenterX(getChildAt(ii)));
                // Two children at equal distance would share a key; bumping the second by one
                // keeps both, e.g. 100 and 101.
                if (indexByOffset.get(offset) != null) {
                    offset++;
                }
                sortedOffsets.add(offset);
                indexByOffset.append(offset, ii);
            }

            Collections.sort(sortedOffsets);
        }

        // Reads the sorted list from the end: with offsets 0, 300, 301 and three children, i = 0
        // gets 301, i = 1 gets 300 and i = 2 gets the centred child.
        int offset = sortedOffsets.get(childCount - 1 - i);
        return indexByOffset.get(offset);
    }

    private int computeCenterX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        return location[0] + (view.getWidth() / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled the super call is skipped and false is returned, so drags neither scroll
        // the pager nor get intercepted from children.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
