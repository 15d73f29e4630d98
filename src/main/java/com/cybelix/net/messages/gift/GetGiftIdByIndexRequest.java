package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	取某分类全部礼物的ID，ID "26,2"，由 GetGiftIdByIndexResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	cat		int4		礼物分类ID
 */
public class GetGiftIdByIndexRequest extends BaseMessage {
  public static final String ID = "26,2";

  private int cat;

  public GetGiftIdByIndexRequest() {
    super(ID);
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

  public void setCat(int cat) {
    this.cat = cat;
  }
}
