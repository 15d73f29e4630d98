/*
 * Feedback screen: the send button reads the text box and, when it is non-empty, shows a progress
 * dialog and passes the text, the current user's number and name, and "1" to
 * StatisticsService.sendFeedBack, with this activity as the callback. Each of the three callbacks
 * closes the dialog. Success also shows a toast and closes the screen. Error shows a toast and
 * keeps the screen open, so the text is still there to send again.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.StatisticsService;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, StatisticsService.CallbackListener {
	
	private final static String TAG = "=====FeedBackActivity=====";
	
	private ImageButton btn_back, btn_send;
	
	private EditText et_feedback;
	
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.feedback);
		
		context = getApplicationContext();
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_send = (ImageButton) findViewById(R.id.btn_send);
		
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		
		btn_send.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_send:
				String message = et_feedback.getText().toString();
				// An empty box only shows a toast and sends nothing.
				if (message != null && !message.equals("")) {
					setProgressDialog("意见反馈", "正在发送", true);
					// The user number becomes a String by prefixing "". The dialog stays up until
					// onCancel, onSuccess or onError closes it.
					StatisticsService.sendFeedBack(""+ConnectionService.myInfo().getPengNum(), ConnectionService.myInfo().getName(), message, "1", this);
				} else {
					Toast.makeText(context, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				}
			default:
				break;
		}
	}

	@Override
	public void onCancel() {
		cancelProgressDialog();
	}

	@Override
	public void onSuccess(Object ret) {
		cancelProgressDialog();
		Toast.makeText(context, "发送成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		cancelProgressDialog();
		Toast.makeText(context, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}

}
