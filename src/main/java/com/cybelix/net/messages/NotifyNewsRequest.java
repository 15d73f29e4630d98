package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	服务器推送的说说通知，命令字 74,15（好友发布了新说说）或 74,16（好友删除了说说），
 *	两者布局相同；客户端以 NotifyMessageResponse(16,228) 带 msgId 确认
 *	msgId		String	本条通知的id（确认时原样带回）：1 字节长度 + UTF-8 字节
 *	type		int		1 字节，1：新说说（与 74,15 同发），2：说说已删除（与 74,16 同发）
 *	name		String	说说所属用户名：1 字节长度 + UTF-8 字节
 *	newsId		String	说说id：1 字节长度 + UTF-8 字节
 */
public class NotifyNewsRequest extends BaseMessage {

	public static final String ID_NEW = "74,15";
	public static final String ID_DELETE = "74,16";

	public static final int TYPE_NEW = 1;
	public static final int TYPE_DELETE = 2;

	private String msgId;
	private int type;
	private String name;
	private String newsId;

	/**
	 * 命令字由 readObject 按收到的报文头改写
	 */
	public NotifyNewsRequest() {
		super(ID_NEW);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		msgId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		type = NetBits.getInt1(body, off);
		name = NetBits.getString(body, off, NetBits.getInt1(body, off));
		newsId = NetBits.getString(body, off, NetBits.getInt1(body, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getNewsId() {
		return newsId;
	}
}
