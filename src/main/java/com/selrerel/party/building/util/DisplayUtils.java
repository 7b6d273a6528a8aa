/*
 * Reads the default display's pixel width and height through the application context's
 * WindowManager, and tells whether an x position lies left or right of the screen's midpoint.
 */
package com.selrerel.party.building.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)
                context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills outMetrics in place; each call queries the display again rather than
        // caching it.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)
                context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 指定位置是否在右半屏
     *
     * @param context  上下文
     * @param position 指定位置
     * @return true：在右半屏 false：在左半屏
     */
    public static boolean isInRightHalf(Context context, int position) {
        // The comparison is strict, and so is the one in isInLeftHalf. With width 1080 the
        // midpoint is 540, so position 540 is in neither half. An odd width such as 1081 also
        // gives 540 through integer division.
        return position > getScreenWidth(context) / 2;
    }

    /**
     * 指定位置是否在左半屏
     *
     * @param context  上下文
     * @param position 指定位置
     * @return true：在左半屏 false：在右半屏
     */
    public static boolean isInLeftHalf(Context context, int position) {
        return position < getScreenWidth(context) / 2;
    }
}
