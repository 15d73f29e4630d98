/*
 * Vertical picker that keeps child views only for items near the current one and places them from
 * currentItem plus a pixel offset. Drags call doScroll directly; flings, justify and animated
 * setCurrentItem drive a Scroller that the animator runnable steps every FRAME_DELAY ms, feeding
 * each frame's delta to doScroll. doScroll is the only place motion changes the current index: it
 * rebuilds children when the index changes and otherwise just relays them. A gesture ends in
 * justify, which animates the leftover offset to zero, then finishScrolling resets it and reports
 * the end. itemHeight comes from the tallest child at measure time.
 */
package com.cybelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.cybelix.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器。当前项显示在中间，上下各显示 (visibleItems-1)/2 项；手指拖动、甩动后自动对齐到最近的一项。
 * 当前项每变一次报一次 onChanged，拖动/动画开始和停稳时报 onScrollingStarted / onScrollingFinished。
 */
public class WheelView extends ViewGroup {

	/**
	 * Length in ms of justify and animated setCurrentItem scrolls.
	 */
	private static final int SCROLL_DURATION = 300;
	/** 动画每帧的间隔（毫秒） */
	private static final int FRAME_DELAY = 16;

	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	/** 内容相对对齐位置的下移量（像素），绝对值不超过半项（两端可稍多） */
	private float offset = 0;
	/**
	 * Row height in pixels, set by onMeasure; while it is 0, doScroll does nothing and
	 * setCurrentItem jumps without animating.
	 */
	private int itemHeight = 0;

	/** 已建好的子视图对应的第一项下标 */
	private int firstIndex = 0;
	/**
	 * Children taken off by rebuildItems, handed back to the adapter as convertView on the next
	 * rebuild.
	 */
	private final List<View> recycled = new ArrayList<View>();

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Scroller position at the previous frame; animator applies differences from it, so it is
	 * reset to 0 whenever a scroll starting at 0 begins.
	 */
	private int lastScrollY;
	/**
	 * True while an animator callback is posted, so startAnimation never posts a second chain.
	 */
	private boolean animating = false;
	/**
	 * True when the running animation is a settle or programmatic move rather than a fling; it
	 * decides whether hitting an end stops the scroller and what runs when the animation ends.
	 */
	private boolean justifying = false;
	/**
	 * Pairs each onScrollingStarted with one onScrollingFinished.
	 */
	private boolean scrollingPerformed = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint centerPaint = new Paint();
	/**
	 * Fades drawn over the rows above and below the centre slot, most opaque at the outer edges.
	 */
	private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });
	private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here is what makes GestureDetector go on to deliver scroll and
				// fling events.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous position minus the current one, so negating it gives
				// the downward move the content follows.
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				justifying = false;
				// The fling starts at 0 with very wide bounds, so only its velocity limits it; the
				// list ends are enforced by doScroll returning false.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				startAnimation();
				return true;
			}
		});
		// With long press off, holding still before dragging does not stop later scroll events.
		gestureDetector.setIsLongpressEnabled(false);
		centerPaint.setColor(0x3366AADD);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		// Recycled views come from the old adapter and are dropped so they never reach the new one
		// as convertView; children are removed before rebuildItems so they are not recycled
		// either.
		recycled.clear();
		removeAllViewsInLayout();
		int count = getItemsCount();
		// E.g. current item 9 with a new 5-item adapter becomes 4; an empty adapter gives 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		offset = 0;
		rebuildItems();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		// At least 1; this value drives both the preferred height and how many children
		// rebuildItems creates.
		visibleItems = Math.max(1, count);
		rebuildItems();
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设当前项，超出范围的下标夹到两端。animated 为 true 时滚动过去（经过的每项都报 onChanged）。
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		// A nonzero offset lets the call proceed even for the same index, so the wheel still gets
		// aligned.
		if (index == currentItem && offset == 0) {
			return;
		}
		// Without a measured row height there is nothing to animate, so the call falls back to an
		// instant jump.
		if (animated && itemHeight > 0) {
			startScrolling();
			scroller.forceFinished(true);
			lastScrollY = 0;
			justifying = true;
			// The content must move down by (currentItem - index) rows less the current offset,
			// e.g. from 2 to 5 with 40 px rows and offset 10: -3 * 40 - 10 = -130, moving it up
			// 130 px while doScroll steps the index.
			scroller.startScroll(0, 0, 0, (int) ((currentItem - index) * itemHeight - offset), SCROLL_DURATION);
			startAnimation();
		} else {
			scroller.forceFinished(true);
			int old = currentItem;
			currentItem = index;
			offset = 0;
			rebuildItems();
			invalidate();
			if (old != currentItem) {
				notifyChanged(old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void notifyChanged(int oldValue, int newValue) {
		// Iterates a copy so a listener may add or remove listeners during the callback.
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, oldValue, newValue);
		}
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// Offset is zeroed before relayout, so children snap exactly into slots even when justify
		// skipped a sub-pixel remainder.
		offset = 0;
		layoutItems();
		invalidate();
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
	}

	/**
	 * 内容下移 dy 像素；越过半项时当前项随之变。到两端时夹住，返回 false 表示被夹住了。
	 */
	private boolean doScroll(float dy) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return false;
		}
		offset += dy;
		int old = currentItem;
		int cur = currentItem;
		float half = itemHeight / 2f;
		// Each pass moves one row while more than half a row is exposed, e.g. 40 px rows, offset
		// 0, dy 65: 65 > 20 gives cur-1 and 25, which is > 20 so cur-2 and -15. Index 0 stops it.
		while (offset > half && cur > 0) {
			cur--;
			offset -= itemHeight;
		}
		// Mirror of the loop above, stopping at the last index.
		while (offset < -half && cur < count - 1) {
			cur++;
			offset += itemHeight;
		}
		boolean free = true;
		// At the first or last item the overshoot is cut to a third of a row, e.g. 13.3 px for 40
		// px rows, and the move counts as blocked.
		float limit = itemHeight / 3f;
		if (cur == 0 && offset > limit) {
			offset = limit;
			free = false;
		}
		if (cur == count - 1 && offset < -limit) {
			offset = -limit;
			free = false;
		}
		// A new index shifts the window of children, so they are rebuilt; one onChanged covers
		// however many rows this call crossed.
		if (cur != old) {
			currentItem = cur;
			rebuildItems();
			notifyChanged(old, cur);
		} else {
			layoutItems();
		}
		invalidate();
		return free;
	}

	private void justify() {
		// Less than a pixel off just finishes; otherwise it animates -offset, e.g. offset 12.6
		// becomes a -13 px scroll.
		if (Math.abs(offset) < 1) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, Math.round(-offset), SCROLL_DURATION);
		startAnimation();
	}

	private void startAnimation() {
		if (!animating) {
			animating = true;
			postDelayed(animator, FRAME_DELAY);
		}
	}

	/**
	 * Used on touch down; scrollingPerformed stays set, so the finish is still reported after the
	 * finger lifts.
	 */
	private void stopAnimation() {
		animating = false;
		removeCallbacks(animator);
		scroller.forceFinished(true);
	}

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset is false on the last frame but getCurrY still gives the final
			// position, so the last delta is applied.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int dy = y - lastScrollY;
			lastScrollY = y;
			// A blocked doScroll ends only a fling; settle and programmatic moves run to their
			// end.
			if (dy != 0 && !doScroll(dy) && !justifying) {
				// 甩到了一端
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				postDelayed(this, FRAME_DELAY);
				return;
			}
			animating = false;
			// A finished settle or programmatic move ends the scroll; a finished fling goes on to
			// justify so it snaps to a row.
			if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when disabled or empty, so nothing further happens with them.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// Touch down halts any fling or settle so the finger takes over from the current
			// offset.
			stopAnimation();
			justifying = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over vertical drags on the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		gestureDetector.onTouchEvent(event);
		// 松手时若没有在甩动，就对齐到最近的一项
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !animating) {
			justify();
		}
		return true;
	}

	/**
	 * 为当前项上下各 visibleItems/2+1 项建子视图（多出的一项用于滚动时露出的边）。
	 */
	private void rebuildItems() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// E.g. visibleItems 5 gives 3, so children for current-3 to current+3, up to 7, clipped at
		// the list ends.
		int half = visibleItems / 2 + 1;
		firstIndex = Math.max(0, currentItem - half);
		int last = Math.min(count - 1, currentItem + half);
		for (int index = firstIndex; index <= last; index++) {
			View cached = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
			View item = adapter.getItem(index, cached, this);
			if (item == null) {
				// A placeholder keeps child i at index firstIndex + i, which layoutItems relies on
				// to place rows.
				item = new View(getContext());
			}
			LayoutParams lp = item.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(item, -1, lp, true);
		}
		// Before the first measure there is no width; onMeasure and onLayout then measure and
		// place these children.
		if (getMeasuredWidth() > 0) {
			measureItems(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY));
			layoutItems();
		}
	}

	private void measureItems(int widthSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthSpec, unspecified);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int hPad = getPaddingLeft() + getPaddingRight();
		// Children may use up to the width minus padding, or any width when the parent sets none.
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - hPad), MeasureSpec.AT_MOST);
		measureItems(childWidthSpec);
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			maxWidth = Math.max(maxWidth, getChildAt(i).getMeasuredWidth());
			maxHeight = Math.max(maxHeight, getChildAt(i).getMeasuredHeight());
		}
		// The tallest child sets the row height; with no children the previous value stays, or 36
		// dp when none was set.
		if (maxHeight > 0) {
			itemHeight = maxHeight;
		} else if (itemHeight == 0) {
			itemHeight = (int) (getResources().getDisplayMetrics().density * 36);
		}
		int width = resolveSize(maxWidth + hPad, widthMeasureSpec);
		// Preferred height is visibleItems rows plus padding, e.g. 5 × 40 px = 200 px.
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Remeasured at the final width, exact, so every row fills it.
		measureItems(MeasureSpec.makeMeasureSpec(Math.max(0, width - hPad), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	private int centerTop() {
		int content = getHeight() - getPaddingTop() - getPaddingBottom();
		// Top of the centre slot, e.g. height 200, no padding, 40 px rows give 80.
		return getPaddingTop() + (content - itemHeight) / 2;
	}

	private void layoutItems() {
		int top0 = centerTop() + Math.round(offset);
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Rows are placed relative to the current item, which lands at top0; each is forced to
			// itemHeight whatever its measured height.
			int top = top0 + (firstIndex + i - currentItem) * itemHeight;
			child.layout(left, top, left + child.getMeasuredWidth(), top + itemHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int top = centerTop();
		// The highlight band is drawn before the children, so it sits beneath the current row.
		canvas.drawRect(0, top, getWidth(), top + itemHeight, centerPaint);
		canvas.save();
		// Clipping to the padding keeps the extra edge rows and overscroll out of the padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		super.dispatchDraw(canvas);
		canvas.restore();
		// 上下渐隐，突出中间的当前项
		int shadow = Math.max(0, top - getPaddingTop());
		topShadow.setBounds(0, getPaddingTop(), getWidth(), getPaddingTop() + shadow);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - getPaddingBottom() - shadow, getWidth(), getHeight() - getPaddingBottom());
		bottomShadow.draw(canvas);
	}
}
