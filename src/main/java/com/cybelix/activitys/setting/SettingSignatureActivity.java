/*
 * Edits the user's personal signature. The field starts with the profile sign. OK refuses empty or
 * over-long text and returns it as "com.brisavo.sign" with result code RESULT_SIGNATURE; back
 * closes the screen.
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

public class SettingSignatureActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private EditText et_signature;
	private ImageButton btn_ok, btn_back;

	public static final int RESULT_SIGNATURE = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_signature);
		context = getApplicationContext();
		init();
	}

	public void init() {
		btn_ok = (ImageButton) this.findViewById(R.id.btn_ok);
		btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		et_signature = (EditText) this.findViewById(R.id.et_signature);
		String sign = ConnectionService.myInfo().getUserInfo().getSign();
		et_signature
				.setText(sign);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String signature = et_signature.getText().toString();
			// Text equal to the layout's hint string counts as empty, the same as "".
			if (signature == null || signature.equals("")
					|| signature.equals(getString(R.string.signature_hint))) {
				Toast.makeText(context, "个性签名不能为空！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The limit counts bytes in the default charset. With UTF-8, 80 Chinese characters
				// make 240 bytes and pass, while 81 make 243 and are refused.
				if (signature.getBytes().length > 240) {
					Toast.makeText(context, "个性签名超长！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The target class is unused for navigation; the intent only carries the
					// result back.
					Intent intent = new Intent(context,
							PersonalInfoActivity.class);
					intent.putExtra("com.brisavo.sign", signature);
					setResult(RESULT_SIGNATURE, intent);
					finish();
				}
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		}

	}

}
