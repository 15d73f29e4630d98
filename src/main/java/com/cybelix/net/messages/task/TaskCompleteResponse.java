package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	任务完成的应答，ID "65,2"；收到即表示服务器已记下该任务完成（已完成过的也照样应答）
 * 包体为空
 */
public class TaskCompleteResponse extends BaseMessage {
  public static final String ID = "65,2";

  public TaskCompleteResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    return null;
  }
}
