/*
 * Stores user profile cards that arrive as vcard packets. monitor registers a listener filtered on
 * that packet class and cancelMonitor removes it. For each card the listener updates the field
 * visibility filter, builds a user, upserts its row, replaces its tags and notifies observers.
 */
package com.lantano.sns.im.core.handler;

import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.UserDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.UserFilter;
import com.lantano.sns.im.entity.YYUser;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

public class UserHandler extends PacketHandler {
    private static final UserHandler instance = new UserHandler();
    private UserListener userListener = new UserListener();

    private UserHandler() {
    }

    public static UserHandler getInstance() {
        return instance;
    }

    @Override
    public void monitor() {
        getConnect().addPacketListener(userListener, new JumpReplyFilter(VCardPacket.class));
    }

    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(userListener);
    }


    /**
     * Upsert by full jid: an update changing 0 rows means no row exists, so the values are
     * inserted. Tags are deleted and re-added to mirror the card, and observers are notified once
     * per user. This runs on the listener's thread without a transaction.
     */
    private void insertOrUpdateUser(YYUser user) {
        if (YZIMDBHandler.getInstance().update(UserDBTable.CONTENT_URI, user.toContentValues(), "jid=?", new String[]{JUMPHelper.getFullId(user.getUserId())}) == 0) {
            YZIMDBHandler.getInstance().insert(UserDBTable.CONTENT_URI, user.toContentValues());
        }

        YZIMDBManager.user().delUserTag(user.getUserId());

        for (String tag : user.getTags()) {
            YZIMDBManager.user().addUserTag(user.getUserId(), tag);
        }
        YYIMDBNotifier.getInstance().notifyUser();
    }


    private class UserListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof VCardPacket) {
                VCardPacket vcp = (VCardPacket) packet;
                // Each incoming card replaces the filter's allowed fields, so the most recently
                // received card decides which fields are shown.
                UserFilter.getInstance().setAllowShowFeilds(vcp.getEnableFields());
                YYUser user = new YYUser(vcp);
                insertOrUpdateUser(user);
            }
        }

    }

}
