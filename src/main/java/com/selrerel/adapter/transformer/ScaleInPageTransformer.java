/*
 * Squeezes pages vertically as they move off centre and leaves their width alone; pages more than
 * one position away stay at 0.9.
 */
package com.selrerel.adapter.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page 纵向放大缩小
 */

public class ScaleInPageTransformer implements ViewPager.PageTransformer {
    private static final float minScale = 0.9f;

    @Override
    public void transformPage(View view, float position) {

        if(position < -1) {
            view.setScaleY(minScale);
        } else if( position <= 1 ){
            // 1 - |position| drops to the 0.9 floor within a tenth of a page, e.g. 0.05 gives 0.95
            // and 0.5 gives 0.9, so the squeeze happens early in a swipe.
            view.setScaleY(Math.max(minScale, 1 - Math.abs(position)));
        } else {
            view.setScaleY(minScale);
        }
    }
}
