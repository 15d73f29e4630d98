/*
 * Sends a TextMessage from a TcpConnection client to a TcpServer on loopback and checks that the
 * decoded copy keeps its text, sequence, command and length. The other tests check BaseMessage
 * directly: the exact header bytes of an empty body, unsigned reading of the subcommand byte, and
 * that a response notified before the wait is not lost. Coder frames the byte stream by reading
 * the fixed 10-byte header first, then the rest of the packet as its length field gives it.
 */
package com.ixvolin.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A message goes through TcpConnection to a TcpServer on loopback and is decoded back. */
public class TcpFramingTest {

    /** A text body: one length byte and the UTF-8 bytes. */
    static class TextMessage extends BaseMessage {
        /**
         * Filled by readBody on the receiving side; set by the test before sending.
         */
        String text;

        TextMessage() {
            // The command string becomes the header's two command bytes, 16 and 1, which the
            // decoded copy reports back as "16,1".
            super("16,1");
        }

        @Override
        public void readBody(byte[] body) {
            OffSet off = new OffSet(0);
            // The shared OffSet carries the position forward from the length byte to the string
            // bytes.
            text = NetBits.getString(body, off, NetBits.getInt1(body, off));
        }

        @Override
        public byte[] writeBody() {
            byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // One byte holds the UTF-8 length, so the text is limited to what that byte can count.
            byte[] body = new byte[1 + bytes.length];
            OffSet off = new OffSet(0);
            NetBits.putInt1(body, off, bytes.length);
            NetBits.putBytes(body, off, bytes);
            return body;
        }
    }

    /** Reads the 10-byte header, then as many body bytes as the length field says. */
    static class Coder implements StreamCoder {
        public String getProtocol() {
            return "test";
        }

        public Object decode(InputStream input) throws IOException {
            DataInputStream in = new DataInputStream(input);
            byte[] head = new byte[10];
            // readFully blocks until all 10 bytes arrive, so a header split over several TCP reads
            // is still read whole.
            in.readFully(head);
            // The length field counts everything after itself. For the test text the body is 16
            // bytes, so the length is 22 and the packet is 26 bytes, of which 16 remain to read
            // after the header.
            byte[] packet = new byte[4 + NetBits.getInt(head, 0)];
            // The header is copied to the front so that readObject gets the whole packet and can
            // parse the sequence and command as well as the body.
            System.arraycopy(head, 0, packet, 0, head.length);
            in.readFully(packet, head.length, packet.length - head.length);
            TextMessage message = new TextMessage();
            message.readObject(packet);
            return message;
        }

        public void encode(Object obj, OutputStream output) throws IOException {
            output.write(((BaseMessage) obj).writeObject());
        }
    }

    @Test
    public void messageCrossesLoopbackWithItsHeader() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the probe is closed so the server can bind that
        // port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        final BlockingQueue<Object> received = new ArrayBlockingQueue<Object>(2);
        TcpServer server = new TcpServer(port, new Coder(), null) {
            public boolean onAccept(Socket socket, StreamCoder coder) {
                try {
                    new SynchStream(socket.getInputStream(), socket.getOutputStream(), coder, "server") {
                        // Runs on the server's reading side; the queue hands the decoded message
                        // to the test thread, which polls it.
                        public void onRead(Object obj) {
                            received.add(obj);
                        }

                        public void onException(Exception e) {
                        }
                    };
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        };
        server.start();
        TcpConnection client = new TcpConnection("127.0.0.1", port, new Coder(), 2000) {
            public void onRead(Object obj) {
            }

            public void onException(Exception e) {
            }
        };
        try {
            client.connect();
            TextMessage sent = new TextMessage();
            sent.text = "你好, ixvolin";
            sent.setMessageSequence(42);
            client.send(sent);

            // Waits up to 5 seconds; null means no message was decoded in that time.
            TextMessage got = (TextMessage) received.poll(5, TimeUnit.SECONDS);
            assertNotNull("nothing arrived", got);
            assertEquals("你好, ixvolin", got.text);
            assertEquals(42, got.getMessageSequence());
            assertEquals("16,1", got.getMessageCommand());
            // "你好, ixvolin" is 15 UTF-8 bytes (3 for each Chinese character, 9 for the rest), so
            // the body is 16 bytes and the expected length is 4 + 2 + 16 = 22.
            int bodyLength = 1 + "你好, ixvolin".getBytes("UTF-8").length;
            assertEquals(4 + 2 + bodyLength, got.getMessageLength());
        } finally {
            client.close();
            server.stop();
        }
    }

    @Test
    public void emptyBodySendsTheHeaderAlone() {
        BaseMessage heartbeat = new BaseMessage("7,7") {
            public void readBody(byte[] body) {
            }

            public byte[] writeBody() {
                // A null body makes writeObject send the header alone.
                return null;
            }
        };
        heartbeat.setMessageSequence(3);
        // The bytes are the length 6 (4 sequence bytes plus 2 command bytes, with no body), the
        // sequence 3, then the command bytes 7 and 7.
        assertArrayEquals(new byte[] {0, 0, 0, 6, 0, 0, 0, 3, 7, 7}, heartbeat.writeObject());
    }

    @Test
    public void subcommandAbove127IsReadUnsigned() throws IOException {
        TextMessage message = new TextMessage();
        // (byte) 230 is -26 as a signed Java byte; the expected "16,230" proves that the
        // subcommand is read as unsigned.
        message.readObject(new byte[] {0, 0, 0, 6, 0, 0, 0, 1, 16, (byte) 230});
        assertEquals("16,230", message.getMessageCommand());
    }

    @Test
    public void aReplyHandledBeforeTheWaitReturnsAtOnce() throws Exception {
        TextMessage request = new TextMessage();
        request.setResponse(new TextMessage());
        // The response is set and the waiter is notified before anyone waits; the wait returning
        // well under its 5000 timeout shows that this earlier notification is not lost.
        request.notifyWaitThread();
        long start = System.nanoTime();
        request.waitForResponse(5000);
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(1));
    }
}
