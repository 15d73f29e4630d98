/*
 * Runs a receiver thread and a sender thread over one input and output stream pair, using the
 * StreamCoder to turn bytes into objects and back. The receiver decodes objects in a loop and
 * hands each non-null one to onRead, while send queues objects that the sender encodes and flushes
 * in arrival order. The threads are created once, either by the four-argument constructor or by
 * start, and close stops them. Errors from either thread pass through onException(int, Exception),
 * which forwards only the first one to the subclass.
 */
package com.ixvolin.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

public abstract class SynchStream
{

    /**
     * Tags that the receiver and sender threads pass to onException(int, Exception) to show which
     * side failed; the tag is not passed on to the subclass handler.
     */
    public final static int  RECEIVER_TYPE = 0;
    public final static int  SENDER_TYPE   = 1;
    public final static int  ALL_CLOSE     = 2;
    private StreamCoder      coder;
    private Receiver         receiver;
    private Sender           sender;
    /**
     * Set by the first reported error or by close; once it is set, later errors from either thread
     * are dropped.
     */
    private boolean          alreadyException = false;

    public SynchStream(StreamCoder coder)
    {
        this.coder = coder;
    }

    /**
     * Both threads start before this constructor returns, so onRead and onException can run before
     * a subclass constructor body finishes; the one-argument constructor plus start lets the
     * caller choose when the threads begin.
     */
    public SynchStream(InputStream in, OutputStream out, StreamCoder coder,
        String name)
    {
        this(coder);
        sender = new Sender(name + "Sender", this, out);
        receiver = new Receiver(name + "Receiver", this, in);
        sender.start();
        receiver.start();
    }

    protected synchronized void start(InputStream in, OutputStream out,
        String name)
    {
        // Throws a RuntimeException if threads already exist from the constructor or an earlier
        // start. close nulls both fields, so this check passes again after close, but the error
        // flag that close sets stays set.
        if ((sender != null) || (receiver != null)) {
            throw new RuntimeException(toString() + "线程已经创建，不能再调用start");
        }
        sender = new Sender(name + "Sender", this, out);
        receiver = new Receiver(name + "Receiver", this, in);
        sender.start();
        receiver.start();
    }

    public synchronized void close() throws IOException
    {
        // Set first so that the InterruptedException the interrupt below may cause in the sender,
        // and any error raised while the threads wind down, are not reported as failures.
        alreadyException = true;
        if (sender != null) {
            sender.close();
            // Closing a thread only sets its exit flag, which its loop tests between items; the
            // interrupt wakes the sender from its timed wait.
            sender.interrupt();
            sender = null;
        }
        if (receiver != null) {
            receiver.close();
            receiver.interrupt();
            receiver = null;
        }
    }

    /**
     * Runs on the failing thread. Because the method is synchronized, an error from the other
     * thread waits here, then sees the flag and returns.
     */
    public synchronized void onException(int type, Exception exception)
    {
        if (alreadyException) {
            return;
        }
        this.onException(exception);
        alreadyException = true;
    }

    public abstract void onException(Exception exception);

    public abstract void onRead(Object obj);

    public void send(Object obj) throws IOException
    {
        // Copied into a local because send is not synchronized, and close may null the field
        // between the check and the call.
        Sender current = sender;
        if (current == null) {
            throw new IOException(toString() + "内部状态不正确，没有可用的sender");
        }
        current.send(obj);
    }

    public StreamCoder getCoder()
    {
        return this.coder;
    }

    public String getProtocol()
    {
        return this.coder.getProtocol();
    }

    private static class Receiver extends Thread
    {

        private InputStream input;

        private SynchStream parent;

        private volatile boolean exit = false;

        public Receiver(String name, SynchStream parent, InputStream in)
        {
            super(name);
            this.parent = parent;
            this.input = in;
        }

        public void close()
        {
            this.exit = true;
        }

        @Override
        public void run()
        {
            // The exit flag is checked only between decode calls, so a decode blocked on input
            // keeps this thread alive until it returns or throws. An IOException ends the loop
            // after it is reported.
            while (!exit) {
                try {
                    Object obj = parent.getCoder().decode(input);
                    if (obj != null) {
                        parent.onRead(obj);
                    }
                } catch (IOException e) {
                    parent.onException(RECEIVER_TYPE, e);
                    break;
                }
            }
        }
    }

    private static class Sender extends Thread
    {

        /**
         * FIFO queue guarded by its own monitor; the Sender's own monitor is used separately for
         * wait and notify.
         */
        private LinkedList<Object> sendlist = new LinkedList<Object>();

        private OutputStream       output;

        private SynchStream        parent;

        private volatile boolean   exit      = false;

        public Sender(String name, SynchStream parent, OutputStream out)
        {
            super(name);
            this.parent = parent;
            this.output = out;
        }

        public void send(Object obj)
        {
            synchronized (sendlist) {
                sendlist.add(obj);
            }
            // The item is already queued when this notify runs. A notify that lands before the
            // sender reaches wait is missed, and the one-second wait in run bounds the resulting
            // delay.
            synchronized (this) {
                notify();
            }
        }

        public void close()
        {
            this.exit = true;
        }

        @Override
        public void run()
        {
            while ((!exit)) {
                boolean isempty;
                Object obj = null;
                synchronized (sendlist) {
                    isempty = sendlist.isEmpty();
                    if (!isempty) {
                        obj = sendlist.removeFirst();
                        // Checked again after the removal so that, while items remain, the loop
                        // goes straight to the next one without waiting.
                        isempty = sendlist.isEmpty();
                    }
                }
                // A null queued by send is removed and dropped here without being encoded.
                if (obj != null) {
                    try {
                        parent.getCoder().encode(obj, output);
                        output.flush();
                    } catch (IOException e) {
                        parent.onException(SENDER_TYPE, e);
                        break;
                    }
                }
                if (isempty) {
                    try {
                        synchronized (this) {
                            // Skips the wait once close has set exit, so the loop ends on its next
                            // test.
                            if (!exit) {
                                wait(1000);
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is reported but does not end the loop; the thread stops
                        // only when exit is set or encoding fails.
                        parent.onException(SENDER_TYPE, e);
                    }
                }
            }
        }
    }
}
