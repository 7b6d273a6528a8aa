/*
 * Accepts a phone string only when it is non-empty and wholly matches the 11-digit pattern; null
 * or empty returns false.
 */
package com.selrerel.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CheckUtils {

    // 11 位手机号，1 开头，第二位 3-9
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为手机号
     */
    public static boolean isPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }
}
