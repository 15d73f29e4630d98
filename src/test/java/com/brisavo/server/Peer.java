package com.brisavo.server;

import static org.junit.Assert.assertTrue;

import com.ixvolin.net.SynchStream;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Another user of the app's server, as a second client: logs in on the stand-in with the
 * client's framing, sends requests and keeps the notices the server pushes to it.
 */
public class Peer extends SynchStream implements AutoCloseable {
    private final Socket socket;
    private final AtomicInteger sequence = new AtomicInteger(1);
    private final Map<Integer, BlockingQueue<Packet>> waiting = new ConcurrentHashMap<>();
    /** notices pushed to this user, in order */
    public final BlockingQueue<Packet> pushes = new LinkedBlockingQueue<>();

    /** Logs in as the user (password: the MD5 digest the app keeps). */
    public Peer(StandInServer server, String name, String password) throws Exception {
        super(new StandInServer.Coder());
        socket = new Socket("127.0.0.1", StandInServer.appPort(new File("src/main/res/values/strings.xml")));
        start(socket.getInputStream(), socket.getOutputStream(), "peer-" + name);
        byte[] body = new Body().str1(name).raw(password.getBytes("UTF-8")).int1(1).str1("").toBytes();
        int ret = request("11,11", body).getBody()[0];
        assertTrue("log-in answer " + ret, ret == 1 || ret == 6);
    }

    /** Sends a request and returns the answer with its sequence, failing after 10 s. */
    public Packet request(String command, byte[] body) throws Exception {
        int seq = sequence.incrementAndGet();
        BlockingQueue<Packet> answer = new LinkedBlockingQueue<>();
        waiting.put(seq, answer);
        send(new Packet(command, seq, body == null ? new byte[0] : body));
        Packet reply = answer.poll(10, TimeUnit.SECONDS);
        waiting.remove(seq);
        return reply;
    }

    /** The next notice with the command, skipping others; null after the given seconds. */
    public Packet next(String command, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        for (long left; (left = end - System.currentTimeMillis()) > 0;) {
            Packet p = pushes.poll(left, TimeUnit.MILLISECONDS);
            if (p != null && p.getMessageCommand().equals(command)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public void onRead(Object obj) {
        Packet p = (Packet) obj;
        BlockingQueue<Packet> answer = waiting.get(p.getMessageSequence());
        if (answer != null) {
            answer.offer(p);
        } else {
            pushes.add(p);
        }
    }

    @Override
    public void onException(Exception exception) {
        close();
    }

    @Override
    public void close() {
        try {
            super.close();
            socket.close();
        } catch (IOException e) {
        }
    }
}
