/*
 * WheelView calls start once when a drag, fling or animated move begins, and finish once when it
 * settles.
 */
package com.cybelix.widget;

/**
 * 滚轮开始滚动和停稳（对齐到一项）的监听。
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
