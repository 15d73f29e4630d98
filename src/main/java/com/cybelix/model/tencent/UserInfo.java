/*
 * Reads a user-info JSON reply once, in the constructor, into fields that have no setters. A new
 * reply needs a new instance.
 */
package com.cybelix.model.tencent;

import org.json.JSONObject;

/**
 * QQ互联get_user_info返回的用户资料。ret为0表示成功，否则msg为错误说明。
 */
public class UserInfo {

	private int ret;
	private String msg;
	private String nickname;
	private String gender;      //"男"或"女"
	private String figureurl;   //头像url

	/**
	 * 缺少的字段取0或""
	 */
	public UserInfo(JSONObject json) {
		ret = json.optInt("ret");
		msg = json.optString("msg");
		nickname = json.optString("nickname");
		gender = json.optString("gender");
		// The first key is preferred, and the second is used when the first is absent. If both are
		// missing, the url is "".
		figureurl = json.optString("figureurl_qq_2", json.optString("figureurl_2"));
	}

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getFigureurl() {
		return figureurl;
	}
}
