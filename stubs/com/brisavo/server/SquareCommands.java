/*
 * Part of the stand-in for the app's server, which can't be had: the square (52,x), a numbered run
 * of messages (text, pictures, and the finger-guessing games GameCommands puts there) that every
 * user reads by number; posting one costs PlayState.SQUARE_PRICE coins.
 */
package com.brisavo.server;

import java.util.ArrayList;
import java.util.List;

public final class SquareCommands {
    private SquareCommands() {
    }

    public static void register(StandInServer server, ServerState state, PlayState play) {
        // 最新一条的编号, 0 when there is none
        server.register("52,1", state.user((session, request, in, me) -> {
            session.reply(request, new Body().long8(play.square.size()).toBytes());
        }));
        // 发一条的价格
        server.register("52,4", state.user((session, request, in, me) -> {
            session.reply(request, new Body().int4(PlayState.SQUARE_PRICE).toBytes());
        }));
        // 按编号取一条: ret 1 and the message, or ret 2
        server.register("52,2", state.user((session, request, in, me) -> {
            long seq = in.long8();
            Body out = new Body();
            if (seq < 1 || seq > play.square.size()) {
                out.int1(2);
            } else {
                PlayState.SquareMessage m = play.square.get((int) seq - 1);
                out.int1(1).long8(m.seq).int1(m.type).str1(m.from).long8(m.time).bytes4(m.content).int1(m.at.size());
                for (String name : m.at) {
                    out.str1(name);
                }
            }
            session.reply(request, out.toBytes());
        }));
        // 发一条: type, content, @ names; ret 1 seq money, 3 余额不足, 0 not a text or picture
        server.register("52,3", state.user((session, request, in, me) -> {
            int type = in.int1();
            byte[] content = in.bytes4();
            List<String> at = new ArrayList<String>();
            for (int n = in.more() ? in.int1() : 0; n > 0; n--) {
                at.add(in.str1());
            }
            play.player(me);
            if (type != 1 && type != 2) {
                session.reply(request, new Body().int1(0).toBytes());
                return;
            }
            if (me.money < PlayState.SQUARE_PRICE) {
                session.reply(request, new Body().int1(3).toBytes());
                return;
            }
            me.money -= PlayState.SQUARE_PRICE;
            if (type == 2) {
                content = state.fileUrl(content).getBytes("UTF-8");
            }
            long seq = post(play, type, me.name, content, at);
            session.reply(request, new Body().int1(1).long8(seq).str4(String.valueOf(me.money)).toBytes());
        }));
    }

    /** Adds a message to the square and returns its number. */
    static long post(PlayState play, int type, String from, byte[] content, List<String> at) {
        long seq = play.square.size() + 1;
        play.square.add(new PlayState.SquareMessage(seq, type, from, content, at));
        return seq;
    }
}
