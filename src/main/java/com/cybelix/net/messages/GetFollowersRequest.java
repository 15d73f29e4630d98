/*
 * Encodes a request, command 12,34, for a slice of the caller's follower names chosen by two
 * zero-based positions; GetFollowersResponse decodes the names. Set both indexes before writeBody.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 
 * <p>Description:	按序号取自己的粉丝名，应答 GetFollowersResponse（命令字 12,34）
 *	beginIndex	int			起始序号，从0开始：4字节
 *	endIndex	int			结束序号（含）：4字节
 * 
 */
public class GetFollowersRequest extends BaseMessage {

	public static final String ID = "12,34";

	private int beginIndex;
	private int endIndex;

	public GetFollowersRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// The body is a fixed eight bytes, beginIndex then endIndex at four bytes each; the range
		// is inclusive, so 0 and 9 ask for ten names.
		byte[] body = new byte[4 + 4];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, beginIndex);
		NetBits.putInt(body, off, endIndex);
		return body;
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
