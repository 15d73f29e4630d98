/*
 * Lets the user edit a text and post it to Renren with the token handed over by RRAuthActivity.
 * onCreate shows the default share text and reads the token from the intent, closing immediately
 * if none was passed. The OK button calls send, which validates the text and calls RenRen.sendText
 * with this activity receiving the response. A success credits the Renren task and closes; an
 * error is only shown, so the user can retry.
 */
package com.cybelix.activitys.sns;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.RRAccessToken;
import com.cybelix.services.sns.RenRen;
import com.cybelix.task.DailyTaskService;
import com.cybelix.task.TaskService;
import com.ixreria.util.Log;

import org.json.JSONObject;

public class RRShareActivity extends BaseActivity implements View.OnClickListener,RenRen.ResponseListener{
	public static final String TAG="=====RRShareActivity=====";
	private Context context;
	
	/**
	 * Same key string as the other share screens; here the extra holds a Serializable
	 * RRAccessToken.
	 */
	public static final String EXTRA_TOKEN="com.cybelix.extra.token";
	private TextView tv_share_to;
	private EditText etContent;
	private RRAccessToken sat;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.sns_share);
		
		context=getApplicationContext();
		
		tv_share_to = (TextView)findViewById(R.id.tv_share_to);
		tv_share_to.setText("分享到人人网");
		
		etContent=(EditText)findViewById(R.id.et_content);
		etContent.setText(Constant.SHARE_CONTENT);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		sat=(RRAccessToken)RRShareActivity.this.getIntent().getSerializableExtra(EXTRA_TOKEN);
		// A missing token ends the screen right away, since send would have no access token to
		// pass.
		if (sat==null){
			finish();
		}else{
			Log.d(TAG, String.format("expires_in=[%d], expires_time=[%d]", sat.getExpires_in(), sat.getExpires_time()));
		}
	}

	@Override
	public void onClick(View v) {
		int vId=v.getId();
		if (vId==R.id.btn_ok){
			send();
		}else if (vId==R.id.btn_back){
			finish();
		}
	}
	
	private void send(){
		String content=etContent.getText().toString();
		if (content==null || content.equals("")){
			Toast.makeText(context, "分享内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if (content.length()>300){
			Toast.makeText(context, "分享内容超过300个字", Toast.LENGTH_SHORT).show();
			return;
		}
		
		RenRen.sendText(content, sat.getAccess_token(), this);
	}
	

	@Override
	public void onSuccess(JSONObject json) {
		Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
		// Both the task service and the daily task service record the Renren task before the
		// screen closes.
		TaskService.getInstance(context).doTask(TaskService.TASK_ID_REN,this);
		DailyTaskService.doTask(DailyTaskService.TASK_ID_REN, this);
		finish();
	}


	@Override
	public void onError(String errorCode, String desc) {
		Log.d(TAG, String.format("errorCode=[%s] desc=[%s]", errorCode, desc));
		Toast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
	}
}
