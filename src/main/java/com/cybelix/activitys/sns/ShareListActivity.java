/*
 * Shows the list of share targets and starts the flow chosen for each. Sina Weibo, Tencent Weibo,
 * Renren and Douban each open their own auth activity. The QQ Zone entry skips any auth screen and
 * calls share, which hands a prepared bundle to the Tencent SDK. The Tencent instance is created
 * in onCreate and used by share, login and onActivityResult. Results of activities the SDK starts
 * are forwarded to it, so the shared BaseUiListener can report success or failure as a toast.
 */
package com.cybelix.activitys.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixreria.util.Log;

import org.json.JSONObject;

public class ShareListActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG="=====ShareListActivity=====";
	
	private Context context;
	private ImageButton btn_back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.sns_share_list);
		context =  getApplicationContext();
		
		// share calls mTencent without a null check, so the instance has to exist before any
		// click.
		mTencent = Tencent.createInstance(Constant.TENCENT_CONNECT_APP_ID, context);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		findViewById(R.id.ll_share_sina).setOnClickListener(this);
		findViewById(R.id.ll_share_qq_weibo).setOnClickListener(this);
		findViewById(R.id.ll_share_qq_zone).setOnClickListener(this);
		findViewById(R.id.ll_share_renren).setOnClickListener(this);
		findViewById(R.id.ll_share_douban).setOnClickListener(this);
	}




	@Override
	public void onClick(View v) {
		int vId=v.getId();
		// Stays null for back and for QQ Zone, so only the auth entries start an activity below.
		Intent i=null;
		if (vId==R.id.btn_back){
			finish();
		}else if (vId==R.id.ll_share_sina){
			i=new Intent(ShareListActivity.this,SinaAuthActivity.class);
		}else if(vId==R.id.ll_share_qq_weibo){
			i=new Intent(ShareListActivity.this,TWeiboAuthActivity.class);
		}else if(vId==R.id.ll_share_qq_zone){
			// Returns early because the QQ share opens no activity of its own.
			share();
			return;
		}else if(vId==R.id.ll_share_renren){
			i=new Intent(ShareListActivity.this,RRAuthActivity.class);
		}else if(vId==R.id.ll_share_douban){
			i=new Intent(ShareListActivity.this,DBAuthActivity.class);
		}
		
		
		if (i!=null) startActivity(i);
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before the base class handles the result, so the SDK can deliver the outcome
		// of a share or login to its listener.
		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

		private Tencent mTencent;

		/**
		 * Recreates the Tencent instance and asks for login with the "all" scope only when no
		 * valid session exists. A successful login goes straight on to share. A failed login shows
		 * its code, message and detail in a toast; a cancel does nothing.
		 */
		private void login() {
			mTencent = Tencent.createInstance(Constant.TENCENT_CONNECT_APP_ID, getApplicationContext());
			
			if (!mTencent.isSessionValid()){
				mTencent.login(this, "all",new IUiListener(){
					@Override
					public void onCancel() {}
	
					@Override
					public void onComplete(JSONObject response) {
						Log.d(TAG,"resp=[%s]",response.toString());
						share();
					}
	
					public void onError(UiError e) {
						Log.d(TAG,String.format("errorCode=[%d] msg=[%s] detail=[%s]",e.errorCode,e.errorMessage,e.errorDetail));
						String desc=String.format("[%d %s %s]", e.errorCode,e.errorMessage,e.errorDetail);
						Toast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();

					}
				});
			}
		}
		
		/**
		 * The bundle carries the share link, with the project name as title and app name, and the
		 * default share text as summary. The site value is the project name with the Tencent app
		 * id appended.
		 */
		private void share() {

			final Bundle bundle = new Bundle();
			bundle.putString("targetUrl",Constant.SHARE_URL);
			bundle.putString("title", Constant.PROJECT_C_NAME);
			bundle.putString("summary", Constant.SHARE_CONTENT);
			bundle.putString("appName", Constant.PROJECT_C_NAME);
			bundle.putString("site", Constant.PROJECT_C_NAME+Constant.TENCENT_CONNECT_APP_ID);
			
			mTencent.shareToQQ(this, bundle, uil);
		}


		/**
		 * A single listener instance is reused for every QQ share.
		 */
		private BaseUiListener uil=new BaseUiListener();
		
		/**
		 * A cancel is ignored. A completion is logged and then shown through doComplete as a
		 * success toast. An error shows the SDK's code, message and detail.
		 */
		private class BaseUiListener implements IUiListener {
	
			@Override
			public void onCancel() {}
	
			@Override
			public void onComplete(JSONObject response) {
				Log.d(TAG, "resp=[%s]", response.toString());
				doComplete(response);
			}
	
			protected void doComplete(JSONObject values) {
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
			}
	
			public void onError(UiError e) {
				Log.d(TAG, String.format("errorCode=[%d] msg=[%s] detail=[%s]",e.errorCode,e.errorMessage,e.errorDetail));
				String desc=String.format("[%d %s %s]", e.errorCode,e.errorMessage,e.errorDetail);
				Toast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
			}
		}
}
