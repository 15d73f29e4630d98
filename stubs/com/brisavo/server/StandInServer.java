/*
 * Stand-in for the app's server, which can't be had: a plain program on the project's own
 * TcpServer and message framing. It keeps everything in memory, answers each request the client
 * sends with the layout the client's response class parses, and pushes notices to online users.
 * Run: see README ("The server stand-in").
 */
package com.brisavo.server;

import com.brisavo.sns.ShareServices;
import com.ixvolin.net.StreamCoder;
import com.ixvolin.net.SynchStream;
import com.ixvolin.net.TcpServer;
import com.ixvolin.util.NetBits;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer extends TcpServer {

    /** Handles one request; answers through the session. */
    public interface Command {
        void handle(Session session, Packet request, Body.Reader in) throws Exception;
    }

    private final Map<String, Command> commands = new HashMap<String, Command>();
    /** online users by name */
    private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
    private final AtomicInteger pushSequence = new AtomicInteger(1_000_000);
    private final int port;
    private FileServer files;
    /** what the server keeps; handlers run one at a time under its lock */
    public final ServerState state;
    /** the share and QQ sign-in services' stand-in, started and stopped with this server */
    public final ShareServices shares = new ShareServices();
    /** what the games and the money side keep */
    public final PlayState play;

    public StandInServer(int port) {
        super(port, new Coder(), null);
        this.port = port;
        state = new ServerState(this);
        File strings = new File("src/main/res/values/strings.xml");
        try {
            state.setCurrentVersion(appString(strings, "version"));
        } catch (IOException e) {
            System.err.println("stand-in server: no app version (" + e.getMessage() + "), reports none");
        }
        try {
            state.addSystemUser(appString(strings, "PP10000Name"), appString(strings, "pp10000Nick"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AccountCommands.register(this, state);
        SocialCommands.register(this, state);
        ChatCommands.register(this, state);
        NewsCommands.register(this, state);
        play = new PlayState(state);
        GiftCommands.register(this, state, play);
        GameCommands.register(this, state, play);
        SquareCommands.register(this, state, play);
        TaskCommands.register(this, state, play);
        SnsCommands.register(this, state, play);
    }

    /** Also serves the stored files over HTTP on loopback, port + 1, and starts the share services (R.string.snsServer). */
    @Override
    public synchronized void start() throws IOException {
        super.start();
        files = new FileServer(port + 1, state.files, state.feedback);
        StorePages.serve(files.http, state);
        shares.start(URI.create(appString(new File("src/main/res/values/strings.xml"), "snsServer")).getPort());
    }

    @Override
    public synchronized void stop() {
        super.stop();
        if (files != null) {
            files.stop();
            files = null;
        }
        shares.stop();
    }

    /** Where the HTTP file server answers. */
    public String fileBase() {
        return "http://127.0.0.1:" + (port + 1);
    }

    public void register(String command, Command handler) {
        commands.put(command, handler);
    }

    public Session online(String name) {
        return name == null ? null : online.get(name);
    }

    public Map<String, Session> onlineUsers() {
        return online;
    }

    /** Marks the session as the given user's; an older session of that user is returned (or null). */
    public Session bind(Session session, String name) {
        session.user = name;
        Session old = online.put(name, session);
        return old == session ? null : old;
    }

    /** The session is no longer any user's. */
    public void unbind(Session session) {
        if (session.user != null) {
            online.remove(session.user, session);
            session.user = null;
        }
    }

    /** Sends a notice to the user when online; false when not. */
    public boolean push(String name, String command, byte[] body) {
        Session s = online(name);
        if (s == null) {
            return false;
        }
        s.push(command, body);
        return true;
    }

    void dispatch(Session session, Packet request) {
        Command handler = commands.get(request.getMessageCommand());
        if (handler == null) {
            System.err.println("stand-in server: no handler for command " + request.getMessageCommand());
            return;
        }
        try {
            synchronized (state) {
                handler.handle(session, request, new Body.Reader(request.getBody()));
            }
        } catch (Exception e) {
            System.err.println("stand-in server: command " + request.getMessageCommand() + " failed: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onAccept(Socket socket, StreamCoder coder) {
        try {
            new Session(this, socket, coder);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** One client connection. */
    public static class Session extends SynchStream {
        private final StandInServer server;
        private final Socket socket;
        /** the logged-in user's name, null before log-in */
        public volatile String user;

        Session(StandInServer server, Socket socket, StreamCoder coder) throws IOException {
            super(coder);
            this.server = server;
            this.socket = socket;
            start(socket.getInputStream(), socket.getOutputStream(), "session" + socket.getPort());
        }

        /** Answers a request: same command and sequence. */
        public void reply(Packet request, byte[] body) {
            reply(request, request.getMessageCommand(), body);
        }

        public void reply(Packet request, String command, byte[] body) {
            sendPacket(new Packet(command, request.getMessageSequence(), body));
        }

        /** Sends a notice on this connection. */
        public void push(String command, byte[] body) {
            sendPacket(new Packet(command, server.pushSequence.incrementAndGet(), body));
        }

        void sendPacket(Packet packet) {
            try {
                send(packet);
            } catch (IOException e) {
                onException(e);
            }
        }

        @Override
        public void onRead(Object obj) {
            if (obj instanceof Packet) {
                server.dispatch(this, (Packet) obj);
            }
        }

        @Override
        public void onException(Exception exception) {
            if (user != null) {
                server.online.remove(user, this);
            }
            try {
                close();
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** The client's framing: 4-byte length (of what follows it), 4-byte sequence, command, subcommand, body. */
    static class Coder implements StreamCoder {
        public String getProtocol() {
            return "stand-in";
        }

        public Object decode(InputStream input) throws IOException {
            DataInputStream in = new DataInputStream(input);
            byte[] head = new byte[10];
            in.readFully(head);
            int length = NetBits.getInt(head, 0);
            if (length < 6) {
                throw new IOException("bad length " + length);
            }
            byte[] packet = new byte[4 + length];
            System.arraycopy(head, 0, packet, 0, head.length);
            in.readFully(packet, head.length, packet.length - head.length);
            Packet p = new Packet();
            p.readObject(packet);
            return p;
        }

        public void encode(Object obj, OutputStream output) throws IOException {
            output.write(((Packet) obj).writeObject());
        }
    }

    /** The port the app reads from its resources (R.string.port). */
    public static int appPort(File stringsXml) throws IOException {
        return Integer.parseInt(appString(stringsXml, "port"));
    }

    /** A string of the app's resources. */
    public static String appString(File stringsXml, String name) throws IOException {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(new String(Files.readAllBytes(stringsXml.toPath()), "UTF-8"));
        if (!m.find()) {
            throw new IOException("no " + name + " in " + stringsXml);
        }
        return m.group(1).trim();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : appPort(new File("src/main/res/values/strings.xml"));
        StandInServer server = new StandInServer(port);
        server.start();
        System.out.println("stand-in server listening on port " + port + ", files on " + server.fileBase() + ", share services on " + appString(new File("src/main/res/values/strings.xml"), "snsServer"));
    }
}
