/*
 * Draws a round progress ring from percent, which setPercent clamps and then redraws. onMeasure
 * asks for 80dp unless the parent imposes a size. onDraw sizes the stroke, radius and text from
 * the smaller padded side, so the whole drawing scales with the view.
 */
package com.ixreria.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上从顶部顺时针画出 percent% 的弧，圆心写出百分比。
 */
public class DeterminateCircleProgress extends View {

	private int percent = 0;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Rect textBounds = new Rect();

	public DeterminateCircleProgress(Context context) {
		this(context, null);
	}

	public DeterminateCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xFFDDDDDD);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(0xFFE8457A);
		textPaint.setColor(0xFFE8457A);
		textPaint.setFakeBoldText(true);
	}

	/** 0 到 100，超出的夹到两端 */
	public void setPercent(int percent) {
		// For example, 150 becomes 100 and -5 becomes 0.
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public int getPercent() {
		return percent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 the default is 160 pixels. resolveSize yields to an exact or smaller size
		// set by the parent.
		int def = (int) (getResources().getDisplayMetrics().density * 80);
		setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The smaller of the padded width and height keeps the ring circular.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float stroke = size / 10f;
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The stroke is centered on the path, so subtracting a full stroke keeps the outer edge
		// inside. With size 200, the stroke is 20, r is 90 and the outer edge is at 100.
		float r = (size - stroke) / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawOval(oval, ringPaint);
		if (percent > 0) {
			// -90 degrees starts at the top, and each percent is 3.6 degrees. 25 gives a 90-degree
			// arc.
			canvas.drawArc(oval, -90, percent * 3.6f, false, arcPaint);
		}
		String text = percent + "%";
		textPaint.setTextSize(size / 4f);
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// Subtracting the bounds' left and top offsets centers the actual glyph box on the center
		// point, not on the baseline.
		canvas.drawText(text, cx - textBounds.width() / 2f - textBounds.left, cy - textBounds.height() / 2f - textBounds.top, textPaint);
	}
}
