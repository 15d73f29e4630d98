/*
 * Part of the stand-in for the app's server, which can't be had: follows, online and nearby
 * people, reports. Follow 12,2 (notice 12,3 to the followed), unfollow 12,6 (notice 12,7),
 * counts and lists 12,11, 12,16, 12,24, 12,34; nearby 14,14; online 15,15; report 41,41.
 */
package com.brisavo.server;

import com.brisavo.server.ServerState.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class SocialCommands {
    private SocialCommands() {
    }

    static void register(StandInServer server, ServerState state) {
        // 2 followed, 3 already, 1 no such user
        server.register("12,2", state.user((s, p, in, me) -> {
            User u = state.user(in.str1());
            int ret;
            if (u == null || u == me) {
                ret = 1;
            } else if (me.following.contains(u.name)) {
                ret = 3;
            } else {
                ret = 2;
                me.following.add(u.name);
                u.followers.add(me.name);
            }
            s.reply(p, new Body().int1(ret).toBytes());
            if (ret == 2) {
                state.push(u.name, "12,3", new Body().str1(me.name).str1(state.newId("follow")).toBytes());
            }
        }));
        // a header alone answers
        server.register("12,6", state.user((s, p, in, me) -> {
            String name = in.str1();
            User u = state.user(name);
            boolean was = me.following.remove(name);
            s.reply(p, new byte[0]);
            if (was && u != null) {
                u.followers.remove(me.name);
                state.push(u.name, "12,7", new Body().str1(me.name).str1(state.newId("unfollow")).toBytes());
            }
        }));
        server.register("12,11", state.user((s, p, in, me) -> s.reply(p, new Body().int4(me.following.size()).toBytes())));
        server.register("12,16", state.user((s, p, in, me) -> s.reply(p, new Body().int4(me.followers.size()).toBytes())));
        server.register("12,24", state.user((s, p, in, me) -> s.reply(p, names(newestFirst(me.following), in.int4(), in.int4()))));
        server.register("12,34", state.user((s, p, in, me) -> s.reply(p, names(newestFirst(me.followers), in.int4(), in.int4()))));

        // own place (degrees x 1000000) and the sex wanted; others with a known place, nearest first
        server.register("14,14", state.user((s, p, in, me) -> {
            me.longitude = in.int4();
            me.latitude = in.int4();
            me.hasLocation = true;
            int sex = in.int1();
            List<User> near = new ArrayList<User>();
            for (User u : state.users.values()) {
                if (u != me && u.hasLocation && wanted(u, sex)) {
                    near.add(u);
                }
            }
            near.sort((a, b) -> Integer.compare(distance(me, a), distance(me, b)));
            Body b = new Body().int4(near.size());
            for (User u : near) {
                b.str1(u.name).int4(distance(me, u));
            }
            s.reply(p, b.toBytes());
        }));

        // online users but the asker, of the sex wanted
        server.register("15,15", state.user((s, p, in, me) -> {
            int sex = in.int1();
            List<String> list = new ArrayList<String>();
            for (String name : server.onlineUsers().keySet()) {
                User u = state.user(name);
                if (u != null && u != me && wanted(u, sex)) {
                    list.add(name);
                }
            }
            s.reply(p, names(list, 0, list.size() - 1));
        }));

        // kept; a header alone answers
        server.register("41,41", state.user((s, p, in, me) -> {
            state.reports.add(new ServerState.Report(me.name, in.str1(), ServerState.now()));
            s.reply(p, new byte[0]);
        }));
    }

    /** 1 man, 2 woman, anything else either */
    private static boolean wanted(User u, int sex) {
        return (sex != 1 && sex != 2) || u.sex == sex;
    }

    private static List<String> newestFirst(Collection<String> names) {
        List<String> list = new ArrayList<String>();
        for (String n : names) {
            list.add(0, n);
        }
        return list;
    }

    /** count, then the names from begin to end (both included) that exist */
    private static byte[] names(List<String> list, int begin, int end) {
        List<String> part = new ArrayList<String>();
        for (int i = Math.max(begin, 0); i <= end && i < list.size(); i++) {
            part.add(list.get(i));
        }
        Body b = new Body().int4(part.size());
        for (String n : part) {
            b.str1(n);
        }
        return b.toBytes();
    }

    /** metres on the earth's surface */
    static int distance(User a, User b) {
        double lat1 = Math.toRadians(a.latitude / 1e6), lat2 = Math.toRadians(b.latitude / 1e6);
        double dLat = lat2 - lat1, dLon = Math.toRadians((b.longitude - a.longitude) / 1e6);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
