/*
 * Persists pictures in the SQLite table t_picture, each tied by pid to an owner id, which NewsVO
 * fills with a newsId. addPicture inserts only when isPicIdExist finds no row with the same picId,
 * and getPicList rebuilds objects by column position for a given pid. The object's picUrl value is
 * written to and read from the picUri column.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片类
 * 
 */
public class PictureVO implements Serializable {

	private static final long serialVersionUID = -2539829437551893120L;

	public static final String TABLE_NAME_PIC = "t_picture";
	public static final String CREATE_TABLE_PIC = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME_PIC + " (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "pid text NOT NULL,"
			+ "picId text NOT NULL,"
			+ "picUri text NOT NULL"
			+ ");";

	
	private int _id;
	private String pid;
	private String picId;
	private String picUrl;

	/**
	 * 判断PictureID是否存在
	 * 
	 * @param picId
	 */
	public static boolean isPicIdExist(String picId) {
		// picUri is NOT NULL, so count(picUri) equals the number of rows with this picId.
		String querySql = "select count(picUri) from " + TABLE_NAME_PIC
				+ " where picId=?";
		String[] params = new String[1];
		params[0] = picId;
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(querySql, params);
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return false;
		} else {
			int result = cursor.getInt(0);
			cursor.close();
			if(result>0){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * 插入一条图片
	 * 
	 * @param pic
	 */
	public static void addPicture(PictureVO pic) {
		// The duplicate check uses picId alone across all pids, so the same picId under a
		// different owner is not inserted again.
		if (!isPicIdExist(pic.getPicId())) {
			ContentValues picArgs = new ContentValues();
			picArgs.put("pid", pic.getPid());
			picArgs.put("picId", pic.getPicId());
			picArgs.put("picUri", pic.getPicUrl());
			DbManager.getInstance().insertValues(TABLE_NAME_PIC, picArgs);
		}
	}

	/**
	 * 删除一条图片
	 * 
	 * @param picId
	 */
	public static void deletePicture(String picId) {
		// Removes every row with this picId, whatever its pid.
		DbManager.getInstance().getMyDb()
				.delete(TABLE_NAME_PIC, "picId=?", new String[] { picId });
	}

	/**
	 * 根据pid获得所有的图片
	 * 
	 * @return
	 */
	public static List<PictureVO> getPicList(String pid) {
		// ---------从t_picture表中取出图片的url信息-----------------
		String picSql = "select * from " + PictureVO.TABLE_NAME_PIC
				+ " where pid=?";
		// The query has no order by clause, so callers get rows in whatever order SQLite returns;
		// an unknown pid yields an empty list.
		String[] params = new String[1];
		params[0] = pid;
		Cursor cursor = DbManager.getInstance().getMyDb()
				.rawQuery(picSql, params);
		List<PictureVO> picList = new ArrayList<PictureVO>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PictureVO pic = new PictureVO();
			// Indices follow CREATE_TABLE_PIC: _id, pid, picId, picUri.
			pic.set_id(cursor.getInt(0));
			pic.setPid(cursor.getString(1));
			pic.setPicId(cursor.getString(2));
			pic.setPicUrl(cursor.getString(3));
			picList.add(pic);
			cursor.moveToNext();
		}
		cursor.close();
		return picList;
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

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
