/*
 * Builds the 41,41 report that names the user being reported. The reporter comes from the
 * connection, so the body holds only that name.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	举报用户（举报人为本连接上登录的用户），命令字 41,41，服务器以 ReportResponse(41,41) 回复
 *	name		String		被举报的用户名：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 */
public class ReportRequest extends BaseMessage {

	public static final String ID = "41,41";

	private String name;

	public ReportRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// name is encoded without a null fallback and must be set before the body is built.
		byte[] bytes = name.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		// The body is a 1-byte prefix plus the name; for example, a 7-byte name gives 8 bytes.
		byte[] body = new byte[1 + bytes.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, bytes.length);
		NetBits.putBytes(body, off, bytes);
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
