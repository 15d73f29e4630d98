package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	按位置取我的一条猜拳生涯记录，ID "44,7"，由 GetCareerByPOSResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	pos		int4		位置，0 为最新一局，到 GetCareerLengthResponse 的 length - 1 为止
 */
public class GetCareerByPOSRequest extends BaseMessage {
  public static final String ID = "44,7";

  private int pos;

  public GetCareerByPOSRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] body = new byte[4];
    NetBits.putInt(body, 0, pos);
    return body;
  }

  public void setPos(int pos) {
    this.pos = pos;
  }
}
