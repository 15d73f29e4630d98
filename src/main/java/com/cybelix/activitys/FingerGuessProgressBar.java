/*
 * Horizontal progress bar whose centred text is "cur/max" once setText has been called; before
 * that, the text from MyProgress is shown.
 */
package com.cybelix.activitys;

import android.content.Context;
import android.util.AttributeSet;

import com.cybelix.widget.MyProgress;

/**
 * 猜拳经验条：水平进度条，中间写出“当前经验/本级经验”。
 */
public class FingerGuessProgressBar extends MyProgress {

	private String text;

	public FingerGuessProgressBar(Context context) {
		super(context);
	}

	public FingerGuessProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * For example, setText(30, 100) shows "30/100", and invalidate() redraws the bar so the new
	 * text appears at once.
	 */
	public void setText(int cur, int max) {
		text = cur + "/" + max;
		invalidate();
	}

	@Override
	protected String getShownText() {
		return text != null ? text : super.getShownText();
	}
}
