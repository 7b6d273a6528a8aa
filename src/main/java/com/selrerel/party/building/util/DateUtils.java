/*
 * Date helpers that use the default time zone and locale. They read current fields from a fresh
 * Calendar, name weekdays, parse and format with given patterns, and label timestamps as relative
 * or smart text. Each formatting method builds its own SimpleDateFormat, except
 * getRelativeTimeText, which uses the per-thread yyyy-MM-dd formatter. Failures are caught and
 * become 0 or an empty string, so callers get no exceptions from most methods. The not-before
 * checks compare a date field by field against currentYear, currentMonth and currentDay.
 */
package com.selrerel.party.building.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description: 日期工具
 */
public class DateUtils {

    /**
     * A new Calendar on each call, so every current* method and the not-before checks read the
     * instant they are called at.
     */
    static Calendar calendar() {
        // Calendar.getInstance uses the default time zone and locale, so a zone change on the
        // device between calls changes what these readers return.
        return Calendar.getInstance();
    }

    public static int currentYear() {
        return calendar().get(Calendar.YEAR);
    }

    public static int currentMonth() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return calendar().get(Calendar.MONTH) + 1;
    }

    public static int currentDay() {
        return calendar().get(Calendar.DATE);
    }

    public static int currentHour() {
        return calendar().get(Calendar.HOUR_OF_DAY);
    }

    public static int currentMinute() {
        return calendar().get(Calendar.MINUTE);
    }

    public static int currentSecond() {
        return calendar().get(Calendar.SECOND);
    }

    public static int currentWeekOfMonth() {
        // On a Sunday (order 7) the week number steps back one, but not below 1, so Sunday stays
        // with the week before it. Week 3 on a Sunday gives 2.
        return currentWeekdayOrder() == 7 ? (calendar().get(Calendar.WEEK_OF_MONTH) > 1 ? calendar().get(Calendar.WEEK_OF_MONTH) - 1 : calendar().get(Calendar.WEEK_OF_MONTH)) : calendar().get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * 得到当前是星期几
     */

    public static String currentWeekdayName() {
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar c1 = Calendar.getInstance();
        // setTime(new Date()) sets almost the same instant that getInstance already holds; only
        // the milliseconds between the two calls differ.
        c1.setTime(new Date());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the index is 0 to 6 and matches the
        // Sunday-first array.
        int index = c1.get(Calendar.DAY_OF_WEEK) - 1;
        return weekdays[index >= 0 ? index : 0];
    }

    /**
     * 得到当前是星期数 星期一返回1
     */
    public static int currentWeekdayOrder() {
        // Subtracting 1 turns DAY_OF_WEEK 1..7 into an index from 0 to 6. On a Wednesday,
        // DAY_OF_WEEK is 4, so the index is 3 and the order is 3.
        int week = calendar().get(Calendar.DAY_OF_WEEK) - 1;
        // Index 0 is Sunday and maps to 7, so Monday is 1 and Sunday is 7.
        int[] order = {7, 1, 2, 3, 4, 5, 6};
        return order[week];
    }

    /*得到指定时间戳的星期*/

    public static String getWeekdayName(long timestamp) {
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar c1 = Calendar.getInstance();
        // The timestamp is epoch milliseconds and is read in the default time zone, so near
        // midnight the weekday depends on the device zone.
        c1.setTimeInMillis(timestamp);
        int index = c1.get(Calendar.DAY_OF_WEEK) - 1;
        return weekdays[index >= 0 ? index : 0];
    }

    /**
     * 得到指定日期是星期几
     */

    public static String getWeekdayNameOfDate(String timestamp) {
        // Input must be yyyy-MM-dd; the "E" pattern then gives the short weekday name in the
        // default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        SimpleDateFormat formatter = new SimpleDateFormat("E");
        Date date = null;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 30 in a
            // 28-day month rolls into the next month and does not fail.
            date = simpleDateFormat.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A date that does not parse gives "", as reformatDate does.
        return date == null ? "" : formatter.format(date);
    }

    public static String formatNow(SimpleDateFormat formatter) {
        // Formats the current instant with whatever pattern, zone and locale the passed formatter
        // already carries.
        return formatter.format(new Date());
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long parseTime(String time, String format) {
        try {
            // parse reads from the start of the text and may ignore trailing characters. The
            // result is epoch milliseconds, read in the default time zone.
            return new SimpleDateFormat(format).parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, including a bad pattern, returns 0, which cannot be told apart from the
        // epoch.
        return 0;
    }

    public static String formatTime(long milliseconds, String format) {
        try {
            // The long is accepted because SimpleDateFormat.format(Object) treats a Number as
            // epoch milliseconds. A bad pattern throws in the constructor and returns "".
            return new SimpleDateFormat(format).format(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getHourLabel(String hour) {
        String dateTimeString = "";
        try {
            Date now = new Date(System.currentTimeMillis());//设置当前时间
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // getYear counts from 1900 and getMonth from 0. Month, day and hour are not
            // zero-padded, so the text reads like yyyy-M-d H:00:00.
            String year = now.getYear() + 1900 + "-";
            String month = now.getMonth() + 1 + "-";
            String day = now.getDate() + " ";
            // hour goes into the text exactly as passed, so "09" gives 09:00:00 and "9" gives
            // 9:00:00. Both pass the numeric check below.
            String hh = hour + ":00:00";
            dateTimeString = year + month + day + hh;
            // A non-numeric hour makes Integer.valueOf throw, and the catch then returns an empty
            // string.
            Date dateTime = new Date(now.getYear(), now.getMonth(),
                    now.getDate(), Integer.valueOf(hour), 0);
            sdf.format(dateTime);
        } catch (Exception ex) {
            ex.printStackTrace();
            dateTimeString = "";
        }

        return dateTimeString;
    }

    public static String formatMillis(long millis, String format) {
        if (format == null || format.isEmpty()) {
            // A null or empty pattern falls back to month and day only.
            format = "MM月dd日";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // The Date is shown in the default time zone. With the fallback pattern, month 3 and day 5
        // read as 03月05日.
        return simpleDateFormat.format(new Date(millis));
    }

    public static String reformatDate(String dateStr, String format) {
        String result = "";
        // An invalid pattern makes the constructor throw IllegalArgumentException. Only
        // ParseException is caught below, so this exception reaches the caller.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            // Parsing and formatting with the same pattern normalises the text. With yyyy-MM-dd,
            // an unpadded month or day comes back padded. Unparseable input returns "".
            result = simpleDateFormat.format(simpleDateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatSmartTime(long time) {
        try {
            // A time within the current local day shows only hour and minute after 今天.
            return isToday(new Date(time)) ? "今天 " + new SimpleDateFormat("HH:mm").format(time) : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * month is 1-based, as in currentMonth, and a day equal to today counts as not before.
     */
    public static boolean isDateNotBeforeToday(int year, int month, int day) {
        boolean canSet;
        // Compares the year first, then the month, then the day, and checks each field only when
        // the one before it is equal. For example, the current year with next month and day 1
        // returns true, whatever the day.
        if (year > currentYear())
            canSet = true;
        else if (year == currentYear()) {
            if (month > currentMonth()) {
                canSet = true;
            } else if (month == currentMonth()) {
                if (day >= currentDay()) {
                    canSet = true;
                } else {
                    canSet = false;
                }
            } else {
                canSet = false;
            }
        } else {
            canSet = false;
        }
        return canSet;
    }

    public static boolean isToday(Date date) {
        // date must not be null. getYear counts from 1900 on both sides, so that offset cancels
        // out in the comparison.
        Date now = new Date();
        // Compares local year, month and day, so any time on the same calendar day matches.
        return date.getYear() == now.getYear() &&
                date.getMonth() == now.getMonth() &&
                date.getDate() == now.getDate();
    }

    public static boolean isMonthNotBeforeCurrent(int year, int month) {
        // Uses the same year-then-month comparison as isDateNotBeforeToday but without the day, so
        // any day of the current month counts. month is 1-based.
        boolean canSet;
        if (year > currentYear()) {
            canSet = true;
        } else if (year == currentYear()) {
            if (month >= currentMonth()) {
                canSet = true;
            } else {
                canSet = false;
            }
        } else {
            canSet = false;
        }
        return canSet;
    }

    public static String chineseMonthName(String monthStr) {
        String[] monthNames = new String[]{"一月", "二月", "三月", "四月", "五月", "六月",
                "七月", "八月", "九月", "十月", "十一月", "十二月"};
        String month;
        try {
            // Accepts "1" to "12"; non-numeric or out-of-range text yields "".
            month = monthNames[Integer.valueOf(monthStr) - 1];
        } catch (Exception e) {
            e.printStackTrace();
            month = "";
        }
        return month;
    }

    /**
     * SimpleDateFormat keeps state while working and is not thread-safe, so each thread gets its
     * own.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        // initialValue calls this once per thread, on that thread's first get, so each thread
        // keeps one yyyy-MM-dd formatter for its lifetime.
        protected SimpleDateFormat createDateFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    public static String getRelativeTimeText(long time) {

        Date date = new Date(time);
        String label = "Unknown";

        if (date == null)
            return label;

        // now is read once, so every branch below measures against the same instant.
        Calendar now = Calendar.getInstance();

        // Same local calendar day: under an hour it shows minutes, otherwise whole hours.
        if (dateFormatter.get().format(now.getTime()).equals(
                dateFormatter.get().format(date))) {
            // Integer division truncates. A time 90 minutes back gives h = 1 and 1小时前; 59 minutes
            // back gives h = 0 and takes the minute branch.
            int h = (int) ((now.getTimeInMillis() - date.getTime()) / 1000 / 3600);
            if (h == 0) {
                // The cast to int comes before the divisions. That is enough here, because in the
                // same-day branch the gap is under a day. A gap of 150 000 ms gives n = 2 and
                // 2分钟前.
                int n = (int) (now.getTimeInMillis() - date.getTime()) / 1000 / 60;
                // Under a minute, and anything less than an hour ahead, shows as 1分钟前.
                if (n < 1) {
                    n = 1;
                }
                label = n + "分钟前";
            } else {
                label = h + "小时前";
            }
        } else {
            // These count whole UTC days since the epoch, so c can be 0 even when the local days
            // differ, for example just after local midnight east of UTC.
            long nowTimeLong = now.getTimeInMillis() / 1000 / 86400;
            long srcTimeLong = date.getTime() / 1000 / 86400;

            int c = (int) (nowTimeLong - srcTimeLong);
            if (c == 0) {
                // This branch repeats the same-day labels. It is reached when the local days
                // differ but the UTC day count is the same.
                int h = (int) ((now.getTimeInMillis() - date.getTime()) / 1000 / 3600);
                if (h == 0) {
                    int n = (int) (now.getTimeInMillis() - date.getTime()) / 1000 / 60;
                    if (n < 1) {
                        n = 1;
                    }
                    label = n + "分钟前";
                } else {
                    label = h + "小时前";
                }
            } else if (c >= 1) {
                // One or more UTC days back shows yyyy-MM-dd; a later day gives "".
                label = dateFormatter.get().format(date);
            } else {
                label = "";
            }
        }
        return label;
    }
}
