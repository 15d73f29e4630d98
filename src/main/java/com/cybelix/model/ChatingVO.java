/*
 * Keeps one conversation between a local user (myName) and a peer (chatName), and stores every
 * message of every conversation as rows of a single SQLite table reached through DbManager.
 * Instance methods read or write the rows of their own myName/chatName pair, while the static
 * helpers find rows by msgId, seq or user name. insertLog writes a row from lastMessage.
 * updateMsgStatus(ChatingVO, String) can later set that row's msgId by names and seq, which lets
 * the msgId-keyed helpers find it. Incoming and outgoing states share the msgStatus column, and
 * msgDirect tells them apart.
 */
package com.cybelix.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvolin.util.DateTimeUtil;
import com.cybelix.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/*
 * 聊天用对象
 */
public class ChatingVO {
    //总数据表
    public static final String TABLE_NAME_MESSAGE = "t_message";
    //建表语句
    public static final String CREATE_TABLE_MESSAGE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_MESSAGE + " (seq integer,myName text,chatName text,msgDirect integer,msgType integer,message text,msgStatus integer,msgTime text,msgId text DEFAULT '');";
    //消息方向
    public static final int MSG_DIRECT_MT = 1;// 接收
    public static final int MSG_DIRECT_MO = 2;// 发送
    //消息类别
    public static final int MSG_TYPE_TEXT = 1;// 文本
    public static final int MSG_TYPE_PIC = 2;// 图片
    public static final int MSG_TYPE_AUDIO = 3;// 声音
    public static final int MSG_TYPE_GIFT = 4;// 礼物
    public static final int MSG_TYPE_TELEPATHY = 5;// 心灵感应
    public static final int MSG_TYPE_FINGER_GUESSING_TO_CHALLENGER = 6;// 提交剪刀石头布
    public static final int MSG_TYPE_FINGER_GUESSING_TO_CHALLENGER_TIMEOUT = 7;// 剪刀石头布无回应
    public static final int MSG_TYPE_FINGER_GUESSING_TO_PLAYER = 8;// 挑战剪刀石头布
    // MT消息状态
    public static final int MSG_MT_STATUS_UNREAD = 11;
    /**
     * Incoming statuses use 11 and 12, apart from the outgoing 1 to 6, so both kinds share one
     * msgStatus column. A filter on 11 only ever picks incoming rows.
     */
    public static final int MSG_MT_STATUS_READED = 12;
    // MO消息状态
    public static final int MSG_MO_STATUS_SENDING = 1;
    public static final int MSG_MO_STATUS_SENDED = 2;
    public static final int MSG_MO_STATUS_ARRIVAL = 3;
    public static final int MSG_MO_STATUS_READED = 4;
    public static final int MSG_MO_STATUS_FAILED = 5;
    public static final int MSG_MO_STATUS_REFUSED = 6;

    private String myName;//自己的名字
    private String chatName;//聊天人的名字
    private int unReadNum;//对应的未读消息数
    /**
     * Filled only by getMessages, which replaces it on every call; nothing else in this class
     * reads it.
     */
    private List<Message> messages;
    /**
     * Source of the single row that insertLog writes and of the status and seq used by
     * updateMsgStatus(ChatingVO, String); both need it non-null.
     */
    private Message lastMessage;//最后一条消息

    public ChatingVO() {
    }

    public ChatingVO(String myName, String chatName) {
        this.myName = myName;
        this.chatName = chatName;
    }

    /*
     * 转义SQL字符串字面量中的单引号
     */
    private static String escape(String value) {
        // Doubles single quotes so a value can sit inside the quoted literals of the hand-built
        // where clauses, e.g. O'Neil becomes O''Neil. A null stays null, and StringBuilder then
        // appends the text "null".
        return value == null ? null : value.replace("'", "''");
    }

    /*
     * 插入对象到表中
     */
    public void insertLog() {
        // Writes only lastMessage, paired with this object's names; the messages list plays no
        // part.
        ContentValues args = new ContentValues();
        args.put("seq", lastMessage.getSeq());
        args.put("myName", myName);
        args.put("chatName", chatName);
        args.put("msgDirect", lastMessage.getMsgDirect());
        args.put("msgType", lastMessage.getMsgType());
        args.put("message", lastMessage.getMessage());
        args.put("msgStatus", lastMessage.getMsgStatus());
        args.put("msgTime", lastMessage.getMsgTime());
        args.put("msgId", lastMessage.getMsgId());
        DbManager.getInstance().insertValues(TABLE_NAME_MESSAGE, args);
    }

    /*
     * 删除跟chatName的聊天记录
     */
    public static void deleteChatMessageByName(String myName, String chatName) {
        // Removes the whole conversation between the two users, leaving other peers of the same
        // myName untouched.
        DbManager.getInstance().getMyDb().delete(TABLE_NAME_MESSAGE, "myName=? and chatName=?", new String[]{myName, chatName});
    }

    /**
     * 删除所有
     */
    public static void deleteAll() {
        DbManager.getInstance().getMyDb().delete(TABLE_NAME_MESSAGE, null, null);
    }

    /**
     * 删除自己单条聊天记录
     */
    public static void deleteMySelf(Message msg) {
        String myName = msg.getMyName();
        String chatName = msg.getChatName();
        int seq = msg.getSeq();
        // A row is picked by both names plus seq; seq is turned into text because the bound
        // arguments are strings.
        DbManager.getInstance().getMyDb().delete(ChatingVO.TABLE_NAME_MESSAGE, "myName=? and chatName=? and seq=?", new String[]{myName, chatName, seq + ""});
    }

    /*
     * 把所有的已读未读状态更新完成已读状态
     */
    public static void updateAllUnReadByChatName(String chatName, String myName) {
        // Marks incoming, non-audio messages of the conversation as read (12) whatever their
        // current status; audio rows keep their status, matching the audio exclusion in
        // getUnreadByName.
        ContentValues args = new ContentValues();
        args.put("msgStatus", MSG_MT_STATUS_READED);
        DbManager.
                getInstance().
                updateValues(
                        TABLE_NAME_MESSAGE,
                        args,
                        new StringBuilder().append("chatName").append("='").append(escape(chatName)).
                                append("'").append(" and ").append("myName").append("='").
                                append(escape(myName)).append("'").append(" and ").
                                append("msgType").append("!=").append(MSG_TYPE_AUDIO).append(" and ").
                                append("msgDirect").append("=").append(MSG_DIRECT_MT).
                                toString());
    }

    /*
     * 更新消息状态
     */
    public static void updateMsgStatus(ChatingVO chat, String msgId) {
        // Copies lastMessage's status and the given msgId onto the row found by both names and
        // lastMessage's seq, linking the locally inserted row to that msgId.
        ContentValues args = new ContentValues();
        args.put("msgStatus", chat.getLastMessage().getMsgStatus());
        args.put("msgId", msgId);
        DbManager.
                getInstance().
                updateValues(
                        TABLE_NAME_MESSAGE,
                        args,
                        new StringBuilder().
                                append("chatName").append("='").append(escape(chat.getChatName())).
                                append("'").append(" and ").
                                append("myName").append("='").append(escape(chat.getMyName())).
                                append("'").append(" and ").
                                append("seq").append("=").
                                append(chat.getLastMessage().getSeq())
                                .
                                        toString());
    }

    /**
     * Accepts a numeric string handed to DateTimeUtil.toDateTimeString; null, empty or non-numeric
     * input falls back to the current time instead of failing. Every row carrying the msgId gets
     * the new text.
     */
    public static void updateDateTime(String times, String msgId) {
        String chatTime;
        if (times != null && !times.equals("")) {
            try {
                chatTime = DateTimeUtil.toDateTimeString(Long.parseLong(times));
            } catch (NumberFormatException e) {
                chatTime = DateTimeUtil.toDateTimeStringFromNow();
            }
        } else {
            chatTime = DateTimeUtil.toDateTimeStringFromNow();
        }
        ContentValues args = new ContentValues();
        args.put("msgTime", chatTime);
        DbManager.getInstance().updateValues(TABLE_NAME_MESSAGE, args, new StringBuilder().append("msgId='").append(escape(msgId)).append("'").toString());

    }

    public static String getChatNameByMsgId(String msgId) {
        String sql = "select chatName from t_message where msgId=?";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{msgId});
        // The cursor is empty when no row has the msgId, so moveToFirst leaves it after the last
        // row and the method returns null.
        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
            return null;
        } else {
            String chat = c.getString(0);
            c.close();
            return chat;
        }
    }

    public static void updateMsgStatus(String msgId, int msgStatus) {
        // Once a message reaches status 4 this method never changes it; getMsgStatus gives -1 for
        // an unknown msgId, so the update then runs but matches no row.
        if (getMsgStatus(msgId) == MSG_MO_STATUS_READED) return;
        ContentValues args = new ContentValues();
        args.put("msgStatus", msgStatus);
        DbManager.getInstance().updateValues(TABLE_NAME_MESSAGE, args, new StringBuilder().append("msgId='").append(escape(msgId)).
                append("'").toString());
    }

    public static int getMsgStatus(String msgId) {
        String sql = "select msgStatus from t_message where msgId=?";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{msgId});
        c.moveToFirst();
        // -1 marks a msgId with no row, a value outside every status constant.
        int status = -1;
        if (!c.isAfterLast())
            status = c.getInt(0);
        c.close();
        return status;
    }

    /**
     * The where clause holds only seq, so every row with that seq is updated, whatever its names.
     */
    public static void updateMsgStatus(int seq, int msgStatus) {
        ContentValues args = new ContentValues();
        args.put("msgStatus", msgStatus);
        DbManager.
                getInstance().
                updateValues(TABLE_NAME_MESSAGE, args,
                        new StringBuilder().
                                append("seq").append("=").append(seq)
                                .toString());
    }

    public static int getAllUnreadCount(String name) {
        int result = 0;
        String sql = "select count(*) from "
                + TABLE_NAME_MESSAGE + " where myName=? and msgStatus="
                + MSG_MT_STATUS_UNREAD;
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{name});
        c.moveToFirst();
        // count(*) always yields one row, so reading it without an emptiness check is valid; an
        // unknown name gives 0.
        result = c.getInt(0);
        c.close();
        return result;
    }

    /*
     * 根据姓名获得未读的消息Id
     */
    public static List<String> getUnreadByName(String myName, String chatName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select msgId from ").append(TABLE_NAME_MESSAGE).append(" where ").append("myName").append("=? and ");
        // Only incoming unread rows (status 11) that are not audio are listed, the same set
        // updateAllUnReadByChatName turns to read.
        sql.append("msgStatus").append("=").append(MSG_MT_STATUS_UNREAD).append(" and ").append("chatName").append("=? and ").append("msgType").append("!=").append(MSG_TYPE_AUDIO);
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql.toString(), new String[]{myName, chatName});
        List<String> msgIds = new ArrayList<String>();
        String msgId;
        c.moveToFirst();
        while (!c.isAfterLast()) {
            msgId = c.getString(0);
            // Rows still holding the column default '' or null are skipped, so the list holds only
            // usable msgIds.
            if (msgId != null && !msgId.equals(""))
                msgIds.add(msgId);
            c.moveToNext();
        }
        c.close();

        return msgIds;
    }

    /**
     * 获取所有聊天记录
     */
    public static List<ChatingVO> getChatingList(String myName) {
        // With max(msgTime) and group by chatName, SQLite takes the bare columns from the row
        // holding the greatest msgTime, so each result is the latest message of one peer. msgTime
        // is compared as text, and peers come newest first.
        String sql = "select *, max(msgTime) from t_message where myName=? group by chatName order by msgTime desc ";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{myName});
        List<ChatingVO> cs = new ArrayList<ChatingVO>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ChatingVO vo = new ChatingVO();
            // Message is an inner class, so a static method must create it through an outer
            // instance. Columns 0 to 7 follow the table's column order; msgId is not read.
            Message msg = vo.new Message();
            msg.setSeq(c.getInt(0));
            vo.setMyName(c.getString(1));
            vo.setChatName(c.getString(2));
            msg.setMsgDirect(c.getInt(3));
            msg.setMsgType(c.getInt(4));
            msg.setMessage(c.getString(5));
            msg.setMsgStatus(c.getInt(6));
            msg.setMsgTime(c.getString(7));
            vo.setLastMessage(msg);
            cs.add(vo);
            c.moveToNext();
        }
        c.close();
        return cs;
    }

    public List<Message> getMessages() {
        // Rows come oldest first by msgTime text; each Message gets this object's names so
        // deleteMySelf can find its row later.
        String sql = "select seq, msgDirect, msgType, message, msgStatus, msgTime, msgId from t_message where myName=? and chatName=?" + " order by msgTime";

        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{myName, chatName});

        messages = new ArrayList<Message>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Message msg = new Message();
            msg.setSeq(c.getInt(0));
            msg.setMsgDirect(c.getInt(1));
            msg.setMsgType(c.getInt(2));
            msg.setMessage(c.getString(3));
            msg.setMsgStatus(c.getInt(4));
            msg.setMsgTime(c.getString(5));
            msg.setMsgId(c.getString(6));
            msg.setChatName(chatName);
            msg.setMyName(myName);
            messages.add(msg);
            c.moveToNext();
        }
        c.close();
        return messages;
    }

    public int getUnReadNum() {
        // Because of group by chatName, no unread row means no result row at all rather than a
        // count of 0, which the isAfterLast branch below turns into 0.
        String sql = "select count(*) from " + ChatingVO.TABLE_NAME_MESSAGE + " where msgStatus=? and myName=? and chatName=? group by chatName";
        Cursor c = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{ChatingVO.MSG_MT_STATUS_UNREAD + "", myName, chatName});
        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
            return 0;
        } else {
            unReadNum = c.getInt(0);
            c.close();
            return unReadNum;
        }

    }

    /*
     * 判断该消息Id是否存在
     */
    public static boolean isMsgIdExists(String msgId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) from ").append(TABLE_NAME_MESSAGE).append(" where ").append("msgId").append("=?");
        Cursor c =
                DbManager.getInstance().getMyDb().rawQuery(
                        sql.toString(),
                        new String[]{msgId});
        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
            return false;
        }
        int count = c.getInt(0);
        c.close();
        // count(*) returns one row even for no match, so existence rests on the count: 0 gives
        // false, e.g. 2 duplicates give true.
        if (count == 0) {
            return false;
        } else {
            return true;
        }
    }


    /*
     *  --GETTER AND SETTER--
     */
    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }


    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * Non-static, so each Message is tied to a ChatingVO instance; it mirrors one table row, with
     * its own copy of both names.
     */
    public class Message {
        private int seq;// 消息的顺序id
        private int msgDirect;// 消息方向
        private int msgType;// 消息类别
        private int msgStatus;// 消息状态
        private String message;// 消息内容
        private String msgTime;// 消息时间
        private String chatName;
        private String myName;
        /**
         * Starts as '' to match the column default, so a message sent before a msgId is known
         * stores ''.
         */
        private String msgId = "";

        public Message() {
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public int getMsgDirect() {
            return msgDirect;
        }

        public void setMsgDirect(int msgDirect) {
            this.msgDirect = msgDirect;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public int getMsgStatus() {
            return msgStatus;
        }

        public void setMsgStatus(int msgStatus) {
            this.msgStatus = msgStatus;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMsgTime() {
            return msgTime;
        }

        public void setMsgTime(String msgTime) {
            this.msgTime = msgTime;
        }

        public String getChatName() {
            return chatName;
        }

        public void setChatName(String chatName) {
            this.chatName = chatName;
        }

        public String getMyName() {
            return myName;
        }

        public void setMyName(String myName) {
            this.myName = myName;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }
    }
}
