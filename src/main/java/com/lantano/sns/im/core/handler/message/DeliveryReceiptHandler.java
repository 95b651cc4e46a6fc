/*
 * Listens for message receipt packets and, when a receipt reports the read state, marks the stored
 * messages of that conversation as read. The singleton registers itself on the connection in
 * monitor() with a filter for MessageReceiptsPacket. processPacket passes the receipt's id and
 * session version to updateMessageStateRead. That method finds the stored message by packet id and
 * bulk-updates earlier messages of the same chat to status 4. For a message whose direction is not
 * 1, it also resets the recent-chat row's counters and notifies listeners of the change.
 */
package com.lantano.sns.im.core.handler.message;

import android.content.ContentValues;

import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.core.handler.PacketHandler;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.MessageDBTable;
import com.lantano.sns.im.db.table.RecentMessageDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

public class DeliveryReceiptHandler extends PacketHandler implements PacketListener {
    private static String TAG = DeliveryReceiptHandler.class.getSimpleName();
    /**
     * Created eagerly as the single instance; the private constructor keeps callers on
     * getInstance().
     */
    private static final DeliveryReceiptHandler instance = new DeliveryReceiptHandler();

    public static DeliveryReceiptHandler getInstance() {
        return instance;
    }

    private DeliveryReceiptHandler() {

    }

    /**
     * Returns without doing anything when no stored message has this pid, so receipts for unknown
     * messages change nothing.
     */
    private void updateMessageStateRead(String pid, long sessionVersion) {
        ContentValues msgvalues = new ContentValues();
        YYMessage msg = YZIMDBManager.message().queryMessageByPid(pid);
        if (msg == null) {
            return;
        }
        String chat_group_id = msg.getChatGroupId();
        // Both branches run the same bulk update on rows of this chat and own user dated no later
        // than the receipted message. Any row with status below 4 other than 1 becomes 4. For
        // example, rows with status 0, 2 and 3 change, while rows with status 1 or 4 stay as they
        // are.
        if (msg.getDirection() == 1) {
            msgvalues.put("status", 4);
            String user_id = YYIMSessionManager.getInstance().getUserId();
            //将之前的消息全部更新为已读
            YZIMDBManager.message().updateMessage(
                    MessageDBTable.CONTENT_URI,
                    msgvalues,
                    "status<? and status !=1 and date<=? and group_chat_id =? and self_id =?",
                    new String[]{String.valueOf(4),
                            String.valueOf(msg.getDate()), JUMPHelper.getFullId(chat_group_id),
                            JUMPHelper.getFullId(user_id)}, true);
        } else {
            ContentValues values = new ContentValues();
            values.put("status", 4);
            String user_id = YYIMSessionManager.getInstance().getUserId();
            //将之前的消息全部更新为已读
            YZIMDBManager.message().updateMessage(
                    MessageDBTable.CONTENT_URI,
                    values,
                    "status<? and status !=1 and date<=? and group_chat_id =? and self_id =?",
                    new String[]{String.valueOf(4),
                            String.valueOf(msg.getDate()), JUMPHelper.getFullId(chat_group_id),
                            JUMPHelper.getFullId(user_id)}, true);
            // Only this branch touches the recent-message table, and msgvalues holds its columns;
            // values is used for the message table above.
            msgvalues.put("newmsg_count", 0);
            msgvalues.put("ISAT", 0);
            msgvalues.put("last_readed_session_version", sessionVersion);
            // The version guard only lets the read marker move forward. With a stored
            // last_readed_session_version of 12, a receipt carrying 10 matches no row, so nothing
            // changes and no notification is sent.
            if (YZIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI, msgvalues,
                    "group_chat_id =? and last_readed_session_version <?",
                    new String[]{JUMPHelper.getFullId(chat_group_id),
                            String.valueOf(sessionVersion)}) > 0) {
                YYIMDBNotifier.getInstance().notifyRecentChatChange();
            }
        }
    }

    @Override
    public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
        if (packet instanceof MessageReceiptsPacket) {
            MessageReceiptsPacket messageState = (MessageReceiptsPacket) packet;
            // Receipts in any state other than read are dropped.
            if (MessageReceiptsPacket.STATE_READED.equals(messageState.getState())) {
                updateMessageStateRead(messageState.getId(), messageState.getSessionVersion());
            }
        }
    }

    @Override
    public void monitor() {
        // Only MessageReceiptsPacket replies reach processPacket; cancelMonitor() removes this
        // same listener instance.
        getConnect().addPacketListener(this, new JumpReplyFilter(new MessageReceiptsPacket()));
    }

    @Override
    public void cancelMonitor() {
        JUMPManager.getInstance().getConnection().removePacketListener(this);
    }

}
