package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;
import com.cybelix.model.GiftCatVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:	全部礼物分类，ID "26,7"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	count		int4		分类个数，其后为 count 个分类，每个依次为：
 *	  cid		int4		分类ID
 *	  cname		str1		分类名称
 *	  picNet	str1		分类图片URL
 */
public class GetGiftCatResponse extends BaseMessage {
  public static final String ID = "26,7";

  private List<GiftCatVO> list = new ArrayList<GiftCatVO>();

  public GetGiftCatResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    list = new ArrayList<GiftCatVO>();
    int count = NetBits.getInt(body, off);
    for (int i = 0; i < count; i++) {
      GiftCatVO vo = new GiftCatVO();
      vo.setCid(NetBits.getInt(body, off));
      vo.setCname(new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
          Constant.STRING_MSG_FORMAT));
      vo.setPicNet(new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
          Constant.STRING_MSG_FORMAT));
      list.add(vo);
    }
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public List<GiftCatVO> getList() {
    return list;
  }
}
