package com.ixvolin.util;

/**
 * 读写字节数组时的当前位置，NetBits 和 IntelBits 的带 OffSet 方法读写后把它移过所读写的字节
 */
public class OffSet {
    private int off;

    public OffSet(int off) {
        this.off = off;
    }

    public int getOff() {
        return off;
    }

    public void setOff(int off) {
        this.off = off;
    }

    /** 返回当前位置，再后移 len 个字节 */
    public int move(int len) {
        int old = off;
        off += len;
        return old;
    }
}
