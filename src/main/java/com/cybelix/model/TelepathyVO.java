/*
 * One round of the nine-grid guessing game, stored in t_telepathy with one row per msgId. The
 * public constructor builds a fresh round from the user list, with every cell at 1 and times at 0.
 * add saves it once, getVO and getOpenList load rows through getList, and the static update
 * methods change single columns by msgId. Changes made through setStatus or addTimes stay in the
 * object until an update method writes them.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电感应（一见钟情）的一轮，存于t_telepathy。消息带来10个用户名：前9个(name1..name9)是九宫格
 * 里的头像，第10个(name10)是对您一见钟情的人，也在前9个之中。c1..c9是各格的状态
 * (1:未点 2:猜错 3:猜对)，status是整轮的状态(1:进行中 2:感应失败 3:感应成功)，times是已猜次数。
 */
public class TelepathyVO {

	public static final String TABLE_NAME = "t_telepathy";
	public static final int GRID_COUNT = 9;

	private String msgId;
	private List<String> names;      //九宫格里的用户
	private String mrRight;          //一见钟情的人
	private int status;
	private int times;
	private List<Integer> cs;        //九宫格各格状态
	private String myName;

	/**
	 * Used only by getList, which fills every field directly from the cursor.
	 */
	private TelepathyVO() {
	}

	/**
	 * @param users 至少10个用户名，前9个为九宫格，第10个为一见钟情的人
	 */
	public TelepathyVO(List<String> users, String msgId, int status, String myName) {
		this.msgId = msgId;
		// Copies the first nine names, so later changes to users don't affect the grid. With fewer
		// than ten users, users.get(GRID_COUNT) throws IndexOutOfBoundsException.
		this.names = new ArrayList<String>(users.subList(0, GRID_COUNT));
		this.mrRight = users.get(GRID_COUNT);
		this.status = status;
		this.times = 0;
		this.cs = new ArrayList<Integer>();
		for (int i = 0; i < GRID_COUNT; i++) {
			cs.add(1);
		}
		this.myName = myName;
	}

	/**
	 * 保存一轮，msgId已存在或写入失败时返回false
	 */
	public static boolean add(TelepathyVO vo) {
		// An msgId that is already stored returns false before any write, so a repeated message
		// never resets a round in progress.
		if (getVO(vo.getMsgId()) != null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("msgId", vo.getMsgId());
		for (int i = 0; i < GRID_COUNT; i++) {
			// Grid slot i maps to columns name(i+1) and c(i+1), for example slot 0 to name1 and
			// c1; the tenth name goes to name10.
			values.put("name" + (i + 1), vo.getNames().get(i));
			values.put("c" + (i + 1), vo.getCs().get(i));
		}
		values.put("name10", vo.getMrRight());
		values.put("status", vo.getStatus());
		values.put("times", vo.getTimes());
		values.put("myName", vo.myName);
		return DbManager.getInstance().insertValues(TABLE_NAME, values);
	}

	/**
	 * 根据消息id获取，没有时返回null
	 */
	public static TelepathyVO getVO(String msgId) {
		List<TelepathyVO> list = getList("select * from " + TABLE_NAME + " where msgId=?", new String[] { msgId });
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * 某用户还在进行中(status 1)的各轮，先收到的在前
	 */
	public static List<TelepathyVO> getOpenList(String myName) {
		return getList("select * from " + TABLE_NAME + " where myName=? and status=1 order by _id",
				new String[] { myName });
	}

	/**
	 * 设置第index格(1..9)的状态
	 */
	public static void updateClick(String msgId, int index, int clickStatus) {
		// An index outside 1..9 is ignored; 0 or 10 would otherwise name the columns c0 or c10,
		// which this class never writes.
		if (index < 1 || index > GRID_COUNT) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("c" + index, clickStatus);
		update(msgId, values);
	}

	public static void updateStatus(String msgId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		update(msgId, values);
	}

	public static void updateTimes(String msgId, int times) {
		ContentValues values = new ContentValues();
		values.put("times", times);
		update(msgId, values);
	}

	private static void update(String msgId, ContentValues values) {
		// An unknown msgId matches no row, so nothing changes.
		DbManager.getInstance().getMyDb().update(TABLE_NAME, values, "msgId=?", new String[] { msgId });
	}

	/**
	 * 按列名读取，列见DbManager中t_telepathy的定义
	 */
	private static List<TelepathyVO> getList(String sql, String[] args) {
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, args);
		List<TelepathyVO> list = new ArrayList<TelepathyVO>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			TelepathyVO vo = new TelepathyVO();
			// Columns are looked up by name, so their order in the table doesn't matter, unlike
			// the positional reads in CommentVO.
			vo.msgId = c.getString(c.getColumnIndex("msgId"));
			vo.names = new ArrayList<String>();
			vo.cs = new ArrayList<Integer>();
			for (int i = 1; i <= GRID_COUNT; i++) {
				vo.names.add(c.getString(c.getColumnIndex("name" + i)));
				vo.cs.add(c.getInt(c.getColumnIndex("c" + i)));
			}
			vo.mrRight = c.getString(c.getColumnIndex("name10"));
			vo.status = c.getInt(c.getColumnIndex("status"));
			vo.times = c.getInt(c.getColumnIndex("times"));
			vo.myName = c.getString(c.getColumnIndex("myName"));
			list.add(vo);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Changes only this object; updateTimes must be called to save the new count.
	 */
	public void addTimes() {
		times++;
	}

	public String getMsgId() {
		return msgId;
	}

	public List<String> getNames() {
		return names;
	}

	public String getMrRight() {
		return mrRight;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTimes() {
		return times;
	}

	public List<Integer> getCs() {
		return cs;
	}
}
