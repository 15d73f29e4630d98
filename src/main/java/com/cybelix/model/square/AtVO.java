/*
 * Keeps, per user, a list of names they mentioned, newest first. add removes any existing row for
 * the pair before inserting, so a name appears only once per user. getList sorts by _id in
 * descending order, so the row added last comes first.
 */
package com.cybelix.model.square;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近在广场上@过的用户，存于t_at，每个用户一份
 */
public class AtVO {

	public static final String TABLE_NAME = "t_at";

	private String atName;

	/**
	 * 记录myName@了atName。已有的记录先删去，让它排到最近
	 */
	public static void add(String atName, String myName) {
		// Deleting first means that mentioning a name again replaces its old row instead of adding
		// a duplicate.
		DbManager.getInstance().getMyDb().delete(TABLE_NAME, "atName=? and myName=?", new String[] { atName, myName });
		ContentValues values = new ContentValues();
		values.put("atName", atName);
		values.put("myName", myName);
		DbManager.getInstance().insertValues(TABLE_NAME, values);
	}

	/**
	 * myName最近@过的用户，最近的在前
	 */
	public static List<AtVO> getList(String myName) {
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(
				"select atName from " + TABLE_NAME + " where myName=? order by _id desc",
				new String[] { myName });
		List<AtVO> list = new ArrayList<AtVO>();
		// On an empty result, moveToFirst fails and isAfterLast is true, so the loop is skipped
		// and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			AtVO vo = new AtVO();
			vo.atName = c.getString(0);
			list.add(vo);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	public String getAtName() {
		return atName;
	}
}
