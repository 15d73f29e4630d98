/*
 * Per-user gift counts in t_myGifts, one row per gid and uname. addMyGifts upserts by trying an
 * update first and inserting only when no row matched. getGiftsByName reads a user's rows back in
 * insertion order.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户收到的礼物及数量，存于t_myGifts，每个用户每种礼物一行
 */
public class MyGiftsVO {

	public static final String TABLE_NAME = "t_myGifts";

	private int _id;
	private String gid;          //礼物ID
	private String uname;        //收礼用户
	/**
	 * Stored exactly as the string given; addMyGifts writes "0" when it is null.
	 */
	private String gnumber;      //数量

	/**
	 * 保存用户:礼物:数量，已有的行只更新数量
	 */
	public static void addMyGifts(MyGiftsVO vo) {
		ContentValues values = new ContentValues();
		values.put("gnumber", vo.getGnumber() == null ? "0" : vo.getGnumber());
		// Only gnumber is updated. A count of 0 means no row exists for this pair, so gid and
		// uname are added to the same values and inserted. For example, the first call for g1 and
		// "a" inserts, and a later call only overwrites gnumber.
		int count = DbManager.getInstance().getMyDb().update(TABLE_NAME, values, "gid=? and uname=?",
				new String[] { vo.getGid(), vo.getUname() });
		if (count == 0) {
			values.put("gid", vo.getGid());
			values.put("uname", vo.getUname());
			DbManager.getInstance().insertValues(TABLE_NAME, values);
		}
	}

	/**
	 * 某用户保存的全部礼物，按保存先后排列；没有时为空列表
	 */
	public static List<MyGiftsVO> getGiftsByName(String name) {
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(
				"select _id, gid, uname, gnumber from " + TABLE_NAME + " where uname=? order by _id",
				new String[] { name });
		List<MyGiftsVO> list = new ArrayList<MyGiftsVO>();
		// On an empty result isAfterLast is already true, so an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			MyGiftsVO vo = new MyGiftsVO();
			vo.set_id(c.getInt(0));
			vo.setGid(c.getString(1));
			vo.setUname(c.getString(2));
			vo.setGnumber(c.getString(3));
			list.add(vo);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getGnumber() {
		return gnumber;
	}

	public void setGnumber(String gnumber) {
		this.gnumber = gnumber;
	}
}
