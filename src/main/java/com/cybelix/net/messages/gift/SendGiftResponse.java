package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * <p>Description:	赠送礼物的结果，ID "26,3"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	ret		int1		1 成功；2 余额不足；3 礼物已下架不能赠送
 *	msgId		str1		仅 ret 为 1 时有：这条礼物消息的消息ID
 *	timestamp	long8		仅 ret 为 1 时有：赠送时间，毫秒
 */
public class SendGiftResponse extends BaseMessage {
  public static final String ID = "26,3";
  public static final int RET_SUC = 1;

  private int ret;
  private String msgId;
  private String timestamp;

  public SendGiftResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    ret = NetBits.getInt1(body, off);
    if (ret == RET_SUC) {
      msgId = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
          Constant.STRING_MSG_FORMAT);
      // 调用方把时间作为毫秒数文字交给 GiftNotify.insertChatLog
      timestamp = String.valueOf(NetBits.getLong(body, off));
    }
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getRet() {
    return ret;
  }

  public String getMsgId() {
    return msgId;
  }

  public String getTimestamp() {
    return timestamp;
  }
}
