package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	我的猜拳生涯记录总数，ID "44,6"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	length		int4		记录条数，0 表示没有记录
 */
public class GetCareerLengthResponse extends BaseMessage {
  public static final String ID = "44,6";

  private int length;

  public GetCareerLengthResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    length = NetBits.getInt(body, 0);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getLength() {
    return length;
  }
}
