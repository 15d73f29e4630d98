// 替身（stand-in）：代替 QQ 互联 SDK（登录/分享服务），详见类注释。
package com.tencent.tauth;

/**
 * 替身：代替 QQ 互联 SDK（腾讯的登录/分享服务，没有公开的 Maven 包）的 com.tencent.tauth.UiError，
 * 调用方读的三个字段。
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
