/*
 * Shows a RecyclingGifDrawable as a bottom-aligned ImageSpan in text. The span draws the GIF, but
 * the redraws have to reach the View that holds the text. setParentView keeps a weak reference to
 * that View in a ParentCallback, installs the callback on the drawable and starts playback. From
 * then on, the drawable's requests to invalidate and schedule become invalidate, postDelayed and
 * removeCallbacks calls on that View.
 */
package com.ixreria.util.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 文字中的 GIF 动画。动画要在显示它的 View 上重画，所以要用 setParentView 指明那个 View（如 TextView）。
 */
public class GifSpan extends ImageSpan {

	private final RecyclingGifDrawable gif;
	/** Drawable 只弱引用它的回调，这里持有强引用 */
	private final ParentCallback callback = new ParentCallback();

	public GifSpan(RecyclingGifDrawable drawable) {
		super(drawable, ImageSpan.ALIGN_BOTTOM);
		gif = drawable;
		// ImageSpan measures and places the span from the drawable's bounds, so they are set to
		// the GIF's natural size.
		gif.setBounds(0, 0, gif.getIntrinsicWidth(), gif.getIntrinsicHeight());
	}

	@Override
	public Drawable getDrawable() {
		return gif;
	}

	/** 让动画在 view 上播放（每帧重画 view） */
	public void setParentView(View view) {
		callback.view = new WeakReference<View>(view);
		gif.setCallback(callback);
		gif.start();
	}

	private static class ParentCallback implements Drawable.Callback {
		WeakReference<View> view;

		private View view() {
			return view == null ? null : view.get();
		}

		@Override
		public void invalidateDrawable(Drawable who) {
			View v = view();
			if (v != null) {
				v.invalidate();
			}
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			View v = view();
			if (v != null) {
				v.removeCallbacks(what);
				// The drawable passes an absolute uptime, and postDelayed needs a relative delay,
				// so the difference is used, clamped at 0 so an overdue frame runs at once. Any
				// earlier post of the same Runnable is removed first so that frames do not pile
				// up.
				v.postDelayed(what, Math.max(0, when - android.os.SystemClock.uptimeMillis()));
			}
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			View v = view();
			if (v != null) {
				v.removeCallbacks(what);
			}
		}
	}
}
