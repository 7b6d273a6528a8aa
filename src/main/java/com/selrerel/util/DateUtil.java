/*
 * Formats epoch times as Chinese weekday names, pattern-based strings and relative day labels. The
 * shared yyyy-MM-dd formatter lives in a ThreadLocal because SimpleDateFormat keeps mutable state,
 * so each thread gets its own copy. The methods that take a pattern build a new formatter on each
 * call and turn any failure into an empty string.
 */
package com.selrerel.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * formatter
     */
    private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 获取星期X
     *
     * @param time time
     * @return week
     */
    public static String getWeekday(long time) {
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array directly: a Monday gives 2 - 1 = 1, which is 星期一.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        day = day < 0 ? 0 : day;
        return weekdays[day];
    }

    /**
     * 时间戳转型
     */
    public static String formatTimestamp(String timestamp, String format) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        } else {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                // The string is read as seconds since the epoch and scaled to milliseconds, e.g.
                // "60" becomes 60000 ms. A non-numeric value or a bad pattern lands in the catch
                // and yields an empty string.
                return simpleDateFormat.format(Long.valueOf(timestamp) * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * 时间格式化
     */
    public static String formatDate(long date, String format) {

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            // Unlike formatTimestamp, date is already in milliseconds. An invalid pattern makes
            // the constructor throw, and the method then returns an empty string.
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 格式化为 yyyy-MM-dd
     */
    public static String formatShortDate(long dateInMillis) {
        Date date = new Date(dateInMillis);
        if (date == null) return "Unknown";

        String val = null;
        Calendar c = Calendar.getInstance();
        Date today = c.getTime();
        formatter.get().format(today);
        formatter.get().format(date);

        int difference = (int) ((c.getTimeInMillis() / (1000L * 60L * 60L * 24L)) - (date.getTime() / (1000L * 60L * 60L * 24L)));
        // The result is the shared yyyy-MM-dd formatter's output for the given time in the
        // device's zone.
        val = formatter.get().format(date);

        return val;
    }

    /**
     * Return a string showing the date relative to the current date
     */
    public static String formatRelativeTime(long dateInMillis) {
        Date date = new Date(dateInMillis);
        if (date == null) return "Unknown";

        String val = null;
        Calendar c = Calendar.getInstance();
        Date today = c.getTime();
        formatter.get().format(today);
        formatter.get().format(date);

        // Whole days since the epoch in the device's zone, so day boundaries fall at local midnight.
        int difference = (int) (((c.getTimeInMillis() + c.getTimeZone().getOffset(c.getTimeInMillis())) / (1000L * 60L * 60L * 24L))
                - ((date.getTime() + c.getTimeZone().getOffset(date.getTime())) / (1000L * 60L * 60L * 24L)));
        // The same local day gives HH:mm, the previous day gives 昨天 plus HH:mm, and two or more
        // days back give yyyy-MM-dd. A time on a later local day makes difference negative and
        // yields an empty string. For example, 23:50 yesterday viewed at 00:10 today has a
        // difference of 1, though the two are only 20 minutes apart.
        if (difference == 0) {
            val = new SimpleDateFormat("HH:mm").format(date);
        } else if (difference == 1) {
            val = "昨天" + " " + new SimpleDateFormat("HH:mm").format(date);
        } else if (difference < 1) {
            val = "";
        } else if (difference >= 1) {
            val = formatter.get().format(date);
        }

        return val;
    }


}
