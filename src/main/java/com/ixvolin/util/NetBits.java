/*
 * Reads and writes big-endian integers, raw bytes and UTF-8 strings in byte arrays, either at a
 * fixed index or at an OffSet cursor. Each OffSet overload calls move(n), which returns the
 * current position and then advances it by n, and passes that position to the fixed-index version.
 * Consecutive calls on one cursor therefore lay fields end to end. Longs are built from or split
 * into two ints, high half first.
 */
package com.ixvolin.util;

import java.nio.charset.StandardCharsets;

/**
 * 网络字节序（高位在前）读写字节数组。带 OffSet 的方法从 OffSet 所指的位置读写，并把它后移。
 * 字符串按 UTF-8 编码。
 */
public class NetBits {

    public static int getInt1(byte[] b, int off) {
        // The mask turns the signed byte into 0..255, so byte 0xFF reads as 255 rather than -1.
        return b[off] & 0xFF;
    }

    public static int getInt1(byte[] b, OffSet off) {
        return getInt1(b, off.move(1));
    }

    public static int getInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16)
            | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    public static int getInt(byte[] b, OffSet off) {
        return getInt(b, off.move(4));
    }

    public static long getLong(byte[] b, int off) {
        // The low half is masked to an unsigned long so its sign bit cannot fill the upper 32
        // bits; bytes 00 00 00 01 FF FF FF FF give 0x1FFFFFFFF, not -1.
        return ((long) getInt(b, off) << 32) | (getInt(b, off + 4) & 0xFFFFFFFFL);
    }

    public static long getLong(byte[] b, OffSet off) {
        return getLong(b, off.move(8));
    }

    /** 读出 len 个字节 */
    public static byte[] getBytes(byte[] b, OffSet off, int len) {
        byte[] result = new byte[len];
        System.arraycopy(b, off.move(len), result, 0, len);
        return result;
    }

    /** 读出剩下的全部字节 */
    public static byte[] getBytes(byte[] b, OffSet off) {
        // The length is everything from the cursor to the array's end, so the cursor finishes at
        // b.length.
        return getBytes(b, off, b.length - off.getOff());
    }

    /** 读出 len 个字节的 UTF-8 字符串 */
    public static String getString(byte[] b, OffSet off, int len) {
        return new String(getBytes(b, off, len), StandardCharsets.UTF_8);
    }

    public static void putInt1(byte[] b, int off, int value) {
        // The cast keeps only the low 8 bits, so 0x1FF is stored as 0xFF.
        b[off] = (byte) value;
    }

    public static void putInt1(byte[] b, OffSet off, int value) {
        putInt1(b, off.move(1), value);
    }

    public static void putInt(byte[] b, int off, int value) {
        b[off] = (byte) (value >>> 24);
        b[off + 1] = (byte) (value >>> 16);
        b[off + 2] = (byte) (value >>> 8);
        b[off + 3] = (byte) value;
    }

    public static void putInt(byte[] b, OffSet off, int value) {
        putInt(b, off.move(4), value);
    }

    public static void putLong(byte[] b, OffSet off, long value) {
        // Both halves go through the same cursor, each moving it 4, so the high 32 bits land first
        // and the cursor ends 8 further on.
        putInt(b, off, (int) (value >>> 32));
        putInt(b, off, (int) value);
    }

    public static void putBytes(byte[] b, int off, byte[] src) {
        System.arraycopy(src, 0, b, off, src.length);
    }

    public static void putBytes(byte[] b, OffSet off, byte[] src) {
        putBytes(b, off.move(src.length), src);
    }

    /** 写入字符串的 UTF-8 字节（不写长度） */
    public static void putString(byte[] b, OffSet off, String s) {
        putBytes(b, off, s.getBytes(StandardCharsets.UTF_8));
    }
}
