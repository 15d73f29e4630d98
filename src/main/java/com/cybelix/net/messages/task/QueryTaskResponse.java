package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:	我已完成的任务，ID "65,1"
 * (int4 = 4-byte big-endian int)
 *	count		int4		个数，其后为 count 个：
 *	  id		int4		任务ID（assets 里 task.xml 的 id）
 */
public class QueryTaskResponse extends BaseMessage {
  public static final String ID = "65,1";

  private List<Integer> list = new ArrayList<Integer>();

  public QueryTaskResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    list = new ArrayList<Integer>();
    int count = NetBits.getInt(body, off);
    for (int i = 0; i < count; i++) {
      list.add(NetBits.getInt(body, off));
    }
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public List<Integer> getList() {
    return list;
  }
}
