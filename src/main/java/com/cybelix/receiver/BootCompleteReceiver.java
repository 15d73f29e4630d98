/*
 * Starts ConnectionService on any broadcast it receives, since the intent's action is never
 * checked, but only when a non-empty account password is stored in the private preferences.
 */
package com.cybelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = "=====BootCompleteReceiver=====";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceiver");
		SharedPreferences sp = context.getSharedPreferences("com.brisavo.userInfo", android.content.Context.MODE_PRIVATE);
		String pass = sp.getString("account_password", null);
		// A missing key gives null through getString's default, and an empty string is treated the
		// same way, so no service starts for either.
		if(pass != null && !pass.equals("")) {
			Intent it  = new Intent(context, ConnectionService.class); 
			context.startService(it);
		}
		
	}

}
