package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	某分类的礼物数量，ID "26,1"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	count		int4		该分类的礼物个数（含已下架的），即 GetGiftIdByIndexResponse 给出的ID个数
 */
public class GetGiftCountResponse extends BaseMessage {
  public static final String ID = "26,1";

  private int count;

  public GetGiftCountResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    count = NetBits.getInt(body, 0);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getCount() {
    return count;
  }
}
