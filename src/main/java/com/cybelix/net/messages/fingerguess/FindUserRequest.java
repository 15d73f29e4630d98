package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	按碰碰号查找猜拳对手，ID "44,9"，由 FindUserResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	ppNum		int4		要查找的用户的碰碰号
 * 应答 FindUserResponse 的包体（见其 readBody）：空包表示无此用户；否则依次为
 *	name str1, sex int1 (1 男 2 女), age int1, wins int4, peaces int4, loses int4, level int1,
 *	nick str1, title str1, headUrl str1
 */
public class FindUserRequest extends BaseMessage {
  public static final String ID = "44,9";

  private int ppNum;

  public FindUserRequest(int ppNum) {
    super(ID);
    this.ppNum = ppNum;
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] body = new byte[4];
    NetBits.putInt(body, 0, ppNum);
    return body;
  }
}
