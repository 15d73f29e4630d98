/*
 * Builds the header-only request, command 74,10, for the news ids of users the caller follows; it
 * has no fields, so both body methods do nothing.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 
 * <p>Description:	获取好友（自己关注的人）的舆情id，应答 GetFriendNewsIdResponse（命令字 74,10）
 *	没有包体，只发报文头
 * 
 */
public class GetFriendNewsIdRequest extends BaseMessage {

	public static final String ID = "74,10";

	public GetFriendNewsIdRequest() {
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
