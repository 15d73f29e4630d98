/*
 * Caches gift records in the local SQLite table t_gift and fetches their picture and audio files
 * on demand. Static methods read and write rows through DbManager, and each read maps columns to
 * fields by position. getGiftFormNetAnd2DB asks the server for one gift, gives it fresh local
 * paths, downloads its audio, then upserts it through getGiftByVO and returns the stored row.
 * Instance methods run AsyncTasks that download a missing file in the background, write a newly
 * generated local path back to its row, and then update a view on the UI thread.
 */
package com.cybelix.model;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.ixvolin.util.FileType;
import com.brisavo.R;
import com.cybelix.db.DbManager;
import com.cybelix.net.messages.gift.GetGiftByIdRequest;
import com.cybelix.net.messages.gift.GetGiftByIdResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GiftVO {

	private final static String TAG = "=====GiftVO =====";
	
	public final static String TABLE_NAME = "t_gift";
	
	/**
	 * The column order here fixes the cursor indexes 0–9 that getGiftsByCatAndInUse, getGiftsByCat
	 * and getGiftById read from "select *".
	 */
	public final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "gid text NOT NULL,"
			+ "cid integer NOT NULL,"
			+ "gname text NOT NULL,"
			+ "gprice integer NOT NULL,"
			+ "picPath text,"
			+ "picNet text,"
			+ "audioPath text,"
			+ "audioNet text,"
			+ "status integer);";

	private int _id;
	private String gid;          //礼物ID
	private int cid;		     //礼品分类ID
	private String gname;        //礼物名字
	/**
	 * Stored in the gprice column.
	 */
	private int gpirce;		     //礼物价格
	private String picPath;      //礼物连接本地
	private String picNet;       //礼物连接网络
	private String audioPath;    //语音连接本地
	private String audioNet;     //语音连接网络
	/**
	 * getGiftsByCatAndInUse selects only rows whose status is 1; other values are stored as given.
	 */
	private int status;          //状态(1:使用中)
		
	
	/**
	 * 删除礼物
	 * @param gid
	 */
	public static void deleteGift(String gid) {
		// The gid is bound as a parameter, and every row with that gid is removed.
		DbManager.getInstance().getMyDb().delete(TABLE_NAME, "gid=?", new String[]{gid});
	}
	
	//按gid拼接的SQL条件，转义单引号
	private static String gidWhere(String gid) {
		// Builds the where clause as literal text, doubling single quotes: a gid of a'b gives
		// gid='a''b', and a null gid matches rows whose gid is null.
		return gid == null ? "gid is null" : "gid='" + gid.replace("'", "''") + "'";
	}
	
	/**
	 * 更新音频路径
	 * @param giftVO
	 */
	public static void updateAudioPath(GiftVO giftVO){
		// Writes only the audioPath column of the row matching the gift's gid.
		ContentValues updates = new ContentValues();
		updates.put("audioPath", giftVO.getAudioPath());
		
		DbManager.getInstance().updateValues(TABLE_NAME, updates, gidWhere(giftVO.getGid()));
	}
	
	/**
	 * Uses this instance's own picPath and gid; the picture task calls it from its background
	 * thread after it generates a path.
	 */
	private void updatePicPathBySelf(){
		ContentValues updates = new ContentValues();
		updates.put("picPath", picPath);
		
		DbManager.getInstance().updateValues(TABLE_NAME, updates, gidWhere(gid));
	}
	
	/**
	 * Writes only picPath, leaving the other columns as they are.
	 */
	public static void updatePicPath(GiftVO giftVO){
		ContentValues updates = new ContentValues();
		updates.put("picPath", giftVO.getPicPath());
		
		DbManager.getInstance().updateValues(TABLE_NAME, updates, gidWhere(giftVO.getGid()));
	}
	
	/**
	 * 更新礼物
	 * @param giftVO
	 */
	public static void updateGift(GiftVO giftVO) {
		
		// A null gift leaves the table untouched.
		if(giftVO == null){
			return;
		}
		
		// gid, picPath and audioPath are left out of the update, so refreshing a gift from server
		// data keeps its local file paths.
		ContentValues updates = new ContentValues();
		updates.put("cid", giftVO.getCid());
		updates.put("gname", giftVO.getGname());
		updates.put("gprice", giftVO.getGpirce());
		updates.put("picNet", giftVO.getPicNet());
		// A null audioNet is stored as an empty string, which hasAudio reads as no audio.
		updates.put("audioNet", giftVO.getAudioNet() == null ? "" : giftVO.getAudioNet());
		updates.put("status", giftVO.getStatus());

		DbManager.getInstance().updateValues(TABLE_NAME, updates, gidWhere(giftVO.getGid()));
				
	}
	
	/**
	 * 更新并返回礼物
	 * @param giftVO
	 * @return
	 */
	public static GiftVO updateGiftAndReturnNew(GiftVO giftVO){
		
		if(giftVO == null){
			return null;
		}
		
		ContentValues updates = new ContentValues();
		updates.put("cid", giftVO.getCid());
		updates.put("gname", giftVO.getGname());
		updates.put("gprice", giftVO.getGpirce());
		updates.put("picNet", giftVO.getPicNet());
		updates.put("audioNet", giftVO.getAudioNet() == null ? "" : giftVO.getAudioNet());
		updates.put("status", giftVO.getStatus());

		DbManager.getInstance().updateValues(TABLE_NAME, updates, gidWhere(giftVO.getGid()));
		
		// Rereads the row, so the result carries the stored local paths; it is null when no row
		// has that gid.
		return getGiftById(giftVO.getGid());
		
	}
	
	/**
	 * A count query returns one row even when nothing matches, so the result depends on whether
	 * the count is above zero.
	 */
	public static boolean isGiftExist(String gid) {
		String sql = "select count(gid) from " + TABLE_NAME + " where gid=?";
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		Cursor p = db.rawQuery(sql, new String[] { gid });
		
		p.moveToFirst();
		if (p.isAfterLast()) {
			p.close();
			return false;
		}
		
		int count = p.getInt(0);
		p.close();
		
		return count > 0;
	}
	
	public static int getGiftCountByCat(int cid) {
		String sql = "select count(gid) from " + TABLE_NAME + " where cid=?";
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		Cursor p = db.rawQuery(sql, new String[] { cid + "" });
		
		p.moveToFirst();
		if (p.isAfterLast()) {
			p.close();
			return 0;
		}
		
		int count = p.getInt(0);
		
		p.close();
		
		return count;
	}
	
	public static int getGiftCount() {
		String sql = "select count(gid) from " + TABLE_NAME;
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		Cursor p = db.rawQuery(sql, null);
		
		p.moveToFirst();
		if (p.isAfterLast()) {
			p.close();
			return 0;
		}
		
		int count = p.getInt(0);
		
		p.close();
		
		return count;
	}
	
	public static List<GiftVO> getGiftsByCatAndInUse(int cid) {
		List<GiftVO> giftVOList = new ArrayList<GiftVO>();
		// Returns only in-use gifts of the category, ordered by ascending price.
		String sql = "select * from " + TABLE_NAME + " where cid=? and status=1 order by gprice";
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		Cursor p = db.rawQuery(sql, new String[] { cid + "" });
		
		// Reads fields by column position, so this depends on the column order in
		// CREATE_TABLE_SQL.
		p.moveToFirst();
		while (!p.isAfterLast()) {
			GiftVO giftVO = new GiftVO();
			giftVO.set_id(p.getInt(0));
			giftVO.setGid(p.getString(1));
			giftVO.setCid(p.getInt(2));
			giftVO.setGname(p.getString(3));
			giftVO.setGpirce(p.getInt(4));
			giftVO.setPicPath(p.getString(5));
			giftVO.setPicNet(p.getString(6));
			giftVO.setAudioPath(p.getString(7));
			giftVO.setAudioNet(p.getString(8));
			giftVO.setStatus(p.getInt(9));

			giftVOList.add(giftVO);
			p.moveToNext();
		}
		p.close();

		return giftVOList;
	}
	
	public static List<GiftVO> getGiftsByCat(int cid) {
		List<GiftVO> giftVOList = new ArrayList<GiftVO>();
		String sql = "select * from " + TABLE_NAME + " where cid=? order by gprice";
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		Cursor p = db.rawQuery(sql, new String[] { cid + "" });
		
		p.moveToFirst();
		while (!p.isAfterLast()) {
			GiftVO giftVO = new GiftVO();
			giftVO.set_id(p.getInt(0));
			giftVO.setGid(p.getString(1));
			giftVO.setCid(p.getInt(2));
			giftVO.setGname(p.getString(3));
			giftVO.setGpirce(p.getInt(4));
			giftVO.setPicPath(p.getString(5));
			giftVO.setPicNet(p.getString(6));
			giftVO.setAudioPath(p.getString(7));
			giftVO.setAudioNet(p.getString(8));
			giftVO.setStatus(p.getInt(9));

			giftVOList.add(giftVO);
			p.moveToNext();
		}
		p.close();

		return giftVOList;
	}
	
	public static GiftVO getGiftById(String gid) {
		String sql = "select * from " + TABLE_NAME + " where gid=?";
		SQLiteDatabase db = DbManager.getInstance().getMyDb();
		Cursor p = db.rawQuery(sql, new String[] { gid });
		
		GiftVO giftVO = null;
		p.moveToFirst();
		// An empty cursor gives null; when several rows share a gid, only the first is mapped.
		if (p.isAfterLast()) {
			p.close();
			return null;
		}
		else {
			giftVO = new GiftVO();
			giftVO.set_id(p.getInt(0));
			giftVO.setGid(p.getString(1));
			giftVO.setCid(p.getInt(2));
			giftVO.setGname(p.getString(3));
			giftVO.setGpirce(p.getInt(4));
			giftVO.setPicPath(p.getString(5));
			giftVO.setPicNet(p.getString(6));
			giftVO.setAudioPath(p.getString(7));
			giftVO.setAudioNet(p.getString(8));
			giftVO.setStatus(p.getInt(9));

			p.close();
		}
		
		return giftVO;
	}
	
	public static void addGift(GiftVO giftVO) {
		
		// Upsert by gid: an existing row gets updateGift, so its stored paths stay, and only a new
		// gid inserts the gift's own paths.
		if (isGiftExist(giftVO.getGid())) {
			updateGift(giftVO);
		}
		else {
			ContentValues args = new ContentValues();
			args.put("gid", giftVO.getGid());
			args.put("cid", giftVO.getCid());
			args.put("gname", giftVO.getGname());
			args.put("gprice", giftVO.getGpirce());
			args.put("picPath", giftVO.getPicPath());
			args.put("picNet", giftVO.getPicNet());
			args.put("audioPath", giftVO.getAudioPath());
			// On insert, a null audioNet stays null, whereas updateGift stores an empty string.
			args.put("audioNet", giftVO.getAudioNet());
			args.put("status", giftVO.getStatus());
			
			DbManager.getInstance().insertValues(TABLE_NAME, args);
		}
		
	}

	/**
	 * 根据GiftVO来获取对应于DB内的GiftVO
	 * @param giftVO
	 * @return
	 */
	public static GiftVO getGiftByVO(GiftVO giftVO){
		// Returns the stored row rather than the argument, so for a gid already in the table the
		// paths come from the database.
		addGift(giftVO);
		
		return getGiftById(giftVO.getGid());
	}
	
	/**
	 * 从网络获取并存入本地
	 * @param giftId
	 * @return
	 */
	public static GiftVO getGiftFormNetAnd2DB(String giftId){
        GetGiftByIdRequest req = new GetGiftByIdRequest();
        req.setGiftId(giftId);

        GiftVO gift = null;
        // Returns null when there is no response or the response holds no gift.
        GetGiftByIdResponse resp = (GetGiftByIdResponse) ConnectionService.sendNoLogicMessage(req);
        
        if(resp != null){
        	gift = resp.getGiftVO();
        	if(gift != null){
        		// Fresh paths are set before downloadAudio runs, so it takes its non-empty-path
        		// branch and downloads into the generated audio path when that file is missing.
        		gift.setPicPath(ConnectionService.genPicPath());
        		gift.setAudioPath(ConnectionService.genAudioPath());
        		
        		if(gift.hasAudio()){
        			gift.downloadAudio();
        		}
        		
        		return getGiftByVO(gift);
        	}
        }
		
        return null;
	}
	
	/**
	 * True only for a non-null, non-empty audioNet.
	 */
	public boolean hasAudio(){
		if(audioNet != null && !audioNet.equals("")){
			return true;
		}
		else{
			return false;
		}
	}
	
	public void downloadAudio(){
		
		if(hasAudio()){	
			String path = getAudioPath();
			//如果语音不存在则去网络上一份
			if(path == null || path.equals("")){
				// With no local path, the method generates one, downloads into it synchronously,
				// then saves the path on the object and in its row.
				path = ConnectionService.genAudioPath();
				HttpDownloader.downLoadFile(getAudioNet(), path);
				setAudioPath(path);
				updateAudioPath(this);
			}
			else{
				// With a path already set, it downloads only when the file is missing, and the
				// path is not rewritten.
				File audio = new File(path);
				
				//如果本地语音没有则存一份
				if(!audio.exists()){
					HttpDownloader.downLoadFile(getAudioNet(), getAudioPath());
				}
			}
		}
	}
	
	/**
	 * Expects execute(notice, gift) in that order, and yields the local audio path, or null when
	 * there is no audio or the download fails.
	 */
	private class GetAudioTask extends AsyncTask<Object, Void, String> {
		private Context context;
		private Object notice;
		private GiftVO vo;

		public GetAudioTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(Object... params) {
			
			notice = params[0];
			vo = (GiftVO) params[1];
			
			if(!hasAudio()){
				return null;
			}
			
			String path = vo.getAudioPath();
			
			if(path == null || path.equals("")){
				path = ConnectionService.genAudioPath();
				// A return of 0 counts as success, and only then is the new path saved to the
				// object and its row.
				if(HttpDownloader.downLoadFile(vo.getAudioNet(), path) == 0){
					vo.setAudioPath(path);
					GiftVO.updateAudioPath(vo);
				}
				else{
					path = null;
				}
			}
			else{
				File f = new File(path);
				if(!f.exists()){
					// A failed download of a missing file makes the result null.
					if(HttpDownloader.downLoadFile(vo.getAudioNet(), path) != 0){
						path = null;
					}
				}
			}
			
			return path;
		}

		@Override
		protected void onPostExecute(String path) {
			if(isCancelled()){
				return;
			}
			
			// On a null path the notice stays as it is and no audio notification is sent.
			if(path != null){
				if(notice != null){
					// A TextView notice is hidden and a ProgressDialog is cancelled; other objects
					// are ignored.
					if(notice instanceof TextView){
						((TextView)notice).setVisibility(View.GONE);
					}
					else if(notice instanceof ProgressDialog){
						((ProgressDialog)notice).cancel();
					}
				}
				
				NotifyManager.getInstance(context).notifyAudio(path);
			}
		}
	}
	
	public void startAudio(Context context, Object notice){
		// Passes the notice first and this gift second, matching the order doInBackground reads.
		new GetAudioTask(context).execute(notice, this);
	}
	
	public void getAndSetGiftPic(final RecyclingImageView iv){
		// The default drawable shows until the background task delivers a picture.
		iv.setImageResource(R.drawable.gift_default);
		
		AsyncTask<Void, Void, String> downPicTask = new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				
				//如果网络连接为空，则不是合法礼物，取消请求
				if(picNet == null || picNet.equals("")){
					return null;
				}
				
				//如果地址为空则生成本地路径
				if(picPath == null || picPath.equals("")){
					// The generated path is saved before downloading, so later calls reuse the
					// same file.
					picPath = ConnectionService.genPicPath();
					updatePicPathBySelf();
				}
				
				//读取本地图片
				Bitmap bitmap = PictureService.getPicByUri(picPath);
				
				//如果本地存在则直接获取本地的
				if(bitmap != null){
					return picPath;
				}
				
				// The download result is not checked, and the path is returned either way;
				// onPostExecute then shows nothing if the decode fails.
				HttpDownloader.downLoadFile(picNet, picPath);
				return picPath;
			}
			
			@Override
			protected void onPostExecute(String path){
				if(path != null){	
					// A gif is shown as an animated drawable; an IOException is printed and the
					// default image stays.
					if(FileType.getFileType(path).equals("gif")){
						try {
							iv.setImageDrawable(new RecyclingGifDrawable(path));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else{
						Bitmap bitmap = PictureService.getPicByUri(path);
						// A null decode keeps the default image.
						if(bitmap != null){
							iv.setImageBitmap(bitmap);
						}
					}
				}
			}
		};
		downPicTask.execute();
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

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public int getGpirce() {
		return gpirce;
	}
	
	public String getGpriceStr(){
		// Drops the last four digits and appends 万 for values of 10000 or more, truncating rather
		// than rounding: 12345 gives "1万" and 150000 gives "15万"; 9999 stays "9999".
		String priceStr = "" + gpirce;
		if(gpirce >= 10000){
			priceStr = priceStr.substring(0, priceStr.length() - 4);
			priceStr += "万";
		}
		return priceStr;
	}

	public void setGpirce(int gpirce) {
		this.gpirce = gpirce;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPicNet() {
		return picNet;
	}

	public void setPicNet(String picNet) {
		this.picNet = picNet;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getAudioNet() {
		return audioNet;
	}

	public void setAudioNet(String audioNet) {
		this.audioNet = audioNet;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
