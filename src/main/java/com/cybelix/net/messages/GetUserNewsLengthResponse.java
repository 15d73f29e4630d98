/*
 * Decodes the 74,7 reply that carries a user's news count.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	指定用户的说说数量，命令字 74,7
 *	length		int		4 字节，该用户（未删除的）说说条数，没有时为 0
 */
public class GetUserNewsLengthResponse extends BaseMessage {

	public static final String ID = "74,7";

	private int length;

	public GetUserNewsLengthResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// The body is a single 4-byte int read at a fixed offset 0, so no OffSet is needed.
		length = NetBits.getInt(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getLength() {
		return length;
	}
}
