/*
 * Decodes the server's 74,8 reply into a list of news ids: readBody reads a 4-byte count, then
 * that many length-prefixed strings, and appends them in the order they arrive.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:	指定用户的说说id，命令字 74,8
 *	count		int		4 字节，id 个数（请求区间内实有的条数，可为 0）
 *	ids			String	count 个说说id，各为 1 字节长度 + UTF-8 字节，按请求的序号顺序
 */
public class GetUserNewsIdResponse extends BaseMessage {

	public static final String ID = "74,8";

	private List<String> ids = new ArrayList<String>();

	public GetUserNewsIdResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		int count = NetBits.getInt(body, off);
		for (int i = 0; i < count; i++) {
			// Each id is a 1-byte length followed by that many bytes. The shared OffSet moves past
			// both, so the next id starts right after the previous one.
			ids.add(NetBits.getString(body, off, NetBits.getInt1(body, off)));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<String> getIds() {
		return ids;
	}
}
