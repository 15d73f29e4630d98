/*
 * Wraps the Tencent Weibo calls the app needs: getAuthUrl builds the page that yields an
 * authorization code, getTWeiboAccessToken trades that code for a token and completes a
 * caller-supplied token object, and sendText posts a text message. The caller must build the
 * TWeiboAccessToken, carrying openid and openkey from the auth page, before the exchange, because
 * this class only adds the token fields. Every network call runs in its own AsyncTask.
 */
package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.cybelix.constant.Constant;
import com.cybelix.model.sns.TWeiboAccessToken;
import com.cybelix.services.HttpService;
import com.ixreria.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 腾讯微博：OAuth2授权(授权页取code、openid，code换access_token)和发微博。
 * 回调都在UI线程。
 */
public class TWeibo {

	private static final String TAG = "=====TWeibo=====";

	/** 依次填入client_id、redirect_uri(已编码) */
	private static final String auth_url = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=%s&response_type=code&redirect_uri=%s";
	private static final String token_url = "https://open.t.qq.com/cgi-bin/oauth2/access_token";
	private static final String add_url = "https://open.t.qq.com/api/t/add";

	public static interface AuthListener {
		/** 授权失败时为null */
		public void authComplete(TWeiboAccessToken accessToken);
	}

	public interface ResponseListener {
		public void onSuccess(JSONObject result);

		public void onError(String errorCode, String errorMessage);
	}

	/**
	 * The callback URL is percent-encoded because it is a query parameter value inside auth_url.
	 */
	public static String getAuthUrl() {
		return String.format(auth_url, Constant.TWEIBO_APP_KEY,
				URLEncoder.encode(Constant.TWEIBO_AUTH_CALL_BACK_URL));
	}

	/**
	 * 用授权码换取access_token，填入at(已带openid、openkey)并保存，结果交给listener.authComplete
	 */
	public static void getTWeiboAccessToken(final AuthListener listener, final String code,
			final TWeiboAccessToken at) {
		new AsyncTask<Void, Void, TWeiboAccessToken>() {
			@Override
			protected TWeiboAccessToken doInBackground(Void... p) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("client_id", Constant.TWEIBO_APP_KEY);
				params.put("client_secret", Constant.TWEIBO_APP_SECRET);
				params.put("grant_type", "authorization_code");
				params.put("code", code);
				params.put("redirect_uri", Constant.TWEIBO_AUTH_CALL_BACK_URL);
				// 回复为"access_token=..&expires_in=..&refresh_token=.."
				Map<String, String> m = HttpService.getDataNoJson(token_url, params);
				// A null map, an absent key or an empty token all count as failure; at is then
				// left unchanged and null goes to the listener.
				if (m == null || m.get("access_token") == null || m.get("access_token").equals("")) {
					Log.d(TAG, "getTWeiboAccessToken no token");
					return null;
				}
				at.setAccess_token(m.get("access_token"));
				// expires_in is stored as the raw string from the reply, unparsed.
				at.setExpires_in(m.get("expires_in"));
				// An openid already on at, taken from the auth page, wins; the one in the token
				// reply only fills in a missing value.
				if (at.getOpenid() == null && m.get("openid") != null) {
					at.setOpenid(m.get("openid"));
				}
				// keep runs on the background thread, before authComplete is called with the same
				// object the caller passed in.
				TWeiboAccessToken.keep(at);
				return at;
			}

			@Override
			protected void onPostExecute(TWeiboAccessToken result) {
				listener.authComplete(result);
			}
		}.execute();
	}

	/**
	 * 发一条文字微博
	 */
	public static void sendText(final String content, final String token, final String openid,
			final ResponseListener listener) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... p) {
				Map<String, String> params = new HashMap<String, String>();
				// These protocol fields are sent with every post alongside token and openid;
				// format=json asks for a JSON reply, which getDataPost parses.
				params.put("oauth_consumer_key", Constant.TWEIBO_APP_KEY);
				params.put("access_token", token);
				params.put("openid", openid);
				params.put("oauth_version", "2.a");
				params.put("scope", "all");
				params.put("clientip", "127.0.0.1");
				params.put("format", "json");
				params.put("content", content);
				return HttpService.getDataPost(add_url, params);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result == null) {
					listener.onError("-1", "腾讯微博没有返回数据");
				} else if (result.optInt("ret") == 0) {
					listener.onSuccess(result);
				} else {
					// ret and msg are passed on as strings; either is empty if the reply lacks it.
					listener.onError(result.optString("ret"), result.optString("msg"));
				}
			}
		}.execute();
	}
}
