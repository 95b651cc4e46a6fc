/*
 * Sender for types that need no upload. A new message is built from the content, stored and sent
 * right away; a resend resets the stored state and sends again.
 */
package com.lantano.sns.im.core.sender.message;

import android.text.TextUtils;

import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.listener.YYIMCallBack;

/**
 * 普通文本消息发送器
 *
 */
public class CommonMessageSender extends BaseMessageSender {

    @Override
    protected void buildMessage(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack back) {
        // With missing content, group id or chat type, the message stays unset, which makes check
        // fail in BaseMessageSender.send.
        if (content == null || TextUtils.isEmpty(chatGroupId) || TextUtils.isEmpty(chatType)) {
            return;
        }
        setYyimCallBack(back);
        setMessage(YYMessage.buildSendMessage(chatGroupId, content, chatType));
    }

    @Override
    protected void processResendMessage() {
        // Resets the stored status to 0 before the blocking send, which then writes 2 on a receipt
        // or 1 on failure.
        YZIMDBManager.message().updateMessageState(getMessage().getPid(), 0);
        sendMessage();
    }


    /**
     * 处理消息
     */
    @Override
    protected void processSendMessage() {
        YZIMDBManager.message().addMessageToDB(getMessage());
        sendMessage();
    }
}
