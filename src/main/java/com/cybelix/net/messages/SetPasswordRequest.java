/*
 * Encodes the 13,2 request from the old and new password strings, and both must be set before
 * writeBody. Each is encoded with Constant.STRING_MSG_FORMAT and written as a one-byte length plus
 * its bytes, old password first.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	修改自己的密码，命令字 13,2，服务器以 SetPasswordResponse(13,2) 回复
 *	srcPwd		String		原密码（与登录时发的密码同形，一般为大写 MD5 串）：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 *	destPwd		String		新密码（大写 MD5 串，今后登录以它为准）：1 字节长度 + 字节
 */
public class SetPasswordRequest extends BaseMessage {

	public static final String ID = "13,2";

	private String srcPwd;
	private String destPwd;

	public SetPasswordRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		Charset cs = Charset.forName(Constant.STRING_MSG_FORMAT);
		byte[] src = srcPwd.getBytes(cs);
		byte[] dest = destPwd.getBytes(cs);
		// The body is two one-byte prefixes plus both payloads. Under UTF-8, a 32-character string
		// of ASCII hex digits encodes to 32 bytes, so two such passwords give 1+32+1+32 = 66
		// bytes.
		byte[] body = new byte[1 + src.length + 1 + dest.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, src.length);
		NetBits.putBytes(body, off, src);
		NetBits.putInt1(body, off, dest.length);
		NetBits.putBytes(body, off, dest);
		return body;
	}

	public String getSrcPwd() {
		return srcPwd;
	}

	public void setSrcPwd(String srcPwd) {
		this.srcPwd = srcPwd;
	}

	public String getDestPwd() {
		return destPwd;
	}

	public void setDestPwd(String destPwd) {
		this.destPwd = destPwd;
	}
}
