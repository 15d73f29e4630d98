/*
 * loadImage runs on the main thread: it checks the memory cache, records a pending key for the
 * view and queues a job on the pool. The job waits at the pause gate, then tries the disk cache,
 * the local file, a download and a scaled decode. The result is posted back and shown only if the
 * view's pending key is still the same. pauseLock and the volatile exitTasksEarly are shared by
 * the main thread and the workers.
 */
package com.ixreria.bitmapfun.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.cybelix.services.HttpDownloader;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 在后台把图片载入 ImageView：先查缓存（内存、磁盘），没有就读本地文件，本地没有（或已更新）再从网址下载到本地文件，
 * 按 imageSize 缩小后放进缓存再显示。载入期间显示 setLoadingImage 给的图。
 * 同一个 ImageView 换了要载的图时，旧的结果不会再显示到它上面。
 */
public class ImageFetcher {

	private static final int FADE_IN_TIME = 200;

	private final Context context;
	private final int imageSize;
	private ImageCache imageCache;
	private int loadingImage = 0;
	private boolean fadeInBitmap = true;
	/**
	 * It is volatile because the main thread writes it while pool threads read it.
	 */
	private volatile boolean exitTasksEarly = false;
	private boolean pauseWork = false;
	private final Object pauseLock = new Object();

	/** 最多 3 个后台线程，空闲 10 秒后退出 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageFetcher");
					// Daemon threads do not keep the process alive.
					t.setDaemon(true);
					return t;
				}
			});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最近一次要载的图的键（只在主线程读写） */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	/**
	 * @param imageSize 图片缩小到的边长（像素，宽高都不小于它）；不大于 0 时用屏幕宽度
	 */
	public ImageFetcher(Context context, int imageSize) {
		// The application context is used when there is one, otherwise the given context, for
		// resources and the cache directory.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// For example, imageSize 0 on a screen 720 pixels wide makes images scale toward 720.
		this.imageSize = imageSize > 0 ? imageSize : context.getResources().getDisplayMetrics().widthPixels;
		executor.allowCoreThreadTimeOut(true);
	}

	public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams params) {
		imageCache = ImageCache.getInstance(fm, params);
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	/** 载入完成时是否淡入 */
	public void setImageFadeIn(boolean fadeIn) {
		fadeInBitmap = fadeIn;
	}

	/** 为 true 时（Activity 暂停后）未完成的载入不再做也不再显示 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Clearing the pause also wakes any waiting fetch so it can see the new exit flag.
		setPauseWork(false);
	}

	/** 暂停/继续后台载入（列表快速滑动时暂停） */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				// Waiters are only woken on resume. Pausing needs no signal because fetch checks
				// the flag before it waits.
				pauseLock.notifyAll();
			}
		}
	}

	public void flushCache() {
		runOnCache(false);
	}

	public void closeCache() {
		runOnCache(true);
	}

	private void runOnCache(final boolean close) {
		final ImageCache cache = imageCache;
		if (cache == null) {
			return;
		}
		// This runs on the same pool, so the disk work stays off the main thread and is queued
		// behind pending loads.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (close) {
					cache.close();
				} else {
					cache.flush();
				}
			}
		});
	}

	public void loadImage(String netUrl, String savePath, CompressFormat format, ImageView imageView) {
		loadImage(netUrl, savePath, format, imageView, false);
	}

	/**
	 * 载入图片。savePath 是图片的本地文件（为空时下载到缓存目录里）；netUrl 是下载网址（可空，此时只读本地）。
	 * updated 为 true 时丢掉缓存、重新下载。format 是存入磁盘缓存的格式（空则用缓存参数的）。
	 */
	public void loadImage(final String netUrl, final String savePath, final CompressFormat format, final ImageView imageView,
			final boolean updated) {
		if (imageView == null) {
			return;
		}
		// The local path is preferred as the image's identity, and the URL is used only when there
		// is no path.
		final String source = isEmpty(savePath) ? netUrl : savePath;
		if (isEmpty(source)) {
			// Clearing the pending key makes any in-flight result for this view be dropped.
			pending.remove(imageView);
			setLoading(imageView);
			return;
		}
		// The size is part of the key, for example "/sdcard/a.jpg#480", so one image at two sizes
		// makes two entries.
		final String key = source + "#" + imageSize;
		if (updated && imageCache != null) {
			// Removing the entry before the memory lookup forces a fresh fetch.
			imageCache.remove(key);
		}
		Bitmap cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			// Clearing the pending key also discards an older in-flight load for this view.
			pending.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		if (key.equals(pending.get(imageView))) {
			return; // 已在载入
		}
		pending.put(imageView, key);
		setLoading(imageView);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The result is posted even when skipped, so the pending entry is still cleared on
				// the main thread.
				final Bitmap bitmap = exitTasksEarly ? null : fetch(netUrl, savePath, format, key, updated);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A different or missing key means the view was given another image or was
						// cleared, so this result is stale.
						if (!key.equals(pending.get(imageView))) {
							return;
						}
						pending.remove(imageView);
						// exitTasksEarly is checked again because it may have changed while the
						// job was running.
						if (bitmap != null && !exitTasksEarly) {
							setBitmap(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	/** 后台线程：缓存 → 本地文件 → 下载 */
	private Bitmap fetch(String netUrl, String savePath, CompressFormat format, String key, boolean updated) {
		// Blocks while work is paused. Setting exitTasksEarly ends the wait because
		// setExitTasksEarly also clears the pause.
		synchronized (pauseLock) {
			while (pauseWork && !exitTasksEarly) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
		if (exitTasksEarly) {
			return null;
		}
		// When updated, the disk cache is skipped. A disk hit is put back through
		// addBitmapToCache, which fills the memory tier without rewriting the existing file.
		if (imageCache != null && !updated) {
			Bitmap bitmap = imageCache.getBitmapFromDiskCache(key);
			if (bitmap != null) {
				imageCache.addBitmapToCache(key, bitmap, format);
				return bitmap;
			}
		}
		String local = savePath;
		if (isEmpty(local)) {
			File dir = imageCache != null ? imageCache.getDiskCacheDir() : context.getCacheDir();
			// This is only reached with an empty savePath, and in that case netUrl is non-empty
			// because loadImage required a source.
			local = new File(dir, "raw_" + ImageCache.hashKey(netUrl)).getPath();
		}
		File file = new File(local);
		// Downloads when a refresh is forced or the local file is missing or empty.
		if (!isEmpty(netUrl) && (updated || !file.exists() || file.length() == 0)) {
			download(netUrl, file);
		}
		// If a download failed but an older file exists, the older file is decoded.
		if (exitTasksEarly || !file.exists()) {
			return null;
		}
		Bitmap bitmap = decodeSampled(file.getPath(), imageSize);
		if (bitmap != null && imageCache != null) {
			// The scaled bitmap is what gets cached, under the size-specific key.
			imageCache.addBitmapToCache(key, bitmap, format);
		}
		return bitmap;
	}

	/** 先下载到临时文件，成功后才换上，免得留下半截的图 */
	private static void download(String netUrl, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		// The old file is replaced only when downLoadFile returns 0 and the temp file has bytes.
		// Otherwise the temp file is removed and the old file is kept.
		if (HttpDownloader.downLoadFile(netUrl, tmp.getPath()) == 0 && tmp.length() > 0) {
			file.delete();
			tmp.renameTo(file);
		} else {
			tmp.delete();
		}
	}

	/** 按 2 的幂缩小解码，使宽高都不小于 reqSize */
	static Bitmap decodeSampled(String path, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the width and height and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (options.outWidth > 0 && options.outHeight > 0) {
			// For 2000x1500 with reqSize 480, sample becomes 2 because 1000 and 750 are both at
			// least 480. It stops there because 1500 / 4 = 375, giving a decode of about 1000x750.
			while (options.outWidth / (sample * 2) >= reqSize && options.outHeight / (sample * 2) >= reqSize) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private void setLoading(ImageView imageView) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	private void setBitmap(ImageView imageView, Bitmap bitmap) {
		Resources res = context.getResources();
		if (fadeInBitmap) {
			// Fades from the current drawable (usually the loading image), or from a transparent
			// color if there is none.
			Drawable from = imageView.getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(0);
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { from, new BitmapDrawable(res, bitmap) });
			td.setCrossFadeEnabled(true);
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
