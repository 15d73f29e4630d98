package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;

/**
 * <p>Description:	领取每日任务奖励的结果，ID "65,5"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	ret		int1		1 领取成功（今天记为已完成）；2 领取失败（如今天已领过）
 *	des		str4		给用户看的说明文字，如 "您成功领取了5根蜡烛"
 */
public class DailyTaskCompleteResponse extends BaseMessage {
  public static final String ID = "65,5";

  private int ret;
  private String des;

  public DailyTaskCompleteResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    ret = NetBits.getInt1(body, off);
    des = new String(NetBits.getBytes(body, off, NetBits.getInt(body, off)),
        Constant.STRING_MSG_FORMAT);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getRet() {
    return ret;
  }

  public String getDes() {
    return des;
  }
}
