/*
 * Keeps one TCP link to a server, frames messages in both directions, and matches each reply to
 * the blocked request carrying the same sequence number. Callers send through send or sendNoSeq,
 * which park in requestMap and block, or through send4NoResponse and sendResponse, which do not
 * wait. The read callback either replies to pending requests through onResponse or, for a fixed
 * set of command ids, acknowledges the message and queues it on ReceiverThread for the static
 * ConnectionService. The constructor connects and starts ReceiverThread but not this thread. Once
 * started, its run loop reconnects while the link is down and sends periodic handshakes, until
 * close stops both loops.
 */
package com.cybelix.net;

import com.ixvolin.net.ProtocolException;
import com.ixvolin.net.StreamCoder;
import com.ixvolin.net.TcpConnection;
import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.net.message.BaseMessageMapping;
import com.ixvolin.util.MessageQueue;
import com.ixvolin.util.NetBits;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.NotifyCommentRequest;
import com.cybelix.net.messages.NotifyMessageResponse;
import com.cybelix.net.messages.NotifyNewsRequest;
import com.cybelix.net.messages.ReadedRequest;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.ShakeHandRequest;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 该类将收发包、读写缓冲区的操作都统一交由TcpConnection类处理，用户只需要构造请求，发送，然后等待应答即可 使用范例：
 * MyConnection.send(BaseMessage
 * request)，该方法会一直等到直到服务器端应答或者超时才会返回。
 * 在发送前，该方法已经调用BaseMessage的setMessageSequence填充了序列号。 该方法为阻塞型同步调用。
 * 
 */
public class MyConnection extends Thread {
    private static final String TAG = "=====MyConnection=====";

    /**
     * Hands out sequence numbers. The last value lives in ConnectionService, so each call reads
     * it, adds one and writes it back; stored 41 gives 42, while stored Integer.MAX_VALUE wraps to
     * 1. The method is synchronized on the class, so concurrent callers of it never get the same
     * number.
     */
    public static class GenSequenceId {
        /**
         * Only a cache of the last number; each call overwrites it from ConnectionService before
         * using it.
         */
        public static int sequenceId = 0;
        public synchronized static int getSequenceId() {
            sequenceId = ConnectionService.getSeq();
            
            if (sequenceId < Integer.MAX_VALUE) {
                sequenceId++;
            } else {
                sequenceId = 1;
            }
            ConnectionService.setSeq(sequenceId);
            return sequenceId;
        }
    }

    /**
     * One coder instance is shared by the first connection and every connection reConnect creates.
     */
    private MyCoder coder = new MyCoder();
    /**
     * Replaced by reConnect with a new object, which is why the send paths test it for null before
     * use.
     */
    private ConnectionImpl tcp = null;

    private ReceiverThread receiverThread = null;

    private ConnectionConfig config;

    /**
     * These flags are read by the run loop, the receiver loop, the read callback and caller
     * threads, hence volatile. isExit ends both loops, and only close clears canReconnect.
     */
    private volatile boolean isExit = false;
    private volatile boolean isConnected = false;
    private volatile boolean isLogined = false;
    private volatile boolean canReconnect = true;
    /**
     * Milliseconds; the constructor converts the configured seconds.
     */
    private int waitResponseTime;
    /**
     * Holds only requests whose caller is blocked in send or sendNoSeq, keyed by sequence number.
     * Every access locks on the map itself, because callers and the read callback touch it from
     * different threads.
     */
    private Map<Integer, BaseMessage> requestMap = new HashMap<Integer, BaseMessage>();
    /**
     * Static, so one service receives posted messages for every instance; while it is null,
     * ReceiverThread drops what it takes.
     */
    private static ConnectionService connectionService;

    /**
     * Connects synchronously, so a failed connect makes the constructor throw and no receiver
     * thread is started. Configured times are in seconds; a wait time of 10 becomes 10000 ms.
     */
    public MyConnection(ConnectionConfig config) throws UnknownHostException,
            IOException {
        this.config = config;
        waitResponseTime = config.getWaitTime() * 1000;

        tcp = new ConnectionImpl(config.getServerIp(), config.getPort(), coder,
                config.getConnectTimeout() * 1000);
        tcp.connect();
        isConnected = true;

        receiverThread = new ReceiverThread();
        receiverThread.start();
    }

    /**
     * 判断真实连接是否正常，而非仅仅判断socket连接
     * 
     * @return 连接是否正常
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 发送应答消息
     * 
     * @param response
     *            应答对象。response中必须填充commandId等值以确定包类型。
     * @throws ClientException
     *             检测response的合法性失败或者连接已断开，抛出异常并附带错误码
     * nonblocking
     */
    public void sendResponse(BaseMessage response) throws ClientException {
        try {
            response.checkValid();
        } catch (ProtocolException e1) {
            throw new ClientException(new Integer(e1.getErrorCode()));
        }

        if (!isConnected) {
            throw new ClientException(-3);
        }

        try {
            if (tcp != null) {
                tcp.send(response);
            }
        } catch (IOException e) {
            Log.e("MyConnection-sendResponse()", "send时异常,详细原因:" + e.getMessage());
            throw new ClientException(-3);
        }
    }

    /**
     * 发送消息，不等待应答
     * 
     * @param request
     *            请求对象。request中必须填充commandId等值以确定包类型。
     * @throws ClientException
     *             检测request的合法性失败或者连接已断开，抛出异常并附带错误码
     * @return 请求的序列号。 nonblocking
     */
    public int send4NoResponse(BaseMessage request) throws ClientException {
        try {
            request.checkValid();
        } catch (ProtocolException e1) {
            throw new ClientException(new Integer(e1.getErrorCode()));
        }

        if (!isConnected) {
            throw new ClientException(-3);
        }

        // Assigned only after both checks pass, so rejected requests use up no number.
        request.setMessageSequence(GenSequenceId.getSequenceId());

        try {
            if (tcp != null) {
                tcp.send(request);
            }
        } catch (IOException e) {
            Log.e("MyConnection-send()", "send时异常,详细原因:" + e.getMessage());
            throw new ClientException(-3);
        }
        // Nothing is registered in requestMap, so a reply carrying this number reaches onResponse,
        // finds no entry and is only logged.
        return request.getMessageSequence();
    }

    /**
     * 发送消息
     * 
     * @param request
     *            请求对象。request中必须填充commandId等值以确定包类型。
     * @throws ClientException
     *             检测request的合法性失败或者连接已断开，抛出异常并附带错误码
     * @return 返回服务器端应答消息，我们需要自己将body字段构造成合适的类型。 blocking
     */
    public BaseMessage send(BaseMessage request) throws ClientException {
        try {
            request.checkValid();
        } catch (ProtocolException e1) {
            throw new ClientException(new Integer(e1.getErrorCode()));
        }

        if (!isConnected) {
            throw new ClientException(-3);
        }

        request.setMessageSequence(GenSequenceId.getSequenceId());

        // Registered before sending so that a reply arriving at once on the reading side already
        // finds its request.
        synchronized (requestMap) {
            requestMap
                    .put(new Integer(request.getMessageSequence()), request);
        }

        try {
            if (tcp != null) {
                tcp.send(request);

                // Blocks until onResponse or notifyAllRequest wakes the request, or until
                // waitResponseTime passes.
                request.waitForResponse(waitResponseTime);
            }
        } catch (IOException e) {
            Log.e("MyConnection-send()", "send时异常,详细原因:" + e.getMessage());
            throw new ClientException(-3);
        } catch (InterruptedException e) {
            Log.e("MyConnection-send()", "send时异常,详细原因:" + e.getMessage());
            throw new ClientException(-3);
        } finally {
            // Removing the entry in finally covers reply, timeout and error alike, so no abandoned
            // request stays in the map.
            synchronized (requestMap) {
                requestMap.remove(new Integer(request.getMessageSequence()));
            }
        }

        // Null here means either a timeout or a wake-up from notifyAllRequest after a disconnect,
        // which sets no response; both end in error -2.
        BaseMessage response = request.getResponse();
        if (response == null) {
            Log.e("MyConnection-send()", "发送超时");
            ClientException ex = new ClientException(-2);

            // Reports the timeout to the connection's two-argument exception hook before throwing
            // it to the caller.
            tcp.onException(2, ex);

            throw ex;
        } else {
            return response;
        }
    }

    /**
     * 发送消息并等待应答，沿用request中已有的序列号。 blocking
     */
    public BaseMessage sendNoSeq(BaseMessage request) throws ClientException {
        try {
            request.checkValid();
        } catch (ProtocolException e1) {
            throw new ClientException(new Integer(e1.getErrorCode()));
        }

        if (!isConnected) {
            throw new ClientException(-3);
        }

        synchronized (requestMap) {
            requestMap
                    .put(new Integer(request.getMessageSequence()), request);
        }

        try {
            if (tcp != null) {
                tcp.send(request);

                request.waitForResponse(waitResponseTime);
            }
        } catch (IOException e) {
            Log.e("MyConnection-send()", "send时异常,详细原因:" + e.getMessage());
            throw new ClientException(-3);
        } catch (InterruptedException e) {
            Log.e("MyConnection-send()", "send时异常,详细原因:" + e.getMessage());
            throw new ClientException(-3);
        } finally {
            synchronized (requestMap) {
                requestMap.remove(new Integer(request.getMessageSequence()));
            }
        }

        BaseMessage response = request.getResponse();
        if (response == null) {
            Log.e("MyConnection-send()", "发送超时");
            ClientException ex = new ClientException(-2);

            tcp.onException(2, ex);

            throw ex;
        } else {
            return response;
        }
    }

    /**
     * Flags are set before interrupt so that the run loop, woken from its sleep, sees isExit and
     * leaves instead of reconnecting. ReceiverThread stops after its current poll of up to 5 s. A
     * failure while closing the socket is ignored.
     */
    public void close() {
        try {
            canReconnect = false;
            isExit = true;
            isConnected = false;
            isLogined = false;
            interrupt();

            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Sent without a sequence number and without waiting. A send failure is only logged; a dropped
     * link is noticed by the connection's exception callback.
     */
    private void shakeHand() {
        try {
            ShakeHandRequest request = new ShakeHandRequest();
            if (tcp != null)
                tcp.send(request);

            Log.d(TAG, "发送握手消息"+System.currentTimeMillis());
        } catch (IOException e) {
            Log.e("MyConnection", "握手消息处理失败,详细原因:" + e.getMessage());

        }
    }

    /**
     * 用于处理服务器应答消息
     * 
     * @param response
     */
    private void onResponse(BaseMessage response) {
        BaseMessage request = null;
        Integer sequence = new Integer(response.getMessageSequence());

        synchronized (requestMap) {
            request = requestMap.get(sequence);

            if (request != null) {
                request.setResponse(response);
            }

            requestMap.remove(sequence);
        }

        if (request != null) {
            try {
                request.notifyWaitThread();
            } catch (InterruptedException e) {
            }
        } else {
            // 该情况属异常情况，需要排查
            Log.i("MyConnection-onResponse()", response.toString() + "没有找到对应请求。");
        }
    }

    /**
     * 通知发送队列中所有的request停止等待服务器应答
     */
    private void notifyAllRequest() {
        // Wakes every waiter without setting a response, so each blocked send sees null and
        // throws. Clearing the map means late replies for those requests find nothing.
        synchronized (requestMap) {
            Iterator<BaseMessage> iterator = requestMap.values().iterator();
            while (iterator.hasNext()) {
                BaseMessage request = iterator.next();
                try {
                    request.notifyWaitThread();
                } catch (InterruptedException e) {
                }
            }

            requestMap.clear();
        }
    }

    /**
     * 重新连接服务器
     */
    private void reConnect() {
        tcp = new ConnectionImpl(config.getServerIp(), config.getPort(), coder,
                config.getConnectTimeout() * 1000);
        try {
            tcp.connect();
            isConnected = true;
            
            Log.d(TAG, "check Version");
            ConnectionService.checkVersionFinal(ConnectionService.checkVersion());
            if (!ConnectionService.isKicked() &&  ConnectionService.isAutoLogin()) {
                LoginResponse resp = ConnectionService.login(null,null);
                boolean result = false;
    
                if (resp != null && (resp.getRet() == LoginResponse.RET_SUC || resp.getRet() == LoginResponse.RET_SUC_DEVICE)) {
                    result = true;
                    isLogined = true;
                }
    
                Log.i("MyConnection-reConnect()", "重新连接服务器端成功。[login:" + result
                        + "][ret:" + ((resp == null) ? "null" : resp.getRet()) + "]");
                
            } else {
                Log.i("MyConnection-reConnect()", "重新连接服务器端成功。[login:isKicked");
            }
        } catch (Exception e) {
            Log.i("MyConnection-reConnect()", "重新连接服务器端失败,详细原因:" + e.toString());

            try {
                tcp.close();
            } catch (IOException ex) {
            }

            isConnected = false;
        }
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }
    
    /**
     * i counts one-second ticks and resets only after a handshake. The test is strictly greater,
     * so with a handshake time of 30 a handshake goes out every 31 ticks. Ticks keep counting
     * during reconnect attempts, so the first healthy tick after a long outage may send a
     * handshake at once.
     */
    @Override
    public void run() {
        int i = 0;
        int SHAKEHAND_TIME = config.getShakeHandTime();
        
        while (!isExit) {
            i++;

            try {
                // close interrupts this sleep; the exception is ignored and the loop condition
                // decides whether to continue.
                sleep(1000);
            } catch (InterruptedException e) // 间隔1000
            {
            }

            if (!isConnected && canReconnect) {
            	Log.d(TAG, "准备进行重连");
                reConnect();
            } else if (i > SHAKEHAND_TIME) {
                shakeHand();

                i = 0;
            }
        }

        Log.i("MyConnection", "握手监听线程退出！");
    }

    /**
     * Frames are a 10-byte header followed by a body. The int at header offset 0 minus 6 gives the
     * body length: a field of 26 means a 20-byte body and a 30-byte packet.
     */
    private class MyCoder implements StreamCoder {

        @Override
        public String getProtocol() {
            return "XXTalk Coder";
        }
        
        @Override
        public Object decode(InputStream input) throws IOException {
            try {
                BaseMessage message = null;
                byte[] head = new byte[10];
                {
                    int readcount = 0;
                    // read may return fewer bytes than asked for, so this loops until all 10 are
                    // in; end of stream before that throws.
                    while (readcount < head.length) {
                        int ret = input
                                .read(head, readcount, head.length - readcount);
                        if (-1 == ret) {
                            throw new IOException("读头数据异常。");
                        } else {
                            readcount += ret;
                        }
                    }
                }

                int bodyLength = NetBits.getInt(head, 0) - 4 - 2;
                int packSize = bodyLength + head.length;
                
                Log.d(TAG, String.format(
                        "body.len=[%d]\npack.len=[%d]", bodyLength,
                        packSize));
                // packSize can be below the header size only if the addition wrapped around, so
                // both tests reject bad lengths. The null returned here is not a BaseMessage, so
                // onRead ignores it.
                if (bodyLength < 0 || packSize < head.length) {
                    // 数据长度异常
                    Log.e(TAG, "数据长度异常，数据包长度小于头结构的大小。");
                    return null;
                } else {
                    // 读包体
                    ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
                    // The buffer is capped at 4096 bytes and large bodies arrive in chunks. A body
                    // length of 0 gives an empty buffer, the loop is skipped and the body is
                    // empty.
                    byte[] buffer = new byte[Math.min(bodyLength, 4096)];
                    int readcount = 0;
                    while (readcount < bodyLength) {
                        int ret = input.read(buffer, 0,
                                Math.min(buffer.length, bodyLength - readcount));
                        if (-1 == ret) {
                            throw new IOException("读包体数据异常。");
                        } else {
                            bodyStream.write(buffer, 0, ret);
                            readcount += ret;
                        }
                    }
                    byte[] body = bodyStream.toByteArray();

                    // The mapping gets both header and body and picks the concrete message type;
                    // the casts in onRead rely on it.
                    message = BaseMessageMapping.getInstance().decode(
                            head, body);
                }

                return message;
            } catch (Exception e) {
                Log.e(TAG, "解包失败:%s",
                        e.toString());
                e.printStackTrace();
                throw new IOException("解包失败:" + e.toString());
            }
        }

        @Override
        public void encode(Object obj, OutputStream output) throws IOException {
            BaseMessage msg = (BaseMessage) obj;
            byte[] byte0 = msg.writeObject();
            
            output.write(byte0);
        }
    }

    

    /**
     * 连接实现类
     * 
     */
    private class ConnectionImpl extends TcpConnection {

        /**
         * 构造函数
         * 
         * @param server
         *            服务器端的地址
         * @param port
         *            端口
         * @param coder
         *            用于包编解码
         * @param timeout
         *            超时时间
         */
        public ConnectionImpl(String server, int port, StreamCoder coder,
                int timeout) {
            super(server, port, coder, timeout);
        }

        /**
         * Dispatches on the command id string. Listed ids are posted to ReceiverThread, most of
         * them after an acknowledgement carrying the message id. Each cast assumes the mapping
         * produced that class for that id. An acknowledgement that fails is only logged, and the
         * message is still posted after it.
         */
        @Override
        public void onRead(Object obj) {
            if (obj instanceof BaseMessage) {
                BaseMessage fromServerMsg = (BaseMessage) obj;
                
                String commandId = fromServerMsg.getMessageCommand();
                
                Log.d(TAG,"on Read commangId=" + commandId);
                // This id, and later 16,227 and 75,75, is posted with no acknowledgement.
                if (commandId.equals("99,99")) {
                    receiverThread.doPost(fromServerMsg);
                } else if (commandId.equals("12,3")) {
                    // 添加关注
                    NotifyMessageResponse resp = new NotifyMessageResponse();
                    resp.setMsgId(((AddFollowingResponse) fromServerMsg).getMsgId());
                    try {
                        send4NoResponse(resp);
                    } catch (ClientException e) {
                        Log.e(TAG,
                                String.format(
                                        "send message ack error[%s]=%s",
                                        "AddFollowingResponse",
                                        e.toString()));
                    }
                    receiverThread.doPost(fromServerMsg);
                } else if (commandId.equals("12,7")) {
                    // 取消关注
                    NotifyMessageResponse resp = new NotifyMessageResponse();
                    resp.setMsgId(((CancelFollowingResponse) fromServerMsg).getMsgId());
                    try {
                        send4NoResponse(resp);
                    } catch (ClientException e) {
                        Log.e(TAG, String.format(
                                "send message ack error[%s]=%s",
                                "CancelFollowingResponse",
                                e.toString()));
                    }
                    receiverThread.doPost(fromServerMsg);
                } else if (
                        commandId.equals("16,1")
                    || commandId.equals("16,2")
                    || commandId.equals("16,3")
                    || commandId.equals("16,4")
                    || commandId.equals("16,225")
                        ) {
                    NotifyMessageResponse resp = new NotifyMessageResponse();
                    resp.setMsgId(((SendMessageRequest) fromServerMsg).getMsgId());
                    try {
                        send4NoResponse(resp);
                    } catch (ClientException e) {
                        Log.e(TAG, String.format(
                                "send message ack error[%s]=%s",
                                "SendMessageRequest",
                                e.toString()));
                    }
                    receiverThread.doPost(fromServerMsg);
                } else if (commandId.equals("16,229") || commandId.equals("16,230")) {
                    NotifyMessageResponse resp = new NotifyMessageResponse();
                    // The acknowledgement carries the id from getMyId instead of getMsgId.
                    resp.setMsgId(((ReadedRequest) fromServerMsg).getMyId());
                    try {
                        send4NoResponse(resp);
                    } catch (ClientException e) {
                        Log.e(TAG,
                                String.format(
                                        "send message ack error[%s]=%s",
                                        "SendMessageRequest",
                                        e.toString()));
                    }
                    receiverThread.doPost(fromServerMsg);
                } else if (commandId.equals("16,227")) {
                    receiverThread.doPost(fromServerMsg);
                } else if (
                        commandId.equals("74,15")
                     || commandId.equals("74,16")
                        ) {
                    NotifyMessageResponse resp = new NotifyMessageResponse();
                    resp.setMsgId(((NotifyNewsRequest) fromServerMsg).getMsgId());
                    try {
                        send4NoResponse(resp);
                    } catch (ClientException e) {
                        Log.e(TAG,
                                String.format(
                                        "send message ack error[%s]=%s",
                                        "NotifyNewsRequest",
                                        e.toString()));
                    }
                    receiverThread.doPost(fromServerMsg);
                } else if (commandId.equals("74,14")) {
                    NotifyMessageResponse resp = new NotifyMessageResponse();
                    resp.setMsgId(((NotifyCommentRequest) fromServerMsg).getMsgId());
                    try {
                        send4NoResponse(resp);
                    } catch (ClientException e) {
                        Log.e(TAG,
                                String.format(
                                        "send message ack error[%s]=%s",
                                        "NotifyCommentRequest",
                                        e.toString()));
                    }
                    receiverThread.doPost(fromServerMsg);
                } else if (commandId.equals("75,75")) {
                    receiverThread.doPost(fromServerMsg);
                } else if (
                           commandId.equals("16,44")
                        || commandId.equals("16,43")
                        || commandId.equals("16,45")
                        ) {
                    NotifyMessageResponse resp = new NotifyMessageResponse();
                    resp.setMsgId(((SendMessageRequest) fromServerMsg).getMsgId());
                    try {
                        send4NoResponse(resp);
                    } catch (ClientException e) {
                        Log.e(TAG,
                                String.format(
                                        "send message ack error[%s]=%s",
                                        "SendMessageRequest",
                                        e.toString()));
                    }
                    receiverThread.doPost(fromServerMsg);
                } else {
                    // Any other id is taken as the reply to a pending request.
                    onResponse((BaseMessage) obj);
                }
            }
        }

        @Override
        public void onException(Exception e) {
            isConnected = false;
            isLogined = false;

            Log.i("MyConnection-onException()", tcp.toString()
                    + "连接断连，详细信息：" + e.toString());

            notifyAllRequest();

            try {
                super.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Posted messages reach ConnectionService on this thread, not on the thread that called
     * onRead.
     */
    private class ReceiverThread extends Thread {
        private MessageQueue postList = new MessageQueue();

        public void doPost(BaseMessage msg) {
            postList.postMessage(msg);
        }

        @Override
        public void run() {
            while (!isExit) {
                // The 5000 ms limit lets the loop check isExit at least that often; a timeout
                // yields null, which is skipped.
                BaseMessage msg = (BaseMessage) (postList
                        .waitForNormalMessage(5000));
                if (msg != null && connectionService != null) {
                    connectionService.doPost(msg);
                }
            }
        }
    }

    public static ConnectionService getConnectionService() {
        return connectionService;
    }

    /**
     * Static setter: the value applies to every instance, including receiver loops already
     * running.
     */
    public static void setConnectionService(
            ConnectionService connectionService) {
        MyConnection.connectionService = connectionService;
    }

    
}
