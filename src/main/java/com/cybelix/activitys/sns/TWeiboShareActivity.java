/*
 * Lets the user edit and post a text to Tencent Weibo with the token from TWeiboAuthActivity, then
 * credits the matching task. onCreate reads the token extra and finishes when it is missing. The
 * send button validates the text and hands it, with the access token and openid, to
 * TWeibo.sendText, whose results come back to onSuccess or onError.
 */
package com.cybelix.activitys.sns;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.TWeiboAccessToken;
import com.cybelix.services.sns.TWeibo;
import com.cybelix.services.sns.TWeibo.ResponseListener;
import com.cybelix.task.DailyTaskService;
import com.cybelix.task.TaskService;
import com.ixreria.util.Log;

import org.json.JSONObject;

/**
 * 分享到腾讯微博
 */
public class TWeiboShareActivity extends BaseActivity implements OnClickListener, ResponseListener {
	public static final String TAG = "=====TWeiboShareActivity=====";

	public static final String EXTRA_TOKEN = "com.cybelix.extra.token";

	private TextView tv_share_to;
	private EditText etContent;
	

	private Context context;

	private TWeiboAccessToken at;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_share);

		context = getApplicationContext();

		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setText(Constant.SHARE_CONTENT);

		tv_share_to = (TextView) findViewById(R.id.tv_share_to);
		tv_share_to.setText("分享到腾讯微博");
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The key string equals TCShareActivity.EXTRA_TOKEN, but each auth screen targets its own
		// class, so the cast matches what TWeiboAuthActivity put in.
		at = (TWeiboAccessToken) getIntent().getSerializableExtra(EXTRA_TOKEN);

		if (at == null) {
			finish();
		} else {
			Log.d(TAG,
					String.format(
							"expires_in=[%s], expires_time=[%s]",
							at.getExpires_in(),
							at.getExpires_time()));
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

	private void send() {
		String content = etContent.getText().toString();

		if (content == null || content.equals("")) {
			Toast.makeText(context, "分享内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// 140 chars pass and 141 are rejected; the count is String.length, that is, UTF-16
			// units.
			if (content.length() > 140) {
				Toast.makeText(context, "分享内容超过140个字", Toast.LENGTH_SHORT)
						.show();
			} else {
				TWeibo.sendText(content, at.getAccess_token(), at
						.getOpenid(), this);
			}
		}
	}

	@Override
	public void onSuccess(JSONObject json) {
		Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();

		// 完成任务
		TaskService.getInstance(context).doTask(TaskService.TASK_ID_QQ, this);
		DailyTaskService.doTask(DailyTaskService.TASK_ID_QQ, this);
		
		finish();
	}

	@Override
	public void onError(String errorCode, String desc) {
		Log.d(TAG, String.format("errorCode=[%s] desc=[%s]", errorCode, desc));
		Toast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT)
				.show();
	}

}
