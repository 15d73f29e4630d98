package com.cybelix.net.messages.leaderboard;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:	礼物排行榜，命令字同请求："27,1"/"27,3"/"27,5" 送礼日/月/年榜，"27,6"/"27,8"/"27,10" 收礼日/月/年榜
 * (int1 = 1 unsigned byte, int4 = 4-byte int, long8 = 8-byte long, all big-endian; str1 / str4 =
 * an int1 / int4 byte count, then that many bytes of text in Constant.STRING_MSG_FORMAT, UTF-8)
 *	count		int4		上榜人数（0 表示无人上榜），其后按名次为 count 条，每条依次为：
 *	  name		str1		用户名
 *	  number	str4		该期内送出（送礼榜）或收到（收礼榜）的礼物总值，文字，如 "1200"
 */
public class GetLeaderBoardResponse extends BaseMessage {

  private List<Leaderboard> list = new ArrayList<Leaderboard>();

  /** 供反射构造；readObject 会把命令字换成包头里的那个 */
  public GetLeaderBoardResponse() {
    super("27,5");
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    OffSet off = new OffSet(0);
    list = new ArrayList<Leaderboard>();
    int count = NetBits.getInt(body, off);
    for (int i = 0; i < count; i++) {
      Leaderboard lb = new Leaderboard();
      lb.name = new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
          Constant.STRING_MSG_FORMAT);
      lb.number = new String(NetBits.getBytes(body, off, NetBits.getInt(body, off)),
          Constant.STRING_MSG_FORMAT);
      list.add(lb);
    }
  }

  @Override
  public byte[] writeBody() {
    return null;
  }

  public List<Leaderboard> getList() {
    return list;
  }

  /** 榜上一人 */
  public static class Leaderboard {
    private String name;
    private String number;

    public String getName() {
      return name;
    }

    public String getNumber() {
      return number;
    }
  }
}
