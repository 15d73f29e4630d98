/*
 * Runs the Sina Weibo OAuth sign-in in a WebView and passes the result on to the Sina share
 * screen. onCreate loads SinaWeibo.getAuthUrl, and a custom WebViewClient inspects each
 * navigation. A URL containing the Sina callback address has its "code" parameter sent to
 * SinaWeibo.getSinaAccessToken, with this activity as the AuthListener. authComplete then either
 * shows a failure toast or starts SinaShareActivity with the token, and closes this screen either
 * way.
 */
package com.cybelix.activitys.sns;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import com.cybelix.model.sns.SinaAccessToken;
import com.cybelix.services.sns.SinaWeibo;
import com.ixreria.util.Log;

public class SinaAuthActivity extends BaseActivity implements SinaWeibo.AuthListener{
	private static  final String TAG="=====SinaAuthActivity=====";
	private ImageButton btn_back;
	private ProgressBar pb_refresh;
	private WebView mWebView;
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to precede setContentView; Android rejects window features once content has been
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		setContentView(R.layout.sns_sina_auth);
		
		mWebView = (WebView) findViewById(R.id.wv_auth);
		
		// Looked up before any page loads, because both the client callbacks and the end of
		// onCreate toggle its visibility.
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WebSettings ws=mWebView.getSettings();
		
		mWebView.setVerticalScrollBarEnabled(true);//显示垂直滚动条
        mWebView.requestFocus();//请求获取焦点
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
		ws.setJavaScriptEnabled(true);// 设置WebView是否支持Javascript。
		
		// Old cached pages and back history are removed, so this sign-in begins from a freshly
		// fetched page.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		
		mWebView.setWebViewClient(new WebViewClient() {
			// 用户完成登录后，oauth授权后台会自动重定向到redirect_uri，并在redirect_uri的URL中带上authorization code
			// 在WebViewClient中拦截此authorization code，并获取到authorization code后通知webView停止加载。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matching is by substring, and every branch returns true, so the WebView never
				// follows a link itself. Non-callback URLs are reloaded explicitly with the
				// spinner on until onPageFinished.
				if (url.indexOf(Constant.SINA_AUTH_CALL_BACK_URL)>=0){
					// authorization code It is in redirect_uri
					String code = Uri.parse(url).getQueryParameter("code");
					// A callback with no code is reported to authComplete as a failure.
					if (code!=null && !code.equals("")){
						Log.d(TAG, "code received");
						SinaWeibo.getSinaAccessToken(SinaAuthActivity.this, code);
					}else{
						authComplete(null);
					}
				}else{
					view.loadUrl(url);
					pb_refresh.setVisibility(View.VISIBLE);
				}
				return true;
			}
			
			@Override 
		   public void onPageFinished(WebView view, String url) { 
		    	// 进度
		    	pb_refresh.setVisibility(View.GONE);
		    }
		});
		mWebView.loadUrl(SinaWeibo.getAuthUrl());
		
		pb_refresh.setVisibility(View.VISIBLE);
	}
	

	
	/**
	 * A null token gives a failure toast. Otherwise the token travels in the intent under
	 * SinaShareActivity.EXTRA_TOKEN, and this screen finishes after starting the next.
	 */
	public void authComplete(SinaAccessToken sat){
		if (sat==null){
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			Intent intent=new Intent(this, SinaShareActivity.class);
			intent.putExtra(SinaShareActivity.EXTRA_TOKEN, sat);
			startActivity(intent);
			finish();
		}
	}
	

}
