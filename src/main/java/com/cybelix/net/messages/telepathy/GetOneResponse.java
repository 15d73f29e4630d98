package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * <p>Description:	一见钟情推荐的用户，ID "51,1"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	name		str1		被推荐用户的用户名（不是请求者本人）
 */
public class GetOneResponse extends BaseMessage {
	public static final String ID = "51,1";

	private String name;

	public GetOneResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		name = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
				Constant.STRING_MSG_FORMAT);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	/** 被推荐用户的用户名（覆盖了 BaseMessage 返回命令字的 getName） */
	@Override
	public String getName() {
		return name;
	}
}
