/*
 * Sender for messages that carry a file. Building copies the local file into chat storage and
 * fills in the name, size and extension. Processing stores the message, then sends it at once if
 * an attach id already exists, or else queues an upload on ResourceSendManager. On upload success,
 * the attach id and serialized content are written to the message and its row before sendMessage
 * runs. On failure, the row gets res_status 2 and status 1, and the caller's callback receives the
 * error.
 */
package com.lantano.sns.im.core.sender.message;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.core.sender.ResourceSendManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYFile;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.util.IDMaker;

import java.io.File;

/**
 * 媒体消息发送
 */
public class MediaMessageSender extends BaseMessageSender {

    @Override
    protected void buildMessage(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack back) {
        if (content == null || TextUtils.isEmpty(chatGroupId) || TextUtils.isEmpty(chatType)) {
            return;
        }
        setYyimCallBack(back);
        // Only when a local path is given. The path is replaced by the copy that
        // JUMPHelper.copyChatFile makes, so the name and size below describe that copy.
        if (!TextUtils.isEmpty(content.getLocalFilePath())) {
            content.setLocalFilePath(JUMPHelper.copyChatFile(chatGroupId, content.getType(), content.getLocalFilePath()));
            File file = new File(content.getLocalFilePath());
            content.setFileName(file.getName());
            content.setFileSize(file.length());
            // Example: "clip.v2.mp4" gives "mp4"; a name with no dot gives the whole name, because
            // lastIndexOf returns -1 and the substring starts at 0.
            content.setFileExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
        }
        setMessage(YYMessage.buildSendMessage(chatGroupId, content, chatType));
        // res_status starts at 3; updateMediaMessagePath later sets 1 and updateMediaMessageFailed
        // sets 2.
        getMessage().setRes_status(3);
        getMessage().setUuid(YYIMSessionManager.getInstance().getFullUserId() + "_" + IDMaker.makeId());
    }


    /**
     * 发送消息
     */
    @Override
    protected void processSendMessage() {
        YZIMDBManager.message().addMessageToDB(getMessage());
        uploadAndSendMessage();
    }

    @Override
    protected void processResendMessage() {
        YZIMDBManager.message().updateMessageState(getMessage().getPid(), 0);
        uploadAndSendMessage();
    }

    /**
     * 上传资源，再发送消息
     */
    protected void uploadAndSendMessage() {
        // An attach id means the resource needs no upload, so the message goes straight to
        // sendMessage.
        if (!TextUtils.isEmpty(getMessage().getChatContent().getAttachId())) {
            sendMessage();
        } else {
            //上传资源
            YYIMCallBack<String> yyimCallBack = new YYIMCallBack<String>() {

                @Override
                public void onSuccess(final String s) {
                    // The attach id is stored before sendMessage so the packet built from the
                    // message includes it.
                    updateMediaMessagePath(s);
                    sendMessage();//发送消息
                }

                @Override
                public void onError(int error, String eMessage) {
                    updateMediaMessageFailed();
                    if (getYyimCallBack() != null) {
                        getYyimCallBack().onError(error, eMessage);
                    }
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            };
            // Only queues the upload and returns, so the MessageSendManager worker can take its
            // next message while this upload waits.
            ResourceSendManager.getInstance().upload(getMessage(), yyimCallBack);
        }
    }

    /**
     * 更新媒体消息路径
     */
    protected void updateMediaMessagePath(String s) {
        // FileMessageSender overrides this to parse the reply first, then calls back here with the
        // extracted path.
        getMessage().getChatContent().setAttachId(s);
        //更新content字段，再update
        String messageContent = YYMessageContent.parseContent(getMessage().getChatContent());
        getMessage().setMessage(messageContent);
        getMessage().setRes_status(1);
        //资源更新 + 消息表中的该记录更新
        ContentValues values = new ContentValues();
        values.put("res_status", 1);
        values.put("message", messageContent);
        YZIMDBManager.message().updateMessage(getMessage().getPid(), values);
        // Only type 4 messages also get a row in the file table.
        if (getMessage().getType() == 4) {
            YZIMDBManager.file().insertFile(new YYFile(getMessage()));
        }
    }

    /**
     * 更新媒体消息失败
     */
    protected void updateMediaMessageFailed() {
        // Marks both the resource state and the message status as failed; status 1 matches what
        // sendMessage writes on its own errors.
        ContentValues values = new ContentValues();
        values.put("res_status", 2);
        values.put("status", 1);
        YZIMDBManager.message().updateMessage(getMessage().getPid(), values);
    }
}
