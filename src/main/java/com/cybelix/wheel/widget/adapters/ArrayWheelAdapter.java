/*
 * Wheel adapter over an array that shows each element's toString; a null array gives zero items
 * and a null element an empty row.
 */
package com.cybelix.wheel.widget.adapters;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器，显示每项的 toString()。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
