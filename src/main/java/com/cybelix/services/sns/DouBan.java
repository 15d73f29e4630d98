package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.cybelix.constant.Constant;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.HttpService;
import com.ixreria.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 豆瓣：OAuth2授权(授权页取code，code换access_token)和发广播。
 * 回调都在UI线程。
 */
public class DouBan {

	private static final String TAG = "=====DouBan=====";

	/** 依次填入client_id(API Key)、redirect_uri(已编码) */
	private static final String auth_url = "https://www.douban.com/service/auth2/auth?client_id=%s&response_type=code&scope=shuo_basic_r,shuo_basic_w&redirect_uri=%s";
	private static final String token_url = "https://www.douban.com/service/auth2/token";
	private static final String shuo_url = "https://api.douban.com/shuo/v2/statuses/";

	public static interface AuthListener {
		/** 授权失败时为null */
		public void authComplete(DBAccessToken accessToken);
	}

	public interface ResponseListener {
		public void onSuccess(JSONObject result);

		public void onError(String errorCode, String errorMessage);
	}

	public static String getAuthUrl() {
		return String.format(auth_url, Constant.DOUBAN_API_KEY,
				URLEncoder.encode(Constant.DOUBAN_AUTH_CALL_BACK_URL));
	}

	/**
	 * 用授权码换取access_token，成功后保存，结果交给listener.authComplete
	 */
	public static void getDBAccessToken(final AuthListener listener, final String code) {
		new AsyncTask<Void, Void, DBAccessToken>() {
			@Override
			protected DBAccessToken doInBackground(Void... p) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("client_id", Constant.DOUBAN_API_KEY);
				params.put("client_secret", Constant.DOUBAN_SECRET_KEY);
				params.put("grant_type", "authorization_code");
				params.put("code", code);
				params.put("redirect_uri", Constant.DOUBAN_AUTH_CALL_BACK_URL);
				JSONObject j = HttpService.getDataPost(token_url, params);
				if (j == null || j.optString("access_token").equals("")) {
					Log.d(TAG, "getDBAccessToken no token");
					return null;
				}
				DBAccessToken at = new DBAccessToken();
				at.setAccess_token(j.optString("access_token"));
				at.setExpires_in(j.optLong("expires_in"));
				DBAccessToken.keep(at);
				return at;
			}

			@Override
			protected void onPostExecute(DBAccessToken result) {
				listener.authComplete(result);
			}
		}.execute();
	}

	/**
	 * 发一条广播，授权放在Authorization头中
	 */
	public static void sendText(final String content, final String token,
			final ResponseListener listener) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... p) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("source", Constant.DOUBAN_API_KEY);
				params.put("text", content);
				Header[] headers = { new BasicHeader("Authorization", "Bearer " + token) };
				return HttpService.getDataPostWithHeader(shuo_url, params, headers);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result == null) {
					listener.onError("-1", "豆瓣没有返回数据");
				} else {
					listener.onSuccess(result);
				}
			}
		}.execute();
	}
}
