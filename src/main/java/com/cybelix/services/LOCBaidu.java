package com.cybelix.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.cybelix.HandlerMessage;
import com.ixreria.util.Log;

/**
 * 定位：从创建起通过Android的LocationManager监听所有可用的定位源，每得到一个位置就作为BDLocation
 * 报告给handler(HandlerMessage类型8，状态1，obj为位置)或listener，直到stopLoc。已有的最近位置
 * 也会先报告一次。报告总在主线程，且在构造返回之后。
 */
public class LOCBaidu implements LocationListener {

	private static final String TAG = "=====LOCBaidu=====";

	public interface OnLocListener {
		void onLocReceive(BDLocation location);
	}

	private final LocationManager lm;
	private final Handler handler;
	private final OnLocListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean isStopped = false;

	public LOCBaidu(Context context, Handler handler, OnLocListener listener) {
		this.handler = handler;
		this.listener = listener;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Location last = null;
		for (String provider : lm.getProviders(true)) {
			try {
				lm.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (SecurityException e) {
				Log.e(TAG, "no permission for provider " + provider);
			}
		}
		if (last != null) {
			final Location location = last;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onLocationChanged(location);
				}
			});
		}
	}

	/**
	 * 停止定位，之后不再报告
	 */
	public void stopLoc() {
		isStopped = true;
		mainHandler.removeCallbacksAndMessages(null);
		lm.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (isStopped || location == null) {
			return;
		}
		BDLocation bd = new BDLocation();
		bd.setLatitude(location.getLatitude());
		bd.setLongitude(location.getLongitude());
		Log.d(TAG, "location latitude=%f longitude=%f", bd.getLatitude(), bd.getLongitude());
		if (listener != null) {
			listener.onLocReceive(bd);
		}
		if (handler != null) {
			HandlerMessage hMsg = new HandlerMessage(HandlerMessage.TYPE_LOCATION);
			hMsg.setMessageStatus(HandlerMessage.STATUS_LOCATION_GETED);
			hMsg.setObj(bd);
			Message msg = handler.obtainMessage();
			msg.obj = hMsg;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
