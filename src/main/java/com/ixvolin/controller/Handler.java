/*
 * A single-method callback registered through AsynchController.addHandler for one message class;
 * it may throw any exception.
 */
package com.ixvolin.controller;

/**
 * 控制器的消息处理器：AsynchController 按消息的类把消息交给它
 */
public interface Handler {
    void process(Object message) throws Exception;
}
