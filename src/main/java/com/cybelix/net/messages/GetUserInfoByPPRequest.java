/*
 * Encodes a lookup, command 12,101, for one user's profile by numeric ppNum;
 * GetUserInfoByPPResponse decodes it with the same layout as the name lookup.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	按盘盘号查询用户信息，命令字 12,101，服务器以 GetUserInfoByPPResponse(12,101) 回复
 *	ppNum		int		4 字节，盘盘号
 */
public class GetUserInfoByPPRequest extends BaseMessage {

	public static final String ID = "12,101";

	private int ppNum;

	public GetUserInfoByPPRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] body = new byte[4];
		// ppNum is the only field, so it takes four bytes at fixed offset 0.
		NetBits.putInt(body, 0, ppNum);
		return body;
	}

	public int getPpNum() {
		return ppNum;
	}

	public void setPpNum(int ppNum) {
		this.ppNum = ppNum;
	}
}
