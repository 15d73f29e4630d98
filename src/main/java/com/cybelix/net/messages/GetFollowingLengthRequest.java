/*
 * Builds the header-only request, command 12,11, for how many users the caller follows;
 * GetFollowingLengthResponse carries the answer, and neither body method here does anything.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 
 * <p>Description:	获取自己关注的人的个数，应答 GetFollowingLengthResponse（命令字 12,11）
 *	没有包体，只发报文头
 * 
 */
public class GetFollowingLengthRequest extends BaseMessage {

	public static final String ID = "12,11";

	public GetFollowingLengthRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
}
