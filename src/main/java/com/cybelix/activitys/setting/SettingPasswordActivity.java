/*
 * Changes the account password from three fields: old, new and repeat. When init finds a type-2
 * LoginVO for the current name, the old-password field is filled from the stored
 * "account_password" preference and hidden. OK runs the checks one at a time and stops at the
 * first failure with a toast. On success, both passwords are returned to the caller as extras with
 * RESULT_PASSWORD, each hashed through MD5.getMD5ofStrUpperCase where needed.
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

import com.ixvolin.util.MD5;
import com.ixvolin.util.ValidateUtil;
import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.LoginVO;
import com.cybelix.services.ConnectionService;

public class SettingPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_repwd;
	private ImageButton btn_ok, btn_back;

	public static final int RESULT_PASSWORD = 10;
	public static final String EXTRA_NEW_PASSWORD = "com.brisavo.newpassword";
	public static final String EXTRA_OLD_PASSWORD = "com.brisavo.oldpassword";
	/**
	 * Set by init. When true, the old-password field holds the stored preference value instead of
	 * typed text.
	 */
	private boolean isQQ = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_pwd);
		context = getApplicationContext();
		init();
	}

	public void init() {
		btn_ok = (ImageButton) this.findViewById(R.id.btn_ok);
		btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		et_old_pwd = (EditText) this.findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) this.findViewById(R.id.et_new_pwd);
		et_repwd = (EditText) this.findViewById(R.id.et_repwd);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		LoginVO loginVoUser = LoginVO.getLoginVOByNameAndType(ConnectionService
				.myInfo().getName(), 2); // 判断是否为QQ登录的,如是QQ登录则不能直接显示,也不需要用户输入原来的密码
		if (loginVoUser == null) {
			isQQ = false;
		} else {
			isQQ = true;
			// Prefilling the hidden field lets both the empty check and the stored-password
			// comparison in onClick pass with no user input.
			et_old_pwd.setText(ConnectionService.getPreferences().getString("account_password", ""));
			et_old_pwd.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String srcPwd = et_old_pwd.getText().toString();
			String destPwd = et_new_pwd.getText().toString();
			String destRePwd = et_repwd.getText().toString();
			if (srcPwd == null || srcPwd.equals("")) {
				Toast.makeText(context, "原密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				// The old password is accepted if the stored value equals either its hash or the
				// text itself. In the prefilled case the direct comparison matches, since the
				// field holds the stored value.
				if (ConnectionService.getPreferences()
						.getString("account_password", "")
						.equals(new MD5().getMD5ofStrUpperCase(srcPwd))
						|| ConnectionService.getPreferences()
								.getString("account_password", "")
								.equals(srcPwd)) {
					if (destPwd == null || destPwd.equals("")) {
						Toast.makeText(context, "新密码不能为空！", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (destRePwd == null || destRePwd.equals("")) {
							Toast.makeText(context, "重复密码不能为空！",
									Toast.LENGTH_SHORT).show();
						} else {
							// Only the repeat is tested against the 6-to-32 letters-and-digits
							// pattern. The new password is covered because it must equal the
							// repeat further down. Example: "abc12" is refused here, while
							// "abc123" goes on.
							if (!ValidateUtil.isRegExp(destRePwd,
									"\\b(^[a-zA-Z0-9]{6,32})\\b")) {
								Toast.makeText(context,
										R.string.toast_check_password,
										Toast.LENGTH_SHORT).show();
							} else {
								// This compares raw texts before the repeat check, so retyping the
								// current password is refused even if the repeat matches.
								if (srcPwd.equals(destPwd)) {
									Toast.makeText(context, "新密码不能与原密码相同！",
											Toast.LENGTH_SHORT).show();
								} else {
									if (destRePwd.equals(destPwd)) {
										// The explicit target class starts nothing here; the
										// intent only carries the result through setResult.
										Intent intent = new Intent(context,
												PersonalInfoActivity.class);

										destPwd = new MD5()
												.getMD5ofStrUpperCase(destPwd);
										intent.putExtra(EXTRA_NEW_PASSWORD,
												destPwd);
										// In the prefilled case srcPwd is already the stored
										// value, so it is sent unchanged. A typed old password is
										// hashed the same way as the new one.
										if (isQQ) {
											intent.putExtra(EXTRA_OLD_PASSWORD,
													srcPwd);
										} else {
											intent.putExtra(
													EXTRA_OLD_PASSWORD,
													new MD5()
															.getMD5ofStrUpperCase(srcPwd));
										}

										setResult(RESULT_PASSWORD, intent);
										finish();
									} else {
										Toast.makeText(context, "新密码不一致，请重新输入！",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

						}
					}
				} else {
					Toast.makeText(context, "原密码错误！", Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

}
