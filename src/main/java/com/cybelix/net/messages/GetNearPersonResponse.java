/*
 * Decodes the 14,14 reply, a four-byte count followed, for each person, by a one-byte-length name
 * and a four-byte distance in metres, nearest first and excluding the caller. Each pair becomes a
 * NearPerson in wire order, read through one OffSet cursor; writeBody returns null.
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
 * <p>Description:	附近的人（命令字 14,14），由近到远，不含自己
 *	count		int			人数：4字节
 *	以下两项重复 count 次：
 *	name		String		用户名：1字节长度 + 字节（STRING_MSG_FORMAT）
 *	distance	int			与自己的距离，单位米：4字节
 * 
 */
public class GetNearPersonResponse extends BaseMessage {

	public static final String ID = "14,14";

	private List<NearPerson> list;

	public GetNearPersonResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		int count = NetBits.getInt(body, off);
		list = new ArrayList<NearPerson>();
		for (int i = 0; i < count; i++) {
			NearPerson person = new NearPerson();
			person.setName(new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
					Constant.STRING_MSG_FORMAT));
			// A four-byte distance directly follows each name, so a two-person body is 4 +
			// (1+n1+4) + (1+n2+4) bytes for names of n1 and n2 bytes.
			person.setDistance(NetBits.getInt(body, off));
			list.add(person);
		}
	}

	/**
	 * 一个附近的人
	 */
	public static class NearPerson {
		private String name;
		private int distance;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<NearPerson> getList() {
		return list;
	}
}
