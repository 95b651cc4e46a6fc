/*
 * Receives chat packets from the connection and runs each one through receipt, duplicate
 * filtering, conversion, storage, resource download, read marking, version tracking and
 * notification. monitor() registers one ChatListener for plain, group, public-account and carbon
 * message packets. The listener calls processMessage with receipts on and sync and read off;
 * processMessage is public, so other callers can pass packets with other flags. MessageBuild
 * converts each packet, YZIMDBManager stores it, MessageVersionManager tracks session versions on
 * a background thread, and YYIMNotifier shows live messages.
 */
package com.lantano.sns.im.core.handler.message;

import android.net.Uri;
import android.text.TextUtils;

import com.lantano.sns.im.control.notification.YYIMNotifier;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.handler.PacketHandler;
import com.lantano.sns.im.core.offer.MessageOffer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.PubAccountMessagePacket;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;
import org.jump.util.StringUtils;

/**
 * [简要描述]: Message消息处理类
 */
public class MessageHandler extends PacketHandler {

    private static final String TAG = MessageHandler.class.getSimpleName();

    private static final MessageHandler instance = new MessageHandler();

    public static MessageHandler getInstance() {
        return instance;
    }

    private MessageHandler() {
    }

    /**
     * One listener object is reused for every registration, so removing it detaches it fully.
     */
    private final ChatListener chatListener = new ChatListener();

    @Override
    public void cancelMonitor() {
        JUMPManager.getInstance().getConnection().removePacketListener(chatListener);
    }

    @Override
    public void monitor() {
        addMessageListener();
    }

    private void addMessageListener() {
        // Removing first keeps repeated monitor() calls from registering the listener twice and
        // handling each packet twice.
        getConnect().removePacketListener(chatListener);
        JumpReplyFilter chatfilter = new JumpReplyFilter(MessagePacket.class);
        // Filters are chained in pairs, so a packet of any of the four message classes passes.
        OrJumpFilter mucChatFilter = new OrJumpFilter(chatfilter, new JumpReplyFilter(
                MUCMessagePacket.class));
        OrJumpFilter pubChatFilter = new OrJumpFilter(mucChatFilter, new JumpReplyFilter(
                PubAccountMessagePacket.class));
        OrJumpFilter chatCarbonFilter = new OrJumpFilter(pubChatFilter, new JumpReplyFilter(
                MessageCarbonPacket.class));
        getConnect().addPacketListener(chatListener, chatCarbonFilter);
    }

    /**
     * An empty pid cannot be matched against stored messages, so it is never treated as a
     * duplicate.
     */
    private boolean checkDuplicate(String pid) {
        if (!TextUtils.isEmpty(pid)) {
            if (YZIMDBManager.message().isMessageReceived(pid)) {
                return true;
            }
        }
        return false;
    }

    public YYMessage processMessage(final AbstractMessagePacket packet, boolean receipts,
            boolean syncMessage, boolean isReaded) {
        // Packets without content are dropped before any receipt is sent or anything is stored.
        if (TextUtils.isEmpty(packet.getContent())) {
            return null;
        }
        // The receipt goes out before the duplicate check, so a resent packet is still
        // acknowledged even though it is not stored again.
        if (receipts) {
            MessageOffer.getInstance().sendMessageReceiptsPacket(packet);
        }
        if (!StringUtils.isEmpty(packet.getId()) && checkDuplicate(packet.getId())) {
            YYIMLogger.d(TAG, "重复包过滤 pid :" + packet.getId());
            return null;
        }
        // Step 1、解析包数据，转换数据结构
        MessageBuild messageBuild = new MessageBuild();
        YYMessage message = messageBuild.setSyncMessage(syncMessage).setReaded(isReaded)
                .build(packet).getMessage();
        // Step 2、 持久化存储
        if (message.getType() == 8
                || message.getType() == 10
                || message.getType() == 64) {
            Uri uri = YZIMDBManager.message().addMessageToDB(message, receipts);
            if (uri != null) {
                int type = 0;
                if (message.getType() == 8) {
                    YYMessageContent pic = message.getChatContent();
                    // For example, a 300000-byte gif is under the 512000-byte limit and is fetched
                    // whole. A larger gif, or an image in any other format, fetches only the
                    // thumbnail.
                    if (JUMPHelper.isGif(pic.getFileExtension())
                            && pic.getFileSize() < 512000L) {
                        type = MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal();
                    } else {
                        type = MessageResDownloadTask.DownloadMark.DOWNLOAD_THRUMB.ordinal();
                    }
                } else if (message.getType() == 10) {
                    type = MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal();
                } else {
                    type = MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal();
                }
                MessageResDownloadTask.getInstance().downLoad(message, type, uri, null);
            }
        } else {
            YZIMDBManager.message().addMessageToDB(message, receipts);
        }
        // For an incoming one-to-one message, the conversation's read marker is moved to this
        // message's session version.
        if (message.getChat_type().equals("chat")
                && message.getDirection().equals(0)) {
            YZIMDBManager.message()
                    .updateMessageReaded(message.getChatGroupId(), message.getSessionVersion());
        }
        // Step 3、版本号check
        MessageVersionManager.getInstance().pushMessageAndCheckVersion(message);
        // Step 4、事件通知和通知栏提醒
        if (!messageBuild.isSyncMessage() && receipts) {
            YYIMNotifier.getInstance().notifyChatMsg(message);
        }
        return message;
    }

    private class ChatListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (!(packet instanceof AbstractMessagePacket)) {
                return;
            }
            AbstractMessagePacket messagePacket = (AbstractMessagePacket) packet;
            // Live packets are acknowledged and treated as neither synced nor read.
            processMessage(messagePacket, true, false, false);
        }
    }

}
