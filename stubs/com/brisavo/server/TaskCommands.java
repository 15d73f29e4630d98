/*
 * Part of the stand-in for the app's server, which can't be had: missions (65,1/65,2, each done once
 * for its coins) and daily tasks (65,3/65,5, each once a day; task 1 gives candles). The rewards are
 * the money of the app's task.xml / daily_task.xml entries, DEFAULT_* where an entry is missing.
 */
package com.brisavo.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class TaskCommands {
    public static final int DEFAULT_TASK_MONEY = 10, DEFAULT_DAILY_MONEY = 10, DEFAULT_DAILY_CANDLES = 5;

    private TaskCommands() {
    }

    public static void register(StandInServer server, ServerState state, PlayState play) {
        // 我已完成的任务
        server.register("65,1", state.user((session, request, in, me) -> {
            session.reply(request, ids(play.player(me).tasksDone));
        }));
        // 任务完成: recorded and rewarded once; answered either way
        server.register("65,2", state.user((session, request, in, me) -> {
            int id = in.int4();
            if (play.player(me).tasksDone.add(id)) {
                me.money += play.taskRewards.getOrDefault(id, DEFAULT_TASK_MONEY);
            }
            session.reply(request, new byte[0]);
        }));
        // 今天已完成的每日任务
        server.register("65,3", state.user((session, request, in, me) -> {
            List<Integer> today = new ArrayList<Integer>();
            for (Map.Entry<Integer, LocalDate> e : play.player(me).dailyDone.entrySet()) {
                if (e.getValue().equals(LocalDate.now())) {
                    today.add(e.getKey());
                }
            }
            session.reply(request, ids(today));
        }));
        // 领取每日任务奖励: ret 1 with what was given, 2 when done today already
        server.register("65,5", state.user((session, request, in, me) -> {
            int id = in.int4();
            PlayState.Player p = play.player(me);
            if (LocalDate.now().equals(p.dailyDone.get(id))) {
                session.reply(request, new Body().int1(2).str4("今天已经领取过了，明天再来吧").toBytes());
                return;
            }
            p.dailyDone.put(id, LocalDate.now());
            String des;
            if (id == 1) {
                int candles = play.dailyRewards.getOrDefault(id, DEFAULT_DAILY_CANDLES);
                p.candles += candles;
                des = "您成功领取了" + candles + "根蜡烛";
            } else {
                int money = play.dailyRewards.getOrDefault(id, DEFAULT_DAILY_MONEY);
                me.money += money;
                des = "您成功领取了" + money + "金币";
            }
            session.reply(request, new Body().int1(1).str4(des).toBytes());
        }));
    }

    private static byte[] ids(Collection<Integer> ids) {
        Body out = new Body().int4(ids.size());
        for (int id : ids) {
            out.int4(id);
        }
        return out.toBytes();
    }
}
