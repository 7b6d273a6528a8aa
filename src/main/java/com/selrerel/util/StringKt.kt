/*
 * Returns a String unchanged, resolves an Int resource id, and gives an empty string otherwise.
 */
package com.selrerel.util

import android.content.Context

/**
 * 获取字符串
 */
fun Context.getString(strRes: Any?): String? {
    return if (strRes is String) strRes
    else if (strRes is Int) resources.getString(strRes)
    else ""
}
