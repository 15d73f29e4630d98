/*
 * Help screen that loads a help URL from string resources into a WebView with JavaScript enabled,
 * shows a progress bar until a page finishes loading, and closes on the back button.
 */
package com.cybelix.activitys.users;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.ixreria.application.MyApp;

public class HelpActivity extends BaseActivity {
	private static final String TAG = "=====HelpActivity=====";
	/**
	 * Read once, when the class loads, through the application instance, so MyApp must already be
	 * set up by then.
	 */
	private static final String urlDef = MyApp.getInstance().getResources().getString(R.string.help_url);

	private WebView mWebView;

	private ProgressBar pb_refresh;
	private ImageButton btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		mWebView = (WebView) findViewById(R.id.wv_help);
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		WebSettings settings = mWebView.getSettings();
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		settings.setJavaScriptEnabled(true);

		// Clearing the cache and history makes each opening fetch the help page again, and back
		// navigation starts empty.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pb_refresh.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(urlDef);
		// The bar is shown after loadUrl returns; onPageFinished is delivered later on the main
		// thread, so this line runs before it.
		pb_refresh.setVisibility(View.VISIBLE);
	}
	
}
