/*
 * WheelView calls onChanged with the old and new current index whenever its current item moves.
 */
package com.cybelix.widget;

/**
 * 滚轮当前项改变的监听：滚动经过的每一项都会报一次。
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
