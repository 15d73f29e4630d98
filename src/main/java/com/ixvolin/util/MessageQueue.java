/*
 * A FIFO of objects guarded by the instance's own monitor. Posting appends and wakes all waiters,
 * while a taker waits at most once. notifyMessage wakes waiters without adding anything, so they
 * return null.
 */
package com.ixvolin.util;

import java.util.LinkedList;

/**
 * 线程间的先进先出消息队列，取消息时可限时等待
 */
public class MessageQueue {
    private final LinkedList<Object> list = new LinkedList<Object>();

    public synchronized void postMessage(Object message) {
        list.addLast(message);
        notifyAll();
    }

    /** 唤醒等待的线程，不放入消息 */
    public synchronized void notifyMessage() {
        notifyAll();
    }

    public synchronized int getMessageSum() {
        return list.size();
    }

    /**
     * 取出队首的消息；队列空时最多等待 milliSeconds 毫秒，期间被唤醒或超时仍为空则返回 null
     */
    public synchronized Object waitForNormalMessage(int milliSeconds) {
        // The wait happens only once. If another thread takes the message first, or the wake-up is
        // empty, null is returned. With 0 ms, Object.wait blocks until notified.
        if (list.isEmpty()) {
            try {
                wait(milliSeconds);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return list.isEmpty() ? null : list.removeFirst();
    }
}
