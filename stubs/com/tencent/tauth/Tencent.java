// 替身（stand-in）：代替 QQ 互联 SDK（登录/分享服务），详见类注释。
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 替身：代替 QQ 互联 SDK（腾讯的登录/分享服务，没有公开的 Maven 包）的 com.tencent.tauth.Tencent。
 * 只有 ShareListActivity、TCShareActivity 调用的成员。它不联网、不真的登录或分享：
 * shareToQQ 在主线程上稍后回调：参数里有 ShareListActivity.share() 放入的标题(title)和链接(targetUrl)时
 * listener.onComplete({"ret":0})，缺一个时 listener.onError；login 回调 listener.onError，说明 QQ 登录不可用。
 * setAccessToken 只记下令牌，isSessionValid 据此回答。
 */
public class Tencent {

	/** 回调里的错误码：服务不可用 */
	private static final int ERROR_UNAVAILABLE = -1;

	private String accessToken;
	private long expiresAt;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Both arguments are ignored and each call gives a new object, so a token set on one instance
	 * is not seen by another; the SDK ties its instance to the given app id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * @param expiresIn 有效秒数
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		expiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		fail(listener, "QQ登录不可用");
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
			fail(listener, "缺少分享的标题或链接");
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/**
	 * SDK 的结果都已直接回调，这里没有要处理的。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void fail(final IUiListener listener, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_UNAVAILABLE, message, "没有连接QQ互联服务"));
			}
		});
	}
}
