/*
 * Decodes the 12,11 reply, which holds the number of users the caller follows as one four-byte
 * integer; writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * 
 * <p>Description:	自己关注的人的个数（命令字 12,11）
 *	length		int			个数：4字节
 * 
 */
public class GetFollowingLengthResponse extends BaseMessage {

	public static final String ID = "12,11";

	private int length;

	public GetFollowingLengthResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// The count is the whole body, so it is read at fixed offset 0 with no OffSet cursor.
		length = NetBits.getInt(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
