/*
 * Stores one background image path per user name in t_ppBg. updateUserBg updates the row for that
 * name and inserts a row only when none matched; getBgUri reads the path back.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

/**
 * 用户空间背景图的本地路径，存于t_ppBg，每个用户一行
 */
public class PPBgVO {

	public static final String TABLE_NAME = "t_ppBg";

	private String name;
	private String bgUri;

	public PPBgVO(String name, String bgUri) {
		this.name = name;
		this.bgUri = bgUri;
	}

	/**
	 * 保存用户的背景图路径，已有时覆盖
	 */
	public static void updateUserBg(PPBgVO vo) {
		ContentValues values = new ContentValues();
		values.put("bgUri", vo.getBgUri());
		int count = DbManager.getInstance().getMyDb().update(TABLE_NAME, values, "name=?",
				new String[] { vo.getName() });
		if (count == 0) {
			values.put("name", vo.getName());
			DbManager.getInstance().insertValues(TABLE_NAME, values);
		}
	}

	/**
	 * 用户背景图路径，没有时返回null
	 */
	public static String getBgUri(String name) {
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(
				"select bgUri from " + TABLE_NAME + " where name=?", new String[] { name });
		String uri = null;
		// moveToFirst is false when the name has no row, so null is returned; if several rows
		// match, only the first is read.
		if (c.moveToFirst()) {
			uri = c.getString(0);
		}
		c.close();
		return uri;
	}

	public String getName() {
		return name;
	}

	public String getBgUri() {
		return bgUri;
	}
}
