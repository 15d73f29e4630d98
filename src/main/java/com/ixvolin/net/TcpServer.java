package com.ixvolin.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;

public abstract class TcpServer implements Runnable
{
    protected Log                 logger       = null;

    private String                name         = null;

    private StreamCoder           coder        = null;

    private int                   port;

    private ServerSocket          serverSocket = null;

    private Thread                thread       = null;

    /**
     * volatile because stop sets it from another thread while run reads it between accepts.
     */
    private volatile boolean      exit         = false;

    public TcpServer(int port, StreamCoder coder, Log logger)
    {
        this.port = port;
        this.coder = coder;
        this.logger = logger;
        // Used as the thread name and by toString; for port 8080 and protocol "xyz" it reads
        // TcpServer[8080:xyz]. The coder must be non-null here.
        this.name = "TcpServer[" + port + ":" + coder.getProtocol() + "]";
    }

    public TcpServer(int port, StreamCoder coder, Log logger, boolean isStart)
        throws IOException
    {
        this.port = port;
        this.coder = coder;
        this.logger = logger;
        this.name = "TcpServer[" + port + ":" + coder.getProtocol() + "]";
        // With isStart true, a bind failure is thrown out of the constructor.
        if (isStart) {
            this.start();
        }
    }

    public synchronized void start() throws IOException
    {
        // Allows one listening thread per instance; stop clears thread, so start can be called
        // again after stop.
        if (thread != null) {
            throw new RuntimeException(name + "已经启动，不能再调用start方法");
        }
        // 创建侦听连接
        try {
            serverSocket = new ServerSocket(this.port);
        } catch (IOException e) {
            if (logger != null) {
                logger.info(this.name + "的start方法，创建服务器端侦听端口，发生异常："
                    + e.getMessage());
            }
            // After a bind failure, thread stays null, so start can be retried.
            throw e;
        }

        exit = false;
        thread = new Thread(this, this.name);
        thread.start();
    }

    public synchronized void stop()
    {
        if (thread != null) {
            exit = true;
            Socket s = null;
            try {
                // accept blocks until a client connects, and this self-connection makes it return
                // so that run sees exit. If the connect throws, the join is skipped and stop goes
                // on to close the sockets.
                s = new Socket("127.0.0.1", this.port);
                thread.join(1000);
            } catch (Exception ex) {
                if (logger != null) {
                    logger.info(this.name + "的stop方法发生异常：" + ex.getMessage());
                }
            }
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ex) {
                    if (logger != null) {
                        logger.info(this.name + "的stop方法发生异常：" + ex.getMessage());
                    }
                }
            }
            // Cleared even if the thread has not ended within the second. Closing serverSocket
            // below makes a still-blocked accept throw, after which the loop test sees exit and
            // the thread ends.
            thread = null;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ex) {
                    if (logger != null) {
                        logger.info(this.name + "的stop方法，关闭服务器端端口时发生异常："
                            + ex.getMessage());
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void run()
    {
        Socket socket = null;
        while (!exit) {
            socket = null;
            try {
                // On an accept failure, socket stays null and the loop goes back to test exit.
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (logger != null) {
                    logger.info(this.name + "侦听线程发生异常：" + e.getMessage());
                }
            }
            if (socket == null) {
                continue;
            }
            // When exit is set, the accepted socket is either the one stop opened or a late
            // client; it is closed and the loop ends.
            if (!exit) {
                try {
                    // Runs on the listener thread, so the next accept waits until onAccept
                    // returns. A true return leaves the socket with the implementation.
                    boolean bret = this.onAccept(socket, this.coder);
                    if (!bret) {
                        socket.close();
                        if (logger != null) {
                            logger.info(this.name + "侦听线程端口：[" + this.port
                                + "]调用onAccept["
                                + socket.getRemoteSocketAddress().toString()
                                + ":" + socket.getPort()
                                + "]时返回错误，关闭socket");
                        }
                    }
                } catch (IOException e) {
                    // onAccept declares no checked exception, so this handler is reached only when
                    // socket.close() above fails.
                    if (logger != null) {
                        logger.info(this.name + "侦听线程创建TcpInterface["
                            + socket.getRemoteSocketAddress().toString()
                            + ":" + socket.getPort() + "]时发生异常："
                            + e.getMessage());
                    }
                }
            }
            else {
                try {
                    socket.close();
                } catch (IOException e) {
                    if (logger != null) {
                        logger.info(this.name + "侦听线程关闭socket时发生异常："
                            + e.getMessage());
                    }
                }
                break;
            }
        }
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    /**
     * Return true to keep the socket; on false, the listener closes it.
     */
    public abstract boolean onAccept(Socket socket, StreamCoder coder);
}
