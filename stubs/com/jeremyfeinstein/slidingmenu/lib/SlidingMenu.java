// 替身（stand-in）：代替 SlidingMenu 库（没有 Maven 包），详见类注释。
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 替身：代替 SlidingMenu 库（com.jeremyfeinstein.slidingmenu.lib，没有 Maven 包）的 SlidingMenu，
 * 自己写的小实现，只有程序用到的成员。
 * 两层：后面是菜单，前面是内容。打开时内容向右滑开，露出左边的菜单（宽 = 总宽 - 60dp）；
 * 打开时点露出的内容或向左拖就关上。toggle 总能开关；拖动开关要 setSlidingEnabled(true)，
 * 并由 setTouchModeAbove 决定从哪里拖：0 左边缘，1 整个内容，2 不能拖。
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * The menu's width is fixed here at the total width less 60dp, with no setter; the library
	 * lets the caller set it with setBehindOffset or setBehindWidth.
	 */
	private static final int OFFSET_DP = 60;
	private static final int MARGIN_DP = 48;
	private static final int DURATION = 250;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int offset;
	private final int margin;
	private final int touchSlop;

	private boolean slidingEnabled = true;
	private int touchModeAbove = 0;
	private boolean isOpen;
	private ObjectAnimator animator;

	private float downX;
	private float downY;
	private float startTranslation;
	private boolean isDragging;
	private boolean isTapToClose;

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		offset = (int) (OFFSET_DP * density);
		margin = (int) (MARGIN_DP * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
	}

	/** 放进后面的菜单 */
	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 放进前面的内容 */
	public void setContent(View content, ViewGroup.LayoutParams params) {
		above.removeAllViews();
		above.addView(content, params != null ? params
				: new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/**
	 * @param mode 0 只能从左边缘拖开，1 整个内容都能拖开，2 不能拖开
	 */
	public void setTouchModeAbove(int mode) {
		// The mode is stored without a check, and any value other than 0 or 1 acts like 2 in
		// canDragFrom while the menu is closed; the library's setTouchModeAbove throws
		// IllegalStateException for a value outside 0, 1 and 2.
		touchModeAbove = mode;
	}

	public void toggle() {
		slideTo(!isOpen);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - offset);
	}

	private void slideTo(boolean open) {
		isOpen = open;
		if (animator != null) {
			animator.cancel();
		}
		if (open) {
			behind.setVisibility(VISIBLE);
		}
		animator = ObjectAnimator.ofFloat(above, "translationX", open ? menuWidth() : 0);
		animator.setDuration(DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!isOpen) {
					behind.setVisibility(INVISIBLE);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 内容按给的尺寸量（对话框式窗口可以包住内容），菜单随之
		above.measure(widthMeasureSpec, heightMeasureSpec);
		int width = above.getMeasuredWidth();
		int height = above.getMeasuredHeight();
		setMeasuredDimension(width, height);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - offset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
		above.layout(0, 0, r - l, b - t);
		if (isOpen && (animator == null || !animator.isRunning())) {
			above.setTranslationX(menuWidth());
		}
	}

	private boolean canDragFrom(float x) {
		if (isOpen) {
			return x >= above.getTranslationX();
		}
		if (!slidingEnabled) {
			return false;
		}
		return touchModeAbove == 1 || (touchModeAbove == 0 && x <= margin);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			isDragging = false;
			// 打开时点在露出的内容上：关菜单，不交给内容
			isTapToClose = isOpen && downX >= above.getTranslationX();
			return isTapToClose;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!isDragging && canDragFrom(downX) && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				startDrag();
			}
			return isDragging;
		default:
			return false;
		}
	}

	private void startDrag() {
		isDragging = true;
		if (animator != null) {
			animator.cancel();
		}
		startTranslation = above.getTranslationX();
		behind.setVisibility(VISIBLE);
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 内容没接的按下：若能拖就接着收后面的事件
			downX = ev.getX();
			downY = ev.getY();
			return isTapToClose || canDragFrom(downX);
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && Math.abs(ev.getX() - downX) > touchSlop && canDragFrom(downX)) {
				startDrag();
			}
			if (isDragging) {
				float x = startTranslation + ev.getX() - downX;
				above.setTranslationX(Math.max(0, Math.min(menuWidth(), x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				isDragging = false;
				slideTo(above.getTranslationX() > menuWidth() / 2f);
			} else if (isTapToClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				slideTo(false);
			}
			isTapToClose = false;
			return true;
		default:
			return true;
		}
	}
}
