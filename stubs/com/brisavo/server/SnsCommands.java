/*
 * Part of the stand-in for the app's server, which can't be had: QQ accounts (34,x) and the user's
 * location (13,25). The stand-in can't ask QQ about a token, so it takes the openid as given: a QQ
 * log-in finds the user bound to that openid, or registers one for it.
 */
package com.brisavo.server;

import java.security.SecureRandom;

public final class SnsCommands {
    private static final SecureRandom RANDOM = new SecureRandom();

    private SnsCommands() {
    }

    public static void register(StandInServer server, ServerState state, PlayState play) {
        // QQ登录 (before log-in): ret 1 name password, 3 the same for a user just made, 2 failed
        server.register("34,1", (session, request, in) -> {
            String openId = in.str1();
            if (openId.isEmpty()) {
                session.reply(request, new Body().int1(2).toBytes());
                return;
            }
            ServerState.User u = state.user(play.qq.get(openId));
            int ret = 1;
            if (u == null) {
                String name;
                do {
                    name = state.newId("qq");
                } while (state.user(name) != null);
                u = state.register(name, password());
                u.nick = name;
                play.qq.put(openId, u.name);
                ret = 3;
            }
            session.reply(request, new Body().int1(ret).str1(u.name).str1(u.password).toBytes());
        });
        // 绑定QQ: 1 bound (or already to this user), 2 bound to another user, 3 failed
        server.register("34,250", state.user((session, request, in, me) -> {
            String openId = in.str1();
            String owner = play.qq.get(openId);
            int ret = openId.isEmpty() ? 3 : owner != null && !owner.equals(me.name) ? 2 : 1;
            if (ret == 1) {
                play.qq.values().remove(me.name);
                play.qq.put(openId, me.name);
            }
            session.reply(request, new Body().int1(ret).toBytes());
        }));
        // 我的地理位置, degrees x 1000000; the nearby people come from it
        server.register("13,25", state.user((session, request, in, me) -> {
            me.longitude = in.int4();
            me.latitude = in.int4();
            me.hasLocation = true;
            session.reply(request, new byte[0]);
        }));
    }

    /** A password as the client sends it: 32 upper-case hex characters. */
    private static String password() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append("0123456789ABCDEF".charAt(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }
}
