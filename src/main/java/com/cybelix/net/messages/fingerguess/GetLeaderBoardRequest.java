package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	取拳王榜，ID "44,2"，由 fingerguess.GetLeaderBoardResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 * 包体为空。应答包体（见其 readBody）没有条数，按名次逐条排到包尾，每条为
 *	name str1, nick str1, age int1, sex int1 (1 男 2 女), distance int4, title str1,
 *	wins int4, peaces int4, loses int4, head str1 (头像URL)
 */
public class GetLeaderBoardRequest extends BaseMessage {
  public static final String ID = "44,2";

  public GetLeaderBoardRequest() {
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
