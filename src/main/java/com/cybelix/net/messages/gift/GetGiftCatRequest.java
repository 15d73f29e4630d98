/*
 * Asks the server for every gift category under command ID "26,7". The request has no body fields,
 * and GetGiftCatResponse carries the categories back.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	取全部礼物分类，ID "26,7"，由 GetGiftCatResponse 应答
 * 包体为空
 */
public class GetGiftCatRequest extends BaseMessage {
  public static final String ID = "26,7";

  public GetGiftCatRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    // Null stands for the empty body that the class comment specifies.
    return null;
  }
}
