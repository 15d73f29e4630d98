/*
 * Stand-in for the app's server (not available): one framed message as the server sees it, on the
 * project's own BaseMessage framing (length, sequence, command "a,b", body).
 */
package com.brisavo.server;

import com.ixvolin.net.message.BaseMessage;

public class Packet extends BaseMessage {
    private static final long serialVersionUID = 1L;
    private byte[] body = new byte[0];

    public Packet() {
        super("");
    }

    public Packet(String command, int sequence, byte[] body) {
        super(command);
        setMessageSequence(sequence);
        this.body = body;
    }

    @Override
    public void readBody(byte[] body) {
        this.body = body;
    }

    @Override
    public byte[] writeBody() {
        return body;
    }

    public byte[] getBody() {
        return body;
    }
}
