package com.cybelix.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybelix.net.MyConnection;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

public class LOCAlarmReceiver extends BroadcastReceiver {
	public static final String TAG="=====LOCAlarmReceiver=====";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Ticks are ignored unless the connection exists and is logged in, so no location is
		// requested while offline.
		if(intent.getAction().equals(LOCAlarm.INTENT_ACTION_LOC_ALARM)){
			Log.d(TAG, "Receive LOCAlarm Broadcast");
			MyConnection mc=ConnectionService.connection;
			if(mc!=null && mc.isLogined()){
				LOCAlarm.getInstance().getLoc();
			}
		}
	}

}
