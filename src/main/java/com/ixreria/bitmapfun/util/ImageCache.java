/*
 * Returns one cache per FragmentManager, held in a retained fragment, so later calls get the same
 * instance and their params are ignored. The memory tier is an LRU measured in bitmap bytes. The
 * disk tier writes each entry to a per-thread temp file and renames it, so a half-written file
 * never carries the final name. Reads refresh a file's lastModified, and flush deletes files
 * oldest-first by that time until the directory fits the limit.
 */
package com.ixreria.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存：内存里一个按字节计的 LRU，磁盘上一个目录（缩放好的图按键的 MD5 存成文件）。
 * 内存缓存放在一个保留的无界面 Fragment 里，屏幕旋转重建 Activity 时还能用。
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	/** 缓存的参数 */
	public static class ImageCacheParams {
		/**
		 * The defaults are 2 MB for memory and 10 MB for disk.
		 */
		public int memCacheSize = 2 * 1024 * 1024;
		public File diskCacheDir;
		public long diskCacheSize = 10 * 1024 * 1024;
		public CompressFormat compressFormat = CompressFormat.JPEG;
		public int compressQuality = 75;

		/** diskCacheDir 是磁盘缓存的目录 */
		public ImageCacheParams(Context context, String diskCacheDir) {
			// A null name falls back to an "images" folder under the app cache directory.
			this.diskCacheDir = diskCacheDir == null ? new File(context.getCacheDir(), "images") : new File(context.getCacheDir(), diskCacheDir);
		}

		/** 内存缓存占本应用可用内存的比例，0.01 到 0.8 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			// For example, 0.1 with a maxMemory of 64 MB gives about 6.7 MB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}

	private final ImageCacheParams params;
	private final LruCache<String, Bitmap> memCache;

	private ImageCache(ImageCacheParams params) {
		this.params = params;
		// LruCache rejects a max size of 0 or less, so the size is raised to at least 1.
		memCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The size is counted in bytes so that it matches memCacheSize. A 100-pixel-tall
				// ARGB_8888 bitmap that is 100 pixels wide counts as 400 * 100 = 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * 取 fm 里保留的缓存；没有就按 params 新建一个并保留下来。
	 */
	public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
		RetainFragment retain = (RetainFragment) fm.findFragmentByTag(TAG);
		if (retain == null) {
			retain = new RetainFragment();
			fm.beginTransaction().add(retain, TAG).commitAllowingStateLoss();
		}
		// Once a cache exists in the retained fragment it is reused, and the params passed on
		// later calls have no effect.
		if (retain.cache == null) {
			retain.cache = new ImageCache(params);
		}
		return retain.cache;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : memCache.get(key);
	}

	/** 放进内存缓存和磁盘缓存；format 为空时用参数里的格式 */
	public void addBitmapToCache(String key, Bitmap bitmap, CompressFormat format) {
		if (key == null || bitmap == null) {
			return;
		}
		memCache.put(key, bitmap);
		File file = diskFile(key);
		// If a disk file already exists it is not rewritten, but the memory entry is still
		// replaced.
		if (file == null || file.exists()) {
			return;
		}
		OutputStream out = null;
		// The thread id in the temp name keeps two threads writing the same key from sharing one
		// temp file.
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			out = new FileOutputStream(tmp);
			bitmap.compress(format != null ? format : params.compressFormat, params.compressQuality, out);
			out.close();
			out = null;
			tmp.renameTo(file);
		} catch (IOException e) {
			// A failed write removes the temp file, so no partial image is left behind.
			tmp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
	}

	/** 从磁盘缓存取（在后台线程调用） */
	public Bitmap getBitmapFromDiskCache(String key) {
		File file = diskFile(key);
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			// Touching the file marks it as recently used, so flush deletes it later than
			// untouched files.
			file.setLastModified(System.currentTimeMillis());
		}
		return bitmap;
	}

	/** 从两级缓存中去掉 key（图片有更新时） */
	public void remove(String key) {
		if (key == null) {
			return;
		}
		memCache.remove(key);
		File file = diskFile(key);
		if (file != null) {
			file.delete();
		}
	}

	/** 把磁盘缓存修剪到上限以内：先删最久未用的文件 */
	public void flush() {
		// This lists everything in the directory, including the raw_ downloads and temp files that
		// ImageFetcher puts there, so all of them count toward the limit and can be deleted.
		File[] files = params.diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= params.diskCacheSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing by sign avoids casting a long difference to int. The array is sorted
				// oldest first.
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		// For example, with a 10 MB limit and 12 MB present, the oldest files are deleted until
		// the total is at most 10 MB.
		for (File f : files) {
			if (total <= params.diskCacheSize) {
				break;
			}
			total -= f.length();
			f.delete();
		}
	}

	/** 关闭时修剪磁盘缓存；文件都是直接写入的，没有别的要收尾 */
	public void close() {
		flush();
	}

	/** 磁盘缓存目录（不存在时建立） */
	public File getDiskCacheDir() {
		File dir = params.diskCacheDir;
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private File diskFile(String key) {
		if (key == null) {
			return null;
		}
		File dir = getDiskCacheDir();
		// Returns null when the directory could not be created, and every caller then skips the
		// disk tier.
		return dir.isDirectory() ? new File(dir, hashKey(key)) : null;
	}

	/** 键的 MD5（十六进制），作文件名 */
	public static String hashKey(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 and dropping the first character keeps a leading zero. The
				// byte 0x0a becomes "10a" and then "0a", so the name is always 32 hex characters.
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// If MD5 or UTF-8 is unavailable, the key's hashCode serves as the file name.
			return String.valueOf(key.hashCode());
		} catch (IOException e) {
			return String.valueOf(key.hashCode());
		}
	}

	/** 保存缓存的无界面 Fragment，Activity 重建时保留 */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeping the instance across configuration changes is what lets the cache field
			// survive the recreation of the Activity.
			setRetainInstance(true);
		}
	}
}
