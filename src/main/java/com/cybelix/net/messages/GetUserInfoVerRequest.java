/*
 * Encodes a request, command 12,99, for a user's profile version string, the same ver that
 * GetUserInfoByNameResponse carries and that changes on every profile edit. The name is fixed by
 * the constructor and has no setter.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	取用户信息版本号，命令字 12,99，服务器以 GetUserInfoVerResponse(12,99) 回复
 *	name		String		用户名：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 */
public class GetUserInfoVerRequest extends BaseMessage {

	public static final String ID = "12,99";

	private String name;

	public GetUserInfoVerRequest(String name) {
		super(ID);
		this.name = name;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// A null name passed to the constructor surfaces here as a NullPointerException, and the
		// encoded length must fit one byte.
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
}
