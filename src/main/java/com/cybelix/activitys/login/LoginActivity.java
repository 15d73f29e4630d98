/*
 * Shows the account login screen: it prefills the fields from saved account preferences on each
 * resume and sends the typed credentials to ConnectionService.login on a background thread. That
 * thread maps the LoginResponse code to a HandlerMessage of type TYPE_LOGIN_RESULT and posts it
 * through myHandler. The executor registered in onCreate then closes the progress dialog and
 * either opens the main screen or shows the failure text in a toast. Two text watchers show each
 * field's clear button only while that field holds text. onClick routes the clear, login, register
 * and QQ login buttons.
 */
package com.cybelix.activitys.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.brisavo.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "=====LoginActivity=====";

	private static final String KEY_IS_FIRST_IN = "isFirstToLogin";

	public static final String EXTRA_NOTICE = "com.brisavo.loginnotice";

	private EditText et_username;
	private EditText et_password;
	/**
	 * Clear buttons for the username and password fields; each is visible only while its field is
	 * non-empty.
	 */
	private ImageButton imb_1;
	private ImageButton imb_2;
	private ImageButton btn_login;
	private Button btn_reg;
	private Button fl_qq;
	private InputMethodManager imm;
	private RecyclingImageView ivHead;
	/**
	 * Application context, used for every toast on this screen.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		context = getApplicationContext();
		imm = (InputMethodManager) getApplicationContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (ImageButton) findViewById(R.id.btn_login);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		fl_qq = (Button) findViewById(R.id.fl_qq);
		imb_1 = (ImageButton) findViewById(R.id.imb_x1);
		imb_2 = (ImageButton) findViewById(R.id.imb_x2);
		ivHead = (RecyclingImageView) findViewById(R.id.iv_login_head);

		// Sets each clear button's starting visibility from the current length of its field.
		if (et_username != null && et_username.length() > 0) {
			imb_1.setVisibility(View.VISIBLE);
		} else {
			imb_1.setVisibility(View.GONE);
		}
		if (et_password != null && et_password.length() > 0) {
			imb_2.setVisibility(View.VISIBLE);
		} else {
			imb_2.setVisibility(View.GONE);
		}
		// Overrides the check above, so the password clear button starts hidden whatever the field
		// holds; the setText in onResume then fires MyTextChangedListener2, which can show it
		// again.
		imb_2.setVisibility(View.GONE);

		imb_1.setOnClickListener(this);
		imb_2.setOnClickListener(this);
		fl_qq.setOnClickListener(this);
		et_username.addTextChangedListener(new MyTextChangedListener1());
		et_password.addTextChangedListener(new MyTextChangedListener2());

		HiddenSoftInput();
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);

		// Runs on myHandler's thread when the login thread posts a TYPE_LOGIN_RESULT message;
		// msgStatus picks the branch and msgObj carries the failure text.
		myHandler.addExecuter(HandlerMessage.TYPE_LOGIN_RESULT,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						switch (msgType) {
							case HandlerMessage.TYPE_LOGIN_RESULT:
								// Sits before the status switch, so the dialog opened by the login
								// click is closed for every status, including unknown ones.
								cancelProgressDialog();
								switch (msgStatus) {
								case HandlerMessage.STATUS_LOGIN_RESULT_SUC:
									Intent intent;
									// Constant.isSlidingMenu chooses which main screen opens; both
									// get a childIndex extra that selects the square tab or
									// button.
									if (Constant.isSlidingMenu) {
										intent = new Intent(LoginActivity.this, SMMainActivity.class);
										intent.putExtra("com.mainactivity.childIndex", Constant.SM_BTN_SQUARE);
									} else {
										intent = new Intent(LoginActivity.this, MainActivity.class);
										intent.putExtra("com.mainactivity.childIndex", MainActivity.TAB_SQUARE);
									}
									startActivity(intent);
									// finishAllActivity comes from BaseActivity and runs only
									// after the main screen has been started.
									finishAllActivity();
									break;

								case HandlerMessage.STATUS_LOGIN_RESULT_FAILED:
                                    // The cast is to String because every failure the login thread
                                    // posts sets a String through setObj.
                                    Toast.makeText(context, (String)msgObj,
											Toast.LENGTH_SHORT).show();
									break;

								default:
									Log.d(TAG, "wrong msgStatus = " + msgStatus);
								}
								break;
						}

					}

				});

		// The first-run key is read from LeaderActivity, and a missing key counts as a first run,
		// so on a fresh install LeaderActivity opens on top of this screen; LoginActivity itself
		// never writes the key.
		if (getSharedPreferences("com.brisavo.userInfo",
				Context.MODE_PRIVATE).getBoolean(LeaderActivity.KEY_IS_FIRST_IN,
						true)) {
			Intent intent = new Intent(getApplicationContext(),
					LeaderActivity.class);
			startActivity(intent);
		}

		// Callers can pass EXTRA_NOTICE to have a message shown in a toast on arrival; null and
		// empty strings are skipped.
		String notice = getIntent().getStringExtra(EXTRA_NOTICE);
		if (notice != null && !(notice.equals(""))) {
			Toast.makeText(context, notice,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A stored ppnum of -1, which is also the default when the key is absent, means there is
		// no saved account; the fields are prefilled only when a non-empty saved password also
		// exists.
		int ppnum = ConnectionService.getPreferences().getInt("account_ppnum", -1);
		if (ppnum != -1) {
			String password = ConnectionService.getPreferences().getString("account_password", null);
			if (password != null && !password.equals("")) {
				et_username.setText(ppnum + "");
				// The password field gets a fixed placeholder string, not the stored password, and
				// the login click sends whatever text is in the field.
				et_password.setText("defaultPassWordppNew123*()");

				String name = ConnectionService.getPreferences().getString("account_name", null);
				if (name != null && !name.equals("")) {
					// The UserVO is built from the saved name; when it has a photo, PictureService
					// rounds it for display, otherwise ivHead keeps its current image.
					UserVO user = new UserVO(true, name);
					Bitmap head = user.getUserInfo().getPhoto();
					if(head != null){
						ivHead.setImageBitmap(PictureService.toRound(head));
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imb_x1) {
			et_username.setText("");
		} else if (id == R.id.imb_x2) {
			et_password.setText("");
		} else if (id == R.id.btn_login) {
			// Login goes ahead only when Util.isEditTextNull returns true for both fields;
			// otherwise the empty-field toast below is shown.
			if (Util.isEditTextNull(et_username)
					&& Util.isEditTextNull(et_password)) {
				setProgressDialog("登陆", "正在登陆", true);

				// The network call runs off the UI thread, and its result reaches the UI only
				// through myHandler messages handled by the executor registered in onCreate.
				new Thread() {
					public void run() {
						HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_LOGIN_RESULT);
						// obtainMessage targets myHandler, so sendMessage delivers the message to
						// that handler's executors.
						Message toHandler = myHandler.obtainMessage();

						LoginResponse resp = ConnectionService
								.login(et_username.getText().toString(), et_password
										.getText().toString());
						// A null response is reported as a generic failure through the same path
						// as a rejected login.
						if (resp == null) {
							hMsg.setMessageStatus(HandlerMessage.STATUS_LOGIN_RESULT_FAILED);
							hMsg.setObj("登陆失败，请稍候再试！");
							toHandler.obj = hMsg;
							myHandler.sendMessage(toHandler);
						} else {
							switch (resp.getRet()) {
							// RET_SUC_DEVICE has no break and falls through to RET_SUC, so both
							// codes count as success.
							case LoginResponse.RET_SUC_DEVICE:

							case LoginResponse.RET_SUC:
								hMsg.setMessageStatus(HandlerMessage.STATUS_LOGIN_RESULT_SUC);
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
								break;

							case LoginResponse.RET_NONE:
								hMsg.setMessageStatus(HandlerMessage.STATUS_LOGIN_RESULT_FAILED);
								hMsg.setObj("用户不存在");
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
								break;

							case LoginResponse.RET_WRONG_PWD:
								hMsg.setMessageStatus(HandlerMessage.STATUS_LOGIN_RESULT_FAILED);
								hMsg.setObj("密码错误");
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
								break;

							case LoginResponse.RET_ACCOUNT_FORBIDEN:
								hMsg.setMessageStatus(HandlerMessage.STATUS_LOGIN_RESULT_FAILED);
								hMsg.setObj("本用户已被禁用");
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
								break;

							case LoginResponse.RET_DEVICE_FORBIDEN:
								hMsg.setMessageStatus(HandlerMessage.STATUS_LOGIN_RESULT_FAILED);
								hMsg.setObj("本设备已被禁用");
								toHandler.obj = hMsg;
								myHandler.sendMessage(toHandler);
								break;

							// Unknown codes are only logged and no message is sent, so the
							// executor does not run for them.
							default:
								Log.d(TAG, "wrong loginResponse ret = "
										+ resp.getRet());
							}
						}
					};
				}.start();
			} else {
				Toast.makeText(context, "帐号或密码不能为空",
						Toast.LENGTH_SHORT).show();
			}

		} else if (id == R.id.btn_reg) {
			Intent intent = new Intent(this, RegPersonInfoActivity.class);
			startActivity(intent);
		} else if (id == R.id.fl_qq) {
			Intent intent = new Intent(this, QQLoginActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Hides the soft keyboard using the username field's window token; onCreate calls it once
	 * after the views are bound.
	 */
	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}

	}

	private class MyTextChangedListener1 implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the username clear button while the field has text and hides it when the field
			// is emptied, including after a click on imb_1 clears it.
			if (s.length() > 0) {
				imb_1.setVisibility(View.VISIBLE);
			} else {
				imb_1.setVisibility(View.GONE);
			}
		}
	}

	private class MyTextChangedListener2 implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Mirrors the username watcher for the password field and imb_2.
			if (s.length() > 0) {
				imb_2.setVisibility(View.VISIBLE);
			} else {
				imb_2.setVisibility(View.GONE);
			}
		}
	}
}
