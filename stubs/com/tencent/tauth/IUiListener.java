// 替身（stand-in）：代替 QQ 互联 SDK（登录/分享服务），详见类注释。
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * 替身：代替 QQ 互联 SDK（腾讯的登录/分享服务，没有公开的 Maven 包）的 com.tencent.tauth.IUiListener。
 * 只有 ShareListActivity、TCShareActivity 实现的三个回调。
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
