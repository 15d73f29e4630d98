/*
 * Hashes a string's UTF-8 bytes with MessageDigest MD5 and renders the 16-byte digest as 32
 * lowercase hex digits. The upper-case variant converts that result.
 */
package com.ixvolin.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，输出32位十六进制字符串
 */
public class MD5 {

    public String getMD5ofStr(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The mask gives a value from 0 to 255, so each byte prints as exactly two digits:
                // byte −1 becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getMD5ofStrUpperCase(String s) {
        return getMD5ofStr(s).toUpperCase();
    }
}
