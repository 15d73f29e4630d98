/*
 * Asks, under command "52,4", how many coins one square message costs. The body is empty, and
 * GetPriceResponse returns the price.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	取在广场发一条消息的价格，ID "52,4"，由 GetPriceResponse 应答
 * 包体为空
 */
public class GetPriceRequest extends BaseMessage {
  public static final String ID = "52,4";

  public GetPriceRequest() {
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
