/*
 * Horizontal progress bar that draws its integer percentage centred over the bar. onDraw lets
 * ProgressBar paint the track first, then measures the text and centres its bounds in the view.
 */
package com.cybelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，中间写出进度百分比（下载更新包时用）。
 */
public class MyProgress extends ProgressBar {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();

	public MyProgress(Context context) {
		this(context, null);
	}

	public MyProgress(Context context, AttributeSet attrs) {
		// The one- and two-argument constructors default to the platform horizontal style, so the
		// bar is horizontal without extra XML.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public MyProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setColor(0xFF222222);
		// 12 sp converted with scaledDensity, so it follows the user's font scale.
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		// A 1 px white halo around the dark text.
		textPaint.setShadowLayer(1, 0, 0, 0xFFFFFFFF);
	}

	/** 写在进度条中间的文字 */
	protected String getShownText() {
		int max = getMax();
		// Integer division, e.g. progress 37 of max 120 gives 3700 / 120 = 30%; max 0 shows 0%.
		return (max > 0 ? getProgress() * 100 / max : 0) + "%";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getShownText();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// Bounds are relative to the baseline origin, so subtracting left and top (top is
		// negative) turns the centred box back into the drawText origin.
		float x = (getWidth() - textBounds.width()) / 2f - textBounds.left;
		float y = (getHeight() - textBounds.height()) / 2f - textBounds.top;
		canvas.drawText(text, x, y, textPaint);
	}
}
