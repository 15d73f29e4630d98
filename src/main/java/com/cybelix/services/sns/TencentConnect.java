/*
 * Runs an OAuth 2.0 authorization-code login against a remote open-platform API, then posts text
 * shares through it. getAuthUrl builds the browser URL. The code that comes back to the redirect
 * goes to getAuth, which on a background thread calls getTToken to exchange it, then getTOpenId to
 * resolve the open id, stores the result with TCAccessToken.keep, and reports to AuthListener on
 * the UI thread. refreshTToken, getTUserInfo and getTOpenId return only after their HttpService
 * call returns. sendText posts a share asynchronously and maps the reply's ret field onto
 * ResponseListener.
 */
package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.cybelix.constant.Constant;
import com.cybelix.model.sns.TCAccessToken;
import com.cybelix.model.tencent.UserInfo;
import com.cybelix.services.HttpService;
import com.ixreria.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentConnect {

	private static final String TAG = "=====TencentConnect=====";
	
	/**
	 * getAuthUrl fills the three %s slots in order: app id, scope, then the URL-encoded redirect
	 * URI; the state value is fixed.
	 */
	private static final String auth_url = "https://openmobile.qq.com/oauth2.0/m_authorize?response_type=code&client_id=%s&scope=%s&state=pptest&redirect_uri=%s";
	
	/**
	 * Used for both the first code exchange and refresh; the two requests differ in grant_type and
	 * in which credential they carry.
	 */
	public  static final String T_OAUTH_TOKEN = "https://openmobile.qq.com/oauth2.0/token";
	public static final String T_GET_USER_INFO_URL = "https://openmobile.qq.com/user/get_user_info";
	public static final String T_OPEN_ID_URL = "https://openmobile.qq.com/oauth2.0/me";
	private static final String add_share_url = "https://openmobile.qq.com/share/add_share";

	public static final String T_GRANT_TYPE = "grant_type";
	public static final String T_CODE = "code";
	public static final String T_CLIENT_ID = "client_id";
	public static final String T_CLIENT_SECRET = "client_secret";
	public static final String T_PAY_TOKEN = "pay_token";
	public static final String T_REDIRECT_URI = "redirect_uri";
	public static final String T_REFRESH_TOKEN = "refresh_token";

	public static final String T_ERROR="error";
	/**
	 * T_ACCESS_TOKEN, T_EXPIRES_IN and T_REFRESH_TOKEN are read from the token reply map, and
	 * T_ACCESS_TOKEN is also sent as a request parameter by the user-info, open-id and share
	 * calls.
	 */
	public static final String T_ACCESS_TOKEN = "access_token";
	public static final String T_EXPIRES_IN = "expires_in";
	public static final String T_RET = "ret";
	public static final String T_OPEN_ID = "openid";
	public static final String T_COMSUMER_ID = "oauth_consumer_key";
	public static final String T_ERROR_DESC = "error_description";
	public static final String T_FORMAT = "format";
	/**
	 * Called once per getAuth with null when the code is empty, the exchange returns nothing or an
	 * error, or no open id is resolved.
	 */
	public static interface AuthListener{
		public void authComplete(TCAccessToken accessToken);
	}
	
	public static String getAuthUrl() {
		// The redirect URI is encoded so its own ? and & characters do not split the outer query
		// string.
		String authUrl = String.format(auth_url, Constant.TENCENT_CONNECT_APP_ID,"all",URLEncoder.encode(Constant.TENCENT_CONNECT_CALL_BACK_URL));
		return authUrl;
	}
	
	public static void getAuth(final String code,final AuthListener listener){
		// This path calls the listener synchronously on the caller's thread, before getAuth
		// returns, unlike the AsyncTask path below.
		if (code == null || code.equals("")) {
			listener.authComplete(null);
			return;
		}
		new AsyncTask<Void, Void, TCAccessToken>() {
			@Override
			protected TCAccessToken doInBackground(Void... params) {
				TCAccessToken accessToken = null;
				Map<String, String> m = getTToken(code);
				if (m != null) {
					// getTToken already turned an empty reply into null, so a non-null map holding
					// a "code" key is treated as an error reply with code and msg.
					if(m.containsKey("code")){
						Log.d(TAG, String.format("getToken error code=[%s] msg=[%s]", m.get("code"),m.get("msg")));
					} else {
						// get oauth_token
						String access_token = m.get(TencentConnect.T_ACCESS_TOKEN);
						String expires_in = m.get(TencentConnect.T_EXPIRES_IN);
						String refresh_token = m.get(TencentConnect.T_REFRESH_TOKEN);

						Log.d(TAG, "EXPIRES_IN[%s]", expires_in);

						// get openId
						String tOpenId = getTOpenId(access_token);

						if (tOpenId == null || tOpenId.equals("")) {
							return accessToken;
						}

						Log.d(TAG, "openId[%s]", tOpenId);

						accessToken = new TCAccessToken();
						accessToken.setAccess_token(access_token);
						accessToken.setExpires_in(expires_in);
						accessToken.setRefresh_token(refresh_token);
						accessToken.setOpenid(tOpenId);

						// Stored only after all four fields are set, so a kept token always
						// carries an open id.
						TCAccessToken.keep(accessToken);
					}
				}
				return accessToken;
			}
			
			// Runs on the UI thread after doInBackground, so the listener may update views.
			protected void onPostExecute(TCAccessToken result) {
				listener.authComplete(result);
			};
		}.execute();
	}

	/**
	 * Sends the code, grant type, client id and secret, and the redirect URI. It returns null for
	 * both a null reply and an empty map, so callers need one check.
	 */
	public static Map<String, String> getTToken(String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TencentConnect.T_CODE, code);
		params.put(TencentConnect.T_GRANT_TYPE, "authorization_code");
		params.put(TencentConnect.T_CLIENT_ID, Constant.TENCENT_CONNECT_APP_ID);
		params.put(TencentConnect.T_CLIENT_SECRET, Constant.TENCENT_CONNECT_APP_KEY);
		params.put(TencentConnect.T_REDIRECT_URI, Constant.TENCENT_CONNECT_CALL_BACK_URL);
		Map<String, String> rm =  HttpService.getDataNoJson(TencentConnect.T_OAUTH_TOKEN, params);
		if (null == rm || rm.size()==0){
			rm = null;
		}
		return rm;
	}

	/**
	 * @param refreshToken
	 * @return Map<String, String>
	 */
	public static Map<String, String> refreshTToken(String refreshToken) {
		// Same token endpoint with grant_type refresh_token; no redirect URI is sent. Null and
		// empty replies both become null.
		Map<String, String> params = new HashMap<String, String>();
		params.put(TencentConnect.T_GRANT_TYPE, "refresh_token");
		params.put(TencentConnect.T_CLIENT_ID, Constant.TENCENT_CONNECT_APP_ID);
		params.put(TencentConnect.T_CLIENT_SECRET, Constant.TENCENT_CONNECT_APP_KEY);
		params.put(TencentConnect.T_REFRESH_TOKEN, refreshToken);
		Map<String, String> rm = HttpService.getDataNoJson(TencentConnect.T_OAUTH_TOKEN, params);
		if (null == rm || rm.size()==0){
			rm = null;
		}
		return rm;
	}
	
	/**
	 * @param token
	 * @param openid
	 * @return UserInfo, or null when no data is returned
	 */
	public static UserInfo getTUserInfo(String token, String openid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TencentConnect.T_ACCESS_TOKEN, token);
		params.put(TencentConnect.T_OPEN_ID, openid);
		params.put(TencentConnect.T_COMSUMER_ID, Constant.TENCENT_CONNECT_APP_ID);
		params.put(TencentConnect.T_FORMAT, "json");
		// If HttpService gives null, null is returned rather than a UserInfo built from nothing.
		JSONObject jo = HttpService.getData(TencentConnect.T_GET_USER_INFO_URL, params);
		return jo == null ? null : new UserInfo(jo);
	}
	
	/**
	 * @param token
	 *            access token
	 * @return String
	 */
	public static String getTOpenId(String token) {
		String tencent_openId = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put(TencentConnect.T_ACCESS_TOKEN, token);
		
		JSONObject jobj = HttpService.getData(TencentConnect.T_OPEN_ID_URL, params);
		
		if (jobj != null) {

			try {
				// A reply without an openid key throws JSONException, which is caught, so null is
				// returned and getAuth treats the login as failed.
				tencent_openId = jobj.getString(T_OPEN_ID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "tencent openId=[%s]", tencent_openId);
		}
		return tencent_openId;
	}
	
	
	/**
	 * @param content
	 * @param token
	 * @param openid
	 * @param listener
	 */
		public static void sendText(final String content,
			final String token, final String openid,
			final ResponseListener listener) {
		// The POST runs in doInBackground; each branch of onPostExecute invokes exactly one
		// listener callback on the UI thread.
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... p) {
				Map<String, String> params = new HashMap<String, String>();
				params.put(TencentConnect.T_COMSUMER_ID, Constant.TENCENT_CONNECT_APP_ID);
				params.put(TencentConnect.T_ACCESS_TOKEN, token);
				params.put(TencentConnect.T_OPEN_ID, openid);
				params.put(TencentConnect.T_FORMAT, "json");
				// title and site both take the project name, and url and fromurl both take the
				// share URL; only summary changes per call.
				params.put("title", Constant.PROJECT_C_NAME);
				params.put("url", Constant.SHARE_URL);
				params.put("site", Constant.PROJECT_C_NAME);
				params.put("fromurl", Constant.SHARE_URL);
				params.put("summary", content);
				JSONObject j = HttpService.getDataPost(add_share_url, params);
				return j;
			}
			
			protected void onPostExecute(JSONObject result) {
				if (result == null) {
					// The "-1" code marks a missing reply, as distinct from ret codes sent by the
					// server.
					listener.onError("-1","腾讯微博没有返回数据");
				} else {
					// optInt yields 0 when ret is absent, so a reply without ret counts as
					// success; {"ret":3,"msg":"x"} calls onError("3","x").
					int ret = result.optInt("ret");
					if (ret == 0) {
						listener.onSuccess(result);
					} else {
						String error_code = result.optString("ret");
						String error_msg = result.optString("msg");
						listener.onError(error_code, error_msg);
					}
				}
			};
		}.execute();
	}
	
	
	public interface ResponseListener{
		public void onSuccess(JSONObject result);
		public void onError(String errorCode,String errorMessage);
	}
}
