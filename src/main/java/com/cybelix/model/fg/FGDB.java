/*
 * Records which game each incoming game message belongs to and that game's status, one row per
 * message and local user. Every read and write filters by ConnectionService.myInfo().getName(), so
 * rows of other accounts on the device are never touched, and myInfo() must already be available.
 * Writers call insert when a message arrives and updateStatusByGameId when a game ends. Readers
 * look up a message from a game, or a status from a message.
 */
package com.cybelix.model.fg;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;
import com.cybelix.services.ConnectionService;

/**
 * 猜拳消息与对局的对应及对局状态，存于t_fg_msg，按当前登录用户区分。
 * status 13:待迎战 14:胜利 15:平手 16:惨败 17:超时
 */
public class FGDB {

	public static final String TABLE_NAME = "t_fg_msg";

	/**
	 * 记录一条猜拳消息；同一消息再次收到时只更新对局和状态
	 */
	public static void insert(String msgId, String gameId, int status) {
		// The name is read once so that the update and the fallback insert use the same owner.
		String myName = ConnectionService.myInfo().getName();
		ContentValues values = new ContentValues();
		values.put("gameId", gameId);
		values.put("status", status);
		// The row is updated first and inserted only when nothing matched, so msgId plus myName
		// acts as the key. Receiving the same message with status 13 and later 14 leaves one row,
		// with status 14.
		int count = DbManager.getInstance().getMyDb().update(TABLE_NAME, values, "msgId=? and myName=?",
				new String[] { msgId, myName });
		if (count == 0) {
			// The key columns are added only for the insert, because the update already matched
			// them through its where clause.
			values.put("msgId", msgId);
			values.put("myName", myName);
			DbManager.getInstance().getMyDb().insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * 对局对应的消息id，没有时返回null
	 */
	public static String getMsgId(String gameId) {
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(
				"select msgId from " + TABLE_NAME + " where gameId=? and myName=?",
				new String[] { gameId, ConnectionService.myInfo().getName() });
		String msgId = null;
		// If several rows share the game id, the first row the query returns is used.
		if (c.moveToFirst()) {
			msgId = c.getString(0);
		}
		c.close();
		return msgId;
	}

	/**
	 * 消息对应对局的状态，没有时返回-1
	 */
	public static int getStatusByMsgId(String msgId) {
		Cursor c = DbManager.getInstance().getMyDb().rawQuery(
				"select status from " + TABLE_NAME + " where msgId=? and myName=?",
				new String[] { msgId, ConnectionService.myInfo().getName() });
		int status = -1;
		if (c.moveToFirst()) {
			status = c.getInt(0);
		}
		c.close();
		return status;
	}

	/**
	 * Sets the status on every row of this game for the current user. When no row exists, nothing
	 * is inserted and the call has no effect.
	 */
	public static void updateStatusByGameId(String gameId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		DbManager.getInstance().getMyDb().update(TABLE_NAME, values, "gameId=? and myName=?",
				new String[] { gameId, ConnectionService.myInfo().getName() });
	}
}
