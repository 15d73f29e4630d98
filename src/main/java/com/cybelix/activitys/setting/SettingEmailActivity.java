/*
 * Edits the user's email address. The field starts with the connected user's profile email. OK
 * validates the text and hands it back to the caller as an activity result; back closes the screen
 * without setting one.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;

public class SettingEmailActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;

	private Intent intent;

	private EditText et_email;

	private ImageButton btn_ok, btn_back;

	public static final int RESULT_EAMIL = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_email);
		context = getApplicationContext();
		init();
	}

	public void init() {
		intent = new Intent();
		btn_ok = (ImageButton) this.findViewById(R.id.btn_ok);
		btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		et_email = (EditText) this.findViewById(R.id.et_email);
		et_email.setText(getIntent().getStringExtra("email"));
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// This runs after the intent extra was applied, so the field ends up showing the email
		// from ConnectionService.myInfo().
		et_email.setText(ConnectionService.myInfo().getUserInfo().getEmail());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String email = et_email.getText().toString();
			// The checks run in order: empty, longer than 100 characters, then format. The first
			// failure shows a toast and keeps the screen open.
			if (email == null || email.equals("")) {
				Toast.makeText(context, "邮箱不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				if (email.length() > 100) {
					Toast.makeText(context, "邮箱数据超长！", Toast.LENGTH_SHORT)
							.show();
				} else {

					if (!email
							.toString()
							.matches(
									"^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
						Toast.makeText(context, "邮箱格式错误！", Toast.LENGTH_SHORT)
								.show();
					} else {
						intent.putExtra("com.brisavo.email", email);
						setResult(RESULT_EAMIL, intent);
						finish();
					}

				}
			}

			break;
		case R.id.btn_back:
			finish();
			break;
		}

	}

}
