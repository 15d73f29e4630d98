/*
 * Saves tokens in one private preferences file, prefixing each key with the site name so that
 * sites never overwrite each other. expiresTime turns a lifetime in seconds into an epoch time in
 * milliseconds.
 */
package com.cybelix.model.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixreria.application.MyApp;

/**
 * 把各分享平台的授权保存到SharedPreferences(com.brisavo.sns)，键为"平台_字段"，供下次分享使用
 */
class TokenKeeper {

	static final String PREF_NAME = "com.brisavo.sns";

	static void keep(String site, String accessToken, String expiresIn, long expiresTime, String openid,
			String refreshToken) {
		SharedPreferences.Editor editor = MyApp.getInstance()
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(site + "_access_token", accessToken);
		editor.putString(site + "_expires_in", expiresIn);
		editor.putLong(site + "_expires_time", expiresTime);
		// Passing null to putString removes that key, so a site saved without an openid or refresh
		// token also clears any earlier one.
		editor.putString(site + "_openid", openid);
		editor.putString(site + "_refresh_token", refreshToken);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * expires_in秒后的时刻(毫秒)
	 */
	static long expiresTime(long expiresIn) {
		// For example, 3600 seconds at time T gives T + 3,600,000 ms.
		return System.currentTimeMillis() + expiresIn * 1000;
	}
}
