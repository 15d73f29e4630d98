/*
 * Static helpers that format and parse dates with a new SimpleDateFormat in the default time zone
 * for each call, plus a check of the current minute of the day against an H:mm window.
 */
package com.ixvolin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间与字符串的转换，默认格式 yyyy-MM-dd HH:mm:ss
 */
public class DateTimeUtil {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date nowDate() {
        return new Date();
    }

    public static String toDateTimeString(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static String toDateTimeString(Date date) {
        return toDateTimeString(date, DEFAULT_FORMAT);
    }

    public static String toDateTimeString(long millis) {
        return toDateTimeString(new Date(millis));
    }

    public static String toDateTimeStringFromNow() {
        return toDateTimeString(nowDate());
    }

    public static String getDateTimeString() {
        return toDateTimeStringFromNow();
    }

    /** 当前时间的年、月、日、时、分，以 sep 分隔，如 sep 为 "/" 时得 2026/12/16/9/5 */
    public static String toDateTimeStringFromNowWithSep(String sep) {
        return toDateTimeString(nowDate(), "yyyy" + sep + "M" + sep + "d" + sep + "H" + sep + "m");
    }

    /** 按默认格式解析，不合格式时返回 null */
    public static Date toDate(String s) {
        try {
            // DateFormat.parse(String) stops at the end of a match, so any trailing text after a
            // complete date is ignored.
            return new SimpleDateFormat(DEFAULT_FORMAT).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 当前时刻是否在 begin 与 end（H:mm）之间；end 早于 begin 时视为跨过午夜
     */
    public static boolean isBetween(String begin, String end) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int from = toMinutes(begin);
        int to = toMinutes(end);
        // Both ends are inclusive and seconds are ignored. From "22:00" to "6:30", from is 1320
        // and to is 390, so the wrap-around branch is used: 23:10 (1390) and 3:00 (180) are
        // inside, while 12:00 (720) is not.
        if (from <= to) {
            return minute >= from && minute <= to;
        }
        return minute >= from || minute <= to;
    }

    private static int toMinutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        // A missing minute part counts as 0, so "9" gives 540 and "9:05" gives 545. Non-numeric
        // parts throw NumberFormatException.
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }
}
