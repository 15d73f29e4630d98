package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	提交任务完成，服务器记下并发放奖励金币，ID "65,2"，由 TaskCompleteResponse 应答
 * (int4 = 4-byte big-endian int)
 *	id		int4		任务ID（assets 里 task.xml 的 id）
 */
public class TaskCompleteRequest extends BaseMessage {
  public static final String ID = "65,2";

  private int id;

  public TaskCompleteRequest() {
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
