package com.cybelix.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.cybelix.net.messages.loc.SendLocRequest;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.ixreria.application.MyApp;

/**
 * Periodically asks for a location fix and reports it to the server as integer micro-degrees.
 */
public class LOCAlarm implements LOCBaidu.OnLocListener{
	
	
	public static final String KEY_TIME="LOCAlarmTime";
	public static final String KEY_LONGITUDE="LOCAlarmLongitude";
	public static final String KEY_LATITUDE="LOCAlarmLatitude";
	private static LOCAlarm instance;
	private static AlarmManager alarm=(AlarmManager) MyApp.getInstance().getSystemService(Context.ALARM_SERVICE);
	private static PendingIntent sender;
	private static LOCBaidu loc;
	
	public static final String INTENT_ACTION_LOC_ALARM="locAlarm";
	static{
		Intent intent=new Intent(MyApp.getInstance(),LOCAlarmReceiver.class);
		intent.setAction(INTENT_ACTION_LOC_ALARM);
		// One PendingIntent is shared by every call, so calling startAlarm again replaces the
		// alarm rather than adding another.
		sender=PendingIntent.getBroadcast(MyApp.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	private LOCAlarm(){
		
	}
	
	
	public static void startAlarm(){
		// The first tick fires now, then roughly every fifteen minutes. Being inexact, the system
		// may shift ticks, and RTC_WAKEUP wakes the device.
		alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, sender);
	}
	
	public static LOCAlarm getInstance(){
		if(instance==null){
			instance=new LOCAlarm();
		}
		return instance;
	}
	
	public void getLoc(){
		SharedPreferences pref=MyApp.getInstance().getSharedPreferences("com.brisavo.userInfo", Context.MODE_PRIVATE);
		// The stored time is written only after a send, and it defaults to 0, so the first request
		// always proceeds. Requests within 10 seconds of the last send are skipped.
		long getTime=pref.getLong(KEY_TIME, 0);
		if(System.currentTimeMillis()-getTime>=10*1000)
			loc=new LOCBaidu(MyApp.getInstance(), null, this);

		
	}
	
	

	public static void sendLoc(BDLocation location){
		try {
			// Degrees times one million, truncated. For example, 116.404 becomes 116404000, which
			// stays within int for the full ±180 range.
			int longitude=(int) (location.getLongitude()*1000000);
			int latitude=(int) (location.getLatitude()*1000000);
			SendLocRequest req=new SendLocRequest();
			req.setLongitude(longitude);
			req.setLatitude(latitude);
			
			
			// If sending throws, the timestamp is not saved, so the next tick is not throttled.
			ConnectionService.sendNoLogicMessage(req);
			SharedPreferences pref=MyApp.getInstance().getSharedPreferences("com.brisavo.userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=pref.edit();
			editor.putLong(KEY_TIME, System.currentTimeMillis());
			editor.putInt(KEY_LONGITUDE, longitude);
			editor.putInt(KEY_LATITUDE, latitude);
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onLocReceive(BDLocation location) {
		// Updates are stopped first, so each request reports a single fix.
		loc.stopLoc();
		sendLoc(location);
	}
	

	
}
