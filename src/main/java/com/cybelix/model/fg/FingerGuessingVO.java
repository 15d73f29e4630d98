/*
 * Decodes three kinds of game messages from byte bodies into objects that also build a notice text
 * for display. A lazily created singleton hands out the decoders, because each message class is an
 * inner class and needs an outer instance to be constructed. Each constructor walks the body from
 * offset 0 with one shared OffSet, reading length-prefixed strings and integers in a fixed order.
 * It keeps the message id passed in alongside the parsed fields.
 */
package com.cybelix.model.fg;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.Serializable;

public class FingerGuessingVO {
	
	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static FingerGuessingVO instance;
	
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;
	
	/**
	 * These values equal the status codes 1, 2 and 3 that ToChallenger.getNotice switches on.
	 */
	public static final int RET_WIN = 1;//我赢了
	public static final int RET_PEACE = 2; 
	public static final int RET_LOSE = 3;//我输了

	private FingerGuessingVO(){
		
	}
	
	public static FingerGuessingVO getInstance() {
		if (instance == null) {
			instance = new FingerGuessingVO();
		}
		return instance;
	}
	/**
	 * Called on the singleton so the inner ToPlayer gets its required outer instance; the same
	 * holds for the two readers below.
	 */
	public ToPlayer readToPlayer(byte[] body,String msgId) {
		ToPlayer toPlayer = new ToPlayer(body, msgId);
		return toPlayer;
	}
	public ToChallenger readToChallenger(byte[] body,String msgId) {
		ToChallenger toChallenger = new ToChallenger(body, msgId);
		return toChallenger;
	}
	public ToChallengerTimeout readToChallengerTimeout(byte[] body,
			String msgId) {
		
		ToChallengerTimeout toChallengerTimeout = new ToChallengerTimeout(body, msgId);
		return toChallengerTimeout;
	}
	/**
	 * Message received when someone answers the user's challenge; it carries the outcome status,
	 * the other side's profile, three ops per side, the stakes and the gains.
	 */
	public class ToChallenger implements Serializable{
		private static final long serialVersionUID = -1550694725629312634L;
		private String msgId;
		private String gameId;
		private int status;
		private String name;
		private String nick;
		private String headUrl;
		private int sex;
		private int myOp1;
		private int myOp2;
		private int myOp3;
		private int toOp1;
		private int toOp2;
		private int toOp3;
		private int stakes;
		private int getExp;
		private int getStakes;

		public String getNotice(){
			String notice = "";
			// Status 1, 2 and 3 give win, draw and lose notices naming the other side by nick; any
			// other status gives an empty string.
			switch (status) {
			case 1:
				notice = String.format("%s响应了您的猜拳，您的结果：胜", nick);
				break;
			case 2:
				notice = String.format("%s响应了您的猜拳，您的结果：平", nick);
				break;
			case 3:
				notice = String.format("%s响应了您的猜拳，您的结果：败", nick);
				break;

			default:
				break;
			}
			return notice;
		}
		
		/**
		 * Body layout: length-prefixed gameId, status, length-prefixed name, nick and headUrl,
		 * then sex, the user's three ops and the other side's three ops, all via getInt1. Last
		 * come stakes, getExp and getStakes via getInt.
		 */
		public ToChallenger(byte[] body, String msgId) {
			this.msgId = msgId;
			int offset = 0;
			OffSet off = new OffSet(offset);
			
			// The inner getInt1 runs before getString, so the length is read just ahead of the
			// text it measures.
			gameId = NetBits.getString(body, off, NetBits.getInt1(body, off));
			status = NetBits.getInt1(body, off);
			name = NetBits.getString(body, off, NetBits.getInt1(body, off));
			nick = NetBits.getString(body, off, NetBits.getInt1(body, off));
			headUrl = NetBits.getString(body, off, NetBits.getInt1(body, off));
			sex = NetBits.getInt1(body, off);
			myOp1 = NetBits.getInt1(body, off);
			myOp2 = NetBits.getInt1(body, off);
			myOp3 = NetBits.getInt1(body, off);
			toOp1 = NetBits.getInt1(body, off);
			toOp2 = NetBits.getInt1(body, off);
			toOp3 = NetBits.getInt1(body, off);
			stakes = NetBits.getInt(body, off);
			getExp = NetBits.getInt(body, off);
			getStakes = NetBits.getInt(body, off);
		}
		
		public String getMsgId() {
			return msgId;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		public String getGameId() {
			return gameId;
		}
		public void setGameId(String gameId) {
			this.gameId = gameId;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNick() {
			return nick;
		}
		public void setNick(String nick) {
			this.nick = nick;
		}
		public String getHeadUrl() {
			return headUrl;
		}
		public void setHeadUrl(String headUrl) {
			this.headUrl = headUrl;
		}
		public int getSex() {
			return sex;
		}
		public void setSex(int sex) {
			this.sex = sex;
		}
		public int getMyOp1() {
			return myOp1;
		}
		public void setMyOp1(int myOp1) {
			this.myOp1 = myOp1;
		}
		public int getMyOp2() {
			return myOp2;
		}
		public void setMyOp2(int myOp2) {
			this.myOp2 = myOp2;
		}
		public int getMyOp3() {
			return myOp3;
		}
		public void setMyOp3(int myOp3) {
			this.myOp3 = myOp3;
		}
		public int getToOp1() {
			return toOp1;
		}
		public void setToOp1(int toOp1) {
			this.toOp1 = toOp1;
		}
		public int getToOp2() {
			return toOp2;
		}
		public void setToOp2(int toOp2) {
			this.toOp2 = toOp2;
		}
		public int getToOp3() {
			return toOp3;
		}
		public void setToOp3(int toOp3) {
			this.toOp3 = toOp3;
		}
		public int getGetExp() {
			return getExp;
		}
		public void setGetExp(int getExp) {
			this.getExp = getExp;
		}
		public int getGetStakes() {
			return getStakes;
		}
		public void setGetStakes(int getStakes) {
			this.getStakes = getStakes;
		}

		public int getStakes() {
			return stakes;
		}

		public void setStakes(int stakes) {
			this.stakes = stakes;
		}

	}
	
	/**
	 * Message for an incoming challenge; its notice names the challenger by nick.
	 */
	public class ToPlayer implements Serializable{
		
		private static final long serialVersionUID = 1752788813789231956L;
		private String msgId;
		
		private String gameId;
		private int stakes;
		private String name;
		private String nick;
		private String headUrl;
		private int sex;

		public String getNotice(){
			String notice = String.format("%s向您发起猜拳挑战", nick);
			return notice;
		}
		
		/**
		 * Layout: gameId, stakes, name, nick, headUrl, sex; the first four fields have the same
		 * layout as ToChallengerTimeout's body.
		 */
		public ToPlayer(byte[] body, String msgId) {
			this.msgId = msgId;
			int offset = 0;
			OffSet off = new OffSet(offset);
			
			gameId = NetBits.getString(body, off, NetBits.getInt1(body, off));
			stakes = NetBits.getInt(body, off);
			name = NetBits.getString(body, off, NetBits.getInt1(body, off));
			nick = NetBits.getString(body, off, NetBits.getInt1(body, off));
			headUrl = NetBits.getString(body, off, NetBits.getInt1(body, off));
			sex = NetBits.getInt1(body, off);
			
		}
		public String getMsgId() {
			return msgId;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		public String getGameId() {
			return gameId;
		}
		public void setGameId(String gameId) {
			this.gameId = gameId;
		}
		public int getStakes() {
			return stakes;
		}
		public void setStakes(int stakes) {
			this.stakes = stakes;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNick() {
			return nick;
		}
		public void setNick(String nick) {
			this.nick = nick;
		}
		public String getHeadUrl() {
			return headUrl;
		}
		public void setHeadUrl(String headUrl) {
			this.headUrl = headUrl;
		}
		public int getSex() {
			return sex;
		}
		public void setSex(int sex) {
			this.sex = sex;
		}
		
	}
	/**
	 * Message for a challenge that got no answer in time; its notice names the other side by nick.
	 */
	public class ToChallengerTimeout implements Serializable{
		private String msgId;
		public String getNotice(){
			String notice = String.format("%s在指定时间内未响应您的猜拳", nick);
			return notice;
		}
		
		/**
		 * Reads only gameId, stakes, name and nick; any bytes after nick are left unread.
		 */
		public ToChallengerTimeout(byte[] body, String msgId) {
			this.msgId = msgId;
			int offset = 0;
			OffSet off = new OffSet(offset);

			gameId = NetBits.getString(body, off, NetBits.getInt1(body, off));
			stakes = NetBits.getInt(body, off);
			name = NetBits.getString(body, off, NetBits.getInt1(body, off));
			nick = NetBits.getString(body, off, NetBits.getInt1(body, off));
		}
		
		private static final long serialVersionUID = 4723678185492177112L;
		
		private String gameId;
		private int stakes;
		private String name;
		private String nick;
		
		public String getMsgId() {
			return msgId;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		public String getGameId() {
			return gameId;
		}
		public void setGameId(String gameId) {
			this.gameId = gameId;
		}
		public int getStakes() {
			return stakes;
		}
		public void setStakes(int stakes) {
			this.stakes = stakes;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNick() {
			return nick;
		}
		public void setNick(String nick) {
			this.nick = nick;
		}
	}
}
