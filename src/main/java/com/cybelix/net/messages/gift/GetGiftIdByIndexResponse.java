package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:	某分类全部礼物的ID，ID "26,2"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	count		int4		ID个数，其后为 count 个：
 *	  giftId	str1		礼物ID
 */
public class GetGiftIdByIndexResponse extends BaseMessage {
  public static final String ID = "26,2";

  private List<String> list = new ArrayList<String>();

  public GetGiftIdByIndexResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    list = new ArrayList<String>();
    int count = NetBits.getInt(body, off);
    for (int i = 0; i < count; i++) {
      list.add(new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
          Constant.STRING_MSG_FORMAT));
    }
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public List<String> getList() {
    return list;
  }
}
