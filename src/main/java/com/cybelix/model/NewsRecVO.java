/*
 * Stores and reads per-user message records in the SQLite table t_newsRec, each row tagged with an
 * owner (myName) and a kind, TYPE_NEWS or TYPE_COMMENTS. Every query and delete filters by myName,
 * and the typed helpers fix the type argument before delegating to getRecList, getLastRec,
 * getRecCount or deleteRec. Reads use rawQuery on DbManager's database and map columns by
 * position, so they depend on the column order in CREATE_TABLE.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评消息记录类
 * 
 */
public class NewsRecVO {

	public static final String TABLE_NAME = "t_newsRec";
	/**
	 * Column order (_id, pid, name, myName, type, content) is what the cursor index reads in
	 * getRecList and getLastRec rely on; pid, name and myName are NOT NULL, while content may be
	 * null.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "pid text NOT NULL,"
			+ "name text NOT NULL,"
			+ "myName text NOT NULL,"
			+ "type integer NOT NULL,"
			+ "content text"
			+ ");";

	public static final int TYPE_NEWS = 1;
	public static final int TYPE_COMMENTS = 2;

	private int _id;
	private String pid;
	private String name;
	private String myName;
	private int type;
	private String content;

	/**
	 * 插入一条记录
	 * 
	 * @param newsRec
	 */
	public static void addRec(NewsRecVO newsRec) {
		// The _id column is left out so SQLite assigns it through AUTOINCREMENT; any _id set on
		// newsRec is ignored here.
		ContentValues recValues = new ContentValues();
		recValues.put("pid", newsRec.getPid());
		recValues.put("name", newsRec.getName());
		recValues.put("myName", newsRec.getMyName()); // 设置用户名
		recValues.put("type", newsRec.getType());
		recValues.put("content", newsRec.getContent());
		DbManager.getInstance().insertValues(TABLE_NAME, recValues);
	}

	/**
	 * 获取所有点评记录
	 * 
	 * @return 消息列表
	 */
	public static List<NewsRecVO> getCommentsRecList(String myName) {
		return getRecList(myName, TYPE_COMMENTS);
	}

	/**
	 * 获取所有动态记录
	 * 
	 * @return
	 */
	public static List<NewsRecVO> getNewsRecList(String myName) {
		return getRecList(myName, TYPE_NEWS);
	}

	/**
	 * 按类型获取记录
	 * 
	 * @param type
	 * @return
	 */
	public static List<NewsRecVO> getRecList(String myName, int type) {
		// Descending _id puts the most recently inserted row first, so index 0 of the returned
		// list is the newest record for that user and type.
		String querySql = "select * from " + TABLE_NAME
				+ " where myName=? and type=? order by _id desc";
		String[] params = new String[2];
		params[0] = myName;
		// The type is bound as text, e.g. 2 becomes "2"; SQLite applies the integer column's
		// affinity to the comparison, so it still matches a stored 2.
		params[1] = type + "";
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(querySql, params);
		List<NewsRecVO> recList = new ArrayList<NewsRecVO>();
		cursor.moveToFirst();
		// An empty result leaves the cursor after the last row at once, so the method returns an
		// empty list rather than null.
		while (!cursor.isAfterLast()) {
			NewsRecVO newsRec = new NewsRecVO();
			newsRec.set_id(cursor.getInt(0));
			newsRec.setPid(cursor.getString(1));
			newsRec.setName(cursor.getString(2));
			newsRec.setMyName(cursor.getString(3));
			newsRec.setType(cursor.getInt(4));
			newsRec.setContent(cursor.getString(5));
			recList.add(newsRec);
			cursor.moveToNext();
		}
		cursor.close();
		return recList;
	}

	/**
	 * 获取最近的一条点评
	 * 
	 * @return
	 */
	public static NewsRecVO getLastCommentRec(String myName) {
		return getLastRec(myName, TYPE_COMMENTS);
	}

	/**
	 * 获取最近的一条动态记录
	 * 
	 * @return
	 */
	public static NewsRecVO getLastNewsRec(String myName) {
		return getLastRec(myName, TYPE_NEWS);
	}

	/**
	 * 获取最近的一条记录
	 * 
	 * @param type
	 * @return
	 */
	public static NewsRecVO getLastRec(String myName, int type) {
		// Same query and ordering as getRecList, but only the first row is read, which is the one
		// with the highest _id; returns null when the user has no record of this type.
		String querySql = "select * from " + TABLE_NAME
				+ " where myName=? and type=? order by _id desc";
		String[] params = new String[2];
		params[0] = myName;
		params[1] = type + "";
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(querySql, params);
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return null;
		} else {
			NewsRecVO newsRec = new NewsRecVO();
			newsRec.set_id(cursor.getInt(0));
			newsRec.setPid(cursor.getString(1));
			newsRec.setName(cursor.getString(2));
			newsRec.setMyName(cursor.getString(3));
			newsRec.setType(cursor.getInt(4));
			newsRec.setContent(cursor.getString(5));
			cursor.close();
			return newsRec;
		}
	}

	/**
	 * 获取动态记录数
	 * 
	 * @return 记录数
	 */
	public static int getNewsRecCount(String myName) {
		return getRecCount(myName, TYPE_NEWS);
	}

	/**
	 * 获取点评记录数
	 * 
	 * @return 记录数
	 */
	public static int getCommentRecCount(String myName) {
		return getRecCount(myName, TYPE_COMMENTS);
	}

	/**
	 * 获取记录数
	 * 
	 * @param type
	 * @return
	 */
	public static int getRecCount(String myName, int type) {
		String querySql = "select count(*) from " + TABLE_NAME
				+ " where myName=? and type=?";
		String[] params = new String[2];
		params[0] = myName;
		params[1] = type + "";
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(querySql, params);
		cursor.moveToFirst();
		// count(*) yields one row even when nothing matches, so the normal path reads 0 or more
		// from column 0; the empty-cursor branch also returns 0.
		if (cursor.isAfterLast()) {
			cursor.close();
			return 0;
		} else {
			int result = cursor.getInt(0);
			cursor.close();
			return result;
		}
	}
	
	/**
	 * 删除所有记录
	 */
	public static void deleteAll(String myName){
		// Removes both news and comment records of this user; other users' rows are untouched.
		DbManager.getInstance().getMyDb().delete(TABLE_NAME, "myName=?", new String[]{ myName });
	}

	/**
	 * 按类型删除所有记录
	 * 
	 * @param type
	 */
	public static void deleteRec(String myName, int type) {
		DbManager.getInstance()
				.getMyDb()
				.delete(TABLE_NAME, "myName=? and type=?",
						new String[] { myName, type + "" });
	}

	/**
	 * 删除所有动态记录
	 */
	public static void deleteALLNewsRec(String myName) {
		deleteRec(myName, TYPE_NEWS);
	}

	/**
	 * 删除所有点评记录
	 */
	public static void deleteALLCommentRec(String myName) {
		deleteRec(myName, TYPE_COMMENTS);
	}

	/**
	 * 删除一条记录
	 * 
	 * @param recId
	 */
	public static void deleteRecById(String myName, String recId) {
		// recId is compared against pid, not _id, so every row of this user sharing that pid is
		// removed, whatever its type.
		DbManager.getInstance()
				.getMyDb()
				.delete(TABLE_NAME, "myName=? and pid=?",
						new String[] { myName, recId });
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
