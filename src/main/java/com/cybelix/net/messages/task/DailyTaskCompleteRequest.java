package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	领取每日任务奖励（任务 1 为领蜡烛），ID "65,5"，由 DailyTaskCompleteResponse 应答
 * (int4 = 4-byte big-endian int)
 *	id		int4		任务ID（assets 里 daily_task.xml 的 id）
 */
public class DailyTaskCompleteRequest extends BaseMessage {
  public static final String ID = "65,5";

  private int id;

  public DailyTaskCompleteRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] body = new byte[4];
    NetBits.putInt(body, 0, id);
    return body;
  }

  public void setId(int id) {
    this.id = id;
  }
}
