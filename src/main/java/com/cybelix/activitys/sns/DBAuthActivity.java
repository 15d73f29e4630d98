/*
 * Runs the Douban OAuth sign-in inside a WebView and passes the result on to the Douban share
 * screen. onCreate loads the page from DouBan.getAuthUrl and sends every navigation through a
 * custom WebViewClient. When a URL containing the Douban callback address arrives, its "code"
 * query parameter goes to DouBan.getDBAccessToken, with this activity as the AuthListener.
 * authComplete then either shows a failure toast or starts DBShareActivity with the token. In both
 * cases it closes this screen.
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
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.sns.DouBan;
import com.ixreria.util.Log;

public class DBAuthActivity extends BaseActivity implements DouBan.AuthListener{
	private static  final String TAG="=====DBAuthActivity=====";
	private ImageButton btn_back;
	private ProgressBar pb_refresh;
	private WebView mWebView;
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since Android refuses window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		setContentView(R.layout.sns_sina_auth);
		
		mWebView = (WebView) findViewById(R.id.wv_auth);
		
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
		
		WebSettings ws=mWebView.getSettings();
		
		mWebView.setVerticalScrollBarEnabled(true);//显示垂直滚动条
        mWebView.requestFocus();//请求获取焦点
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
		ws.setJavaScriptEnabled(true);// 设置WebView是否支持Javascript。
		
		// Cached pages and back history are dropped before the first load, so an earlier session's
		// pages are not shown again.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		
		mWebView.setWebViewClient(new WebViewClient() {
			// 用户完成登录后，oauth授权后台会自动重定向到redirect_uri，并在redirect_uri的URL中带上authorization code
			// 在WebViewClient中拦截此authorization code，并获取到authorization code后通知webView停止加载。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means the WebView never navigates on its own.
				// Callback URLs are consumed here and never loaded. Any other URL is loaded
				// explicitly, and the spinner is shown until onPageFinished hides it.
				if (url.indexOf(Constant.DOUBAN_AUTH_CALL_BACK_URL)>=0){
					// authorization code It is in redirect_uri
					String code = Uri.parse(url).getQueryParameter("code");
					if (code!=null && !code.equals("")){
						Log.d(TAG, "code received");
						DouBan.getDBAccessToken(DBAuthActivity.this,  code);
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
		mWebView.loadUrl(DouBan.getAuthUrl());
		
		pb_refresh.setVisibility(View.VISIBLE);
	}
	

	
	/**
	 * A null token means authorization failed. A non-null token is serialized into the intent
	 * under the share screen's EXTRA_TOKEN key.
	 */
	public void authComplete(DBAccessToken sat){
		if (sat==null){
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			Intent intent=new Intent(this, DBShareActivity.class);
			intent.putExtra(DBShareActivity.EXTRA_TOKEN, sat);
			startActivity(intent);
			finish();
		}
	}
	

}
