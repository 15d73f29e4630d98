/*
 * Runs the QQ Connect sign-in inside a WebView and passes the resulting token on to the sharing
 * screen. onCreate opens TencentConnect.getAuthUrl, and the WebViewClient checks each navigation
 * for the callback address. On success it passes the code to TencentConnect.getAuth with this
 * activity as listener. authComplete then either starts TCShareActivity with the token or reports
 * failure, and every exit path calls finish.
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
import com.cybelix.model.sns.TCAccessToken;
import com.cybelix.services.sns.TencentConnect;
import com.cybelix.services.sns.TencentConnect.AuthListener;

/**
 * QQ互联授权
 */
public class TCAuthActivity extends BaseActivity implements AuthListener {
	private static final String TAG = "=====TCAuthActivity=====";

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
				if (url.indexOf(Constant.TENCENT_CONNECT_CALL_BACK_URL) >= 0) {
					// Uri.getQueryParameter reads only the query part, so every '#' is stripped
					// first to keep parameters that follow it from being treated as a fragment.
					Uri uri = Uri.parse(url.replace("#", ""));
					String ret = uri.getQueryParameter("ret");
					// Only ret equal to "0" leads to the code exchange; ret=3 shows the toast with
					// 错误码[3] and closes, and a missing ret shows [null].
					if (ret != null && ret.equals("0")) {
						String code = uri.getQueryParameter("code");
						TencentConnect.getAuth(code, TCAuthActivity.this);
					} else {
						Toast.makeText(TCAuthActivity.this, "信息获取失败，请重试！错误码["+ret+"]",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					view.loadUrl(url);
					pb_refresh.setVisibility(View.VISIBLE);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb_refresh.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(TencentConnect.getAuthUrl());
		pb_refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public void authComplete(TCAccessToken at) {
		// A null token means the exchange failed; either way the activity finishes, and on success
		// the token travels as a Serializable extra under TCShareActivity.EXTRA_TOKEN.
		if (at == null) {
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Intent intent = new Intent(this, TCShareActivity.class);
			intent.putExtra(TCShareActivity.EXTRA_TOKEN, at);
			startActivity(intent);
			this.finish();
		}
	}

}
