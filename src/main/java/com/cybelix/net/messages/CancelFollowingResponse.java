/*
 * Parses the reply to an unfollow request or the push telling a user that someone unfollowed them.
 * Only 12,7 carries fields. For the plain reply, readBody leaves name and msgId null, and the
 * reply arriving is itself the result.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * 
 * <p>Description:	取消关注的应答，和有人取消关注我的通知，按命令字分两种包体
 * 命令字 12,6（CancelFollowingRequest 的应答）：
 *	没有包体，只有报文头；收到应答即表示取消成功
 * 命令字 12,7（服务器推送给被取消关注的用户，客户端以 NotifyMessageResponse 回 msgId）：
 *	name		String		取消关注我的用户名：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	msgId		String		通知的id：1字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class CancelFollowingResponse extends BaseMessage {

	public static final String ID = "12,6";
	public static final String ID_NOTIFY = "12,7";	//有人取消关注我

	private String name;
	private String msgId;

	public CancelFollowingResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		if (getMessageCommand().equals(ID_NOTIFY)) {
			// The offset starts at 0 and advances past each length byte and its bytes, so name
			// must be read before msgId.
			OffSet off = new OffSet(0);
			name = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
					Constant.STRING_MSG_FORMAT);
			msgId = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
					Constant.STRING_MSG_FORMAT);
		}
	}

	@Override
	public byte[] writeBody() {
		// This message is only received, so it writes no body.
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
