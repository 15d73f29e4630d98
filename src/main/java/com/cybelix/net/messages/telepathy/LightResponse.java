/*
 * Decodes a server reply carrying a result code, a candle count and a money value held as text.
 * readBody fills the fields from the raw body and the getters expose them; writeBody returns null,
 * so nothing is encoded from this side.
 */
package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class LightResponse extends BaseMessage {
	public static final String ID = "51,2";
	public static final int RET_SUC = 1; // 成功
	public static final int RET_NOT_CANDLE = 2; // 蜡烛不足
	public static final int RET_NOT_MONEY = 3; // 余额不足
	private int ret;
	private int candles;
	private String money;

	public LightResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// One OffSet is passed through every NetBits call and each call advances it, so the fields
		// must be read in this order: result, candles, the string length, then a string of that
		// length.
		OffSet off = new OffSet(0);
		this.ret = NetBits.getInt1(body, off);
		this.candles = NetBits.getInt(body, off);
		int money_len = NetBits.getInt(body, off);
		this.money = NetBits.getString(body, off, money_len);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getCandles() {
		return candles;
	}

	public void setCandles(int candles) {
		this.candles = candles;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
