package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * <p>Description:	我的蜡烛数与金币余额，ID "51,5"（与 LightResponse 去掉 ret 后相同）
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	candles		int4		剩余蜡烛数
 *	money		str4		金币余额，十进制数字文字，如 "1500"
 */
public class GetCandleResponse extends BaseMessage {
	public static final String ID = "51,5";

	private int candles;
	private String money;

	public GetCandleResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		candles = NetBits.getInt(body, off);
		money = new String(NetBits.getBytes(body, off, NetBits.getInt(body, off)),
				Constant.STRING_MSG_FORMAT);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getCandles() {
		return candles;
	}

	public String getMoney() {
		return money;
	}
}
