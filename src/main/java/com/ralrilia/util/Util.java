/*
 * Both methods return true when a text view holds non-whitespace text, and false for a null view
 * or null text.
 */
package com.ralrilia.util;

import android.widget.TextView;

/**
 * 输入框的检查。注意返回值：有内容时为true
 */
public class Util {

	/**
	 * 去掉首尾空白后有内容时返回true
	 */
	public static boolean isEditTextNull(TextView editText) {
		return isTextViewNull(editText);
	}

	/**
	 * 去掉首尾空白后有内容时返回true
	 */
	public static boolean isTextViewNull(TextView textView) {
		return textView != null && textView.getText() != null && textView.getText().toString().trim().length() > 0;
	}
}
