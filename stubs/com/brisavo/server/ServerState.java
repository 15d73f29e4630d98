/*
 * Part of the stand-in for the app's server, which can't be had: everything the server knows,
 * kept in memory only (users, follows, chat messages, news with pictures and comments, reports,
 * the served files). Handlers run one at a time (StandInServer.dispatch holds this object's lock).
 * Other parts of the stand-in add their own fields to User and their own maps here.
 */
package com.brisavo.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ServerState {

    /** A handler for a logged-in user; me is that user. */
    public interface UserCommand {
        void handle(StandInServer.Session session, Packet request, Body.Reader in, User me) throws Exception;
    }

    public static class User {
        public final String name;
        public final int ppNum;
        /** as the client sends it (the upper-case MD5 hex string) */
        public String password;
        public String nick = "";
        /** 1 man, 2 woman */
        public int sex;
        public int age;
        public int province;
        public int city;
        public String sign = "";
        public String email = "";
        /** 1: takes messages from anyone; 2: only from users this user follows */
        public int forbidUnfollow = 1;
        public int dontNotify;
        public int money;
        public int glamour;
        /** profile version: changes whenever the profile or the photo changes */
        public int ver = 1;
        /** device id of the last log-in */
        public String udid = "";
        public byte[] photo, bigPhoto, background;
        /** download addresses of the bytes above, "" while there are none */
        public String photoUrl = "", bigPhotoUrl = "", backgroundUrl = "";
        /** names, in the order they were added */
        public final Set<String> following = new LinkedHashSet<String>();
        public final Set<String> followers = new LinkedHashSet<String>();
        /** last known place, degrees x 1000000 */
        public boolean hasLocation;
        public int longitude, latitude;
        /** chat messages kept while the user was away, pushed after GetOffLineMessage (17,17) */
        public final List<ChatMessage> offline = new ArrayList<ChatMessage>();

        User(String name, int ppNum) {
            this.name = name;
            this.ppNum = ppNum;
        }
    }

    /** A message pushed to its receiver with the SendMessageRequest layout (16,x). */
    public static class ChatMessage {
        public final String command, from, to, msgId, timestamp;
        public final byte[] data;

        ChatMessage(String command, String from, String to, byte[] data, String msgId, String timestamp) {
            this.command = command;
            this.from = from;
            this.to = to;
            this.data = data;
            this.msgId = msgId;
            this.timestamp = timestamp;
        }

        /** name (the sender), data, msgId, timestamp */
        public byte[] body() {
            return new Body().str1(from).bytes4(data).str1(msgId).str1(timestamp).toBytes();
        }
    }

    public static class News {
        public final String id, owner, time;
        /** 1 text, 2 voice */
        public final int type;
        /** the text, or the voice's download address */
        public final String content;
        /** picture id -> download address */
        public final Map<String, String> pictures = new LinkedHashMap<String, String>();
        public final List<Comment> comments = new ArrayList<Comment>();

        News(String id, String owner, int type, String content, String time) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.content = content;
            this.time = time;
        }
    }

    public static class Comment {
        public final String id, srcName, destName, time, content;
        /** 1 text, 2 voice (content is then the download address) */
        public final int type;

        Comment(String id, String srcName, String destName, int type, String content, String time) {
            this.id = id;
            this.srcName = srcName;
            this.destName = destName;
            this.type = type;
            this.content = content;
            this.time = time;
        }
    }

    public static class Report {
        public final String reporter, reported, time;

        Report(String reporter, String reported, String time) {
            this.reporter = reporter;
            this.reported = reported;
            this.time = time;
        }
    }

    public final StandInServer server;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** news by id, oldest first */
    public final Map<String, News> news = new LinkedHashMap<String, News>();
    /** chat messages by msgId, for the arrival and read receipts */
    public final Map<String, ChatMessage> messages = new LinkedHashMap<String, ChatMessage>();
    public final List<Report> reports = new ArrayList<Report>();
    /** served over HTTP as base + "/f/" + id */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** feedback forms the client posted (url-encoded) */
    public final List<String> feedback = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** the system account, which sends notices such as telepathy's */
    public User system;
    private int nextPpNum = 10001;
    private long nextId = 1;

    /** what CheckVersion (88,1) answers: by default the app's own version, so no update */
    private String version = "", versionUrl = "", versionDesc = "";

    public ServerState(StandInServer server) {
        this.server = server;
    }

    /** The version CheckVersion reports with an empty download address: the app's own version. */
    public synchronized void setCurrentVersion(String version) {
        this.version = version;
        this.versionUrl = "";
        this.versionDesc = "";
    }

    /** Makes CheckVersion report a newer version whose installer is the given bytes. */
    public synchronized void setNewVersion(String version, String desc, byte[] apk) {
        this.version = version;
        this.versionDesc = desc;
        this.versionUrl = fileUrl(apk);
    }

    synchronized byte[] versionBody() {
        return new Body().str1(version).str1(versionUrl).str4(versionDesc).toBytes();
    }

    public User user(String name) {
        return name == null ? null : users.get(name);
    }

    public User userByPpNum(int ppNum) {
        for (User u : users.values()) {
            if (u.ppNum == ppNum) {
                return u;
            }
        }
        return null;
    }

    /** The system account (R.string.PP10000Name), a user from the start; no password logs in as it. */
    void addSystemUser(String name, String nick) {
        system = new User(name, 10000); // below the PP numbers of new users
        system.password = "";
        system.nick = nick;
        users.put(name, system);
    }

    /** A new account, or null when the name is taken. */
    public User register(String name, String password) {
        if (users.containsKey(name)) {
            return null;
        }
        User u = new User(name, nextPpNum++);
        u.password = password;
        u.money = PlayState.START_MONEY;
        users.put(name, u);
        return u;
    }

    /** Wraps a handler that needs a logged-in user; a request from a session without one gets no answer. */
    public StandInServer.Command user(UserCommand command) {
        return (session, request, in) -> {
            User me = user(session.user);
            if (me == null) {
                System.err.println("stand-in server: " + request.getMessageCommand() + " before log-in, ignored");
                return;
            }
            command.handle(session, request, in, me);
        };
    }

    public String newId(String prefix) {
        return prefix + (nextId++);
    }

    /** Keeps the bytes for download and returns their address; "" for no bytes. */
    public String fileUrl(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        String id = newId("file");
        files.put(id, data);
        return server.fileBase() + "/f/" + id;
    }

    /** Time as the client shows it: year/month/day/hour/minute, e.g. "2013/5/8/9/7". */
    public static String now() {
        return new SimpleDateFormat("yyyy/M/d/H/m").format(new Date());
    }

    public boolean push(String name, String command, byte[] body) {
        return server.push(name, command, body);
    }

    /**
     * Sends a message of the SendMessageRequest layout (16,1 text, 16,2 picture, 16,3 voice, 16,4
     * gift, 16,225 telepathy, 16,43/16,44/16,45 finger guessing) from one user to another: pushed
     * at once when the receiver is online, kept as an offline message otherwise.
     */
    public ChatMessage deliver(String command, String from, String to, byte[] data) {
        ChatMessage m = new ChatMessage(command, from, to, data == null ? new byte[0] : data, newId("msg"),
                String.valueOf(System.currentTimeMillis()));
        messages.put(m.msgId, m);
        if (!push(to, command, m.body())) {
            User receiver = user(to);
            if (receiver != null) {
                receiver.offline.add(m);
            }
        }
        return m;
    }

    /** Pushes the messages kept for the user (after GetOffLineMessage). */
    public void pushOffline(User u) {
        List<ChatMessage> kept = new ArrayList<ChatMessage>(u.offline);
        u.offline.clear();
        for (ChatMessage m : kept) {
            if (!push(u.name, m.command, m.body())) {
                u.offline.add(m);
            }
        }
    }

    /** A receiver acknowledged a push (16,228): a chat message of text, picture or voice then tells its sender it arrived. */
    public void acknowledged(User receiver, String msgId) {
        ChatMessage m = messages.get(msgId);
        if (m != null && m.to.equals(receiver.name) && isChat(m.command)) {
            push(m.from, "16,230", receipt(m.msgId));
        }
    }

    /** The receiver has read the message (16,229 from the client): its sender is told. */
    public void read(User reader, String msgId) {
        ChatMessage m = messages.get(msgId);
        if (m != null && m.to.equals(reader.name)) {
            push(m.from, "16,229", receipt(m.msgId));
        }
    }

    /** ReadedRequest layout: the receipt's own id, then the chat message's id. */
    public byte[] receipt(String msgId) {
        return new Body().str1(newId("rcpt")).str1(msgId).toBytes();
    }

    static boolean isChat(String command) {
        return command.equals("16,1") || command.equals("16,2") || command.equals("16,3");
    }

    /** News of the user that are not deleted, newest first. */
    public List<News> newsOf(String name) {
        List<News> list = new ArrayList<News>();
        for (News n : news.values()) {
            if (n.owner.equals(name)) {
                list.add(0, n);
            }
        }
        return list;
    }

    /** Users seen by others: a change in the profile or photo moves the version on. */
    public static void changed(User u) {
        u.ver++;
    }
}
