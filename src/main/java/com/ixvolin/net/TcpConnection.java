/*
 * Opens a client socket with a connect timeout and hands its streams to SynchStream.start, named
 * by toString. close shuts down the stream layer first and then the socket. Both methods are
 * synchronized on the connection, so the two cannot interleave.
 */
package com.ixvolin.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 客户端 TCP 连接：connect 连上服务器后由 SynchStream 的收发线程读写，
 * 收到的对象交给 onRead，出错交给 onException
 */
public abstract class TcpConnection extends SynchStream {
    private final String server;
    private final int port;
    private final int timeout;
    private Socket socket;

    /**
     * @param timeout 连接超时，毫秒
     */
    public TcpConnection(String server, int port, StreamCoder coder, int timeout) {
        super(coder);
        this.server = server;
        this.port = port;
        this.timeout = timeout;
    }

    public synchronized void connect() throws IOException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(server, port), timeout);
            start(s.getInputStream(), s.getOutputStream(), toString());
        } catch (IOException e) {
            // If connecting or starting fails, the new socket is closed and the error is rethrown,
            // leaving the field unchanged.
            s.close();
            throw e;
        }
        // The socket is stored only after start succeeds.
        socket = s;
    }

    @Override
    public synchronized void close() throws IOException {
        super.close();
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public String toString() {
        return "TcpConnection[" + server + ":" + port + "]";
    }
}
