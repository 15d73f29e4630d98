/*
 * Requests the daily tasks already completed today, command "65,3", with an empty body.
 * QueryDailyTaskResponse lists their IDs.
 */
package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	取我今天已完成的每日任务，ID "65,3"，由 QueryDailyTaskResponse 应答
 * 包体为空
 */
public class QueryDailyTaskRequest extends BaseMessage {
  public static final String ID = "65,3";

  public QueryDailyTaskRequest() {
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
