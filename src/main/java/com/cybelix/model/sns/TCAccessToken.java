/*
 * Holds an access token whose lifetime arrives as text, together with the user id and a refresh
 * token. Setting the lifetime also fixes the absolute expiry. keep saves all five values under
 * this site's prefix.
 */
package com.cybelix.model.sns;

import java.io.Serializable;

/**
 * QQ互联的OAuth授权：expires_in为有效秒数(原样保存的文本)，expires_time为失效时刻(毫秒)，openid为用户标识。
 * 在Intent中传给分享页面，keep保存以备下次分享。
 */
public class TCAccessToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;
	private String expires_in;
	private long expires_time;
	private String openid;
	private String refresh_token;

	public static void keep(TCAccessToken token) {
		TokenKeeper.keep("qq", token.getAccess_token(), token.getExpires_in(), token.getExpires_time(),
				token.getOpenid(), token.getRefresh_token());
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	/**
	 * 同时按当前时间算出expires_time，不是数字时expires_time为0
	 */
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
		try {
			// Long.parseLong throws NumberFormatException for null as well as for text such as
			// "abc". Both cases give an expiry of 0, a time already in the past. For example,
			// "3600" at time T gives T + 3,600,000 ms.
			this.expires_time = TokenKeeper.expiresTime(Long.parseLong(expires_in));
		} catch (NumberFormatException e) {
			this.expires_time = 0;
		}
	}

	public long getExpires_time() {
		return expires_time;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
}
