/*
 * Rescales an Activity's display metrics so layouts sized in dp against a design draft fill the
 * real screen. init must run first. It reads the draft's pixel size and inch size from the
 * manifest, converts the draft to a width and height in dp, and stores the system density and
 * scaled density. adapt then rewrites the Activity's density so the draft width, or the height
 * below the status bar, spans the screen.
 */
package com.selrerel.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

public class ScreenAdapter {
    private static float designWidth;
    private static float designHeight;
    private static DisplayMetrics displayMetrics;

    private static float baseDensity;
    private static float baseScaledDensity;
    private static int statusBarHeight;

    /**
     * 在application注册
     * @param application application
     */
    public static void init(@NonNull final Application application) {
        displayMetrics = application.getResources().getDisplayMetrics();
        statusBarHeight = KeyboardUtil.getStatusBarHeight(application);

        // Only the first call does this work. baseDensity stays nonzero afterwards, so later calls
        // refresh only the metrics and the status bar height.
        if (Float.compare(baseDensity, 0f) == 0) {
            float[] fitSizes = ManifestUtil.getFitSize(application);

            // 设计稿的 density: 对角线像素 / 英寸 / 160
            float designDensity = (float) (
                    Math.sqrt(fitSizes[0]*fitSizes[0] + fitSizes[1]*fitSizes[1])
                    / fitSizes[2]
                    / DisplayMetrics.DENSITY_DEFAULT
            );

            // A 750 × 1334 draft at 4.7 inches has a diagonal of about 1530 px, about 326 px per
            // inch and a density near 2.035. That gives a design width of about 368.5 dp and a
            // height of about 655.5 dp.
            designWidth = fitSizes[0] / designDensity;
            designHeight = fitSizes[1] / designDensity;

            baseDensity = displayMetrics.density;
            baseScaledDensity = displayMetrics.scaledDensity;

            // 监听字体大小变化
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // scaledDensity divided by density is the user's font scale. Refreshing it
                    // here lets adapt reapply a changed font size.
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // 字体大小修改时候会触发
                        baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
    }

    public static void adapt(@Nullable Activity activity, @Nullable boolean width) {
        // targetDensity: 1dp = targetDensity px
        float targetDensity =
                width ? displayMetrics.widthPixels / designWidth         // px of width
                        : (displayMetrics.heightPixels-statusBarHeight) / designHeight; // px of height

        // Using the width: 1080 px / 368.5 dp gives about 2.93 px per dp. The user's font scale is
        // kept, so a density of 3.0 with a scaledDensity of 3.3 gives a ratio of 1.1, and 1.1 ×
        // 2.93 gives about 3.22.
        float targetScaledDensity = baseScaledDensity / baseDensity * targetDensity;

        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        // densityDpi is the density times 160, truncated, so 2.93 gives 468.
        activityDisplayMetrics.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);
    }

}
