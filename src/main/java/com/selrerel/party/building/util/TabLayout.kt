/*
 * setTabStyle uses reflection to reach TabLayout's private slidingTabIndicator strip and each tab
 * view's private textView. It then makes every tab exactly as wide as its text, with the given dp
 * margin on both sides. A missing field or an access failure is printed, and the tabs stay as they
 * were.
 */
package com.selrerel.party.building.util

import android.support.design.widget.TabLayout
import android.widget.LinearLayout
import android.widget.TextView

// Uses reflection on TabLayout internals to size each tab to its text width with the given margin
fun TabLayout.setTabStyle(padding: Float) {
    // Runs through post so the tab text views have been laid out and their width is known.
    post {
        try {
            val clazz = javaClass
            // getDeclaredField looks only at the runtime class, so on a TabLayout subclass this
            // throws and the tabs stay unchanged.
            val declaredField = clazz.getDeclaredField("slidingTabIndicator")
            declaredField.isAccessible = true

            val linearLayout = declaredField.get(this) as LinearLayout
            // padding is in dp and converted by dp2px. The same value is used for both the left
            // and right margins, so a padding of 12 puts 24 dp between neighbouring texts.
            val left = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(padding)

            for (i in 0 until linearLayout.childCount) {
                val child = linearLayout.getChildAt(i)

                val mTextViewField = child.javaClass.getDeclaredField("textView")
                mTextViewField.isAccessible = true

                val mTextView = mTextViewField.get(child) as TextView

                // Clearing the tab's own padding makes the text width plus the margins the tab's
                // whole footprint.
                child.setPadding(0, 0, 0, 0)

                var width = mTextView.width
                // Before layout the width is 0; measure(0, 0) uses UNSPECIFIED specs to get the
                // text's natural width.
                if (width == 0) {
                    mTextView.measure(0, 0)
                    width = mTextView.measuredWidth
                }

                val param = child.layoutParams as LinearLayout.LayoutParams
                param.width = width
                param.leftMargin = left
                param.rightMargin = left

                child.layoutParams = param
                child.invalidate()
            }

        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
