/*
 * Decodes the 12,34 reply, a four-byte count followed by that many names, each a one-byte length
 * and its bytes, kept in the order sent from beginIndex to endIndex. One OffSet cursor carries the
 * position from each read to the next.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>Description:	按序号取到的粉丝名，依次为 beginIndex 到 endIndex 的粉丝（命令字 12,34）
 *	count		int			用户名个数：4字节
 *	name		String		用户名，重复 count 次：1字节长度 + 字节（STRING_MSG_FORMAT）
 * 
 */
public class GetFollowersResponse extends BaseMessage {

	public static final String ID = "12,34";

	private List<String> followers;

	public GetFollowersResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		int count = NetBits.getInt(body, off);
		followers = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// The length argument is evaluated first, so the cursor passes the prefix byte before
			// getBytes takes the name.
			followers.add(new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
					Constant.STRING_MSG_FORMAT));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<String> getFollowers() {
		return followers;
	}
}
