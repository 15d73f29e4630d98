/*
 * Every level goes through println, which formats only when arguments are given. The priority
 * constants are compile-time ints copied into this class, so using them does not require
 * android.util.Log at run time. Only the println call itself can fail, and then the text goes to
 * stderr as "tag: text".
 */
package com.ixreria.util;

/**
 * android.util.Log，另有带格式参数的形式：Log.d(tag, "a=%s", a)。
 * 不在 Android 上运行时（如服务器替身），android.util.Log 不可用，改写到标准错误。
 */
public final class Log {

    private Log() {
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            // A null msg prints as "null".
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            // For example, "a=%d" with a String argument throws a format exception, and the raw
            // msg is returned instead.
            return msg;
        }
    }

    private static void println(int priority, String tag, String msg, Object... args) {
        String text = format(msg, args);
        try {
            android.util.Log.println(priority, tag, text);
        } catch (LinkageError | RuntimeException e) {
            System.err.println(tag + ": " + text);
        }
    }

    public static void v(String tag, String msg, Object... args) {
        println(android.util.Log.VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        println(android.util.Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        println(android.util.Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        println(android.util.Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        println(android.util.Log.ERROR, tag, msg, args);
    }
}
