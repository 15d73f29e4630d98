/*
 * Decodes the newest square message number as an 8-byte big-endian long. GetMessageRequest can
 * then fetch any seq from 1 up to this value.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	广场最新一条消息的编号，ID "52,1"
 * (long8 = 8-byte big-endian long)
 *	seq		long8		最新消息编号（编号从 1 起连续递增），0 表示广场还没有消息
 */
public class GetSeqResponse extends BaseMessage {
  public static final String ID = "52,1";

  private long seq;

  public GetSeqResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    // Zero means the square has no messages yet, so there is no valid seq to fetch.
    seq = NetBits.getLong(body, 0);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public long getSeq() {
    return seq;
  }
}
