package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	服务器推送给聊天消息发送者的回执，三个命令字布局相同：
 *	16,230 已送达（对方收到，发送方标为已到达），16,229 已读（对方读过，见 SendReadedRequest），
 *	16,227 被拒收（对方拒绝未关注人的消息）。
 *	16,230 与 16,229 由客户端以 NotifyMessageResponse(16,228) 带 myId 确认；16,227 不确认。
 *	myId		String	本条回执自身的id（确认时带回）：1 字节长度 + UTF-8 字节
 *	messageId	String	所回执的聊天消息的 msgId（发送时 SendMessageResponse 给出）：1 字节长度 + UTF-8 字节
 */
public class ReadedRequest extends BaseMessage {

	public static final String ID_READED = "16,229";
	public static final String ID_ARRIVAL = "16,230";
	public static final String ID_REFUSED = "16,227";

	private String myId;
	private String messageId;

	/**
	 * 命令字由 readObject 按收到的报文头改写
	 */
	public ReadedRequest() {
		super(ID_READED);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		myId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		messageId = NetBits.getString(body, off, NetBits.getInt1(body, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getMyId() {
		return myId;
	}

	public String getMessageId() {
		return messageId;
	}
}
