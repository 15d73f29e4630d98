/*
 * Reads and writes 32-bit ints least significant byte first at a given offset, and copies whole
 * arrays in. An offset too near the end throws ArrayIndexOutOfBoundsException.
 */
package com.ixvolin.util;

/**
 * Intel 字节序（低位在前）读写字节数组
 */
public class IntelBits {

    public static int getInt(byte[] b, int off) {
        // Masking with 0xFF stops sign extension. Bytes 01 02 00 00 give 0x0201, which is 513.
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8)
            | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
    }

    public static void putInt(byte[] b, int off, int value) {
        b[off] = (byte) value;
        b[off + 1] = (byte) (value >>> 8);
        b[off + 2] = (byte) (value >>> 16);
        b[off + 3] = (byte) (value >>> 24);
    }

    public static void putBytes(byte[] b, int off, byte[] src) {
        System.arraycopy(src, 0, b, off, src.length);
    }
}
