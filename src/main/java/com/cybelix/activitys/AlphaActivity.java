/*
 * Screen that makes sure ConnectionService is running and then waits on a static Handler for the
 * service's boot result. onCreate publishes that handler through the static field and reads the
 * child-index extra. onResume restarts the service whenever ConnectionService.isStarted() reports
 * a nonzero value. The handler toasts connection notices, and on a boot result it opens
 * LoginActivity or the main screen, passing the child index on, then finishes. isActived records
 * whether this screen is in the foreground.
 */
package com.cybelix.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.cybelix.HandlerMessage;
import com.cybelix.ToastShow;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;

import java.util.List;

public class AlphaActivity extends Activity{
	
	private static final String TAG="=====AlphaActivity=====";
	/**
	 * Static so that service code can post HandlerMessage objects here; it holds the handler of
	 * the most recently created instance.
	 */
	public static Handler handler = null;
	public static boolean isActived = false;
	private Context context;
	/**
	 * Child index forwarded to the main screen; when the intent lacks the extra it defaults to 1
	 * with the sliding menu and -1 without it.
	 */
	private int mainIndex=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		isActived = true;
		context = getApplicationContext();
		handler = new AlphaHandler();
		if(Constant.isSlidingMenu){
			mainIndex=getIntent().getIntExtra("com.mainactivity.childIndex", 1);
		}else{
			mainIndex=getIntent().getIntExtra("com.mainactivity.childIndex", -1);
		}
	}

	public void onDestory() {
		super.onDestroy();
		isActived = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isActived = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isActived = true;
		
		/**检查service，如果被杀，则发动重新开启service动作*/
		// 判断service 是否仍然运行
		int started = ConnectionService.isStarted();
		// A value of 0 leaves the service alone, any other value restarts it, and 2 also requests
		// a stop first.
		if (started != 0) {
			if (started == 2) {
				Intent intentService = new Intent(this,ConnectionService.class);
				this.stopService(intentService);
			}
			ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			boolean serviceRun = false;
			// Scans up to 1000 running services by class name; if ConnectionService is listed, it
			// is stopped before the fresh start below.
			List<ActivityManager.RunningServiceInfo> mServiceList = actManager.getRunningServices(1000);
			for (int i = 0; i < mServiceList.size(); i++) {
				String clasString = mServiceList.get(i).service.getClassName();
				Log.d(TAG, clasString);
				if (clasString.equals("com.cybelix.services.ConnectionService")) {
					serviceRun = true;
				}
			}
			if (serviceRun) {
				Intent intentService = new Intent(this,ConnectionService.class);
				this.stopService(intentService);
			}
			Intent intentService = new Intent(this,ConnectionService.class);
			this.startService(intentService);
		}
	}
	
	private class AlphaHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Every message posted here must carry a HandlerMessage in obj, because the cast is
			// made before the type is read.
			HandlerMessage handlerMessage = (HandlerMessage) msg.obj;
			int messageType = handlerMessage.getMessageType();
			int messageStatus = handlerMessage.getMessageStatus();
			switch (messageType) {

			case HandlerMessage.TYPE_SERVICE_CONNECTION_ERRORCODE:
				if (messageStatus == HandlerMessage.STATUS_SERVICE_CONNECTION_ERRORCODE_NOTICE) {
					notifyToast((String) handlerMessage.getObj());
				}
				break;
				
			case HandlerMessage.TYPE_SERVIE_BOOT_RESULT:
				switch (messageStatus) {
				case HandlerMessage.STATUS_SERVICE_BOOT_RESULT_LOGIN:
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					// finish removes this screen, so pressing Back from the next screen does not
					// return to it.
					finish();
					break;
				case HandlerMessage.STATUS_SERVICE_BOOT_RESULT_CHAT:
					Intent intent1 = null;
					if(Constant.isSlidingMenu){
						intent1= new Intent(context, SMMainActivity.class);
						intent1.putExtra("com.mainactivity.childIndex", mainIndex);
					}else{
						intent1= new Intent(context, MainActivity.class);
						intent1.putExtra("com.mainactivity.childIndex", mainIndex);
					}
					startActivity(intent1);
					finish();
					
					break;
				}
				break;
			}
		};
		/**
		 * Toast通知
		 * @param msg
		 */
		private void notifyToast(final String msg) {
			ToastShow.getToastShow(context, msg).show();
		}
	}
}
