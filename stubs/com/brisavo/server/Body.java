/*
 * Stand-in for the app's server (not available): reads and writes message bodies in the layouts
 * the client's message classes state (big-endian numbers; short strings with a one-byte length,
 * long texts and binary data with a four-byte length; strings in UTF-8).
 */
package com.brisavo.server;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class Body {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Body int1(int v) {
        out.write(v);
        return this;
    }

    public Body int4(int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
        return this;
    }

    public Body long8(long v) {
        return int4((int) (v >>> 32)).int4((int) v);
    }

    public Body raw(byte[] b) {
        out.write(b, 0, b.length);
        return this;
    }

    /** one length byte, then the UTF-8 bytes */
    public Body str1(String s) {
        byte[] b = utf8(s);
        return int1(b.length).raw(b);
    }

    /** four length bytes, then the UTF-8 bytes */
    public Body str4(String s) {
        return bytes4(utf8(s));
    }

    /** four length bytes, then the data */
    public Body bytes4(byte[] b) {
        if (b == null) {
            b = new byte[0];
        }
        return int4(b.length).raw(b);
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
    }

    /** Reads a body front to back, with the project's NetBits. */
    public static final class Reader {
        private final byte[] b;
        private final OffSet off = new OffSet(0);

        public Reader(byte[] b) {
            this.b = b == null ? new byte[0] : b;
        }

        public boolean more() {
            return off.getOff() < b.length;
        }

        public int int1() {
            return NetBits.getInt1(b, off);
        }

        public int int4() {
            return NetBits.getInt(b, off);
        }

        public long long8() {
            return NetBits.getLong(b, off);
        }

        public byte[] raw(int len) {
            return NetBits.getBytes(b, off, len);
        }

        public byte[] rest() {
            return NetBits.getBytes(b, off);
        }

        public String str1() {
            return NetBits.getString(b, off, int1());
        }

        public String str4() {
            return NetBits.getString(b, off, int4());
        }

        public byte[] bytes4() {
            return raw(int4());
        }
    }
}
