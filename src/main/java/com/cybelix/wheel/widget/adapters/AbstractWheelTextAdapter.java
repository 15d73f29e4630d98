/*
 * Turns a subclass's item count and per-index text into the views WheelView shows. getItem builds
 * or reuses a view, finds the TextView in it and sets the text. Views are either bare TextViews
 * styled here from textColor, textSize and fixed padding, or inflated from itemResource, whose own
 * styling is left alone. Size and colour setters only affect views bound after the call.
 */
package com.cybelix.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器：每一项是一个 TextView，或者是 itemResource 布局里 id 为 itemTextResource 的 TextView。
 * itemResource 为 0 时用代码生成的 TextView（字号、颜色由本类设置）。
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemTextResource;

	/**
	 * Opaque dark gray and 20 sp, applied only through configureTextView.
	 */
	private int textColor = 0xFF333333;
	private int textSize = 20;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** 字号，单位 sp，只作用于代码生成的 TextView */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * 取第 index 项的视图，convertView 不为空时复用它。
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index gives null; WheelView puts an empty View in that slot.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// The layout is inflated without attaching; parent only supplies layout params.
			convertView = itemResource == 0 ? new TextView(context) : inflater.inflate(itemResource, parent, false);
		}
		TextView text = null;
		// itemTextResource wins when set; if the view lacks that id, findViewById gives null and
		// no text is set.
		if (itemTextResource != 0) {
			text = (TextView) convertView.findViewById(itemTextResource);
		} else if (convertView instanceof TextView) {
			text = (TextView) convertView;
		}
		if (text != null) {
			CharSequence s = getItemText(index);
			text.setText(s == null ? "" : s);
			// Only generated TextViews are styled, so inflated layouts keep their own look.
			if (itemResource == 0) {
				configureTextView(text);
			}
		}
		return convertView;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		// 6 dp in pixels, e.g. density 2 gives 12 px on every side.
		int pad = (int) (context.getResources().getDisplayMetrics().density * 6);
		view.setPadding(pad, pad, pad, pad);
	}
}
