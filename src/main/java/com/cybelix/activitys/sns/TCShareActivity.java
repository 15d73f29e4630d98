/*
 * Lets the user edit and post a text to QQ Zone with the token from the sign-in screen, then
 * credits the matching task. onCreate reads the TCAccessToken extra, finishing when it is absent,
 * and also installs the token into a Tencent SDK instance. The send button validates the text and
 * posts it through TencentConnect.sendText, whose ResponseListener callbacks come back to
 * onSuccess or onError here. share and BaseUiListener instead go through the SDK's shareToQQ,
 * whose results are routed back through onActivityResult. Both success paths award TASK_ID_QZONE
 * in TaskService and DailyTaskService and then close the screen.
 */
package com.cybelix.activitys.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.TCAccessToken;
import com.cybelix.services.sns.TencentConnect;
import com.cybelix.services.sns.TencentConnect.ResponseListener;
import com.cybelix.task.DailyTaskService;
import com.cybelix.task.TaskService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixreria.util.Log;

import org.json.JSONObject;

/**
 * 分享到QQ空间
 */
public class TCShareActivity extends BaseActivity implements OnClickListener,
		ResponseListener {
	public static final String TAG = "=====TCShareActivity=====";

	public static final String EXTRA_TOKEN = "com.cybelix.extra.token";

	private TextView tv_share_to;
	private EditText etContent;

	private Context context;

	private TCAccessToken at;
	
	private Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_share);

		context = getApplicationContext();
		
		// Created with the application context stored just above; the same instance serves
		// shareToQQ and onActivityResult.
		mTencent = Tencent.createInstance(Constant.TENCENT_CONNECT_APP_ID, context);

		tv_share_to = (TextView) findViewById(R.id.tv_share_to);
		tv_share_to.setText("分享到QQ空间");

		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setText(Constant.SHARE_CONTENT);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		at = (TCAccessToken) getIntent().getSerializableExtra(EXTRA_TOKEN);

		if (at == null) {
			finish();
		} else {
			Log.d(TAG,
					String.format(
							"expires_in=[%s], expires_time=[%s]",
							at.getExpires_in(),
							at.getExpires_time()));
			// Copies the access token and expires_in into the SDK instance; the openid is not set
			// here but is passed explicitly in send.
			mTencent.setAccessToken(at.getAccess_token(), at.getExpires_in());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			send();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/**
	 * One listener instance is reused for every shareToQQ call.
	 */
	private BaseUiListener uil = new BaseUiListener();

	private void share() {
		Bundle bundle = new Bundle();
		bundle.putString("targetUrl", Constant.SHARE_URL);
		bundle.putString("title",  Constant.PROJECT_C_NAME);
		bundle.putString("summary", Constant.SHARE_CONTENT);
		bundle.putString("appName", Constant.PROJECT_C_NAME);
		// site joins the project name and the app id with no separator.
		bundle.putString("site", Constant.PROJECT_C_NAME + Constant.TENCENT_CONNECT_APP_ID);
		
		mTencent.shareToQQ(this, bundle, uil);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			// Forwarding the result lets the SDK hand the outcome of shareToQQ to the listener it
			// was given.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void send() {
		String content = etContent.getText().toString();

		if (content == null || content.equals("")) {
			Toast.makeText(context, "分享内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Length counts UTF-16 chars: 140 is accepted, while 141 is rejected with a toast and
			// nothing is sent.
			if (content.length() > 140) {
				Toast.makeText(context, "分享内容超过140个字", Toast.LENGTH_SHORT)
						.show();
			} else {
				TencentConnect.sendText(content, at.getAccess_token(),
						at.getOpenid(), this);
			}
		}
	}

	@Override
	public void onSuccess(JSONObject json) {
		Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();

		// 完成任务
		TaskService.getInstance(context).doTask(TaskService.TASK_ID_QZONE, this);
		DailyTaskService.doTask(DailyTaskService.TASK_ID_QZONE, this);

		finish();
	}

	@Override
	public void onError(String errorCode, String desc) {
		Log.d(TAG, String.format("errorCode=[%s] desc=[%s]", errorCode, desc));
		Toast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT)
				.show();
	}
	
	/**
	 * Receives shareToQQ results from the SDK; its success path mirrors onSuccess, while error and
	 * cancel both just close the screen.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			Log.d(TAG, "resp=[%s]", response.toString());
			doComplete(response);
		}
		
		protected void doComplete(JSONObject values) {
			Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();

			// 完成任务
			TaskService.getInstance(context).doTask(TaskService.TASK_ID_QZONE, TCShareActivity.this);
			DailyTaskService.doTask(DailyTaskService.TASK_ID_QZONE, TCShareActivity.this);

			finish();
		}

		@Override
		public void onError(UiError e) {
			Log.d(TAG, String.format("errorCode=[%d] msg=[%s] detail=[%s]", e.errorCode, e.errorMessage, e.errorDetail));
			String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage, e.errorDetail);
			Toast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onCancel() {
			finish();
		}

	}

}
