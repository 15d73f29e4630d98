/*
 * Builds the client's 16,229 read receipt for one chat message. The msgId is fixed at construction
 * and is the only field in the body.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	客户端的已读回执，命令字 16,229，由 send4NoResponse 发出，服务器不回复；
 *	服务器随后以 ReadedRequest(16,229) 通知该消息的发送者
 *	msgId		String	已读的聊天消息的 msgId（收到时 SendMessageRequest 所带）：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 */
public class SendReadedRequest extends BaseMessage {

	public static final String ID = "16,229";

	private String msgId;

	/**
	 * The id is supplied at construction and there is no setter, so each instance names exactly
	 * one message.
	 */
	public SendReadedRequest(String msgId) {
		super(ID);
		this.msgId = msgId;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] idBytes = msgId.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		// The body is a 1-byte prefix plus the encoded id; for example, a 24-byte id gives 25
		// bytes.
		byte[] body = new byte[1 + idBytes.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, idBytes.length);
		NetBits.putBytes(body, off, idBytes);
		return body;
	}

	public String getMsgId() {
		return msgId;
	}
}
