package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	点蜡烛，ID "51,2"，由 LightResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	type		int1		1 为某用户点一根蜡烛（一见钟情，或心电感应猜错），2 心电感应猜中了此人
 *	name		str1		对方用户名
 * 每次点亮用掉一根蜡烛，没有蜡烛时改扣 50 金币。应答 LightResponse 的包体：
 *	ret int1 (1 成功，2 蜡烛不足，3 余额不足), candles int4 (剩余蜡烛), money str4 (金币余额文字)
 */
public class LightRequest extends BaseMessage {
	public static final String ID = "51,2";

	private int type;
	private String name;

	public LightRequest(int type, String name) {
		super(ID);
		this.type = type;
		this.name = name;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] n = name.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		byte[] body = new byte[1 + 1 + n.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, type);
		NetBits.putInt1(body, off, n.length);
		NetBits.putBytes(body, off, n);
		return body;
	}
}
