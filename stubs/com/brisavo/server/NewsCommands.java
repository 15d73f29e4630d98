/*
 * Part of the stand-in for the app's server, which can't be had: news ("说说") with pictures and
 * comments, and the space background. Publish 74,1 (notice 74,15 to the followers), picture 74,2,
 * delete 74,5 (notice 74,16), a user's news 74,7 / 74,8, one news 74,9, the followed users' news
 * 74,10, comment 74,11 (notice 74,14 to the news owner and to the one answered), comments 74,12,
 * background 74,24 / 74,25.
 */
package com.brisavo.server;

import com.brisavo.server.ServerState.Comment;
import com.brisavo.server.ServerState.News;
import com.brisavo.server.ServerState.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class NewsCommands {
    private NewsCommands() {
    }

    static void register(StandInServer server, ServerState state) {
        // type (1 text, 2 voice), data; ret 1 and the new id
        server.register("74,1", state.user((s, p, in, me) -> {
            int type = in.int1();
            String content = content(state, type, in.bytes4());
            News n = new News(state.newId("news"), me.name, type, content, ServerState.now());
            state.news.put(n.id, n);
            s.reply(p, new Body().int1(1).str1(n.id).toBytes());
            tellFollowers(state, me, "74,15", 1, n.id);
        }));
        // news id, picture; the news id and the picture's id ("" when not kept)
        server.register("74,2", state.user((s, p, in, me) -> {
            News n = state.news.get(in.str1());
            byte[] pic = in.bytes4();
            String picId = "";
            if (n != null && n.owner.equals(me.name) && pic.length > 0) {
                picId = state.newId("pic");
                n.pictures.put(picId, state.fileUrl(pic));
            }
            s.reply(p, new Body().str1(n == null ? "" : n.id).str1(picId).toBytes());
        }));
        // news id; a header alone answers
        server.register("74,5", state.user((s, p, in, me) -> {
            News n = state.news.get(in.str1());
            s.reply(p, new byte[0]);
            if (n != null && n.owner.equals(me.name)) {
                state.news.remove(n.id);
                tellFollowers(state, me, "74,16", 2, n.id);
            }
        }));
        server.register("74,7", (s, p, in) -> s.reply(p, new Body().int4(state.newsOf(in.str1()).size()).toBytes()));
        // name, begin (0 the newest), end (not included)
        server.register("74,8", (s, p, in) -> {
            List<News> list = state.newsOf(in.str1());
            int begin = Math.max(in.int4(), 0);
            int end = Math.min(in.int4(), list.size());
            Body b = new Body().int4(Math.max(end - begin, 0));
            for (int i = begin; i < end; i++) {
                b.str1(list.get(i).id);
            }
            s.reply(p, b.toBytes());
        });
        // name, news id; only those two when the news is gone
        server.register("74,9", (s, p, in) -> {
            String name = in.str1();
            String id = in.str1();
            News n = find(state, name, id);
            Body b = new Body().str1(name).str1(id);
            if (n != null) {
                b.str1(n.time).int1(n.type).str4(n.content).int4(n.comments.size()).int1(n.pictures.size());
                for (Map.Entry<String, String> pic : n.pictures.entrySet()) {
                    b.str1(pic.getKey()).str1(pic.getValue());
                }
            }
            s.reply(p, b.toBytes());
        });
        // the news of the users followed, oldest first (the client stores them in that order)
        server.register("74,10", state.user((s, p, in, me) -> {
            List<News> list = new ArrayList<News>();
            for (News n : state.news.values()) {
                if (me.following.contains(n.owner)) {
                    list.add(n);
                }
            }
            Body b = new Body().int4(list.size());
            for (News n : list) {
                b.str1(n.owner).str1(n.id);
            }
            s.reply(p, b.toBytes());
        }));

        // owner, news id, the one answered ("" for the news itself), type, data; ret 1 and the id, 2 failed
        server.register("74,11", state.user((s, p, in, me) -> {
            News n = find(state, in.str1(), in.str1());
            String dest = in.str1();
            int type = in.int1();
            byte[] data = in.bytes4();
            if (n == null) {
                s.reply(p, new Body().int1(2).toBytes());
                return;
            }
            Comment c = new Comment(state.newId("comment"), me.name, dest, type, content(state, type, data), ServerState.now());
            n.comments.add(c);
            s.reply(p, new Body().int1(1).str1(c.id).toBytes());
            if (!n.owner.equals(me.name)) {
                tellComment(state, n.owner, n, c);
            }
            if (!dest.isEmpty() && !dest.equals(me.name) && !dest.equals(n.owner)) {
                tellComment(state, dest, n, c);
            }
        }));
        // owner, news id; ret (1 none, 2 some), owner, news id, the comments oldest first
        server.register("74,12", (s, p, in) -> {
            String name = in.str1();
            String id = in.str1();
            News n = find(state, name, id);
            List<Comment> list = n == null ? new ArrayList<Comment>() : n.comments;
            Body b = new Body().int1(list.isEmpty() ? 1 : 2).str1(name).str1(id).int4(list.size());
            for (Comment c : list) {
                b.str1(c.id).str1(c.srcName).str1(c.destName).str1(c.time).int1(c.type).str4(c.content);
            }
            s.reply(p, b.toBytes());
        });

        // name; ret 1 and the address, or 2 and ""
        server.register("74,24", (s, p, in) -> {
            User u = state.user(in.str1());
            String url = u == null ? "" : u.backgroundUrl;
            s.reply(p, new Body().int1(url.isEmpty() ? 2 : 1).str1(url).toBytes());
        });
        // picture; a header alone answers
        server.register("74,25", state.user((s, p, in, me) -> {
            me.background = in.bytes4();
            me.backgroundUrl = state.fileUrl(me.background);
            s.reply(p, new byte[0]);
        }));
    }

    private static News find(ServerState state, String owner, String id) {
        News n = state.news.get(id);
        return n != null && n.owner.equals(owner) ? n : null;
    }

    /** the text, or the voice's download address */
    private static String content(ServerState state, int type, byte[] data) {
        return type == 2 ? state.fileUrl(data) : new String(data, StandardCharsets.UTF_8);
    }

    /** NotifyNewsRequest: msgId, type (1 new, 2 deleted), owner, news id */
    private static void tellFollowers(ServerState state, User owner, String command, int type, String newsId) {
        for (String f : owner.followers) {
            state.push(f, command, new Body().str1(state.newId("news-notice")).int1(type).str1(owner.name).str1(newsId).toBytes());
        }
    }

    /** NotifyCommentRequest: msgId, owner, news id, comment id, commenter, the one answered, time, type, content */
    private static void tellComment(ServerState state, String to, News n, Comment c) {
        state.push(to, "74,14", new Body().str1(state.newId("comment-notice")).str1(n.owner).str1(n.id).str1(c.id)
                .str1(c.srcName).str1(c.destName).str1(c.time).int1(c.type).str4(c.content).toBytes());
    }
}
