/*
 * Decodes the server's reply to a square send, which uses the same ID as SendMessageRequest. The
 * first byte is the result code, and the sequence number and balance string follow only on
 * RET_SUC. Any other code leaves seq and money at their earlier values.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendMessageResponse extends BaseMessage {
  public static final String ID = "52,3";
  public static final int RET_SUC = 1;// 发送成功
  public static final int RET_TOO_FAST = 2;// 发送过于频繁
  public static final int RET_NOT_ENOUGH_MONEY = 3;// 余额不足

  private int ret;
  private long seq;
  private String money;

  public SendMessageResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    ret = NetBits.getInt1(body, off);
    // The failure codes, too fast and not enough money, carry no further fields.
    if (ret == RET_SUC) {
      seq = NetBits.getLong(body, off);
      // The balance arrives as text with a four-byte length prefix, unlike the one-byte prefixes
      // used for names.
      money =
          NetBits.getString(body, off, NetBits.getInt(body, off));

    }
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public long getSeq() {
    return seq;
  }

  public void setSeq(long seq) {
    this.seq = seq;
  }

  public String getMoney() {
    return money;
  }

  public void setMoney(String money) {
    this.money = money;
  }


}
