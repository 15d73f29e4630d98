/*
 * Parses the latest version, download url and update notes from one body. The three strings are
 * read in sequence with one shared offset, so their order is fixed. This message is only received,
 * so writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * 
 * <p>Description:	检查版本的应答（命令字 88,1），客户端拿 version 与 Constant.VERSION 比较
 *	version		String		最新版本号，如 "1.2"：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	verUrl		String		安装包的下载地址：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	verDesc		String		更新说明：4字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class CheckVersionResponse extends BaseMessage {

	public static final String ID = "88,1";

	private String version;
	private String verUrl;
	private String verDesc;

	public CheckVersionResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// The version and url each have a one-byte length, so each is at most 255 encoded bytes.
		version = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
				Constant.STRING_MSG_FORMAT);
		verUrl = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
				Constant.STRING_MSG_FORMAT);
		// The notes use a four-byte length, so they may exceed 255 bytes. Reading this length with
		// getInt1 would consume only one of its four bytes and misread the string.
		verDesc = new String(NetBits.getBytes(body, off, NetBits.getInt(body, off)),
				Constant.STRING_MSG_FORMAT);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVerUrl() {
		return verUrl;
	}

	public void setVerUrl(String verUrl) {
		this.verUrl = verUrl;
	}

	public String getVerDesc() {
		return verDesc;
	}

	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}
}
