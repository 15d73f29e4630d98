/*
 * Decodes the 12,99 reply, a status byte followed by the version string only when the user exists;
 * writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	用户信息版本号结果，命令字 12,99
 *	ret			int		1 字节，29：用户存在（成功），30：用户不存在
 *	ver			String	用户信息版本号：1 字节长度 + UTF-8 字节，只在 ret = 29 时出现
 *						（与 GetUserInfoByNameResponse 的 ver 相同）
 */
public class GetUserInfoVerResponse extends BaseMessage {

	public static final String ID = "12,99";

	public static final int RET_EXIST = 29;
	public static final int RET_NONE = 30;

	private int ret;
	private String ver;

	public GetUserInfoVerResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(body, off);
		// A RET_NONE reply is the ret byte alone, so ver is read only if bytes remain after it and
		// otherwise stays null.
		if (body.length > off.getOff()) {
			ver = NetBits.getString(body, off, NetBits.getInt1(body, off));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public String getVer() {
		return ver;
	}
}
