/*
 * Runs timed callbacks alongside ordinary message handling. setTimer registers a TimerHandler
 * under a generated ID, records a ControllerTimerTask under the same ID and schedules it on a
 * java.util.Timer. Each firing posts a TimerRequest to timerMessageQueue, and the worker loop in
 * run calls the handler registered for that ID. The loop always takes pending timer requests
 * before ordinary messages. A finite timer clears its own entries after its last firing, and
 * killTimer clears them early; both maps are guarded by synchronizing on the map itself.
 */
package com.ixvolin.controller;

import com.ixvolin.util.MessageQueue;
import com.ixreria.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 一种消息控制器，提供常规消息调用和定时事件调度
 */
public final class TimerController extends AsynchController{
    // 定时器无限次执行
    public static final int 
    INFINITE = -1;

    /**
     * Shared by all instances and appended to the default name, so controllers built without a
     * name are numbered in creation order.
     */
    private static int index = 0;
    private Timer timer;
    /**
     * Timer ID to TimerHandler; run looks handlers up here, so an ID missing from this map means
     * its requests are skipped.
     */
    private Map timerRequestMap;
    
    /**
     * Timer ID to its scheduled task, kept so killTimer can cancel the task by ID.
     */
    private Map timerMap;
    /**
     * Holds only TimerRequest objects, kept apart from the inherited messageQueue so run can give
     * them priority.
     */
    private MessageQueue timerMessageQueue;
    private Object timerIdLock;
    /**
     * Advanced only inside getIdSeed while holding timerIdLock.
     */
    private int timerIDSeed;

    public TimerController(){
        super("TimerController"+(index++));
        timer = new Timer();
        timerRequestMap = new HashMap();
        timerMap = new HashMap();
        timerMessageQueue = new MessageQueue();
        timerIdLock = new Object();
        timerIDSeed = 0;
        create();
    }

    public TimerController(int threadnum){
        super("TimerController"+(index++), threadnum);
        timer = new Timer();
        timerRequestMap = new HashMap();
        timerMap = new HashMap();
        timerMessageQueue = new MessageQueue();
        timerIdLock = new Object();
        timerIDSeed = 0;
        create();
    }

    public TimerController(String name){
        super(name);
        timer = new Timer();
        timerRequestMap = new HashMap();
        timerMap = new HashMap();
        timerMessageQueue = new MessageQueue();
        timerIdLock = new Object();
        timerIDSeed = 0;
        create();
    }
    
    public TimerController(String name, int threadnum){
        super(name, threadnum);
        timer = new Timer();
        timerRequestMap = new HashMap();
        timerMap = new HashMap();
        timerMessageQueue = new MessageQueue();
        timerIdLock = new Object();
        timerIDSeed = 0;
        create();
    }
    
    /**
     * Cancelling the Timer stops every pending and repeating task before the base class shuts
     * down.
     */
    public void destroy(){
        timer.cancel();
        super.destroy();
    }

    public int getMessageQueueSize(){
        return messageQueue.getMessageSum()+timerMessageQueue.getMessageSum();
    }
    
    public int getTimeMessageQueueSize(){
        return timerMessageQueue.getMessageSum();
    }
    
    public int getNormalMessageQueueSize(){
        return messageQueue.getMessageSum();
    }
    
    /**
     * A duplicate name is only logged; the new handler still replaces the old one.
     */
    private void addTimerHandler(String name, TimerHandler handler){
        synchronized(timerRequestMap){
            if(timerRequestMap.containsKey(name)){
                Log.w(controllerName, "TimerController内部错误，"+controllerName+"已经有处理["+name+"]消息的处理器");
            }
            timerRequestMap.put(name, handler);
        }
    }

    private void removeTimerHandler(String name){
        synchronized(timerRequestMap){
            timerRequestMap.remove(name);
        }
    }

    private TimerHandler getTimerHandler(String name){
        synchronized(timerRequestMap){
            TimerHandler handler = (TimerHandler) timerRequestMap.get(name);
            return handler;
        }
    }

    /**
     * times must be INFINITE or at least 1, so 0 or -2 throws. milliSeconds serves as both the
     * first delay and the repeat period. The returned ID is the key that killTimer takes.
     */
    public String setTimer(int milliSeconds, int times, Object param, TimerHandler handler){
        if(times != INFINITE && times <= 0){
            Log.e(this.getName(), "调用"+this.getName()+"的setTimer的参数times无效");
            throw new IllegalArgumentException("调用"+this.getName()+"的setTimer的参数times无效");
        }
        
        String timerID = getNewTimerID();
        ControllerTimerTask timerTask = new ControllerTimerTask(timerID, times, param);
        // Both entries are registered before scheduling, so even a zero delay that fires at once
        // finds its handler.
        addTimerHandler(timerID, handler);
        addTimerKey(timerID, timerTask);
        try{
            // A single run uses the one-shot schedule; any other count uses the repeating form,
            // which spaces runs by milliSeconds after each previous run.
            if(1 == times){
                // 执行一次
                timer.schedule(timerTask, (long)milliSeconds);
            }
            else{
                // 执行多次或者无穷
                timer.schedule(timerTask, (long)milliSeconds, (long)milliSeconds);
            }
        }
        catch(RuntimeException e){
            // Timer.schedule throws if the delay is negative or the Timer was cancelled by
            // destroy; the entries are removed so no orphan handler stays, and the exception goes
            // on to the caller.
            removeTimerHandler(timerID);
            removeTimerKey(timerID);
            throw e;
        }
        return timerID;
    }

    /**
     * Removing the handler first makes run skip requests for this ID that are already queued. An
     * unknown ID changes nothing.
     */
    public void killTimer(String timerID){
        removeTimerHandler(timerID);
        ControllerTimerTask timerTask = removeTimerKey(timerID);
        if(timerTask!=null){
            timerTask.cancel();
        }
    }

    /**
     * Unlike addTimerHandler, a duplicate ID keeps the existing task.
     */
    private void addTimerKey(String timerID, ControllerTimerTask task){
        synchronized(timerMap){
            if(timerMap.containsKey(timerID)){
                Log.e(this.getName(), this.getName()+"已经有处理["+timerID+"]时钟消息的处理器");
            }
            else{
                timerMap.put(timerID, task);
            }
        }
    }

    private ControllerTimerTask removeTimerKey(String timerID){
        synchronized(timerMap){
            return (ControllerTimerTask)timerMap.remove(timerID);
        }
    }

    /**
     * Returns 1, 2, 3 and so on; when the count reaches Integer.MAX_VALUE that value is still
     * returned and the seed resets, so the next ID starts again at 1.
     */
    private int getIdSeed(){
        synchronized(timerIdLock){
            int id = ++timerIDSeed;
            if(Integer.MAX_VALUE == id) {
                timerIDSeed = 0;
            }
            return id;
        }
    }

    /**
     * Builds "<seed>-<current millis>-timer", for example "7-<millis>-timer", and draws a new seed
     * for as long as getExactHandler returns a handler for the candidate string.
     */
    private String getNewTimerID(){
        int tmp = getIdSeed();
        while(true){
            StringBuffer buf = new StringBuffer(64);
            buf.append(tmp).append("-").append(System.currentTimeMillis()).append("-timer");
            Handler normalHandler = getExactHandler(buf.toString());
            String timeID = buf.toString();
            if (null == normalHandler) {
                return timeID;
            }
            else {
                tmp = getIdSeed();
            }
        }
    }

    /**
     * Called on the Timer thread. A request is dropped if the controller has exited or the timer
     * was killed and its handler removed.
     */
    private void postTimerRequest(TimerRequest request){
        if(isExit()){
            Log.w(controllerName, controllerName+"已经destroy，对象不可用");
            return;
        }
        if(getTimerHandler(request.getName()) != null){
            timerMessageQueue.postMessage(request);
            // When the timer queue is empty, run waits on messageQueue, so the notification goes
            // to that queue to wake the loop.
            messageQueue.notifyMessage();
        }
        else{
            Log.e(controllerName, controllerName+"没有消息["+request.getName()+"]的处理器");
        }
    }
    
    public void run(){
        while(!isExit){
            // Timer requests come first; ordinary messages are read only when none are pending.
            // Each wait gives up after one second so isExit is checked again.
            if(timerMessageQueue.getMessageSum() > 0){
                TimerRequest request = (TimerRequest)timerMessageQueue.waitForNormalMessage(1*1000);
                if(request!=null){
                    TimerHandler handler = getTimerHandler(request.getName());
                    if(handler != null){
                        try{
                            handler.process(request.getName(), request.getParam());
                        }
                        catch(Exception e){
                            Log.e(this.getName(), "控制器["+this.getName()+"]的时钟调用请求["+request.getName()+"]的处理器["+handler.toString()+"]时发生异常："+e.getMessage());
                        }
                    }
                    // For times = 3 the requests carry 2, 1 and 0, so the handler is removed after
                    // it has processed the last firing.
                    if(request.getRemainTimes() != TimerController.INFINITE && request.getRemainTimes() == 0){
                        removeTimerHandler(request.getName());
                    }
                }
            }
            else{
                Object message = messageQueue.waitForNormalMessage(1*1000);
                if(message != null){
                    Handler handler = this.getHandler(message.getClass());
                    if(handler != null){
                        try{
                            handler.process(message);
                        }
                        catch(Exception e){
                            Log.e(this.getName(), "控制器["+this.getName()+"]的调用请求["+message.getClass().getName()+"]的处理器["+handler.toString()+"]时发生异常："+e.getMessage());
                        }
                    }
                    else{
                        Log.e(this.getName(), "控制器["+this.getName()+"]的请求["+message.getClass().getName()+"]没有相应的处理器");
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread. It counts the firings left and turns each one into a queued
     * TimerRequest.
     */
    private final class ControllerTimerTask extends TimerTask{
        private String timerID;
        private int times;
        private Object param;
        private int remainTimes;
        
        public ControllerTimerTask(String timerID, int times, Object param){
            this.timerID = timerID;
            this.times = times;
            this.param = param;
            this.remainTimes = times;
        }
        
        public void run(){
            TimerRequest request = null;
            if(times == INFINITE) {
                request = new TimerRequest(timerID, param, INFINITE, new Date());
            }
            else{
                // The count drops before the request is built, so the last request carries 0.
                remainTimes--;
                request = new TimerRequest(timerID, param, remainTimes, new Date());
            }
            postTimerRequest(request);
            // The task cancels itself and removes only its map entry. The handler stays so the
            // last request, still queued, can be served; run removes it afterwards.
            if(times != INFINITE && remainTimes == 0){
                removeTimerKey(timerID);
                cancel();
            }
        }
    }
    
    /**
     * A snapshot of one firing: the timer ID, the caller's param, the firings left and the time
     * the task ran.
     */
    private final class TimerRequest{
        private String name;
        private Object param;
        private int remainTimes;
        private Date activeDate;

        public TimerRequest(String name, Object param, int remainTimes, Date activeDate){
            this.name = name;
            this.param = param;
            this.remainTimes = remainTimes;
            this.activeDate = activeDate;
        }

        public String getName(){
            return name;
        }

        public Object getParam(){
            return param;
        }

        public int getRemainTimes(){
            return remainTimes;
        }

        public Date getActiveDate(){
            return activeDate;
        }
    }

}
