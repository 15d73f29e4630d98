/*
 * Builds the client's 16,228 acknowledgement for a server push. The only payload is the msgId
 * being confirmed, which setMsgId stores before the body is written.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	客户端对服务器推送消息的确认（回执），命令字 16,228，由 send4NoResponse 发出，服务器不需回复。
 *	确认的推送：关注通知 12,3、取消关注通知 12,7、聊天消息 16,1/16,2/16,3/16,4/16,225/16,43/16,44/16,45、
 *	已送达/已读通知 16,230/16,229、说说通知 74,15/74,16、评论通知 74,14。
 *	msgId		String	被确认推送的 msgId（ReadedRequest 为其 myId）：1 字节长度 + 字节(Constant.STRING_MSG_FORMAT)
 */
public class NotifyMessageResponse extends BaseMessage {

	public static final String ID = "16,228";

	private String msgId;

	public NotifyMessageResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// A null msgId is sent as a zero-length string, so the body becomes the single byte 0
		// instead of the call failing.
		byte[] idBytes = msgId == null ? new byte[0]
				: msgId.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
		// The size is the 1-byte prefix plus the encoded id; for example, a 10-byte id yields an
		// 11-byte body.
		byte[] body = new byte[1 + idBytes.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, idBytes.length);
		NetBits.putBytes(body, off, idBytes);
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
