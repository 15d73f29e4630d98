/*
 * Reads at most the first four bytes of a file and compares them with fixed signatures in the
 * order gif, jpg, png, bmp. It returns the first match.
 */
package com.ixvolin.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 由文件头判断文件类型（gif、jpg、png、bmp），认不出或读不了时返回 ""
 */
public class FileType {

    public static String getFileType(String path) {
        byte[] head = new byte[4];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            // read can return fewer than four bytes, or −1 for an empty file, so each check first
            // requires n to cover the bytes it compares.
            n = in.read(head);
        } catch (IOException e) {
            return "";
        }
        if (n >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "gif";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
            return "jpg";
        }
        if (n >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        return "";
    }
}
