/*
 * Decodes a leaderboard reply into a list of LeaderVO records, one per loop pass, reading each
 * field in wire order through a single OffSet cursor until the body is used up. The class only
 * reads: writeBody returns null, and the list is rebuilt on every readBody call.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.fg.LeaderVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetLeaderBoardResponse extends BaseMessage {
  private static final long serialVersionUID = 8342346200501727090L;
  public static final String ID = "44,2";

  private List<LeaderVO> leaderList;

  public GetLeaderBoardResponse() {
    super(ID);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
    // A new list on each call replaces any earlier result, and an empty body gives an empty list
    // rather than null.
    leaderList = new ArrayList<LeaderVO>();
    OffSet off = new OffSet(0);
    // Records carry no count prefix, so the cursor reaching body.length is the only thing that
    // ends the loop.
    while (off.getOff() < body.length) {
      LeaderVO vo = new LeaderVO();
      // Strings are sent with a one-byte length: the inner getInt1 reads and advances off before
      // getString reads that many bytes, so the setter calls must keep exactly the wire order.
      vo.setName(NetBits.getString(body, off, NetBits.getInt1(body, off)));
      vo.setNick(NetBits.getString(body, off, NetBits.getInt1(body, off)));
      vo.setAge(NetBits.getInt1(body, off));
      vo.setSex(NetBits.getInt1(body, off));
      vo.setDistance(NetBits.getInt(body, off));
      vo.setTitle(NetBits.getString(body, off, NetBits.getInt1(body, off)));
      vo.setWins(NetBits.getInt(body, off));
      vo.setPeaces(NetBits.getInt(body, off));
      vo.setLoses(NetBits.getInt(body, off));
      vo.setHead(NetBits.getString(body, off, NetBits.getInt1(body, off)));
      leaderList.add(vo);
    }
  }



  @Override
  public byte[] writeBody() {
    return null;
  }

  public List<LeaderVO> getLeaderList() {
    return leaderList;
  }

  public void setLeaderList(List<LeaderVO> leaderList) {
    this.leaderList = leaderList;
  }
}
