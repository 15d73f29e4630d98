/*
 * Parses either the reply to a follow request or the push telling a user they gained a follower.
 * The layout is chosen by the command the message holds, not by the ID passed to the constructor.
 * Only the fields of the parsed layout are filled; the others keep 0 or null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * 
 * <p>Description:	加关注的应答，和有人关注了我的通知，按命令字分两种包体
 * 命令字 12,2（AddFollowingRequest 的应答；12,22、12,66 的包体与它相同）：
 *	ret			int			1：失败（用户不存在或不可被关注）；2：关注成功；3：之前已关注；4：关注数已达上限：1字节
 * 命令字 12,3（服务器推送给被关注的用户，客户端以 NotifyMessageResponse 回 msgId）：
 *	name		String		关注了我的用户名：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	msgId		String		通知的id：1字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class AddFollowingResponse extends BaseMessage {

	public static final String ID = "12,2";
	public static final String ID_NOTIFY = "12,3";	//有人关注了我

	public static final int RET_FAIL = 1;
	public static final int RET_SUC = 2;
	public static final int RET_ALREADY = 3;	//之前已关注
	public static final int RET_LIMIT = 4;		//关注数已达上限

	private int ret;
	private String name;
	private String msgId;

	public AddFollowingResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// For 12,3 the shared offset moves past the name's length byte and its bytes before msgId
		// is read, so the two reads must stay in this order.
		if (getMessageCommand().equals(ID_NOTIFY)) {
			name = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
					Constant.STRING_MSG_FORMAT);
			msgId = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
					Constant.STRING_MSG_FORMAT);
		} else {
			// Any command other than 12,3, including 12,22 and 12,66, is read as a single ret byte
			// to be compared with the RET_ constants.
			ret = NetBits.getInt1(body, off);
		}
	}

	@Override
	public byte[] writeBody() {
		// This message is only received, so it writes no body.
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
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
