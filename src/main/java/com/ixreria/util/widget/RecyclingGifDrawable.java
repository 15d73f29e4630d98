/*
 * Reads a whole GIF stream into memory and decodes it with Movie. If that gives no usable size, it
 * falls back to the first frame decoded by BitmapFactory, and it throws if neither works. In Movie
 * mode, each draw picks the frame from the uptime elapsed since the first draw. While running, it
 * schedules itself to run after FRAME_DELAY, and run only invalidates, which leads to the next
 * draw. This loop continues until stop or setVisible(false) clears running.
 */
package com.ixreria.util.widget;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.cybelix.services.PictureService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 动画的 Drawable（文件或 assets 中的 GIF，用 android.graphics.Movie 解帧）。
 * 可见时自己按帧间隔重画，不可见或 stop() 后停下。Movie 解不了时退而显示 BitmapFactory 解出的第一帧；
 * 两样都解不了时构造方法抛 IOException。
 */
public class RecyclingGifDrawable extends Drawable implements Animatable, Runnable {

	/**
	 * The redraw interval in milliseconds. It does not set which frame is shown, since draw
	 * derives that from elapsed time.
	 */
	private static final long FRAME_DELAY = 50;

	private final Movie movie;
	/** Movie 解不了时的静态图 */
	private final Bitmap still;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * A value of −1 means not yet drawn; the first draw records its uptime as the animation's time
	 * zero.
	 */
	private long startTime = -1;
	/**
	 * Starts true, so playback begins at the first draw without a call to start().
	 */
	private boolean running = true;

	/** 播放文件 path 中的 GIF */
	public RecyclingGifDrawable(String path) throws IOException {
		this(new FileInputStream(path));
	}

	/** 播放 assets 中名为 name 的 GIF */
	public RecyclingGifDrawable(AssetManager assets, String name) throws IOException {
		this(assets.open(name));
	}

	private RecyclingGifDrawable(InputStream in) throws IOException {
		byte[] data;
		try {
			data = PictureService.readAll(in);
		} finally {
			// The stream is closed even when reading fails, because the constructors open it and
			// no caller holds it.
			in.close();
		}
		Movie m = Movie.decodeByteArray(data, 0, data.length);
		// A Movie with zero width or height would make the scale in draw divide by zero, so it is
		// treated as undecodable.
		movie = m != null && m.width() > 0 && m.height() > 0 ? m : null;
		still = movie == null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
		if (movie == null && still == null) {
			throw new IOException("无法解码GIF");
		}
		setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		if (movie == null) {
			canvas.drawBitmap(still, null, getBounds(), paint);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (startTime < 0) {
			startTime = now;
		}
		int duration = movie.duration();
		// The elapsed time wraps by the GIF's length. With a duration of 1000 and 2350 ms elapsed,
		// the frame at 350 ms is drawn. A duration of 0 always shows time 0 and also stops
		// rescheduling.
		movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
		Rect b = getBounds();
		canvas.save();
		canvas.translate(b.left, b.top);
		// Stretches the Movie to the bounds. A 100×50 GIF in 200×100 bounds is scaled by 2.0 on
		// both axes.
		canvas.scale((float) b.width() / movie.width(), (float) b.height() / movie.height());
		movie.draw(canvas, 0, 0, paint);
		canvas.restore();
		if (running && duration > 0) {
			// Removing any pending frame first leaves at most one scheduled at a time, even when
			// something else invalidates in between.
			unscheduleSelf(this);
			scheduleSelf(this, now + FRAME_DELAY);
		}
	}

	/** 下一帧 */
	@Override
	public void run() {
		invalidateSelf();
	}

	@Override
	public void start() {
		// Only the transition from stopped to running invalidates, and the draw that follows
		// restarts the scheduling loop.
		if (!running) {
			running = true;
			invalidateSelf();
		}
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		boolean changed = super.setVisible(visible, restart);
		if (visible) {
			if (restart) {
				// Restart makes the next draw become time zero, so the animation begins again from
				// its first frame.
				startTime = -1;
			}
			start();
		} else {
			stop();
		}
		return changed;
	}

	@Override
	public int getIntrinsicWidth() {
		return movie != null ? movie.width() : still.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return movie != null ? movie.height() : still.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
