/*
 * Opens the store page, whose address comes from a string resource, in a JavaScript-enabled
 * WebView and shows a progress bar while pages load. Links stay inside the WebView: order pages on
 * the store's own host are fetched by POST with the current user's number and password, and all
 * others by GET. The back key steps through WebView history and asks before leaving once no
 * history is left, while the on-screen back button always asks.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;

import org.apache.http.util.EncodingUtils;

public class StoreActivity extends BaseActivity {

	/**
	 * Read once when the class loads, so MyApp must be initialised before this class is first
	 * used.
	 */
	private static final String urlDef = MyApp.getInstance().getResources()
			.getString(R.string.store_url);
	/**
	 * Form body template, where %d needs an integral user number or String.format throws
	 * IllegalFormatConversionException.
	 */
	private static final String postData = "USER=%d&PWD=%s";
	private WebView mWebView;
	private ImageButton btn_back;
	private ProgressBar pb_refresh;
	private static final String TAG = "=====StoreActivity=====";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.store);
		pb_refresh = (ProgressBar) this.findViewById(R.id.pb_refresh);
		btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertExit();
			}
		});
		mWebView = (WebView) this.findViewById(R.id.wv_store);
		WebSettings ws = mWebView.getSettings();
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		ws.setJavaScriptEnabled(true);
		// Each visit starts without cached pages or history.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The URL must contain the order path after its first character, and isStoreHost
				// limits the POST to the store URL's host.
				if (url.indexOf("/mobile/orderdis") > 0 && isStoreHost(url)) {

					view.postUrl(
							url,
							EncodingUtils
									.getBytes(
											String.format(postData,
													ConnectionService
															.myInfo()
															.getPengNum(),
													ConnectionService
															.myInfo()
															.getPassword()),
											"BASE64"));
				} else {
					view.loadUrl(url);
				}
				pb_refresh.setVisibility(View.VISIBLE);
				// Returning true means the WebView does not load the URL itself, so every
				// navigation goes through postUrl or loadUrl above and shows the spinner that
				// onPageFinished hides.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb_refresh.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(urlDef);
		pb_refresh.setVisibility(View.VISIBLE);
	}

	private static boolean isStoreHost(String url) {
		// The host match ignores case, and a URL without a host gives false because
		// equalsIgnoreCase(null) is false.
		String storeHost = Uri.parse(urlDef).getHost();
		String targetHost = Uri.parse(url).getHost();
		return storeHost != null && storeHost.equalsIgnoreCase(targetHost);
	}

	private void alertExit() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(StoreActivity.this);
		aBuilder.setTitle("商城");
		aBuilder.setMessage("您确定离开商城界面吗？");
		aBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StoreActivity.this.finish();
					}
				});
		aBuilder.setNegativeButton("取消", null);
		aBuilder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the activity never closes without the confirm dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				alertExit();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
		mWebView.destroy();
		super.onDestroy();
	}


}
