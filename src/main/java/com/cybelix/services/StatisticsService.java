package com.cybelix.services;

import android.os.AsyncTask;

import com.brisavo.R;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计服务：把意见反馈POST到R.string.statistics_base_url下的feedback，结果在UI线程回调
 */
public class StatisticsService {

	private static final String TAG = "=====StatisticsService=====";

	public interface CallbackListener {
		void onSuccess(Object ret);

		void onError(int errorCode, String errorMsg);

		void onCancel();
	}

	/**
	 * 发送意见反馈，服务器应答HTTP 200为成功，onSuccess得到该响应码
	 *
	 * @param ppNum 碰碰号
	 * @param name 用户名
	 * @param content 反馈内容
	 * @param type 反馈类型
	 */
	public static void sendFeedBack(final String ppNum, final String name, final String content, final String type,
			final CallbackListener listener) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, String> form = new HashMap<String, String>();
				form.put("ppnum", ppNum);
				form.put("name", name);
				form.put("content", content);
				form.put("type", type);
				String url = MyApp.getInstance().getString(R.string.statistics_base_url) + "feedback";
				return HttpService.onlyPost(url, form);
			}

			@Override
			protected void onPostExecute(Integer code) {
				Log.d(TAG, "sendFeedBack code=%d", code);
				if (code == 200) {
					listener.onSuccess(code);
				} else {
					listener.onError(code, "反馈发送失败");
				}
			}

			@Override
			protected void onCancelled() {
				listener.onCancel();
			}
		}.execute();
	}
}
