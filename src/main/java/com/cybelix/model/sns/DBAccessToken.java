/*
 * Holds a site access token and its lifetime, and derives the absolute expiry when the lifetime is
 * set. keep saves it through TokenKeeper with no openid or refresh token.
 */
package com.cybelix.model.sns;

import java.io.Serializable;

/**
 * 豆瓣的OAuth授权：expires_in为有效秒数，expires_time为失效时刻(毫秒)。在Intent中传给分享页面，
 * keep保存以备下次分享。
 */
public class DBAccessToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;
	private long expires_in;
	private long expires_time;

	public static void keep(DBAccessToken token) {
		TokenKeeper.keep("douban", token.getAccess_token(), String.valueOf(token.getExpires_in()),
				token.getExpires_time(), null, null);
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	/**
	 * 同时按当前时间算出expires_time
	 */
	public void setExpires_in(long expires_in) {
		// The expiry is taken from the clock at this call, so it must run when the token is
		// received. For example, 3600 set at time T gives T + 3,600,000 ms.
		this.expires_in = expires_in;
		this.expires_time = TokenKeeper.expiresTime(expires_in);
	}

	public long getExpires_time() {
		return expires_time;
	}
}
