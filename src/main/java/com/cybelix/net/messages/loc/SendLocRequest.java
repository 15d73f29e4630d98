package com.cybelix.net.messages.loc;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * <p>Description:	发送我的地理位置，ID "13,25"，由 SendLocResponse 应答
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	longitude	int4		经度 × 1000000，有符号
 *	latitude	int4		纬度 × 1000000，有符号
 */
public class SendLocRequest extends BaseMessage {
  public static final String ID = "13,25";

  private int longitude;
  private int latitude;

  public SendLocRequest() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    byte[] body = new byte[8];
    OffSet off = new OffSet(0);
    NetBits.putInt(body, off, longitude);
    NetBits.putInt(body, off, latitude);
    return body;
  }

  public void setLongitude(int longitude) {
    this.longitude = longitude;
  }

  public void setLatitude(int latitude) {
    this.latitude = latitude;
  }
}
