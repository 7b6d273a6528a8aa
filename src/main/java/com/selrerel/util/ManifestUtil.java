/*
 * Reads the app's own application meta-data from the manifest: either one string value by key, or
 * the design width, height and screen size in inches as a float array.
 */
package com.selrerel.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * manifest 文件内容获取
 */

public class ManifestUtil {

    public static String getMetaData(Context context, String key) {
        String value = null;

        PackageManager pm = context.getPackageManager();
        // 在application节点。下面捕获 Application的Meta-data标签内容，
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null){
                // A missing key gives null. A value the manifest stored as a number or a boolean
                // makes the String cast throw ClassCastException.
                value = (String) info.metaData.get(key);

            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; a failure is rethrown as an unchecked
            // exception that names only the key.
            throw new RuntimeException("you must set " + key + " and   in your manifest file.", e);
        }
        return value;
    }

    public static float[] getFitSize(Application app){
        float[] fitSize = new float[3];

        PackageManager pm = app.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);

            String designWidth,designHeight,designInch;
            // All three keys must be present; otherwise every entry is 0.
            boolean hasFitSizeSet = appInfo != null && appInfo.metaData != null
                    && appInfo.metaData.containsKey("fit_width") && appInfo.metaData.containsKey("fit_height") && appInfo.metaData.containsKey("fit_inch");

            if (hasFitSizeSet)  { // 在开发者设置了屏幕适配参数

                designWidth = String.valueOf(appInfo.metaData.getInt("fit_width", 750));
                designHeight = String.valueOf(appInfo.metaData.getInt("fit_height", 1334));
                // Bundle's typed getters return the default when the type does not match. A
                // fit_inch written as a whole number such as 5 is stored as an integer and reads
                // back as 4.7, and a decimal width reads back as 750.
                designInch = String.valueOf(appInfo.metaData.getFloat("fit_inch", 4.7f));

            } else {
                designWidth = "0";
                designHeight = "0";
                designInch = "0";
            }

            fitSize[0] = Float.parseFloat(designWidth);
            fitSize[1] = Float.parseFloat(designHeight);
            fitSize[2] = Float.parseFloat(designInch);

        } catch (PackageManager.NameNotFoundException e) {

        }
        // Index 0 holds the width, 1 the height and 2 the inches; a lookup failure leaves all
        // three at 0.
        return fitSize;
    }
}
