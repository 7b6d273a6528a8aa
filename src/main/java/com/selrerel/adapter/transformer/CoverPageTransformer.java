/*
 * Lays out pages in a padded ViewPager so the centred page is full size and its neighbours shrink
 * and slide inward to sit right beside it. ViewPager calls transformPage for each page with its
 * offset from the current page. That offset is first corrected for the pager's left padding, then
 * mapped to a scale and a horizontal shift. The padding ratio and page width are measured on the
 * first call and kept, so later size changes are not picked up.
 */
package com.selrerel.adapter.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * viewpager 正中间滑动view覆盖前一页和后一页的动画
 */

public class CoverPageTransformer implements ViewPager.PageTransformer {

    private ViewPager viewPager;
    private int overlap;
    private float translateOffset = 0;
    private float pageWidth = 0;

    private float paddingRatio = 0;
    private float maxScale = 1f;
    private float minScale = 0.9f;

    public CoverPageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {

        if (paddingRatio == 0) {
            float paddingLeft = viewPager.getPaddingLeft();
            float paddingRight = viewPager.getPaddingRight();

            // Left padding as a fraction of the content width, which is how far ViewPager's
            // position is off in a padded pager: width 1080 with 90 px padding on each side gives
            // 90 / 900 = 0.1, so the centred page reads 0 after the shift below.
            paddingRatio = paddingLeft / (viewPager.getMeasuredWidth() - paddingLeft - paddingRight);
        }
        position -= paddingRatio;

        if (pageWidth == 0) {
            pageWidth = page.getWidth();

            // How far a page's edge moves in when it is scaled about its centre, averaged over
            // both scales: with scales 1 and 0.9 and a 900 px page this is 900 × 0.1 / 2 = 45 px,
            // which the translation uses to close the gap left by shrinking.
            translateOffset = pageWidth * (2 - maxScale - minScale) / 2;
        }

        if (position <= -1.f) {
            page.setTranslationX(translateOffset + overlap);
            page.setScaleX(minScale);
            page.setScaleY(minScale);

        } else if (position <= 1) {
            // Scale runs linearly from maxScale at position 0 to minScale at ±1; at 0.5 it is 0.9
            // + 0.1 × 0.5 = 0.95.
            float scaleFactor = (maxScale - minScale) * Math.abs(1 - Math.abs(position));
            scaleFactor = minScale + scaleFactor;

            float toLeft = -translateOffset * position;

            if (position <= -0.5) {
                // Past half a page, the extra shift grows linearly from 0 at 0.5 to the full
                // overlap at 1. That matches the fixed translation used at or beyond -1, so the
                // page does not jump.
                float toLeftAdd = overlap * Math.abs(Math.abs(position) - 0.5f) / 0.5f;
                page.setTranslationX(toLeft + toLeftAdd);

            } else if (position <= 0) {
                page.setTranslationX(toLeft);

            } else if (position >= 0.5) {
                float toLeftAdd = overlap * Math.abs(Math.abs(position) - 0.5f) / 0.5f;
                page.setTranslationX(toLeft - toLeftAdd);

            } else {
                page.setTranslationX(toLeft);
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

        } else {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setTranslationX(-translateOffset - overlap);
        }
    }
}
