package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	查询某用户收到的礼物，ID "26,5"，由 GetMyGiftsResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	name		str1		用户名
 */
public class GetMyGiftsRequest extends BaseMessage {
  public static final String ID = "26,5";

  private String name;

  public GetMyGiftsRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] n = name.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
    byte[] body = new byte[1 + n.length];
    OffSet off = new OffSet(0);
    NetBits.putInt1(body, off, n.length);
    NetBits.putBytes(body, off, n);
    return body;
  }

  public void setName(String name) {
    this.name = name;
  }
}
