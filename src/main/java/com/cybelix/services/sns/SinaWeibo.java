/*
 * Wraps the Sina Weibo calls the app needs: getAuthUrl builds the page that yields an
 * authorization code, getSinaAccessToken trades that code for a token and stores it, and sendText
 * posts a text status with such a token. Each network call runs in its own AsyncTask's
 * doInBackground and reports through onPostExecute. The auth page has to come first, since only it
 * yields the code the token exchange needs.
 */
package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.cybelix.constant.Constant;
import com.cybelix.model.sns.SinaAccessToken;
import com.cybelix.services.HttpService;
import com.ixreria.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新浪微博：OAuth2授权(授权页取code，code换access_token)和发微博。
 * 回调都在UI线程。
 */
public class SinaWeibo {

	private static final String TAG = "=====SinaWeibo=====";

	/** 依次填入client_id、redirect_uri(已编码) */
	private static final String auth_url = "https://api.weibo.com/oauth2/authorize?client_id=%s&response_type=code&display=mobile&redirect_uri=%s";
	private static final String token_url = "https://api.weibo.com/oauth2/access_token";
	private static final String update_url = "https://api.weibo.com/2/statuses/update.json";

	public static interface AuthListener {
		/** 授权失败时为null */
		public void authComplete(SinaAccessToken accessToken);
	}

	public interface ResponseListener {
		public void onSuccess(JSONObject result);

		public void onError(String errorCode, String errorMessage);
	}

	/**
	 * The callback URL is percent-encoded because it becomes a query parameter value inside
	 * auth_url; the app key is inserted unencoded.
	 */
	public static String getAuthUrl() {
		return String.format(auth_url, Constant.SINA_APP_KEY,
				URLEncoder.encode(Constant.SINA_AUTH_CALL_BACK_URL));
	}

	/**
	 * 用授权码换取access_token，成功后保存，结果交给listener.authComplete
	 */
	public static void getSinaAccessToken(final AuthListener listener, final String code) {
		new AsyncTask<Void, Void, SinaAccessToken>() {
			@Override
			protected SinaAccessToken doInBackground(Void... p) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("client_id", Constant.SINA_APP_KEY);
				params.put("client_secret", Constant.SINA_APP_SECRET);
				params.put("grant_type", "authorization_code");
				params.put("code", code);
				params.put("redirect_uri", Constant.SINA_AUTH_CALL_BACK_URL);
				JSONObject j = HttpService.getDataPost(token_url, params);
				// A missing reply or a reply without a non-empty access_token yields null, which
				// reaches authComplete as the failure signal; nothing is stored then.
				if (j == null || j.optString("access_token").equals("")) {
					Log.d(TAG, "getSinaAccessToken no token");
					return null;
				}
				SinaAccessToken at = new SinaAccessToken();
				at.setAccess_token(j.optString("access_token"));
				at.setExpires_in(j.optLong("expires_in"));
				// keep runs on the background thread, so the token is stored before authComplete
				// is called.
				SinaAccessToken.keep(at);
				return at;
			}

			@Override
			protected void onPostExecute(SinaAccessToken result) {
				listener.authComplete(result);
			}
		}.execute();
	}

	/**
	 * 发一条文字微博
	 */
	public static void sendText(final String content, final String token,
			final ResponseListener listener) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... p) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", token);
				params.put("status", content);
				return HttpService.getDataPost(update_url, params);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// 出错的回复(含"error")在HttpService中已成为null
				if (result == null) {
					// "-1" is a local code meaning no usable reply; error replies also arrive here
					// as null.
					listener.onError("-1", "新浪微博没有返回数据");
				} else {
					listener.onSuccess(result);
				}
			}
		}.execute();
	}
}
