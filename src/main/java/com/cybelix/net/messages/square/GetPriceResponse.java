/*
 * Decodes the square message price as one big-endian int at offset 0. Callers read it through
 * getPrice after readBody has run.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * <p>Description:	在广场发一条消息的价格，ID "52,4"
 * (int4 = 4-byte big-endian int)
 *	price		int4		每条消息扣的金币，与余额（money 文字）同单位；0 表示免费
 */
public class GetPriceResponse extends BaseMessage {
  public static final String ID = "52,4";

  private int price;

  public GetPriceResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    // A price of 0 means posting is free. Other values use the same unit as the money text
    // balance.
    price = NetBits.getInt(body, 0);
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public int getPrice() {
    return price;
  }
}
