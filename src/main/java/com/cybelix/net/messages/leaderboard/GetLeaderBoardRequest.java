package com.cybelix.net.messages.leaderboard;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * <p>Description:	礼物排行榜，由 GetLeaderBoardResponse 应答（同一命令字）。命令字选榜：
 *	"27,1" 送礼日榜，"27,3" 送礼月榜，"27,5" 送礼年榜，
 *	"27,6" 收礼日榜，"27,8" 收礼月榜，"27,10" 收礼年榜
 * 包体为空
 */
public class GetLeaderBoardRequest extends BaseMessage {

  /** @param id 上面六个命令字之一 */
  public GetLeaderBoardRequest(String id) {
    super(id);
  }

  @Override
  public void readBody(byte[] body) throws IOException {
  }

  @Override
  public byte[] writeBody() {
    return null;
  }
}
