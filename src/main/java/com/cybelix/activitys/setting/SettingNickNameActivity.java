/*
 * Edits the user's nickname. The field starts with the profile nick. OK trims the text, checks it
 * and returns it under EXTRA_NICK with result code RESULT_NICK; back just closes the screen.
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
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;

public class SettingNickNameActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;

	private Intent intent;

	private EditText et_nickname;

	private ImageButton btn_ok, btn_back;

	public static final int RESULT_NICK = 6;

	public static final String EXTRA_NICK = "com.brisavo.setting.nick";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_nickname);
		context = getApplicationContext();
		init();
	}

	public void init() {
		intent = new Intent();
		btn_ok = (ImageButton) this.findViewById(R.id.btn_ok);
		btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		et_nickname = (EditText) this.findViewById(R.id.et_nickname);
		et_nickname.setText(ConnectionService.myInfo().getUserInfo().getNick());
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The text is trimmed first, so input made only of spaces counts as empty and is
			// refused.
			String nick = et_nickname.getText().toString().trim();
			if (nick == null || nick.equals("")) {
				Toast.makeText(context, "昵称不能为空！", Toast.LENGTH_SHORT).show();
			} else {

				// The limit counts bytes in the default charset, not characters. With UTF-8, 20
				// Chinese characters (3 bytes each) make 60 bytes and pass, while 21 make 63 and
				// are refused.
				if (nick.getBytes().length > 60) {
					Toast.makeText(context, "昵称超长！", Toast.LENGTH_SHORT).show();
				} else {
					// The nick is refused if it contains Constant.pp_10000_NICK anywhere, not only
					// as an exact match.
					if (nick.trim().indexOf(Constant.pp_10000_NICK) != -1) {
						Toast.makeText(context, "昵称不合法，请更换！",
								Toast.LENGTH_SHORT).show();
					} else {
						// The extra key and result code are public constants, so the caller reads
						// the nick with the same EXTRA_NICK.
						intent.putExtra(EXTRA_NICK, nick);
						setResult(RESULT_NICK, intent);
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
