package com.ixvolin.controller;

/**
 * 定时事件的处理器：timerID 是 setTimer 返回的编号，param 是 setTimer 传入的参数
 */
public interface TimerHandler {
    void process(String timerID, Object param) throws Exception;
}
