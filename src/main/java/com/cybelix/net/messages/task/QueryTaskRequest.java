/*
 * Requests every task the user has completed, command "65,1". The body is empty, and
 * QueryTaskResponse returns their IDs.
 */
package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	取我已完成的任务，ID "65,1"，由 QueryTaskResponse 应答
 * 包体为空
 */
public class QueryTaskRequest extends BaseMessage {
  public static final String ID = "65,1";

  public QueryTaskRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    // Null matches the empty body.
    return null;
  }
}
