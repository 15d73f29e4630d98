package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;
import com.cybelix.model.GiftVO;

import java.io.IOException;

/**
 * <p>Description:	一个礼物的信息，ID "26,8"
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	ret		int1		1 找到，其后为礼物各字段；2 无此礼物，其后无字段（getGiftVO() 为 null）
 *	gid		str1		礼物ID
 *	cid		int4		礼物分类ID
 *	gname		str1		礼物名字
 *	gprice		int4		礼物价格（金币）
 *	picNet		str1		礼物图片URL
 *	audioNet	str1		礼物语音URL，空串表示没有语音
 *	status		int1		1 使用中（可赠送），2 已下架
 */
public class GetGiftByIdResponse extends BaseMessage {
  public static final String ID = "26,8";
  public static final int RET_SUC = 1;

  private GiftVO giftVO;

  public GetGiftByIdResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    giftVO = null;
    if (NetBits.getInt1(body, off) != RET_SUC) {
      return;
    }
    GiftVO vo = new GiftVO();
    vo.setGid(str1(body, off));
    vo.setCid(NetBits.getInt(body, off));
    vo.setGname(str1(body, off));
    vo.setGpirce(NetBits.getInt(body, off));
    vo.setPicNet(str1(body, off));
    vo.setAudioNet(str1(body, off));
    vo.setStatus(NetBits.getInt1(body, off));
    giftVO = vo;
  }

  private static String str1(byte[] body, OffSet off) throws IOException {
    return new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
        Constant.STRING_MSG_FORMAT);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public GiftVO getGiftVO() {
    return giftVO;
  }
}
