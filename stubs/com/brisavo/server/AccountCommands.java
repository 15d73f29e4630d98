/*
 * Part of the stand-in for the app's server, which can't be had: accounts and profiles.
 * Heartbeat 0,0; register 10,10 / 10,11; log in 11,11 (name) and 31,31 (PP number) with kick-out
 * 99,99 of an older session; log out 22,22; own info 13,1; settings 13,2 to 13,17; head photo
 * 13,11, 23,23, 23,24; user info 12,99, 12,100, 12,101; version check 88,1.
 */
package com.brisavo.server;

import com.brisavo.server.ServerState.User;

import java.util.Arrays;

final class AccountCommands {
    private static final byte[] NONE = new byte[0];

    private AccountCommands() {
    }

    static void register(StandInServer server, ServerState state) {
        // heartbeat, never answered
        server.register("0,0", (s, p, in) -> {
        });

        // name, password, nick, sex, age, province, city, deviceId, channel, photo, bigPhoto
        StandInServer.Command reg = (s, p, in) -> {
            String name = in.str1();
            String password = in.str1();
            User u = name.isEmpty() ? null : state.register(name, password);
            if (u == null) {
                s.reply(p, new Body().int1(2).toBytes());
                return;
            }
            u.nick = in.str1();
            u.sex = in.int1();
            u.age = in.int1();
            u.province = in.int1();
            u.city = in.int1();
            u.udid = in.str1();
            in.str1(); // channel
            setPhoto(state, u, in.bytes4(), in.bytes4());
            s.reply(p, new Body().int1(1).toBytes());
        };
        server.register("10,10", reg);
        server.register("10,11", reg);

        // 11,11: name, 32 password bytes, device, udid; 31,31 the same with a 4-byte PP number first
        StandInServer.Command login = (s, p, in) -> {
            boolean byPpNum = p.getMessageCommand().equals("31,31");
            User u = byPpNum ? state.userByPpNum(in.int4()) : state.user(in.str1());
            String password = new String(in.raw(32), "UTF-8");
            in.int1(); // device type
            String udid = in.str1();
            int ret;
            if (u == null) {
                ret = 2;
            } else if (!u.password.equals(password)) {
                ret = 3;
            } else {
                ret = u.udid.isEmpty() || u.udid.equals(udid) ? 1 : 6;
                u.udid = udid;
                if (s.user != null && !s.user.equals(u.name)) {
                    server.unbind(s);
                }
                StandInServer.Session old = server.bind(s, u.name);
                if (old != null) {
                    old.user = null;
                    old.push("99,99", NONE);
                }
            }
            Body b = new Body().int1(ret);
            if (byPpNum && (ret == 1 || ret == 6)) {
                b.str1(u.name);
            }
            s.reply(p, b.toBytes());
        };
        server.register("11,11", login);
        server.register("31,31", login);

        // log out: a header alone answers
        server.register("22,22", (s, p, in) -> {
            server.unbind(s);
            s.reply(p, NONE);
        });

        server.register("13,1", state.user((s, p, in, me) -> s.reply(p, new Body().str1(me.nick).int1(me.sex)
                .int1(me.age).int1(me.province).int1(me.city).int1(me.forbidUnfollow).int4(me.money)
                .int4(me.ppNum).int4(me.glamour).str1(me.email).str1(me.sign).int1(me.dontNotify).toBytes())));

        // password: old, new; 2 done, 1 the old one is wrong
        server.register("13,2", state.user((s, p, in, me) -> {
            String src = in.str1();
            String dest = in.str1();
            boolean ok = me.password.equals(src) && !dest.isEmpty();
            if (ok) {
                me.password = dest;
            }
            s.reply(p, new Body().int1(ok ? 2 : 1).toBytes());
        }));
        server.register("13,3", state.user((s, p, in, me) -> {
            me.nick = in.str1();
            done(s, p, me);
        }));
        server.register("13,4", state.user((s, p, in, me) -> {
            me.sex = in.int1();
            done(s, p, me);
        }));
        server.register("13,5", state.user((s, p, in, me) -> {
            me.age = in.int1();
            done(s, p, me);
        }));
        server.register("13,6", state.user((s, p, in, me) -> {
            me.province = in.int1();
            me.city = in.int1();
            done(s, p, me);
        }));
        server.register("13,7", state.user((s, p, in, me) -> {
            me.forbidUnfollow = in.int1();
            done(s, p, me);
        }));
        server.register("13,9", state.user((s, p, in, me) -> {
            me.sign = in.str4();
            done(s, p, me);
        }));
        server.register("13,17", state.user((s, p, in, me) -> {
            me.email = in.str1();
            done(s, p, me);
        }));

        // photo, big photo; 2 done, 1 no picture
        server.register("13,11", state.user((s, p, in, me) -> {
            byte[] photo = in.bytes4();
            byte[] big = in.bytes4();
            boolean ok = photo.length > 0 || big.length > 0;
            if (ok) {
                setPhoto(state, me, photo, big);
                ServerState.changed(me);
            }
            s.reply(p, new Body().int1(ok ? 2 : 1).toBytes());
        }));
        // ret 1 and the address, or 2 and ""
        server.register("23,23", (s, p, in) -> {
            User u = state.user(in.str1());
            address(s, p, u == null ? "" : u.photoUrl);
        });
        server.register("23,24", (s, p, in) -> {
            User u = state.user(in.str1());
            address(s, p, u == null ? "" : u.bigPhotoUrl);
        });

        // profile version: 29 and the version, or 30
        server.register("12,99", (s, p, in) -> {
            User u = state.user(in.str1());
            s.reply(p, u == null ? new Body().int1(30).toBytes()
                    : new Body().int1(29).str1(String.valueOf(u.ver)).toBytes());
        });
        server.register("12,100", (s, p, in) -> s.reply(p, info(state.user(in.str1()), 29, 30)));
        server.register("12,101", (s, p, in) -> s.reply(p, info(state.userByPpNum(in.int4()), 70, 69)));

        // version, download address, description
        server.register("88,1", (s, p, in) -> s.reply(p, state.versionBody()));
    }

    /** Header-only answer to a profile change. */
    private static void done(StandInServer.Session s, Packet p, User me) {
        ServerState.changed(me);
        s.reply(p, NONE);
    }

    /** Without a small photo the big one is used, and the other way round. */
    private static void setPhoto(ServerState state, User u, byte[] photo, byte[] big) {
        if (photo.length == 0) {
            photo = big;
        }
        if (big.length == 0) {
            big = photo;
        }
        u.photo = photo;
        u.bigPhoto = big;
        u.photoUrl = state.fileUrl(photo);
        u.bigPhotoUrl = Arrays.equals(photo, big) ? u.photoUrl : state.fileUrl(big);
    }

    private static void address(StandInServer.Session s, Packet p, String url) {
        s.reply(p, new Body().int1(url.isEmpty() ? 2 : 1).str1(url).toBytes());
    }

    /** GetUserInfoByName / ByPP layout: ret, then the profile when the user exists. */
    private static byte[] info(User u, int exists, int none) {
        if (u == null) {
            return new Body().int1(none).toBytes();
        }
        return new Body().int1(exists).str1(u.name).str1(u.nick).int1(u.sex).int1(u.age).int1(u.province)
                .int1(u.city).int4(u.money).int4(u.ppNum).int4(u.glamour).str4(u.sign)
                .str1(String.valueOf(u.ver)).toBytes();
    }
}
