/*
 * Extends ListView so that, while a listener is set, each finger move's delta is offered to
 * onScrollOver along with top and bottom checks. While the listener accepts moves (the taken
 * state), the list is sent a synthetic CANCEL and does not scroll. When the listener declines, a
 * synthetic DOWN restarts the list's own drag from that point. On up or cancel, onRelease decides
 * whether the gesture ends with a CANCEL instead of the list's normal handling.
 */
package com.ixreria.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 能报告“到顶后继续下拉 / 到底后继续上拉”的 ListView：手指每次移动都先问监听者要不要接手，
 * 接手期间列表本身不滚动。PullDownView 和 RefreshListView 用它做下拉刷新、上拉加载更多。
 */
public class ScrollOverListView extends ListView {

	public interface OnScrollOverListener {
		/**
		 * 手指移动了 dy 像素（向下为正）。返回 true 表示接手这次移动，列表不滚。
		 */
		boolean onScrollOver(int dy, boolean atTop, boolean atBottom);

		/** 手指抬起或取消。返回 true 表示这次手势由监听者处理完了。 */
		boolean onRelease();
	}

	private OnScrollOverListener scrollOverListener;
	private float lastY;
	/**
	 * True while the listener owns the current gesture and the list has been sent CANCEL for it.
	 */
	private boolean taken = false;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		scrollOverListener = listener;
	}

	/** 第一项完整地露在顶上（或列表为空） */
	public boolean isAtTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop());
	}

	/** 最后一项完整地露在底下（或列表为空） */
	public boolean isAtBottom() {
		return getChildCount() == 0 || (getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getListPaddingBottom());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The reset happens here because dispatchTouchEvent sees the start of every gesture. Each
		// gesture starts untaken, with dy measured from its down point.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			taken = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollOverListener == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			int dy = (int) (ev.getY() - lastY);
			// Only the whole-pixel part is consumed. From lastY 100.0 and y 103.7, dy is 3 and
			// lastY becomes 103.0, so the 0.7 carries into the next move.
			lastY += dy;
			if (scrollOverListener.onScrollOver(dy, isAtTop(), isAtBottom())) {
				if (!taken) {
					taken = true;
					// CANCEL is sent once, when the listener first takes over, so the list drops
					// its own drag and pressed state.
					sendToList(ev, MotionEvent.ACTION_CANCEL);
				}
				return true;
			}
			if (taken) {
				// 监听者交还了手势：列表从这里重新开始拖动
				taken = false;
				// A fresh DOWN at the current point lets the list start dragging from here without
				// jumping by the distance already moved.
				sendToList(ev, MotionEvent.ACTION_DOWN);
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The listener always sees the release, even when it never took the gesture.
			boolean released = scrollOverListener.onRelease();
			// A gesture the listener took or finished ends with CANCEL, so the list does not fling
			// or click on release.
			if (released || taken) {
				taken = false;
				sendToList(ev, MotionEvent.ACTION_CANCEL);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void sendToList(MotionEvent ev, int action) {
		// The copy is altered instead of the caller's event and recycled after use.
		MotionEvent e = MotionEvent.obtain(ev);
		e.setAction(action);
		super.onTouchEvent(e);
		e.recycle();
	}
}
