/*
 * Reads the result code and photo url for a user's large head photo. Both are read in order with
 * one offset, even when ret is RET_NONE; then the url's length byte is 0 and photoUri becomes "".
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * 
 * <p>Description:	大头像地址（命令字 23,24）
 *	ret			int			1：有（成功）；2：没有：1字节
 *	photoUri		String		图片的下载地址（ret 为2时为空串）：1字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class GetBigHeadPhotoResponse extends BaseMessage {

	public static final String ID = "23,24";

	public static final int RET_HAS = 1;
	public static final int RET_NONE = 2;

	private int ret;
	private String photoUri;

	public GetBigHeadPhotoResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// ret is kept as read, so any value other than RET_HAS and RET_NONE passes through
		// unchecked.
		ret = NetBits.getInt1(body, off);
		photoUri = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
				Constant.STRING_MSG_FORMAT);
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

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}
}
