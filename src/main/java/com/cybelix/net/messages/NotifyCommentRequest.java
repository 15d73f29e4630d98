package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	服务器推送的评论通知，命令字 74,14；客户端以 NotifyMessageResponse(16,228) 带 msgId 确认
 *	msgId		String	本条通知的id（确认时原样带回）：1 字节长度 + UTF-8 字节
 *	name		String	说说所属用户名：1 字节长度 + UTF-8 字节
 *	newsId		String	说说id：1 字节长度 + UTF-8 字节
 *	commentId	String	评论id：1 字节长度 + UTF-8 字节
 *	srcName		String	评论者用户名：1 字节长度 + UTF-8 字节
 *	destName	String	被回复的用户名：1 字节长度 + UTF-8 字节，直接评论说说时长度为 0
 *	time		String	评论时间，格式 yyyy/MM/dd HH:mm:ss：1 字节长度 + UTF-8 字节
 *	type		int		1 字节，1：文字，2：语音
 *	content		String	4 字节长度 + UTF-8 字节：文字评论为正文，语音评论为音频文件的下载地址(URL)
 */
public class NotifyCommentRequest extends BaseMessage {

	public static final String ID = "74,14";

	private String msgId;
	private String name;
	private String newsId;
	private String commentId;
	private String srcName;
	private String destName;
	private String time;
	private int type;
	private String content;

	public NotifyCommentRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		msgId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		name = NetBits.getString(body, off, NetBits.getInt1(body, off));
		newsId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		commentId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		srcName = NetBits.getString(body, off, NetBits.getInt1(body, off));
		destName = NetBits.getString(body, off, NetBits.getInt1(body, off));
		time = NetBits.getString(body, off, NetBits.getInt1(body, off));
		type = NetBits.getInt1(body, off);
		content = NetBits.getString(body, off, NetBits.getInt(body, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getMsgId() {
		return msgId;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getSrcName() {
		return srcName;
	}

	public String getDestName() {
		return destName;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
