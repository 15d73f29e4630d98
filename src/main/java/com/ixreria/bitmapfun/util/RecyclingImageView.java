/*
 * Adds nothing to ImageView: each of its three constructors passes straight to the matching
 * superclass constructor, so it behaves like a plain ImageView.
 */
package com.ixreria.bitmapfun.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示 ImageFetcher 载入的图片、礼物 GIF 等的 ImageView。
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
