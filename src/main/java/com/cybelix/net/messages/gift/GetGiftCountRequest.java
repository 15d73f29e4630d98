package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	取某分类的礼物数量，ID "26,1"，由 GetGiftCountResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	cat		int4		礼物分类ID
 */
public class GetGiftCountRequest extends BaseMessage {
  public static final String ID = "26,1";

  private int cat;

  public GetGiftCountRequest(int cat) {
    super(ID);
    this.cat = cat;
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] body = new byte[4];
    NetBits.putInt(body, 0, cat);
    return body;
  }
}
