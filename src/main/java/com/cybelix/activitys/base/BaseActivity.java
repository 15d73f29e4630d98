/*
 * Base activity that other screens extend. It registers each instance in a shared static list so
 * all of them can be finished together, attaches a disabled sliding menu, and sets up one reusable
 * spinner dialog and a handler. MoneyTask fetches the coin balance through ConnectionService and
 * writes it into a TextView, using the view's hint as a format string. DLTask streams an APK from
 * a URL to a file while reporting percent progress, and on success opens the system installer. Its
 * failures come back as marker strings that onPostExecute turns into toasts or the unknown-sources
 * prompt. isAcitvityAlive follows resume and pause, so dialogs appear only while the screen is in
 * front.
 */
package com.cybelix.activitys.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.brisavo.R;
import com.cybelix.net.messages.money.GetMyMoneyRequest;
import com.cybelix.net.messages.money.GetMyMoneyResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.widget.MyProgress;
import com.ixreria.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 所有基类的抽象，负责各种公共模块
 *
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends SlidingFragmentActivity {
	/**
	 * 全体Activity列表
	 */
	public static List<Activity> allActivitys = Collections
			.synchronizedList(new LinkedList<Activity>());
	private static final String TAG = "=====BaseActivity=====";
	/**
	 * Set to true only after DLTask has handed a saved file to installAPK.
	 */
	protected boolean isDownloadOk = false;
	/**
	 * True from onCreate and onResume until onPause; MoneyTask checks it before showing its alert.
	 */
	public boolean isAcitvityAlive;
	protected ProgressDialog pd_notice;
	public BaseHandler myHandler;
	protected MoneyTask mTask;
	protected DLTask dlTask;
	/**
	 * Last balance string from a successful MoneyTask; stays "0" until one succeeds.
	 */
	public String cMoney = "0";
	/**
	 * Marker string that DLTask returns when installs from unknown sources are off; onPostExecute
	 * compares results against it by equality.
	 */
	public static final String NO_MARKET="com.base.noMarket";

	protected void startMoneyTask(TextView tv, boolean isShowDialog) {
		// Cancelling the earlier task lets only the newest request update the view, because
		// MoneyTask's onPostExecute does nothing once cancelled.
		if (mTask != null && !mTask.isCancelled())
			mTask.cancel(true);
		mTask = new MoneyTask();
		// Order matters: doInBackground casts params[0] to TextView and params[1] to Boolean.
		mTask.execute(tv, isShowDialog);
	}

	/**
	 * 开始下载apk
	 * 
	 * @param downUrl
	 *            下载地址
	 * @param saveUrl
	 *            保存地址
	 * @param pb
	 *            [可空]显示进度的ProgressBar
	 * 
	 */
	protected void startDownLoadApk(String downUrl, String saveUrl, MyProgress pb) {
		// dlTask always points at the newest download, which is the one stopDownLoadApk and
		// onDestroy cancel.
		dlTask = new DLTask(pb);
		dlTask.execute(downUrl, saveUrl);
	}

	protected void stopDownLoadApk() {
		if (dlTask != null && !dlTask.isCancelled())
			dlTask.cancel(true);
	}

	protected void installAPK(String apkPath) {
		// A file URI with the package-archive MIME type makes ACTION_VIEW open the system package
		// installer.
		Uri apkUrl = Uri.fromFile(new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apkUrl, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 判断是否可安装
	 * 
	 * @return
	 */
	protected boolean isCanInstall() {
		// Reads INSTALL_NON_MARKET_APPS with a default of 0 when it is absent; any non-zero value
		// counts as allowed.
		int result = Settings.Secure.getInt(getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		return result != 0;
	}

	/**
	 * 提醒客户开启未知来源应用
	 */
	protected void alartNoMarket() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle("软件更新");
		aBuilder.setMessage("您的设备未信任未知来源应用，请进行设置，勾选【未知来源】项！");
		// The positive button opens the application settings screen; the negative button only
		// dismisses.
		aBuilder.setPositiveButton("设置",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent();
				i.setAction(Settings.ACTION_APPLICATION_SETTINGS);  
				startActivity(i);
			}
		});
		aBuilder.setNegativeButton("取消", null);
		aBuilder.create().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.sm_main_menu_frame);
		getSlidingMenu().setSlidingEnabled(false);
		getSlidingMenu().setTouchModeAbove(2);
		isAcitvityAlive = true;
		// Registered so finishAllActivity can reach this instance; onDestroy removes it again.
		allActivitys.add(this);
		// One dialog per activity, shared by setProgressDialog, showProgressDialog and
		// cancelProgressDialog; it is cancelable, so Back dismisses it.
		pd_notice = new ProgressDialog(this);
		pd_notice.setCancelable(true);
		pd_notice.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myHandler = new BaseHandler();
		setHardwareAccelerated();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setHardwareAccelerated() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAcitvityAlive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAcitvityAlive = false;
		// The shared dialog is cancelled whenever the activity leaves the foreground, so callers
		// must show it again after a resume.
		cancelProgressDialog();
	}

	/**
	 * 设置进度条。
	 * 
	 * @param title
	 * @param message
	 * @param isShow
	 *            true立即显示，false等待显示
	 */
	public void setProgressDialog(String title, String message, boolean isShow) {
		pd_notice.setTitle(title);
		pd_notice.setMessage(message);
		// With isShow false, the title and message are only staged until showProgressDialog is
		// called.
		if (isShow)
			pd_notice.show();
	}

	/**
	 * 显示进度条[等待显示]
	 */
	public void showProgressDialog() {
		pd_notice.show();
	}

	/**
	 * 取消进度条
	 */
	public void cancelProgressDialog() {
		pd_notice.cancel();
	}

	protected Handler getMyHandler() {
		return myHandler;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both tasks keeps their onPostExecute from running after destruction; a
		// cancelled DLTask also deletes its partial file in onCancelled.
		if (mTask != null && !mTask.isCancelled())
			mTask.cancel(true);
		stopDownLoadApk();
		// Uses the same lock as finishAllActivity, so a removal cannot interleave with that loop.
		synchronized (allActivitys) {
			allActivitys.remove(this);
		}
	}

	/**
	 * 结束本包下的所有Activity
	 */
	public static void finishAllActivity() {
		// A synchronizedList must be locked by hand while it is iterated. finish() only requests
		// closing, so each later onDestroy removes from an already cleared list.
		synchronized (allActivitys) {
			for (Activity activity : allActivitys) {
				activity.finish();
			}
			allActivitys.clear();
		}
	}

	public static void exit() {
		finishAllActivity();
		// Ends the process right after asking every registered activity to finish.
		System.exit(0);
	}

	/**
	 * 获取金币数量信息
	 */
	protected class MoneyTask extends AsyncTask<Object, Void, Integer> {
		private TextView view;
		private boolean isShowDialog = false;
		private String money = "";
		private static final int RET_NO_VIEW = -1;
		/**
		 * doInBackground returns RET_NET_ERROR when no response arrives and RET_SUC otherwise.
		 */
		private static final int RET_NET_ERROR = -2;
		private static final int RET_SUC = -3;

		/**
		 * 
		 * @param 参数列表（arg0[TextView tv],
		 *            arg1[boolean isShowDialog(是否显示提示对话框)]）
		 */
		@Override
		protected Integer doInBackground(Object... params) {
			view = (TextView) params[0];
			isShowDialog = (Boolean) params[1];
			// Blocking network call on the background thread; a null response is treated as a
			// network failure.
			GetMyMoneyResponse resp = (GetMyMoneyResponse) ConnectionService
					.sendNoLogicMessage(new GetMyMoneyRequest());
			if (resp == null)
				return RET_NET_ERROR;
			// Kept as a string here and parsed only on the UI thread in onPostExecute.
			money = resp.getMoney();
			return RET_SUC;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (!isCancelled())
				switch (ret) {
				case RET_NET_ERROR:
					// Fallback to the cached balance, with the hint as the format: a hint "Coins:
					// %s" and a cached 120 give "Coins: 120".
					if (view != null)
						view.setText(String.format(view.getHint().toString(),
								ConnectionService.myInfo().getUserInfo().getMoney()));
					// Shown only when the caller asked for it and the activity is still in the
					// foreground.
					if (isShowDialog && isAcitvityAlive) {
						AlertDialog.Builder aBuilder = new AlertDialog.Builder(
								BaseActivity.this);
						aBuilder.setTitle("金币提醒");
						aBuilder.setMessage("您的网络状况不好，获取金币数量失败，但请您放心，您的账户是安全的！");
						aBuilder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						aBuilder.create().show();
					}
					break;
				case RET_SUC:
					// The cached user info is updated first, so a later network failure falls back
					// to this value.
					ConnectionService.myInfo().getUserInfo()
							.setMoney(Integer.parseInt(money));
					if (view != null)
						view.setText(String.format(view.getHint().toString(),
								money));
					cMoney = money;
					break;
				}
		}
	}

	/**
	 * Downloads one file. The result string is the saved path, null (bad arguments or cancelled),
	 * or one of the marker strings, and onPostExecute tells them apart by equality.
	 */
	public class DLTask extends AsyncTask<String, Integer, String> {
		private String downUrl;
		private String saveUrl;
		private int fileLength;
		private MyProgress pb;
		/**
		 * These markers are compared with equals against the result, so they must never equal a
		 * real save path.
		 */
		private static final String NET_ERROR = "netError";
		private static final String CREATE_FILE_ERROR = "fileError";
		private static final String DOWNLOAD_ERROR = "downloadError";

		public DLTask(MyProgress pb) {
			this.pb = pb;
		}

		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "doInBackground");
			String apkUrl = null;
			// Checked before the arguments, so disabled installs always lead to the
			// unknown-sources prompt.
			if (!isCanInstall())
				return NO_MARKET;
			this.downUrl = params[0];
			this.saveUrl = params[1];
			// Null or empty arguments return null, which onPostExecute ignores without any
			// message.
			if (downUrl == null || downUrl.equals("") || saveUrl == null
					|| saveUrl.equals(""))
				return apkUrl;
			// 1、获取连接实例
			URL url;
			URLConnection conn = null;
			InputStream is = null;
			try {
				url = new URL(downUrl);
				// Opening the connection and its input stream sends the request; a bad URL or an
				// I/O failure maps to NET_ERROR.
				conn = url.openConnection();
				is = conn.getInputStream();
				if (conn == null)
					return NET_ERROR;
			} catch (MalformedURLException e) {
				Log.e(TAG, "open connection [url=" + downUrl + "]\n error=" + e.toString());
				return NET_ERROR;
			} catch (IOException e) {
				Log.e(TAG, "open connection [url=" + downUrl + "]\n error=" + e.toString());
				return NET_ERROR;
			}
			// 2、创建文件
			File file = new File(saveUrl);
			// An existing file is kept here; the FileOutputStream below truncates it.
			if (!file.exists())
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "create file [path=" + saveUrl + "]\n error=" + e.toString());
					// The input stream is closed here because this return bypasses the finally
					// block below.
					closeQuietly(is);
					return CREATE_FILE_ERROR;
				}
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024 * 4];
				// The server's reported length is the denominator for the percent in
				// onProgressUpdate.
				this.fileLength = conn.getContentLength();
				if (pb != null) {
					// The bar is scaled from 0 to 100 so it can take a percent directly.
					pb.setMax(100);
					pb.setProgress(0);
				}
				int count = 0;
				int downedFileLength = 0;
				// time holds the previous chunk's timestamp, so each update reports the gap since
				// the last read.
				time = System.currentTimeMillis();
				// 3、进行文件下载
				while ((count = is.read(buffer)) != -1 && !isCancelled()) {
					outputStream.write(buffer, 0, count);
					downedFileLength += count;
					long oldTime = time;
					time = System.currentTimeMillis();
					// Passes cumulative bytes, chunk size and elapsed ms, for example (8192, 4096,
					// 20).
					publishProgress(downedFileLength, count, (int) (time - oldTime));
				}
				// A cancelled download yields null so the partial file is never installed;
				// onCancelled deletes it.
				apkUrl = isCancelled() ? null : saveUrl;
			} catch (FileNotFoundException e) {
				Log.e(TAG, "down file [path=" + saveUrl + "]\n [url=" + downUrl + "]\n error=" + e.toString());
				return DOWNLOAD_ERROR;
			} catch (IOException e) {
				Log.e(TAG, "down file [path=" + saveUrl + "]\n [url=" + downUrl + "]\n error=" + e.toString());
				return DOWNLOAD_ERROR;
			} finally {
				// Runs on every path out of this try block, including the error returns.
				closeQuietly(outputStream);
				closeQuietly(is);
			}
			return apkUrl;
		}

		private void closeQuietly(Closeable c) {
			if (c == null)
				return;
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, "close stream error=" + e.toString());
			}
		}

		private long time;

		@Override
		protected void onProgressUpdate(Integer... values) {
			int downedFileLength = values[0];
			int count = values[1];
			int time = values[2];
			// Example: 2,097,152 of 4,194,304 bytes gives 0.5 × 100 = 50.
			int percent = (int) ((float) downedFileLength / this.fileLength * 100);
			// 保留1位小数
			float speedFloat = (count / ((float) time / 1000)) / 1024;
			DecimalFormat fnum = new DecimalFormat("##0.0");
			String speed = fnum.format(speedFloat) + "k/s";
			Log.d(TAG, "onProgressUpdate download[downedFileLength=" + downedFileLength + "][fileLength=" + this.fileLength + "][percent=" + percent + "][speed=" + speed + "][speedFloat=" + speedFloat + "][time=" + time + "][count=" + count + "]");
			if (pb != null)
				pb.setProgress(percent);
		}

		@Override
		protected void onPostExecute(String apkUrl) {
			Log.d(TAG, "onPostExecute apkUrl=" + apkUrl);
			if (apkUrl != null && !apkUrl.equals(""))
				if(apkUrl.equals(NO_MARKET)){
					if(pb!=null)
						pb.setVisibility(View.GONE);
					alartNoMarket();
				}else if(apkUrl.equals(NET_ERROR)){
					Toast.makeText(BaseActivity.this.getApplicationContext(), "无法连接下载服务器，请稍候再试！", Toast.LENGTH_SHORT).show();
				}else if (apkUrl.equals(CREATE_FILE_ERROR)){
					Toast.makeText(BaseActivity.this.getApplicationContext(), "无法创建本地下载，请检查存储卡容量！", Toast.LENGTH_SHORT).show();
				}else if (apkUrl.equals(DOWNLOAD_ERROR)){
					Toast.makeText(BaseActivity.this.getApplicationContext(), "下载错误，请稍候再试！", Toast.LENGTH_SHORT).show();
				}
				else {
					// Any other string is the saved path returned by doInBackground.
					installAPK(apkUrl);
					isDownloadOk = true;
				}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// saveUrl is still null when the task was cancelled before doInBackground assigned it.
			if (saveUrl == null)
				return;
			File file = new File(saveUrl);
			// A failed delete is only logged.
			if (file.exists() && (!file.delete()))
				Log.e(TAG, "delete downFile fail[" + saveUrl + "]");
		}
	}

}
