/*
 * Part of the stand-in for the app's server, which can't be had: finger guessing (44,x: record and
 * level, opponent by PP number, challenges to a user or on the square, answers, career, board) and
 * telepathy (51,x: a suggested user, candles, lighting; the notice comes from the system account).
 * Stakes are held from the challenger when the game is made and settled when it is answered, best
 * of three rounds; the challenged user gets the challenge (16,43) and the challenger the result
 * (16,44) as SendMessageRequest pushes. A challenge left unanswered for PlayState.challengeTimeout
 * times out: the stake goes back, the game is dropped (a late answer gets 6) and the challenger is
 * told (16,45).
 */
package com.brisavo.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class GameCommands {
    private static final Random RANDOM = new Random();
    private static final Timer TIMEOUTS = new Timer("stand-in challenge timeouts", true);

    private GameCommands() {
    }

    public static void register(StandInServer server, ServerState state, PlayState play) {
        // 我的猜拳战绩与等级
        server.register("44,1", state.user((session, request, in, me) -> {
            PlayState.Player p = play.player(me);
            int[] level = PlayState.level(p.exp);
            session.reply(request, new Body().int4(p.wins).int4(p.peaces).int4(p.loses).int1(level[0])
                    .str1(PlayState.title(level[0])).int4(level[1]).int4(level[0] * 100).toBytes());
        }));
        // 按碰碰号查找对手: empty when there is none
        server.register("44,9", state.user((session, request, in, me) -> {
            ServerState.User u = state.userByPpNum(in.int4());
            Body out = new Body();
            if (u != null) {
                PlayState.Player p = play.player(u);
                int level = PlayState.level(p.exp)[0];
                out.str1(u.name).int1(u.sex).int1(u.age).int4(p.wins).int4(p.peaces).int4(p.loses).int1(level)
                        .str1(u.nick).str1(PlayState.title(level)).str1(u.photoUrl);
            }
            session.reply(request, out.toBytes());
        }));
        // 向指定用户发起挑战: 1 ok, 2 金币不足, 3 failed
        server.register("44,3", state.user((session, request, in, me) -> {
            ServerState.User to = state.user(in.str1());
            int stake = in.int4();
            int[] ops = { in.int1(), in.int1(), in.int1() };
            play.player(me);
            if (to == null || to == me || stake <= 0 || !validOps(ops)) {
                session.reply(request, new Body().int1(3).toBytes());
                return;
            }
            if (stake > me.money) {
                session.reply(request, new Body().int1(2).toBytes());
                return;
            }
            PlayState.Game g = newGame(state, play, me, to.name, stake, ops);
            state.deliver("16,43", me.name, to.name,
                    new Body().str1(g.id).int4(stake).str1(me.name).str1(me.nick).str1(me.photoUrl).int1(me.sex).toBytes());
            TIMEOUTS.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (state) {
                        timeout(state, play, g);
                    }
                }
            }, play.challengeTimeout);
            session.reply(request, new Body().int1(1).toBytes());
        }));
        // 在广场发起猜拳: a type 44 square message whose content is the FGSquareVO bytes
        server.register("44,4", state.user((session, request, in, me) -> {
            int stake = in.int4();
            int[] ops = { in.int1(), in.int1(), in.int1() };
            play.player(me);
            if (stake <= 0 || !validOps(ops)) {
                session.reply(request, new Body().int1(3).toBytes());
                return;
            }
            if (stake > me.money) {
                session.reply(request, new Body().int1(2).toBytes());
                return;
            }
            PlayState.Game g = newGame(state, play, me, "", stake, ops);
            SquareCommands.post(play, 44, me.name,
                    new Body().str1(g.id).int4(stake).str1(me.nick).str1(me.photoUrl).int1(me.sex).toBytes(), new ArrayList<String>());
            session.reply(request, new Body().int1(1).toBytes());
        }));
        // 迎战
        server.register("44,5", state.user((session, request, in, me) -> {
            PlayState.Game g = play.games.get(in.str1());
            int[] ops = { in.int1(), in.int1(), in.int1() };
            PlayState.Player mine = play.player(me);
            Body out = new Body();
            if (g != null && g.done) {
                // settled already: shown from the challenger's side (left), the answerer on the right
                ServerState.User left = state.user(g.from), right = state.user(g.toWho);
                out.int1(g.fromResult == 1 ? 5 : g.fromResult == 2 ? 7 : 8).int4(0).int4(0).int1(0).int1(0).int1(0)
                        .str1(g.from).str1(left == null ? "" : left.nick).str1(g.toWho).str1(right == null ? "" : right.nick);
            } else if (g == null || g.from.equals(me.name) || !(g.toWho.isEmpty() || g.toWho.equals(me.name)) || !validOps(ops)) {
                out.int1(6).int4(0).int4(0).int1(0).int1(0).int1(0).str1("").str1("").str1("").str1("");
            } else if (g.stakes > me.money) {
                out.int1(4).int4(0).int4(0).int1(0).int1(0).int1(0).str1("").str1("").str1("").str1("");
            } else {
                ServerState.User from = state.user(g.from);
                PlayState.Player theirs = play.player(from);
                g.toWho = me.name;
                System.arraycopy(ops, 0, g.toOps, 0, 3);
                g.done = true;
                g.fromResult = PlayState.result(g.fromOps, ops);
                int myResult = 4 - g.fromResult;
                g.fromExp = settle(theirs, g.fromResult);
                g.toExp = settle(mine, myResult);
                // the challenger's stake was held when the game was made
                if (g.fromResult == 1) {
                    from.money += 2 * g.stakes;
                    me.money -= g.stakes;
                } else if (g.fromResult == 2) {
                    from.money += g.stakes;
                } else {
                    me.money += g.stakes;
                }
                int won = g.fromResult == 2 ? 0 : g.stakes;
                state.deliver("16,44", me.name, from.name, new Body().str1(g.id).int1(g.fromResult).str1(me.name).str1(me.nick)
                        .str1(me.photoUrl).int1(me.sex).int1(g.fromOps[0]).int1(g.fromOps[1]).int1(g.fromOps[2])
                        .int1(ops[0]).int1(ops[1]).int1(ops[2]).int4(g.stakes).int4(g.fromExp).int4(won).toBytes());
                out.int1(myResult).int4(g.toExp).int4(won).int1(g.fromOps[0]).int1(g.fromOps[1]).int1(g.fromOps[2])
                        .str1("").str1("").str1("").str1("");
            }
            session.reply(request, out.toBytes());
        }));
        // 猜拳生涯: length, one record by position (0 newest), one record by game id
        server.register("44,6", state.user((session, request, in, me) -> {
            session.reply(request, new Body().int4(play.career(me.name).size()).toBytes());
        }));
        server.register("44,7", state.user((session, request, in, me) -> {
            List<PlayState.Game> career = play.career(me.name);
            int pos = in.int4();
            session.reply(request, record(state, me, pos >= 0 && pos < career.size() ? career.get(pos) : null));
        }));
        server.register("44,8", state.user((session, request, in, me) -> {
            PlayState.Game g = play.games.get(in.str1());
            boolean mine = g != null && (g.from.equals(me.name) || g.toWho.equals(me.name));
            session.reply(request, record(state, me, mine ? g : null));
        }));
        // 拳王榜: players with games, most wins first, no count in front
        server.register("44,2", state.user((session, request, in, me) -> {
            List<ServerState.User> list = new ArrayList<ServerState.User>();
            for (ServerState.User u : state.users.values()) {
                PlayState.Player p = play.player(u);
                if (p.wins + p.peaces + p.loses > 0) {
                    list.add(u);
                }
            }
            list.sort((a, b) -> {
                PlayState.Player pa = play.player(a), pb = play.player(b);
                return pa.wins != pb.wins ? pb.wins - pa.wins : pb.exp - pa.exp;
            });
            Body out = new Body();
            for (ServerState.User u : list.subList(0, Math.min(list.size(), 20))) {
                PlayState.Player p = play.player(u);
                out.str1(u.name).str1(u.nick).int1(u.age).int1(u.sex).int4(PlayState.distance(me, u))
                        .str1(PlayState.title(PlayState.level(p.exp)[0])).int4(p.wins).int4(p.peaces).int4(p.loses).str1(u.photoUrl);
            }
            session.reply(request, out.toBytes());
        }));

        // 一见钟情: another user (not the system account), of the other sex when there is one
        server.register("51,1", state.user((session, request, in, me) -> {
            List<String> others = new ArrayList<String>(), otherSex = new ArrayList<String>();
            for (ServerState.User u : state.users.values()) {
                if (u != me && u != state.system) {
                    others.add(u.name);
                    if (u.sex != me.sex) {
                        otherSex.add(u.name);
                    }
                }
            }
            List<String> pick = otherSex.isEmpty() ? others : otherSex;
            if (pick.isEmpty()) {
                System.err.println("stand-in server: 51,1 from " + me.name + ", but there is no other user");
                return;
            }
            session.reply(request, new Body().str1(pick.get(RANDOM.nextInt(pick.size()))).toBytes());
        }));
        // 蜡烛数与金币余额
        server.register("51,5", state.user((session, request, in, me) -> {
            session.reply(request, new Body().int4(play.player(me).candles).str4(String.valueOf(me.money)).toBytes());
        }));
        // 点蜡烛: a candle, or LIGHT_MONEY coins without one; type 1 tells that user someone fell for them (16,225)
        server.register("51,2", state.user((session, request, in, me) -> {
            int type = in.int1();
            ServerState.User to = state.user(in.str1());
            PlayState.Player p = play.player(me);
            int ret = 1;
            if (p.candles > 0) {
                p.candles--;
            } else if (me.money >= PlayState.LIGHT_MONEY) {
                me.money -= PlayState.LIGHT_MONEY;
            } else {
                ret = 3;
            }
            if (ret == 1 && type == 1 && to != null && to != me) {
                // from the system account, which keeps the lighter unnamed
                state.deliver("16,225", state.system.name, to.name, telepathy(state, me, to));
            }
            session.reply(request, new Body().int1(ret).int4(p.candles).str4(String.valueOf(me.money)).toBytes());
        }));
    }

    private static boolean validOps(int[] ops) {
        for (int op : ops) {
            if (op < 1 || op > 3) {
                return false;
            }
        }
        return true;
    }

    private static PlayState.Game newGame(ServerState state, PlayState play, ServerState.User me, String toWho, int stake, int[] ops) {
        PlayState.Game g = new PlayState.Game(state.newId("fg"), me.name, toWho, stake, ops);
        me.money -= stake;
        play.games.put(g.id, g);
        return g;
    }

    /** An unanswered challenge times out: the stake goes back to the challenger, who is told (16,45) from the challenged user. */
    private static void timeout(ServerState state, PlayState play, PlayState.Game g) {
        if (g.done || play.games.remove(g.id) == null) {
            return;
        }
        ServerState.User to = state.user(g.toWho);
        state.user(g.from).money += g.stakes;
        state.deliver("16,45", g.toWho, g.from, new Body().str1(g.id).int4(g.stakes).str1(g.toWho).str1(to.nick).toBytes());
    }

    /** Counts the result (1 win, 2 draw, 3 lose) and returns the experience it gives. */
    private static int settle(PlayState.Player p, int result) {
        int exp = result == 1 ? PlayState.EXP_WIN : result == 2 ? PlayState.EXP_PEACE : PlayState.EXP_LOSE;
        if (result == 1) {
            p.wins++;
        } else if (result == 2) {
            p.peaces++;
        } else {
            p.loses++;
        }
        p.exp += exp;
        return exp;
    }

    /** A career record (GetCareerByPOSResponse layout) from me's side; status -1 for none. */
    private static byte[] record(ServerState state, ServerState.User me, PlayState.Game g) {
        Body out = new Body();
        if (g == null) {
            return out.int1(0xFF).str1("").str1("").str1("").str1("").int4(0).long8(0).raw(new byte[6]).int4(0).int4(0).toBytes();
        }
        boolean mine = g.from.equals(me.name);
        String other = mine ? g.toWho : g.from;
        ServerState.User u = state.user(other);
        int status = !g.done ? (mine ? 4 : 5) : mine ? g.fromResult : 4 - g.fromResult;
        int[] myOps = mine ? g.fromOps : g.done ? g.toOps : new int[3];
        int[] toOps = mine ? g.toOps : g.done ? g.fromOps : new int[3];
        out.int1(status).str1(g.id).str1(other).str1(u == null ? "" : u.nick).str1(u == null ? "" : u.photoUrl).int4(g.stakes)
                .long8(g.time);
        for (int op : myOps) {
            out.int1(op);
        }
        for (int op : toOps) {
            out.int1(op);
        }
        return out.int4(g.done ? (mine ? g.fromExp : g.toExp) : 0).int4(g.done && g.fromResult != 2 ? g.stakes : 0).toBytes();
    }

    /** Nine users for the grid (the one who lit the candle among them, never the system account), then that user: name after name. */
    private static byte[] telepathy(ServerState state, ServerState.User lighter, ServerState.User to) {
        List<String> others = new ArrayList<String>();
        for (ServerState.User u : state.users.values()) {
            if (u != lighter && u != to && u != state.system) {
                others.add(u.name);
            }
        }
        Collections.shuffle(others, RANDOM);
        List<String> grid = new ArrayList<String>();
        grid.add(lighter.name);
        for (int i = 0; grid.size() < 9; i++) {
            grid.add(others.isEmpty() ? lighter.name : others.get(i % others.size()));
        }
        Collections.shuffle(grid, RANDOM);
        Body out = new Body();
        for (String name : grid) {
            out.str1(name);
        }
        return out.str1(lighter.name).toBytes();
    }
}
