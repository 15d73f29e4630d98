/*
 * Uncaught exception handler that builds one report with a timestamp, thread name, device model,
 * SDK level and stack trace, logs it, and writes it to a new file under the app's files directory.
 * It then passes the exception to the default handler captured when the singleton was built. If
 * this handler was already the default at construction, it never chains, because defaultHandler
 * would be itself.
 */
package com.ixreria.application;

import android.content.Context;
import android.os.Build;

import com.ixreria.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 应用的未捕获异常处理：把异常和设备信息写入应用目录下crash/crash_时间戳.log，再交给系统原来的处理器
 * (由它结束进程)。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "=====CrashHandler=====";

	private static CrashHandler instance;

	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler(Context context) {
		// Falls back to the given context when it has no application context.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + System.currentTimeMillis());
		pw.println("thread=" + thread.getName());
		pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(pw);
		pw.flush();
		Log.e(TAG, sw.toString());

		File dir = new File(context.getFilesDir(), "crash");
		// The mkdirs result is not checked; a failed write is only logged and chaining still
		// happens.
		dir.mkdirs();
		// The file name comes from a second clock read, so it can differ slightly from the time=
		// line.
		try (FileWriter out = new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log"))) {
			out.write(sw.toString());
		} catch (IOException e) {
			Log.e(TAG, "write crash log " + e);
		}

		// Skipping itself prevents endless recursion when it captured itself as the default.
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
