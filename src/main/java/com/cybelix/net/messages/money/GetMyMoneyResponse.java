package com.cybelix.net.messages.money;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * <p>Description:	自己的现金额（金币），ID "13,18"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	money		str4		余额，十进制数字文字，如 "1500"（与 LightResponse、square.SendMessageResponse 的 money 同）
 */
public class GetMyMoneyResponse extends BaseMessage {
  public static final String ID = "13,18";

  private String money;

  public GetMyMoneyResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    money = new String(NetBits.getBytes(body, off, NetBits.getInt(body, off)),
        Constant.STRING_MSG_FORMAT);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public String getMoney() {
    return money;
  }
}
