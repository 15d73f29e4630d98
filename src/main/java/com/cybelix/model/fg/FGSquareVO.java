/*
 * Parses a record of game id, stakes, nick, head and sex from a string that carries raw bytes, and
 * builds a display line from the stakes.
 */
package com.cybelix.model.fg;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.nio.charset.Charset;

public class FGSquareVO {
	
	private String nick;
	private String head;
	private int sex;
	private int stakes;
	
	private String gameId;
	public static final String LOGO_FIGHT_PLACE = "[[/logoPlace]]";
	
	private FGSquareVO(){
		
	}
	
	public static FGSquareVO getFGSquareVO(String body_hex)
	{
		// ISO-8859-1 maps each char from 0 to 255 to one byte, so a string holding raw bytes as
		// chars turns back into exactly those bytes.
		byte[] body = body_hex.getBytes(Charset.forName("ISO-8859-1"));
		int offset = 0;
		OffSet off = new OffSet(offset);
		
		FGSquareVO vo = new FGSquareVO();
		
		// Java evaluates the getInt1 argument before getString runs, so each string's length is
		// read just ahead of its text; all reads share off, so this call order is the field order
		// in the body.
		vo.setGameId(NetBits.getString(body, off, NetBits.getInt1(body, off)));
		vo.setStakes(NetBits.getInt(body, off));
		vo.setNick(NetBits.getString(body, off, NetBits.getInt1(body, off)));
		vo.setHead(NetBits.getString(body, off, NetBits.getInt1(body, off)));
		vo.setSex(NetBits.getInt1(body, off));
		
		return vo;
	}
	
	public String getContentDesc()
	{
		String desc = "放出%d金币求虐猜拳 %s";
		// Example: stakes 50 puts 50 in place of %d and the LOGO_FIGHT_PLACE marker in place of
		// %s.
		desc = String.format(desc, stakes, LOGO_FIGHT_PLACE);
		return desc;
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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	
}
