/*
 * Builds the body of an unfollow request: the name's encoded byte count in one byte, then the
 * bytes. Nothing is parsed on receipt.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 
 * <p>Description:	取消关注，应答 CancelFollowingResponse（命令字 12,6）
 *	name		String		要取消关注的用户名：1字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class CancelFollowingRequest extends BaseMessage {

	public static final String ID = "12,6";

	private String name;

	public CancelFollowingRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// A name must be set before sending, because a null name fails here. Its encoding must fit
		// the one-byte count, at most 255 bytes. For example, a 5-byte name yields a 6-byte body
		// starting with 5.
		byte[] nameBytes = name.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		byte[] body = new byte[1 + nameBytes.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameBytes.length);
		NetBits.putBytes(body, off, nameBytes);
		return body;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
