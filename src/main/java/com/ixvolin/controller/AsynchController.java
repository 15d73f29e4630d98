/*
 * Queues posted messages in a MessageQueue and keeps a map from message class name to Handler.
 * create starts threadNum daemon threads, each running this object's run from a subclass. destroy
 * sets isExit and wakes any thread waiting on the queue, and postMessage drops messages once
 * isExit is set.
 */
package com.ixvolin.controller;

import com.ixvolin.util.MessageQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步消息控制器：postMessage 放入队列，由 create 启动的工作线程执行 run，
 * 按消息的类找到处理器处理。子类实现 run。
 */
public abstract class AsynchController implements Runnable {
    protected String controllerName;
    protected volatile boolean isExit = false;
    protected MessageQueue messageQueue = new MessageQueue();
    private final int threadNum;
    /**
     * The map is keyed by the class's full name, so a lookup matches one class exactly and not its
     * superclasses. Access is synchronized on the map because worker threads read it while other
     * threads add to it.
     */
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private Thread[] threads;

    public AsynchController(String name) {
        this(name, 1);
    }

    public AsynchController(String name, int threadNum) {
        this.controllerName = name;
        // Counts below 1 become 1, so create always starts at least one thread.
        this.threadNum = threadNum < 1 ? 1 : threadNum;
    }

    /** 启动工作线程 */
    public synchronized void create() {
        threads = new Thread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            threads[i] = new Thread(this, controllerName + "-" + i);
            // Daemon threads do not keep the JVM alive on their own.
            threads[i].setDaemon(true);
            threads[i].start();
        }
    }

    /** 让工作线程退出 */
    public void destroy() {
        isExit = true;
        // notifyMessage wakes threads blocked in waitForNormalMessage so they can see isExit
        // without waiting out their timeout.
        messageQueue.notifyMessage();
    }

    public boolean isExit() {
        return isExit;
    }

    public String getName() {
        return controllerName;
    }

    public void addHandler(Class<?> messageClass, Handler handler) {
        synchronized (handlers) {
            handlers.put(messageClass.getName(), handler);
        }
    }

    public Handler getHandler(Class<?> messageClass) {
        return getExactHandler(messageClass.getName());
    }

    /** 名字正好为 name 的处理器，没有时为 null */
    public Handler getExactHandler(String name) {
        synchronized (handlers) {
            return handlers.get(name);
        }
    }

    public void postMessage(Object message) {
        if (!isExit) {
            messageQueue.postMessage(message);
        }
    }
}
