/*
 * Encodes a request, command 74,8, for a window of one user's news ids, newest first;
 * GetUserNewsIdResponse decodes them. Unlike in the follower range requests, endIndex here is
 * exclusive. Set all three fields before writeBody.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	获取指定用户的说说id，命令字 74,8，服务器以 GetUserNewsIdResponse(74,8) 回复
 *	name		String		用户名：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 *	beginIndex	int			4 字节，起始序号（含），0 为最新的一条
 *	endIndex	int			4 字节，结束序号（不含）
 */
public class GetUserNewsIdRequest extends BaseMessage {

	public static final String ID = "74,8";

	private String name;
	private int beginIndex;
	private int endIndex;

	public GetUserNewsIdRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] nameBytes = name.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		// The body is one length byte, the name, then two four-byte indexes, so a 6-byte name
		// gives 1+6+4+4 = 15 bytes; name must be non-null.
		byte[] body = new byte[1 + nameBytes.length + 4 + 4];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameBytes.length);
		NetBits.putBytes(body, off, nameBytes);
		// The indexes follow the name, and 0 with 10 asks for the ten newest ids.
		NetBits.putInt(body, off, beginIndex);
		NetBits.putInt(body, off, endIndex);
		return body;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
}
