/*
 * Keeps one shared Toast, created centred with LENGTH_LONG on first use and then reused by
 * replacing its text; returns null when the context or the text is null or empty.
 */
package com.cybelix;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast消息显示
 * 
 */
public class ToastShow {

	private static Toast toast = null;// 全局Toast对象，避免同时出现多个Toast

	public synchronized static Toast getToastShow(Context context, String text) {
		if (null != context) {
			if (null != text) {
				if (!text.equals("")) {
					if (null != toast) {
						toast.setText(text);
					} else {
						toast = Toast.makeText(context, text,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
					}
					return toast;
				}
			}

		}
		return null;
	}

}
