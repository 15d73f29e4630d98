/*
 * Builds the 13,11 request body from two image byte arrays set beforehand. writeBody frames each
 * array as a 4-byte length followed by its raw bytes, with the small photo first and the big photo
 * second.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	设置自己的头像，命令字 13,11，服务器以 SetHeadPhotoResponse(13,11) 回复；
 *	之后 GetHeadPhoto(23,23) 给出小头像、GetBigHeadPhoto(23,24) 给出大头像的地址
 *	photo		byte[]		4 字节长度 + 小头像(200x200)图片文件字节
 *	bigPhoto	byte[]		4 字节长度 + 大头像图片文件字节
 */
public class SetHeadPhotoRequest extends BaseMessage {

	public static final String ID = "13,11";

	private byte[] photo;
	private byte[] bigPhoto;

	public SetHeadPhotoRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// 读不到图片文件时发 0 字节
		byte[] photo = this.photo == null ? new byte[0] : this.photo;
		byte[] bigPhoto = this.bigPhoto == null ? new byte[0] : this.bigPhoto;
		// The body size is both length prefixes plus both payloads. For example, a 1000-byte photo
		// and a 3000-byte big photo give 4+1000+4+3000 = 8008 bytes. A null image still takes its
		// 4-byte prefix, which is written as 0.
		byte[] body = new byte[4 + photo.length + 4 + bigPhoto.length];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, photo.length);
		NetBits.putBytes(body, off, photo);
		NetBits.putInt(body, off, bigPhoto.length);
		NetBits.putBytes(body, off, bigPhoto);
		return body;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public byte[] getBigPhoto() {
		return bigPhoto;
	}

	public void setBigPhoto(byte[] bigPhoto) {
		this.bigPhoto = bigPhoto;
	}
}
