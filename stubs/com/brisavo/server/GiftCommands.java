/*
 * Part of the stand-in for the app's server, which can't be had: gifts (26,x), the gift
 * leaderboards (27,x) and the money balance (13,18). Sending a gift takes its price from the
 * sender's in-game coins and pushes the gift notice (16,4) to the receiver.
 */
package com.brisavo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GiftCommands {
    private GiftCommands() {
    }

    public static void register(StandInServer server, ServerState state, PlayState play) {
        // 礼物分类: count, then cid, cname, picNet
        server.register("26,7", state.user((session, request, in, me) -> {
            Body out = new Body().int4(play.cats.size());
            for (PlayState.GiftCat c : play.cats.values()) {
                out.int4(c.cid).str1(c.name).str1(c.picUrl);
            }
            session.reply(request, out.toBytes());
        }));
        // 某分类的礼物数量 (withdrawn ones too)
        server.register("26,1", state.user((session, request, in, me) -> {
            session.reply(request, new Body().int4(inCat(play, in.int4()).size()).toBytes());
        }));
        // 某分类全部礼物的ID
        server.register("26,2", state.user((session, request, in, me) -> {
            List<PlayState.Gift> list = inCat(play, in.int4());
            Body out = new Body().int4(list.size());
            for (PlayState.Gift g : list) {
                out.str1(g.gid);
            }
            session.reply(request, out.toBytes());
        }));
        // 一个礼物: ret 1 and its fields, or ret 2
        server.register("26,8", state.user((session, request, in, me) -> {
            PlayState.Gift g = play.gifts.get(in.str1());
            Body out = new Body();
            if (g == null) {
                out.int1(2);
            } else {
                out.int1(1).str1(g.gid).int4(g.cid).str1(g.name).int4(g.price).str1(g.picUrl).str1("").int1(g.status);
            }
            session.reply(request, out.toBytes());
        }));
        // 某用户收到的礼物: count, then giftId, giftCount
        server.register("26,5", state.user((session, request, in, me) -> {
            ServerState.User u = state.user(in.str1());
            Map<String, Integer> received = u == null ? new LinkedHashMap<String, Integer>() : play.player(u).received;
            Body out = new Body().int4(received.size());
            for (Map.Entry<String, Integer> e : received.entrySet()) {
                out.str1(e.getKey()).int4(e.getValue());
            }
            session.reply(request, out.toBytes());
        }));
        // 赠送礼物: ret 1 msgId timestamp, 2 余额不足, 3 不能赠送
        server.register("26,3", state.user((session, request, in, me) -> {
            PlayState.Gift g = play.gifts.get(in.str1());
            ServerState.User to = state.user(in.str1());
            int count = in.int4();
            play.player(me);
            if (g == null || g.status != 1 || to == null || count <= 0) {
                session.reply(request, new Body().int1(3).toBytes());
                return;
            }
            long cost = (long) g.price * count;
            if (cost > me.money) {
                session.reply(request, new Body().int1(2).toBytes());
                return;
            }
            me.money -= (int) cost;
            play.player(to).received.merge(g.gid, count, Integer::sum);
            to.glamour += (int) cost;
            ServerState.changed(to);
            play.sent.add(new PlayState.Sent(me.name, to.name, (int) cost));
            ServerState.ChatMessage m = state.deliver("16,4", me.name, to.name,
                    new Body().str1(g.gid).str1(me.name).int4(count).toBytes());
            session.reply(request, new Body().int1(1).str1(m.msgId).long8(Long.parseLong(m.timestamp)).toBytes());
        }));
        // 礼物排行榜: 27,1/3/5 sent by day/month/year, 27,6/8/10 received
        String[] boards = { "27,1", "27,3", "27,5", "27,6", "27,8", "27,10" };
        for (int i = 0; i < boards.length; i++) {
            final boolean bySender = i < 3;
            final int period = i % 3 + 1;
            server.register(boards[i], state.user((session, request, in, me) -> {
                Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
                for (PlayState.Sent s : play.sent) {
                    if (PlayState.inPeriod(s.day, period)) {
                        totals.merge(bySender ? s.from : s.to, s.value, Integer::sum);
                    }
                }
                List<Map.Entry<String, Integer>> rows = new ArrayList<Map.Entry<String, Integer>>(totals.entrySet());
                rows.sort((a, b) -> b.getValue() - a.getValue());
                rows = rows.subList(0, Math.min(rows.size(), 20));
                Body out = new Body().int4(rows.size());
                for (Map.Entry<String, Integer> e : rows) {
                    out.str1(e.getKey()).str4(String.valueOf(e.getValue()));
                }
                session.reply(request, out.toBytes());
            }));
        }
        // 我的金币余额 (text)
        server.register("13,18", state.user((session, request, in, me) -> {
            play.player(me);
            session.reply(request, new Body().str4(String.valueOf(me.money)).toBytes());
        }));
    }

    private static List<PlayState.Gift> inCat(PlayState play, int cid) {
        List<PlayState.Gift> list = new ArrayList<PlayState.Gift>();
        for (PlayState.Gift g : play.gifts.values()) {
            if (g.cid == cid) {
                list.add(g);
            }
        }
        return list;
    }
}
