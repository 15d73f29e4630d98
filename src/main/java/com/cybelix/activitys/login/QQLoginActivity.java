/*
 * Runs a QQ OAuth authorization page inside a WebView and hands the result to QQCallbackActivity.
 * onCreate builds the authorize URL from the app id and the URL-encoded callback address. The
 * WebViewClient then loads each followed link in place until one contains the callback address.
 * That URL is forwarded together with the EXTRA_IS_BIND flag, which also picks the screen title.
 * Back steps through the WebView history first and asks for confirmation before leaving.
 */
package com.cybelix.activitys.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.ixreria.util.Log;

import java.net.URLEncoder;

public class QQLoginActivity extends BaseActivity {
	private static final String TAG = "=====QQLoginActivity=====";

	/** true: 绑定QQ；false: QQ登录 */
	public static final String EXTRA_IS_BIND = "com.tytz.qq.isBind";

	private static final String SCOPE = "all";
	private static final String urlDef = "https://openmobile.qq.com/oauth2.0/m_authorize?%s";
	/**
	 * The %s is filled with the encoded callback, and the finished query then fills the %s in
	 * urlDef, giving for example
	 * m_authorize?response_type=code&client_id=<id>&scope=all&redirect_uri=<encoded>&state=pptest.
	 */
	private static final String paramsDef = "response_type=code&client_id="
			+ Constant.TENCENT_CONNECT_APP_ID
			+ "&scope=" + SCOPE + "&redirect_uri=%s&state=pptest";
		
	public static final String rUrl = Constant.TENCENT_CONNECT_CALL_BACK_URL;
		
	private WebView mWebView;
	private ProgressBar pb_refresh;
	private ImageButton btn_back;
	private boolean isBind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_qq_auth);
		
		isBind = getIntent().getBooleanExtra(EXTRA_IS_BIND, false);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);		
		if (isBind) {
			tvTitle.setText(getResources().getString(R.string.qq_bind));
		} else {
			tvTitle.setText(getResources().getString(R.string.qq_login));
		}
		
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);	
		btn_back = (ImageButton) findViewById(R.id.btn_back);			
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertExit();				
			}
		});		
		
		// The callback is encoded so that its own ':', '/' and '?' characters do not split the
		// outer query string.
		String eUrl = URLEncoder.encode(rUrl);
		Log.d(TAG, "eUrl=%s", eUrl);
		String params = String.format(paramsDef, eUrl);
		String url = String.format(urlDef, params);

		
		mWebView = (WebView) findViewById(R.id.wv_pay);
		WebSettings ws = mWebView.getSettings();
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setJavaScriptEnabled(true);

		// Clearing the history means canGoBack is false on the first page, so the back key opens
		// the exit dialog there instead of stepping back.
		mWebView.clearCache(true);
		mWebView.clearHistory();

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a substring match. Any navigation whose URL contains the callback
				// address ends the flow. The full URL is passed on as the "com.cybelix.qq.authUri"
				// extra, and this screen closes.
				if (url.indexOf(rUrl) >= 0) {
					// 跳转到回调地址，说明授权流程已结束
					Uri uri = Uri.parse(url);

					// 交给回调页面处理授权结果
					Intent intent = new Intent(QQLoginActivity.this, QQCallbackActivity.class);
					intent.putExtra(EXTRA_IS_BIND, isBind);
					intent.putExtra("com.cybelix.qq.authUri", uri);
					startActivity(intent);
					
					// Loading stops before finish so the callback page itself is not shown in this
					// WebView.
					mWebView.stopLoading();
					finish();		
				} else {
					// Every other link loads in this same WebView with the spinner shown;
					// returning true below keeps the link from being handled anywhere else.
					view.loadUrl(url);
					pb_refresh.setVisibility(View.VISIBLE);
				}

				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the spinner that is shown at the start of each load.
				pb_refresh.setVisibility(View.GONE);
			}

		});

		mWebView.loadUrl(url);
		pb_refresh.setVisibility(View.VISIBLE);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack(); // goBack()表示返回WebView的上一页面
			} else {				
				alertExit();
			}
			// The back key is consumed in both branches, so the key itself never finishes the
			// activity; leaving goes through the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void alertExit() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		
		aBuilder.setTitle("QQ登陆");
		aBuilder.setMessage("您确定离开QQ登陆界面吗？");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Cancel has no listener, so it only closes the dialog and the page stays open.
		aBuilder.setNegativeButton("取消", null);
		
		AlertDialog alert = aBuilder.create();
		alert.show();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before super.onDestroy so its resources are released along with
		// the screen.
		mWebView.destroy();
		super.onDestroy();
	}

}
