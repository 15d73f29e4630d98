/*
 * Builds the header-only request, command 12,16, for the caller's own follower count;
 * GetFollowerLengthResponse carries the answer, and neither body method here does anything.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 
 * <p>Description:	获取自己的粉丝个数，应答 GetFollowerLengthResponse（命令字 12,16）
 *	没有包体，只发报文头
 * 
 */
public class GetFollowerLengthRequest extends BaseMessage {

	public static final String ID = "12,16";

	public GetFollowerLengthRequest() {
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
