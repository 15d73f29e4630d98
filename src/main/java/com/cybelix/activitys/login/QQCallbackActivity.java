/*
 * Completes QQ authorization. QQTask exchanges the code query parameter from the EXTRA_AUTH_URI
 * Uri for an access token and then an openid. Depending on QQLoginActivity.EXTRA_IS_BIND, the
 * background step either binds that openid to the signed-in user, or asks the server for the
 * matching account and logs in with it. Every path ends in one RET_* code, which onResult turns
 * into a toast or, after a successful login, a restart into the main screen. The activity finishes
 * after every outcome.
 */
package com.cybelix.activitys.login;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.LoginVO;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.sns.BindQQRequest;
import com.cybelix.net.messages.sns.BindQQResponse;
import com.cybelix.net.messages.sns.GetUserQQRequest;
import com.cybelix.net.messages.sns.GetUserQQResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

import java.util.Map;

/**
 * QQ授权回调：用回调地址中的code换取access_token和openid，然后按QQLoginActivity.EXTRA_IS_BIND
 * 把QQ绑定到当前用户，或用QQ登录（服务器返回对应的用户，新用户登录后去完善资料）。
 */
public class QQCallbackActivity extends BaseActivity {

	private static final String TAG = "=====QQCallbackActivity=====";

	public static final String EXTRA_AUTH_URI = "com.cybelix.qq.authUri";

	/**
	 * Outcome codes produced by onCreate and the background task; onResult maps each one to what
	 * the user sees.
	 */
	private static final int RET_AUTH_FAILED = 1;
	private static final int RET_NET_FAILED = 2;
	private static final int RET_BIND_SUC = 3;
	private static final int RET_BIND_OTHER = 4;
	private static final int RET_LOGIN_SUC = 5;
	private static final int RET_LOGIN_NEW_USER = 6;
	private static final int RET_LOGIN_FAILED = 7;

	/**
	 * Set once in onCreate and then read by QQTask's background step to choose between bind and
	 * login.
	 */
	private boolean isBind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_qq_call);

		isBind = getIntent().getBooleanExtra(QQLoginActivity.EXTRA_IS_BIND, false);
		((TextView) findViewById(R.id.tv_title)).setText(isBind ? R.string.qq_bind : R.string.qq_login);

		Uri uri = getIntent().getParcelableExtra(EXTRA_AUTH_URI);
		// A missing Uri, or a missing or empty code, counts as a failed authorization and never
		// reaches the network.
		String code = uri == null ? null : uri.getQueryParameter("code");
		if (code == null || code.equals("")) {
			onResult(RET_AUTH_FAILED);
			return;
		}
		new QQTask().execute(code);
	}

	private class QQTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread, so the network calls here and in bind or login don't block
			// the UI. A null map or an empty token ends as RET_AUTH_FAILED.
			Map<String, String> m = HttpService.getTToken(params[0]);
			String token = m == null ? null : m.get(HttpService.T_ACCESS_TOKEN);
			if (token == null || token.equals("")) {
				return RET_AUTH_FAILED;
			}
			String openId = HttpService.getTOpenId(token);
			if (openId == null || openId.equals("")) {
				return RET_AUTH_FAILED;
			}
			// Only the token and openid failures are decided here; server outcomes come from bind
			// or login.
			return isBind ? bind(openId, token) : login(openId, token);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// Runs on the main thread, where toasts can be shown and activities started.
			onResult(ret);
		}
	}

	/**
	 * Sends the openid and token to the server. Only RET_SUC records the QQ login locally under
	 * the current user's name. A null response and any unexpected code both become RET_NET_FAILED.
	 */
	private int bind(String openId, String token) {
		BindQQResponse resp = (BindQQResponse) ConnectionService
				.sendNoLogicMessage(new BindQQRequest(openId, token));
		if (resp == null) {
			return RET_NET_FAILED;
		}
		switch (resp.getRet()) {
		case BindQQResponse.RET_SUC:
			keepQQ(ConnectionService.myInfo().getName(), openId, token);
			return RET_BIND_SUC;
		case BindQQResponse.RET_BOUND_OTHER:
			return RET_BIND_OTHER;
		default:
			return RET_NET_FAILED;
		}
	}

	/**
	 * Only RET_SUC and RET_NEW_USER go on to write credentials; every other server code fails
	 * before preferences are touched.
	 */
	private int login(String openId, String token) {
		GetUserQQResponse resp = (GetUserQQResponse) ConnectionService
				.sendNoLogicMessage(new GetUserQQRequest(openId, token));
		if (resp == null) {
			return RET_NET_FAILED;
		}
		if (resp.getRet() != GetUserQQResponse.RET_SUC
				&& resp.getRet() != GetUserQQResponse.RET_NEW_USER) {
			return RET_LOGIN_FAILED;
		}
		// 服务器给出的是登录密码本身，存为本地账号后按本地账号登录
		ConnectionService.getPreferences().edit()
				.putString("account_name", resp.getUserName())
				.putString("account_password", resp.getPassword()).commit();
		// Both RET_SUC and RET_SUC_DEVICE count as signed in.
		LoginResponse lresp = ConnectionService.login(null, null);
		if (lresp == null || (lresp.getRet() != LoginResponse.RET_SUC && lresp.getRet() != LoginResponse.RET_SUC_DEVICE)) {
			Log.d(TAG, "qq login failed");
			return RET_LOGIN_FAILED;
		}
		keepQQ(resp.getUserName(), openId, token);
		// The new-user flag comes from the QQ lookup, not from the login response. For example,
		// RET_NEW_USER followed by a RET_SUC_DEVICE login still gives RET_LOGIN_NEW_USER.
		return resp.getRet() == GetUserQQResponse.RET_NEW_USER ? RET_LOGIN_NEW_USER : RET_LOGIN_SUC;
	}

	/**
	 * Adds a QQ-type login entry through LoginVO.add, taking the password from
	 * ConnectionService.myInfo(). Both callers reach it only after their server call has
	 * succeeded.
	 */
	private void keepQQ(String name, String openId, String token) {
		LoginVO vo = new LoginVO();
		vo.setName(name);
		vo.setPwd(ConnectionService.myInfo().getPassword());
		vo.setType(LoginVO.TYPE_QQ);
		vo.setOpenid(openId);
		vo.setToken(token);
		LoginVO.add(vo);
	}

	private void onResult(int ret) {
		switch (ret) {
		case RET_AUTH_FAILED:
			Toast.makeText(this, "QQ授权失败", Toast.LENGTH_SHORT).show();
			break;
		case RET_NET_FAILED:
			Toast.makeText(this, isBind ? "绑定QQ失败，请稍后再试！" : "QQ登录失败，请稍后再试！",
					Toast.LENGTH_SHORT).show();
			break;
		case RET_BIND_SUC:
			Toast.makeText(this, "绑定QQ成功", Toast.LENGTH_SHORT).show();
			break;
		case RET_BIND_OTHER:
			Toast.makeText(this, "该QQ已绑定其他用户", Toast.LENGTH_SHORT).show();
			break;
		case RET_LOGIN_FAILED:
			Toast.makeText(this, "QQ登录失败", Toast.LENGTH_SHORT).show();
			break;
		case RET_LOGIN_SUC:
		case RET_LOGIN_NEW_USER:
			// Closes every open activity first, so the main screen starts a fresh stack.
			// Constant.isSlidingMenu chooses which main screen opens; both open on the square tab.
			BaseActivity.finishAllActivity();
			Intent intent;
			if (Constant.isSlidingMenu) {
				intent = new Intent(this, SMMainActivity.class);
				intent.putExtra(SMMainActivity.EXTRA_CHILD_INDEX, Constant.SM_BTN_SQUARE);
			} else {
				intent = new Intent(this, MainActivity.class);
				intent.putExtra(MainActivity.EXTRA_CHILD_INDEX, MainActivity.TAB_SQUARE);
			}
			startActivity(intent);
			// Started after the main screen, so the personal-info screen sits on top of it.
			if (ret == RET_LOGIN_NEW_USER) {
				// 新用户去完善资料
				startActivity(new Intent(this, PersonalInfoActivity.class));
			}
			break;
		}
		// Reached for every code, including codes with no case, so this screen never stays open.
		finish();
	}
}
