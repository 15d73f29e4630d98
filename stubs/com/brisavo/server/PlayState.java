/*
 * Part of the stand-in for the app's server, which can't be had: what the games and the money side
 * keep, in memory only and keyed by user name (candles, game records, tasks done, gifts sent and
 * received, the square, QQ bindings), beside ServerState (users, whose money field is the balance).
 * The gift catalogue is a small fixed list; task rewards come from the app's assets task.xml and
 * daily_task.xml when they are there.
 */
package com.brisavo.server;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class PlayState {

    /** a new player's balance (in-game coins) and candles */
    public static final int START_MONEY = 10000, START_CANDLES = 5;
    /** what lighting costs once the candles are used up */
    public static final int LIGHT_MONEY = 50;
    /** what one square message costs */
    public static final int SQUARE_PRICE = 10;
    /** experience for a won, drawn and lost finger-guessing game */
    public static final int EXP_WIN = 10, EXP_PEACE = 5, EXP_LOSE = 3;
    /** how long a challenge to a user waits for an answer before it times out, in ms (a test may make it short) */
    public long challengeTimeout = 24 * 60 * 60 * 1000L;
    private static final String[] TITLES = { "猜拳新手", "猜拳学徒", "猜拳能手", "猜拳高手", "猜拳大师", "拳王" };

    public static class Player {
        public int candles = START_CANDLES;
        public int exp, wins, peaces, loses;
        public final Set<Integer> tasksDone = new HashSet<Integer>();
        /** daily task id -> the day it was last done */
        public final Map<Integer, LocalDate> dailyDone = new HashMap<Integer, LocalDate>();
        /** gift id -> how many were received */
        public final Map<String, Integer> received = new LinkedHashMap<String, Integer>();
    }

    public static class GiftCat {
        public final int cid;
        public final String name;
        public String picUrl = "";

        GiftCat(int cid, String name) {
            this.cid = cid;
            this.name = name;
        }
    }

    public static class Gift {
        public final String gid;
        public final int cid, price;
        public final String name;
        /** 1 in use, 2 withdrawn */
        public final int status;
        public String picUrl = "";

        Gift(String gid, int cid, String name, int price, int status) {
            this.gid = gid;
            this.cid = cid;
            this.name = name;
            this.price = price;
            this.status = status;
        }
    }

    /** One gift sending, for the gift leaderboards. */
    public static class Sent {
        public final String from, to;
        public final int value;
        public final LocalDate day;

        Sent(String from, String to, int value) {
            this.from = from;
            this.to = to;
            this.value = value;
            this.day = LocalDate.now();
        }
    }

    /** One finger-guessing game: a challenge to toWho, or a square game (toWho "") open to anyone. */
    public static class Game {
        public final String id, from;
        public String toWho;
        public final int stakes;
        public final long time = System.currentTimeMillis();
        public final int[] fromOps, toOps = new int[3];
        public boolean done;
        /** the challenger's result when done: 1 win, 2 draw, 3 lose */
        public int fromResult;
        public int fromExp, toExp;

        Game(String id, String from, String toWho, int stakes, int[] fromOps) {
            this.id = id;
            this.from = from;
            this.toWho = toWho;
            this.stakes = stakes;
            this.fromOps = fromOps;
        }
    }

    /** One square message; content is the text in UTF-8, a picture's address, or a game's FGSquareVO bytes. */
    public static class SquareMessage {
        public final long seq;
        public final int type;
        public final String from;
        public final long time = System.currentTimeMillis();
        public final byte[] content;
        public final List<String> at;

        SquareMessage(long seq, int type, String from, byte[] content, List<String> at) {
            this.seq = seq;
            this.type = type;
            this.from = from;
            this.content = content;
            this.at = at;
        }
    }

    public final ServerState state;
    private final Map<String, Player> players = new HashMap<String, Player>();
    public final Map<Integer, GiftCat> cats = new LinkedHashMap<Integer, GiftCat>();
    public final Map<String, Gift> gifts = new LinkedHashMap<String, Gift>();
    public final List<Sent> sent = new ArrayList<Sent>();
    /** games by id, oldest first */
    public final Map<String, Game> games = new LinkedHashMap<String, Game>();
    public final List<SquareMessage> square = new ArrayList<SquareMessage>();
    /** QQ openid -> user name */
    public final Map<String, String> qq = new HashMap<String, String>();
    /** task id -> coins; daily task id -> coins (task 1: candles) */
    public final Map<Integer, Integer> taskRewards, dailyRewards;

    public PlayState(ServerState state) {
        this.state = state;
        cat(1, "鲜花", 0xE0406A);
        gift("101", 1, "玫瑰", 10, 1, 0xD02040);
        gift("102", 1, "百合", 20, 1, 0xF0F0D0);
        gift("103", 1, "郁金香", 30, 1, 0xF08030);
        gift("104", 1, "康乃馨", 5, 2, 0xF0A0B0);
        cat(2, "美食", 0x8A5A2B);
        gift("201", 2, "咖啡", 15, 1, 0x6B4226);
        gift("202", 2, "巧克力", 30, 1, 0x3D1F0F);
        gift("203", 2, "蛋糕", 50, 1, 0xFFE4B5);
        cat(3, "奢侈品", 0xD4AF37);
        gift("301", 3, "钻戒", 1000, 1, 0xB0E0FF);
        gift("302", 3, "跑车", 5000, 1, 0xC00000);
        gift("303", 3, "游艇", 10000, 1, 0x2050C0);
        taskRewards = rewards(new File("src/main/assets/task.xml"));
        dailyRewards = rewards(new File("src/main/assets/daily_task.xml"));
    }

    private void cat(int cid, String name, int rgb) {
        GiftCat c = new GiftCat(cid, name);
        c.picUrl = state.fileUrl(png(rgb));
        cats.put(cid, c);
    }

    private void gift(String gid, int cid, String name, int price, int status, int rgb) {
        Gift g = new Gift(gid, cid, name, price, status);
        g.picUrl = state.fileUrl(png(rgb));
        gifts.put(gid, g);
    }

    /** A plain placeholder picture: one solid colour. */
    static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }

    /** id -> money of the <task id=".." money=".."> entries of an asset file; empty when it can't be read. */
    private static Map<Integer, Integer> rewards(File xml) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        if (!xml.isFile()) {
            return map;
        }
        try {
            NodeList tasks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("task");
            for (int i = 0; i < tasks.getLength(); i++) {
                Element t = (Element) tasks.item(i);
                try {
                    map.put(Integer.parseInt(t.getAttribute("id").trim()), Integer.parseInt(t.getAttribute("money").trim()));
                } catch (NumberFormatException e) {
                    // an entry without a plain number gets the default reward
                }
            }
        } catch (Exception e) {
            System.err.println("stand-in server: can't read " + xml + ": " + e);
        }
        return map;
    }

    /** The user's game side, made when a user is first seen here. */
    public Player player(ServerState.User u) {
        Player p = players.get(u.name);
        if (p == null) {
            p = new Player();
            players.put(u.name, p);
        }
        return p;
    }

    /** Level from the total experience (level n needs n * 100 more), and the experience gained within it. */
    public static int[] level(int exp) {
        int level = 1;
        while (exp >= level * 100) {
            exp -= level * 100;
            level++;
        }
        return new int[] { level, exp };
    }

    public static String title(int level) {
        return TITLES[Math.min(level, TITLES.length) - 1];
    }

    /** 1 rock, 2 scissors, 3 paper; best of three rounds: 1 a wins, 2 draw, 3 a loses. */
    public static int result(int[] a, int[] b) {
        int score = 0;
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) {
                score += (a[i] == 1 && b[i] == 2) || (a[i] == 2 && b[i] == 3) || (a[i] == 3 && b[i] == 1) ? 1 : -1;
            }
        }
        return score > 0 ? 1 : score == 0 ? 2 : 3;
    }

    /** The games the user plays in, newest first (a square game only once someone answered it). */
    public List<Game> career(String name) {
        List<Game> list = new ArrayList<Game>();
        for (Game g : games.values()) {
            if (g.from.equals(name) || g.toWho.equals(name)) {
                list.add(0, g);
            }
        }
        return list;
    }

    /** Distance in metres between two users' last places, 0 when one of them has none. */
    public static int distance(ServerState.User a, ServerState.User b) {
        if (!a.hasLocation || !b.hasLocation) {
            return 0;
        }
        double lat1 = Math.toRadians(a.latitude / 1e6), lat2 = Math.toRadians(b.latitude / 1e6);
        double dLat = lat2 - lat1, dLon = Math.toRadians((b.longitude - a.longitude) / 1e6);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h))));
    }

    /** Whether a day lies in the leaderboard period (1 day, 2 month, 3 year) around today. */
    public static boolean inPeriod(LocalDate day, int period) {
        LocalDate today = LocalDate.now();
        switch (period) {
        case 1:
            return day.equals(today);
        case 2:
            return day.getYear() == today.getYear() && day.getMonth() == today.getMonth();
        default:
            return day.getYear() == today.getYear();
        }
    }
}
