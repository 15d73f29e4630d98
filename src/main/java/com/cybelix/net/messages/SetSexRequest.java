/*
 * Encodes the 13,4 request as a one-byte body holding the sex code set through setSex.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	修改自己的性别，命令字 13,4，服务器以 SetSexResponse(13,4) 回复
 *	sex		int		1 字节，1：男，2：女
 */
public class SetSexRequest extends BaseMessage {

	public static final String ID = "13,4";

	private int sex;

	public SetSexRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// The body is one byte at a fixed offset 0, so no OffSet is needed. If setSex was never
		// called, sex is written as 0.
		byte[] body = new byte[1];
		NetBits.putInt1(body, 0, sex);
		return body;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
