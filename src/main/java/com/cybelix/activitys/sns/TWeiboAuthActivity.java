/*
 * Runs the Tencent Weibo sign-in in a WebView and passes the token on to TWeiboShareActivity.
 * onCreate loads TWeibo.getAuthUrl, and the WebViewClient keeps every navigation in the view until
 * the callback address appears. The callback query then supplies a code plus openid and openkey.
 * TWeibo.getTWeiboAccessToken exchanges the code with this activity as listener. authComplete
 * either starts the share screen or shows a failure toast, and finishes in both cases.
 */
package com.cybelix.activitys.sns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.TWeiboAccessToken;
import com.cybelix.services.sns.TWeibo;
import com.cybelix.services.sns.TWeibo.AuthListener;
import com.ixreria.util.Log;

/**
 * 腾讯微博授权
 */
public class TWeiboAuthActivity extends BaseActivity implements AuthListener {
	private static final String TAG = "=====TWeiboAuthActivity=====";
	
	private WebView mWebView;
	private ProgressBar pb_refresh;
	private ImageButton btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_sina_auth);

		mWebView = (WebView) findViewById(R.id.wv_auth);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);

		WebSettings ws = mWebView.getSettings();

		mWebView.setVerticalScrollBarEnabled(true);
		// 获得webView的焦点
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setJavaScriptEnabled(true);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The callback is detected by a substring match on
				// Constant.TWEIBO_AUTH_CALL_BACK_URL.
				if (url.indexOf(Constant.TWEIBO_AUTH_CALL_BACK_URL) >= 0) {
					Uri uri = Uri.parse(url);
					String code = uri.getQueryParameter("code");
					// A missing or empty code is reported to authComplete as a failure.
					if (code == null || code.equals("")) {
						authComplete(null);
					} else {
						// openid and openkey come from the callback query and are stored on a new
						// token before the exchange. The exchange receives that partly filled
						// token along with the code, and either value is null if the query lacks
						// it.
						String openid = uri.getQueryParameter("openid");
						String openkey = uri.getQueryParameter("openkey");
						TWeiboAccessToken at = new TWeiboAccessToken();
						at.setOpenid(openid);
						at.setOpenkey(openkey);
						Log.d(TAG, String.format("code=[%s]", code));
						TWeibo.getTWeiboAccessToken(
								TWeiboAuthActivity.this, code, at);
					}
				} else {
					view.loadUrl(url);
					pb_refresh.setVisibility(View.VISIBLE);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the spinner after any page load, including the first one started in
				// onCreate.
				pb_refresh.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(TWeibo.getAuthUrl());
		pb_refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public void authComplete(TWeiboAccessToken at) {
		// On success the token is sent as a Serializable extra under
		// TWeiboShareActivity.EXTRA_TOKEN.
		if (at == null) {
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Intent intent = new Intent(this, TWeiboShareActivity.class);
			intent.putExtra(TWeiboShareActivity.EXTRA_TOKEN, at);
			startActivity(intent);
			this.finish();
		}
	}

}
