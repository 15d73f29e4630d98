/*
 * Decodes the 13,2 reply by reading the first body byte into ret. Callers check it against RET_SUC
 * (2) and RET_FAILED (1), and this side never writes the message.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	修改密码结果，命令字 13,2
 *	ret			int		1 字节，2：成功，1：失败（原密码不对）
 */
public class SetPasswordResponse extends BaseMessage {

	public static final String ID = "13,2";

	public static final int RET_FAILED = 1;
	public static final int RET_SUC = 2;

	private int ret;

	public SetPasswordResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		ret = NetBits.getInt1(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}
}
