package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	按编号取一条广场消息，ID "52,2"，由 GetMessageResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	seq		long8		消息编号，从 1 起，最大为 GetSeqResponse 的 seq
 * 应答 GetMessageResponse 的包体（见其 readBody）：ret int1（1 有此消息，2 没有、其后无字段），
 *	seq long8, type int1 (1 文字，2 图片，10 系统，44 猜拳), fromUser str1, time long8 (毫秒),
 *	content str4 (type 44 为 FGSquareVO 的字节，其余为 UTF-8 文字), atCount int1, 再 atCount 个 @用户名 str1
 */
public class GetMessageRequest extends BaseMessage {
  public static final String ID = "52,2";

  private long seq;

  public GetMessageRequest(long seq) {
    super(ID);
    this.seq = seq;
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] body = new byte[8];
    NetBits.putLong(body, new OffSet(0), seq);
    return body;
  }
}
