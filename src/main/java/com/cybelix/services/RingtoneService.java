package com.cybelix.services;

import android.app.Activity;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统铃声列表(RingtoneManager按类型列出)，供设置新消息提示音时试听和选择
 */
public class RingtoneService {

	private Activity activity;
	private int type;
	private RingtoneManager rm;
	private int count;
	private List<Ringtone> ringtones = new ArrayList<Ringtone>();

	/**
	 * @param type RingtoneManager.TYPE_NOTIFICATION等
	 */
	public RingtoneService(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
		rm = new RingtoneManager(activity);
		rm.setType(type);
		Cursor c = rm.getCursor();
		count = c == null ? 0 : c.getCount();
	}

	/**
	 * 该类型的全部铃声，按系统列出的顺序
	 */
	public List<Ringtone> getRingtoneList() {
		List<Ringtone> list = new ArrayList<Ringtone>();
		for (int i = 0; i < count; i++) {
			Ringtone rt = getRingtone(i);
			if (rt != null) {
				list.add(rt);
			}
		}
		return list;
	}

	/**
	 * 第position个铃声，超出范围时返回null
	 */
	public Ringtone getRingtone(int position) {
		if (position < 0 || position >= count) {
			return null;
		}
		Ringtone rt = rm.getRingtone(position);
		if (rt != null && !ringtones.contains(rt)) {
			ringtones.add(rt);
		}
		return rt;
	}

	/**
	 * 第position个铃声的uri；position不在列表中时返回defaultUri
	 */
	public String getRingtoneUriPath(int position, String defaultUri) {
		if (position < 0 || position >= count) {
			return defaultUri;
		}
		Uri uri = rm.getRingtoneUri(position);
		return uri == null ? defaultUri : uri.toString();
	}

	public Uri getDefaultRingtoneUri() {
		return RingtoneManager.getDefaultUri(type);
	}

	public Ringtone getDefaultRingtone() {
		return getRingtoneByUri(getDefaultRingtoneUri());
	}

	public Ringtone getRingtoneByUriPath(String uriPath) {
		return getRingtoneByUri(Uri.parse(uriPath));
	}

	private Ringtone getRingtoneByUri(Uri uri) {
		Ringtone rt = RingtoneManager.getRingtone(activity, uri);
		if (rt != null) {
			ringtones.add(rt);
		}
		return rt;
	}

	/**
	 * 停止所有取出过的铃声
	 */
	public void closeAll() {
		for (Ringtone rt : ringtones) {
			if (rt.isPlaying()) {
				rt.stop();
			}
		}
		ringtones.clear();
		rm.stopPreviousRingtone();
	}
}
