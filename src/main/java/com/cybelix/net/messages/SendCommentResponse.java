/*
 * Decodes the 74,11 comment result, which holds a 1-byte ret and, only on success, the id of the
 * new comment.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	发表评论结果，命令字 74,11
 *	ret			int		1 字节，1：成功，2：发送太过频繁（失败）
 *	commentId	String	新评论的id：1 字节长度 + UTF-8 字节，只在 ret = 1 时出现
 */
public class SendCommentResponse extends BaseMessage {

	public static final String ID = "74,11";

	public static final int RET_SUC = 1;
	public static final int RET_TOO_OFTEN = 2;

	private int ret;
	private String commentId;

	public SendCommentResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(body, off);
		// commentId is read only if bytes remain after ret. A failure reply such as RET_TOO_OFTEN
		// therefore leaves it null.
		if (body.length > off.getOff()) {
			commentId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public String getCommentId() {
		return commentId;
	}
}
