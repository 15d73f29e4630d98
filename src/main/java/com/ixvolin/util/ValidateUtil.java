package com.ixvolin.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {

    /** str 整个符合 regExp 时为 true */
    public static boolean isRegExp(String str, String regExp) {
        return str != null && Pattern.compile(regExp).matcher(str).matches();
    }
}
