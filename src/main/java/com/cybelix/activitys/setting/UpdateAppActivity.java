/*
 * Offers an app update described by a CheckVersionResponse passed in the launching intent.
 * Pressing update either installs an APK already downloaded to savePath or starts a download into
 * a fresh path, with the progress bar shown. Cancel and the back key both open a confirmation
 * dialog, which stops any running download task before finishing. A static flag records whether
 * the screen is in the foreground.
 */
package com.cybelix.activitys.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.net.messages.CheckVersionResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.cybelix.widget.MyProgress;

public class UpdateAppActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "=====UpdateAppActivity=====";

	private Button btn_update, btn_cancel;

	private TextView tv_update_content;

	private MyProgress mpg_bar;

	private String netUrl;

	private String savePath;

	private String versionDesc;

	private Context context;
	public static final String EXTRA_VERSION_RESP = "com.update,app.version";

	/**
	 * Static, so other code can check it without a reference to the activity. It is true only
	 * between onResume and onPause.
	 */
	public static boolean isFront;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_app);
		// Reset on each creation, so the first press of update always takes the download branch.
		isDownloadOk = false;
		// The launching intent must carry this extra; a missing extra leaves resp null and the
		// next line fails.
		CheckVersionResponse resp = (CheckVersionResponse) getIntent()
				.getSerializableExtra(EXTRA_VERSION_RESP);
		netUrl = resp.getVerUrl().trim();
		versionDesc = resp.getVerDesc();
		context = getApplicationContext();
		init();
	}

	public void init() {
		btn_update = (Button) findViewById(R.id.btn_update);
		tv_update_content = (TextView) findViewById(R.id.tv_update_content);
		tv_update_content.setText(versionDesc);
		mpg_bar = (MyProgress) findViewById(R.id.mpg_bar);
		mpg_bar.setVisibility(View.GONE); // 一开始是隐藏的
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_update.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		isFront = true;
		// Clears the notification with this fixed id whenever the screen comes to the front.
		NotifyManager.getInstance(context).cancelById(-999999);
	}

	@Override
	public void onPause() {
		super.onPause();
		isFront = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_update:

			// A second press after a finished download installs from the same savePath instead of
			// downloading again.
			if (isDownloadOk) {
				installAPK(savePath);
			} else {
				if (!isCanInstall()) {
					alartNoMarket();
				} else {
					mpg_bar.setVisibility(View.VISIBLE);
					// A new path is taken on every download start, so savePath always names the
					// file from the latest download.
					savePath = ConnectionService.genAPKPath();
					startDownLoadApk(netUrl, savePath, mpg_bar);
				}
			}
			break;

		case R.id.btn_cancel:
			alertCancel();
			break;

		}
	}

	private void alertCancel() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle("软件更新");
		aBuilder.setMessage("您确定取消软件更新吗？");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only when a task exists and is not already cancelled avoids a null
				// call and a repeated cancel.
				if (dlTask != null && !dlTask.isCancelled()) {
					dlTask.cancel(true);
				}
				finish();
			}
		});
		// A null listener means the negative button just closes the dialog and keeps the screen
		// and any download running.
		aBuilder.setNegativeButton("取消", null);
		AlertDialog aDialog = aBuilder.create();
		aDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alertCancel();
			// Returning true consumes the back key, so leaving always goes through the
			// confirmation dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
