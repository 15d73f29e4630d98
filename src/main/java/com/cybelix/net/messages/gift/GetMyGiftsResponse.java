package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:	某用户收到的礼物，每种礼物一条，ID "26,5"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	count		int4		条数，其后为 count 条，每条依次为：
 *	  giftId	str1		礼物ID
 *	  giftCount	int4		收到的该礼物总数
 */
public class GetMyGiftsResponse extends BaseMessage {
  public static final String ID = "26,5";

  private List<MyGift> list = new ArrayList<MyGift>();

  public GetMyGiftsResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    list = new ArrayList<MyGift>();
    int count = NetBits.getInt(body, off);
    for (int i = 0; i < count; i++) {
      MyGift mg = new MyGift();
      mg.setGiftId(new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
          Constant.STRING_MSG_FORMAT));
      mg.setGiftCount(String.valueOf(NetBits.getInt(body, off)));
      list.add(mg);
    }
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  /** 从不为 null，网络失败时调用方也往里填本地数据 */
  public List<MyGift> getList() {
    return list;
  }

  /** 一种收到的礼物与其数量（数量按文字保存，同 MyGiftsVO） */
  public class MyGift {
    private String giftId;
    private String giftCount;

    public String getGiftId() {
      return giftId;
    }

    public void setGiftId(String giftId) {
      this.giftId = giftId;
    }

    public String getGiftCount() {
      return giftCount;
    }

    public void setGiftCount(String giftCount) {
      this.giftCount = giftCount;
    }
  }
}
