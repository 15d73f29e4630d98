/*
 * Maps wheel index i to the text of minValue + i, e.g. min 1 gives "1" at index 0.
 */
package com.cybelix.wheel.widget.adapters;

import android.content.Context;

/**
 * 显示 minValue 到 maxValue（含）整数的滚轮适配器，第 0 项是 minValue。
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Inclusive count floored at zero: 1..12 gives 12 items, min above max gives none.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}
}
