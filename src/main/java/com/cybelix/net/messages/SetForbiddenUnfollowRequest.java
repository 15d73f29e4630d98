/*
 * Builds the 13,7 request that sets whether messages from users not followed are refused. The
 * boolean field is turned into the wire code only when the body is written.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	设置是否拒绝未关注人的消息，命令字 13,7，服务器以 SetForbiddenUnfollowResponse(13,7) 回复
 *	forbiddenUnfollow	int		1 字节，1：允许未关注人的消息，2：拒绝（与 GetMyInfoResponse 的 forbiddenUnFollow 同义）
 */
public class SetForbiddenUnfollowRequest extends BaseMessage {

	public static final String ID = "13,7";

	public static final int ALLOW = 1;
	public static final int FORBIDDEN = 2;

	private boolean forbiddenUnfollow;

	public SetForbiddenUnfollowRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] body = new byte[1];
		// true maps to FORBIDDEN (2) and false to ALLOW (1), so an instance left at the default
		// false sends 1.
		NetBits.putInt1(body, 0, forbiddenUnfollow ? FORBIDDEN : ALLOW);
		return body;
	}

	public boolean isForbiddenUnfollow() {
		return forbiddenUnfollow;
	}

	public void setForbiddenUnfollow(boolean forbiddenUnfollow) {
		this.forbiddenUnfollow = forbiddenUnfollow;
	}
}
