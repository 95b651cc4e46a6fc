/*
 * Common send flow for every message sender. send builds the message through the subclass,
 * validates it with MessageSenderFactory.check, then lets the subclass process it; resend takes an
 * existing message, validates it and reprocesses it. Subclasses end in sendMessage, which turns
 * the message into a protocol packet, sends it over the JUMP connection and waits for the receipt.
 * On a receipt it records status 2 and the session version in the database and recent chats, then
 * reports success. On any exception it sets the message status to 1 and reports error 1001.
 */
package com.lantano.sns.im.core.sender.message;

import android.content.ContentValues;

import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.handler.message.MessageVersionManager;
import com.lantano.sns.im.core.sender.MessageSenderFactory;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.MessageDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.entity.message.YYMucMessageReadState;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;

/**
 * 消息发送基类
 */
public abstract class BaseMessageSender {

    public static final String TAG = BaseMessageSender.class.getSimpleName();

    /**
     * Set by buildMessage or resend and read by every later step, so one sender object serves one
     * message.
     */
    private YYMessage message;

    /**
     * Only set on the send path. resend leaves it unset, and the factory creates a fresh sender
     * per job, so resent messages get no callback from this class.
     */
    private YYIMCallBack yyimCallBack;

    public YYMessage getMessage() {
        return message;
    }

    public void setMessage(YYMessage message) {
        this.message = message;
    }

    public YYIMCallBack getYyimCallBack() {
        return yyimCallBack;
    }

    public void setYyimCallBack(YYIMCallBack yyimCallBack) {
        this.yyimCallBack = yyimCallBack;
    }

    /**
     * 初始化消息
     */
    protected abstract void buildMessage(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack back);

    /**
     * 消息处理
     */
    protected abstract void processSendMessage();

    /**
     * 消息重新处理
     */
    protected abstract void processResendMessage();

    /**
     * 构建发送消息
     */
    public void send(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack back) {
        // If buildMessage returned early on bad input, message stays null and check returns false,
        // so back gets error -1.
        buildMessage(chatGroupId, content, chatType, back);
        if (MessageSenderFactory.check(message)) {
            processSendMessage();
        } else {
            if (back != null) {
                back.onError(-1, "消息内容错误");
            }
        }
    }

    /**
     * 构建重新发送消息
     */
    public void resend(YYMessage yyMessage) {
        this.message = yyMessage;
        // A message that fails check is skipped here with no callback and no status change.
        if (MessageSenderFactory.check(message)) {
            processResendMessage();
        }
    }

    /**
     * 发送消息
     */
    protected void sendMessage() {
        final AbstractMessagePacket packet = JUMPHelper.combineToMessagePacket(message);
        try {
            // Blocks the calling thread until a receipt arrives or nextResultOrThrow throws.
            MessageReceiptsPacket messageReceiptsPacket = JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();

            ContentValues values = new ContentValues();
            values.put("status", 2);
            values.put("SESSION_VERSION", messageReceiptsPacket.getSessionVersion());
            // The row matched by pid and the in-memory message get the same status and session
            // version, so the version check and the recent chat entry agree with the stored row.
            YZIMDBManager.message().updateMessage(MessageDBTable.CONTENT_URI, values, "pid=?", new String[]{message.getPid()}, true);
            message.setStatus(2);
            message.setSessionVersion(messageReceiptsPacket.getSessionVersion());
            MessageVersionManager.getInstance().pushMessageAndCheckVersion(message);
            YZIMDBManager.recent().insertOrUpdateRecentChat(message);

            //群消息记录已读状态
            if (message.getChat_type().equals("groupchat") && ((MUCMessagePacket) packet).getStatRead() > 0) {
                YZIMDBHandler.getInstance().executeTransaction(new Runnable() {
                    @Override
                    public void run() {
                        YYMucMessageReadState yyMucMessageReadState;

                        int groupReadState = ((MUCMessagePacket) packet).getStatRead();
                        int readCount;
                        int memberCount;
                        // Example: statRead 1 counts all of the group's members and starts with
                        // one read. Any other positive value counts only the users in the
                        // content's at-user list and starts at zero reads.
                        if (groupReadState == 1) {
                            memberCount = YZIMDBManager.chatGroup().queryChatGroupById(message.getChatGroupId()).getMemberCount();
                            readCount = 1;
                        } else {
                            memberCount = message.getChatContent().getAtUser().size();
                            readCount = 0;
                        }
                        yyMucMessageReadState = new YYMucMessageReadState(messageReceiptsPacket.getId(), message.getChatGroupId(), readCount, groupReadState, memberCount);
                        YZIMDBManager.chatGroup().updateOrInsertMucState(yyMucMessageReadState);
                    }
                });
            }
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(null);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            YZIMDBManager.message().updateMessageState(message.getPid(), 1);
            if (yyimCallBack != null) {
                yyimCallBack.onError(1001, e.getMessage());
            }
        }
    }
}
