package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	查看礼物，ID "26,8"，由 GetGiftByIdResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	giftId		str1		礼物ID
 */
public class GetGiftByIdRequest extends BaseMessage {
  public static final String ID = "26,8";

  private String giftId;

  public GetGiftByIdRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] id = giftId.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
    byte[] body = new byte[1 + id.length];
    OffSet off = new OffSet(0);
    NetBits.putInt1(body, off, id.length);
    NetBits.putBytes(body, off, id);
    return body;
  }

  public void setGiftId(String giftId) {
    this.giftId = giftId;
  }
}
