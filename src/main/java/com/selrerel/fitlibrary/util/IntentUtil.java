/*
 * Attaches a file to an Intent as its data and MIME type, choosing the URI form by API level so
 * another app can open the file.
 */
package com.selrerel.fitlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Intent 工具
 */
public class IntentUtil {

    // 与清单中 FileProvider 的 authorities 一致
    public static final String AUTHORITY = "com.selrerel.party.building.fileprovider";

    /**
     * 给 intent 设置文件数据和类型：N 及以上用 FileProvider 的 content:// 地址并授予读（writeAble 时加写）权限，以下用 file:// 地址
     */
    public static void setDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this provider.
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
    }
}
