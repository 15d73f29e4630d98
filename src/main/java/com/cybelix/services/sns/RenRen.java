package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.cybelix.constant.Constant;
import com.cybelix.model.sns.RRAccessToken;
import com.cybelix.services.HttpService;
import com.ixreria.util.Log;
import com.ixvolin.util.MD5;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 人人网：OAuth2授权(授权页取code，code换access_token)和发状态。
 * 回调都在UI线程。
 */
public class RenRen {

	private static final String TAG = "=====RenRen=====";

	/** 依次填入client_id(API Key)、redirect_uri(已编码) */
	private static final String auth_url = "https://graph.renren.com/oauth/authorize?client_id=%s&response_type=code&display=touch&scope=status_update&redirect_uri=%s";
	private static final String token_url = "https://graph.renren.com/oauth/token";
	private static final String rest_url = "https://api.renren.com/restserver.do";

	public static interface AuthListener {
		/** 授权失败时为null */
		public void authComplete(RRAccessToken accessToken);
	}

	public interface ResponseListener {
		public void onSuccess(JSONObject result);

		public void onError(String errorCode, String errorMessage);
	}

	public static String getAuthUrl() {
		return String.format(auth_url, Constant.RENREN_API_KEY,
				URLEncoder.encode(Constant.RENREN_CALL_BACK_URL));
	}

	/**
	 * 用授权码换取access_token，成功后保存，结果交给listener.authComplete
	 */
	public static void getRRAccessToken(final AuthListener listener, final String code) {
		new AsyncTask<Void, Void, RRAccessToken>() {
			@Override
			protected RRAccessToken doInBackground(Void... p) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("client_id", Constant.RENREN_API_KEY);
				params.put("client_secret", Constant.RENREN_SECRET_KEY);
				params.put("grant_type", "authorization_code");
				params.put("code", code);
				params.put("redirect_uri", Constant.RENREN_CALL_BACK_URL);
				JSONObject j = HttpService.getDataPost(token_url, params);
				if (j == null || j.optString("access_token").equals("")) {
					Log.d(TAG, "getRRAccessToken no token");
					return null;
				}
				RRAccessToken at = new RRAccessToken();
				at.setAccess_token(j.optString("access_token"));
				at.setExpires_in(j.optLong("expires_in"));
				RRAccessToken.keep(at);
				return at;
			}

			@Override
			protected void onPostExecute(RRAccessToken result) {
				listener.authComplete(result);
			}
		}.execute();
	}

	/**
	 * 发一条状态(status.set)，参数按名排序后加密钥做MD5签名
	 */
	public static void sendText(final String content, final String token,
			final ResponseListener listener) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... p) {
				Map<String, String> params = new TreeMap<String, String>();
				params.put("method", "status.set");
				params.put("v", "1.0");
				params.put("format", "JSON");
				params.put("access_token", token);
				params.put("status", content);
				StringBuilder sig = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					sig.append(e.getKey()).append('=').append(e.getValue());
				}
				sig.append(Constant.RENREN_SECRET_KEY);
				params.put("sig", new MD5().getMD5ofStr(sig.toString()));
				return HttpService.getDataPost(rest_url, params);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result == null) {
					listener.onError("-1", "人人网没有返回数据");
				} else if (result.optInt("result") == 1) {
					listener.onSuccess(result);
				} else {
					listener.onError(result.optString("result"), "发送状态失败");
				}
			}
		}.execute();
	}
}
