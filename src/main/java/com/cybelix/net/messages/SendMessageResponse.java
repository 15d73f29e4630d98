package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	聊天消息发送结果，命令字 16,16：服务器对客户端发出的 SendMessageRequest
 *	（16,1 文字、16,2 图片、16,3 语音）的回复，序列号与请求相同；收到即表示发送成功。
 *	服务器再以原命令字把消息推给接收方（SendMessageRequest 的推送布局，带同一 msgId 与 timestamp）
 *	msgId		String	服务器给这条消息分配的id（转给接收方的推送和之后的回执都带它）：1 字节长度 + UTF-8 字节
 *	timestamp	String	服务器收到消息的时间，十进制毫秒数（如 "1367382600000"）：1 字节长度 + UTF-8 字节
 */
public class SendMessageResponse extends BaseMessage {

	public static final String ID = "16,16";

	private String msgId;
	private String timestamp;

	public SendMessageResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		msgId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		timestamp = NetBits.getString(body, off, NetBits.getInt1(body, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
