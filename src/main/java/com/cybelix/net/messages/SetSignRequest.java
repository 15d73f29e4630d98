/*
 * Encodes the 13,9 request. writeBody turns the signature set through setSign into
 * Constant.STRING_MSG_FORMAT bytes behind a 4-byte length.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	修改自己的个性签名，命令字 13,9，服务器以 SetSignResponse(13,9) 回复
 *	sign		String		新签名：4 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 */
public class SetSignRequest extends BaseMessage {

	public static final String ID = "13,9";

	private String sign;

	public SetSignRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] bytes = sign.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		// A 4-byte length, unlike the nickname's one-byte prefix, lets a signature go past 255
		// encoded bytes. A 10-byte signature gives a 14-byte body, and a null sign throws when
		// getBytes is called above.
		byte[] body = new byte[4 + bytes.length];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, bytes.length);
		NetBits.putBytes(body, off, bytes);
		return body;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
