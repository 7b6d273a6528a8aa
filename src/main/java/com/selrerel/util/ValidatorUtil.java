/*
 * Two text checks, each false for null or empty input and otherwise requiring the whole string to
 * match a precompiled pattern.
 */
package com.selrerel.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 文字格式校验
 */
public class ValidatorUtil {

    // 只含汉字
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * 是否全为汉字
     */
    public static boolean isChinese(String text) {
        return !TextUtils.isEmpty(text) && CHINESE.matcher(text).matches();
    }

    /**
     * 是否为邮箱
     */
    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }
}
