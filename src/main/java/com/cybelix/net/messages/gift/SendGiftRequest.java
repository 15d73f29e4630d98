package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * <p>Description:	赠送某用户礼物，ID "26,3"，由 SendGiftResponse 应答；成功时服务器向收礼人推送礼物通知
 * （GiftNotify 的包体：giftId str1, srcName str1, giftCount int4）
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	giftId		str1		礼物ID
 *	toName		str1		收礼人用户名
 *	giftCount	int4		赠送数量，大于 0
 */
public class SendGiftRequest extends BaseMessage {
  public static final String ID = "26,3";

  private String giftId;
  private String toName;
  private int giftCount;

  public SendGiftRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    Charset cs = Charset.forName(Constant.STRING_MSG_FORMAT);
    byte[] id = giftId.getBytes(cs);
    byte[] to = toName.getBytes(cs);
    byte[] body = new byte[1 + id.length + 1 + to.length + 4];
    OffSet off = new OffSet(0);
    NetBits.putInt1(body, off, id.length);
    NetBits.putBytes(body, off, id);
    NetBits.putInt1(body, off, to.length);
    NetBits.putBytes(body, off, to);
    NetBits.putInt(body, off, giftCount);
    return body;
  }

  public void setGiftId(String giftId) {
    this.giftId = giftId;
  }

  public void setToName(String toName) {
    this.toName = toName;
  }

  public void setGiftCount(int giftCount) {
    this.giftCount = giftCount;
  }
}
