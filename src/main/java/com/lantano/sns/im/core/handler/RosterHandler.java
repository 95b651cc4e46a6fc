/*
 * Keeps the local roster, user and message tables in step with the server's contact traffic.
 * monitor sets the invite mode and registers a connection listener. On each authentication that
 * listener marks every roster entry offline, requests the roster, optionally bulk-loads roster
 * vcards, and attaches a presence listener plus either the one-way (favorited) or the two-way
 * roster listener, chosen by a setting. Every listener hands its packet to the common thread pool,
 * where presence updates online state, subscription requests are answered by the current mode, and
 * roster pushes insert, update or delete rows and tags before notifying observers. cancelMonitor
 * picks the roster listener to remove by the same setting, so that setting must not change between
 * the two calls.
 */
package com.lantano.sns.im.core.handler;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.control.notification.YYIMNotifier;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.core.offer.RosterOffer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.RosterDBTable;
import com.lantano.sns.im.db.table.UserDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.entity.YYRoster;
import com.lantano.sns.im.entity.YYUser;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.favoritedroster.FavoritedRosterPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.presence.PresencePacket;
import com.yonyou.uap.sns.protocol.util.IDMaker;

import java.util.ArrayList;
import java.util.List;

import org.jump.AbstractConnectionListener;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.util.StringUtils;

/**
 * 支持单向好友关系
 */
public class RosterHandler extends PacketHandler {
    public static final String TAG = "RosterHandler";

    /**
     * Shared default that every monitor call rewrites from settings in initInviteMode. It is
     * declared before instance, so it already holds manual when the constructor reads it for
     * subscriptionMode; reversing the two declarations would hand the instance null.
     */
    private static SubscriptionMode defaultSubscriptionMode = SubscriptionMode.manual;

    /**
     * Eager singleton; the constructor is private, so every handler call in the program goes
     * through this one object and its listeners.
     */
    private static final RosterHandler instance = new RosterHandler();

    /**
     * 好友添加方式
     */
    public enum SubscriptionMode {
        accept_all, // 自动同意
        reject_all, // 自动拒绝
        manual,     // 手动设置
    }

    /**
     * Mode actually consulted by processSubscribePacket. It is copied from the static default only
     * here and in initInviteMode.
     */
    private SubscriptionMode subscriptionMode = getDefaultSubscriptionMode();

    public static RosterHandler getInstance() {
        return instance;
    }

    public static SubscriptionMode getDefaultSubscriptionMode() {
        return defaultSubscriptionMode;
    }

    /**
     * Changes only the stored default; the instance's subscriptionMode keeps its old value until
     * initInviteMode copies it, and that method first resets the default from settings.
     */
    public static void setDefaultSubscriptionMode(SubscriptionMode defaultSubscriptionMode) {
        RosterHandler.defaultSubscriptionMode = defaultSubscriptionMode;
    }

    private RosterHandler() {
    }

    /**
     * 处理好友上线、离线及好友请求
     */
    private final PresencePacketPacketListener presencePacketListener = new PresencePacketPacketListener();
    /**
     * 双向好友关系
     */
    private final RosterPacketPacketListener rosterPacketListener = new RosterPacketPacketListener();

    /**
     * 单向好友关系
     */
    private final FavoritedRosterPacketListener favoritedRosterPacketListener = new FavoritedRosterPacketListener();

    /**
     * 连接状态监听
     */
    private final AbstractConnectionListener abstractConnectionListener = new AbstractConnectionListener() {
        @Override
        public void connectionClosed() {
            // No presence arrives once the connection is closed, so every stored contact is shown
            // offline rather than keeping a stale state.
            YZIMDBManager.roster().BatchSetRosterStateToOffLine();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            YZIMDBManager.roster().BatchSetRosterStateToOffLine();
        }

        @Override
        public void authenticated(JUMPConnection connection) {
            // Clears all online states before the new session, so only presences received after
            // this login mark contacts online again.
            YZIMDBManager.roster().BatchSetRosterStateToOffLine();
            RosterOffer.getInstance().getRosterItems();
            // When the roster is loaded on the customer side, the bulk vcard request is skipped
            // and only the roster request above is sent.
            if (!YZIMSettings.getInstance().getRosterLoadedInCustomer()) {
                getRosterVcard();
            }
            getConnect().addPacketListener(presencePacketListener, new JumpReplyFilter(PresencePacket.class));
            // 单向好友关系
            if (YZIMSettings.getInstance().isOneWayRosterRelationship()) {
                getConnect().addPacketListener(favoritedRosterPacketListener, new JumpReplyFilter(FavoritedRosterPacket.class));
            } else {
                getConnect().addPacketListener(rosterPacketListener, new JumpReplyFilter(RosterPacket.class));
            }

        }
    };

    // 初始化好友请求响应模式
    @Override
    public void monitor() {
        // The subscription mode is settled before the connection listener is added, so any
        // subscribe request handled after login sees the mode from current settings.
        initInviteMode();
        getConnect().addConnectionListener(abstractConnectionListener);
    }

    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(presencePacketListener);
        if (YZIMSettings.getInstance().isOneWayRosterRelationship()) {
            getConnect().removePacketListener(favoritedRosterPacketListener);
        } else {
            getConnect().removePacketListener(rosterPacketListener);
        }
        getConnect().removeConnectionListener(abstractConnectionListener);
    }

    /**
     * Precedence: auto-accept wins when both auto-accept and auto-refuse are set; with neither set
     * the mode is manual.
     */
    private void initInviteMode() {
        if (YZIMSettings.getInstance().getAutoAcceptRosterInvite()) {
            setDefaultSubscriptionMode(SubscriptionMode.accept_all);
        } else if (YZIMSettings.getInstance().getAutoRefuseRosterInvite()) {
            setDefaultSubscriptionMode(SubscriptionMode.reject_all);
        } else {
            setDefaultSubscriptionMode(SubscriptionMode.manual);
        }
        subscriptionMode = getDefaultSubscriptionMode();
    }

    /**
     * Raises the new-message notification only when push messages are not disabled and message
     * reminders are on.
     */
    private void notifyNewFriend() {
        if (!YZIMSettings.getInstance().isNoPushMessage()) {
            if (YZIMSettings.getInstance().isMessageRemind()) {
                YYIMNotifier.getInstance().notifyOnNewMsg();
            }
        }
    }

    /**
     * Updates a contact's per-client online state, ignoring presences from jids that have no
     * roster row. The client comes from the resource part of the sender jid. With an empty status,
     * an available presence gives 1 and an unavailable one 0; otherwise chat gives 1, dnd 3, away
     * 4 and any other text 2. For example, an unavailable presence with no status text stores 0.
     */
    private void processOnlinePacket(PresencePacket packet) {
        YYRoster roster = YZIMDBManager.roster().queryRosterById(JUMPHelper.getBareId(packet.getFrom()));
        if (roster == null || TextUtils.isEmpty(roster.getRosterId())) {
            return;
        }
        int client;
        int status;
        client = JUMPHelper.parseClient(StringUtils.parseResource(packet.getFrom()));
        if (StringUtils.isEmpty(packet.getStatus())) {
            status = packet.available() ? 1 : 0;
        } else {
            if (packet.getStatus().equals(PresencePacket.Show.chat.toString())) {
                status = 1;
            } else if (packet.getStatus().equals(PresencePacket.Show.away.toString())) {
                status = 4;
            } else if (packet.getStatus().equals(PresencePacket.Show.dnd.toString())) {
                status = 3;
            } else {
                status = 2;
            }
        }

        YZIMDBManager.roster().updateRosterState(StringUtils.parseBareName(packet.getFrom()), client, status);
    }

    /**
     * Bulk-loads vcards for the whole roster on the thread pool. The worker blocks until the reply
     * arrives, then, inside one transaction, upserts each user row, replaces its tags, and
     * notifies observers once at the end. Any failure, such as a timeout, an error reply or a
     * reply of another class, is only logged at debug level and nothing is retried.
     */
    public void getRosterVcard() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VCardPacket vcardPacket = new VCardPacket();
                vcardPacket.setType(VCardPacket.Type.roster);
                try {
                    // The cast assumes a roster vcard reply; a ClassCastException lands in the
                    // catch below like any other failure.
                    final RosterVCardsPacket rvp = (RosterVCardsPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(vcardPacket).nextResultOrThrow();
                    YZIMDBHandler.getInstance().executeTransaction(new Runnable() {
                        @Override
                        public void run() {
                            for (VCardEntity vce : rvp.getVcards()) {
                                YYUser user = new YYUser(vce);

                                // update returns the number of rows changed; 0 means no row exists
                                // for this full jid, so the same values are inserted instead.
                                if (YZIMDBHandler.getInstance().update(UserDBTable.CONTENT_URI, user.toContentValues(), "jid=?", new String[]{JUMPHelper.getFullId(user.getUserId())}) == 0) {
                                    YZIMDBHandler.getInstance().insert(UserDBTable.CONTENT_URI, user.toContentValues());
                                }

                                // Existing tags are deleted before the card's tags are added, so
                                // tags dropped on the server do not linger locally.
                                YZIMDBManager.user().delUserTag(user.getUserId());

                                for (String tag : user.getTags()) {
                                    YZIMDBManager.user().addUserTag(user.getUserId(), tag);
                                }

                            }
                            // 相当于初始化通讯录，通知初始化完成
                            YYIMDBNotifier.getInstance().notifyUser();
                        }
                    });


                } catch (Exception e) {
                    YYIMLogger.d(TAG, e);
                }
            }
        });

    }

    /**
     * Answers a subscribe request according to subscriptionMode. accept_all replies subscribed and
     * reject_all replies unsubscribed, both addressed to the sender's full jid. manual sends
     * nothing and only loads the requester's user data by bare jid with a null second argument. A
     * send failure while offline propagates to the caller, which drops it.
     */
    private void processSubscribePacket(PresencePacket packet) throws JUMPException.NotConnectedException {
        PresencePacket response = null;
        switch (subscriptionMode) {
            case accept_all:
                response = new PresencePacket();
                response.setType(PresencePacket.Type.subscribed);
                break;
            case reject_all:
                response = new PresencePacket();
                response.setType(PresencePacket.Type.unsubscribed);
                break;
            case manual:
                String userId = JUMPHelper.getBareId(packet.getFrom());
                YZIMChatServer.user().loadUser(userId, null);
                break;

            default:
        }

        if (response != null) {
            response.setTo(packet.getFrom());
            getConnect().sendPacket(response);
        }
    }

    /**
     * Turns a subscribed presence from an existing roster contact into a stored incoming chat
     * message from that contact to the current user, using the packet timestamp and a fresh pid,
     * then raises notifications. A roster entry of type 1 gets a fixed text message of type 2; any
     * other type gets a type 1001 message whose content is the contact's id, with specific status
     * 200.
     */
    private void processSubscribedPacket(PresencePacket packet) {
        YYRoster roster = YZIMDBManager.roster().queryRosterById(JUMPHelper.getBareId(packet.getFrom()));
        if (roster == null || TextUtils.isEmpty(roster.getRosterId())) {
            return;
        }
        YYMessage message = new YYMessage();
        String userId = JUMPHelper.getBareId(packet.getFrom());
        message.setFromId(userId);
        message.setOppoId(JUMPHelper.getBareId(packet.getFrom()));
        message.setToId(YYIMSessionManager.getInstance().getUserId());
        message.setDirection(0);
        message.setChat_type("chat");
        message.setType(2);
        message.setDate(packet.getTs());
        message.setPid(IDMaker.makeId());
        message.setStatus(2);
        if (roster.getType() == 1){
            message.setMessage(YYMessageContent.parseContent(new YYMessageContent("我通过了你的好友验证请求，现在我们可以开始聊天了。",
                    2)));
        } else {
            message.setMessage(YYMessageContent.parseContent(new YYMessageContent(userId, 1001)));
            message.setType(1001);
            message.setSpecific_status(200);
        }

        YZIMDBManager.message().addMessageToDB(message);
        notifyNewFriend();
        YYIMNotifier.getInstance().notifyChatMsg(message);
    }

    /**
     * Deletes the contact's row only for the signed-in user (user_jid), so rows stored for other
     * accounts stay. Its tags are then removed and observers receive a single-element list of the
     * deleted bare jid.
     */
    private void processRosterRemovePacket(RosterPacket packet) {
        String current_user_id = YYIMSessionManager.getInstance().getUserId();
        YZIMDBHandler.getInstance().delete(RosterDBTable.CONTENT_URI, "jid=? and user_jid =?", new String[]{JUMPHelper.getFullId(JUMPHelper.getBareId(packet.getItem().getJid())), JUMPHelper.getFullId(current_user_id)});
        YZIMDBManager.roster().delRosterTag(JUMPHelper.getBareId(packet.getItem().getJid()));
        List<String> jids = new ArrayList<>();
        jids.add(JUMPHelper.getBareId(packet.getItem().getJid()));
        YYIMDBNotifier.getInstance().notifyRotserDel(jids);
    }

    /**
     * Inserts a new contact row, then clears any tags left under that id before adding the pushed
     * ones, and notifies roster observers.
     */
    private void processRosterAddPacket(RosterPacket packet) {
        YYRoster roster = new YYRoster(packet.getItem());
        YZIMDBHandler.getInstance().insert(RosterDBTable.CONTENT_URI, roster.toContentValues());
        YZIMDBManager.roster().delRosterTag(roster.getRosterId());

        for (String tag : roster.getTags()) {
            YZIMDBManager.roster().addRotsterTag(roster.getRosterId(), tag);
        }
        YYIMDBNotifier.getInstance().notifyRoster();
    }

    /**
     * Updates an existing contact from a roster push. The four per-client state columns and ts are
     * removed from the values first, so a rename or regroup does not overwrite presence-derived
     * states; a contact online on android stays online after its nickname changes. Tags are then
     * replaced and observers notified.
     */
    private void processRosterUpdatePacket(RosterPacket packet) {
        YYRoster roster = new YYRoster(packet.getItem());

        ContentValues contentValues = roster.toContentValues();

        contentValues.remove("android_state");
        contentValues.remove("web_state");
        contentValues.remove("ios_state");
        contentValues.remove("desk_state");
        contentValues.remove("ts");

        // The row is matched on both the contact jid and the signed-in user, mirroring the scope
        // used when removing.
        YZIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, contentValues, "jid=? and user_jid=?", new String[]{JUMPHelper.getFullId(packet.getItem().getJid()), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
        YZIMDBManager.roster().delRosterTag(roster.getRosterId());

        for (String tag : roster.getTags()) {
            YZIMDBManager.roster().addRotsterTag(roster.getRosterId(), tag);
        }
        YYIMDBNotifier.getInstance().notifyRoster();
    }

    /**
     * One-way counterpart of processRosterAddPacket, reading the favorited item instead of a
     * roster item.
     */
    private void processFavoritedRosterAddPacket(FavoritedRosterPacket packet) {
        YYRoster roster = new YYRoster(packet.getFavoritedRosterItem());
        YZIMDBHandler.getInstance().insert(RosterDBTable.CONTENT_URI, roster.toContentValues());
        YZIMDBManager.roster().delRosterTag(roster.getRosterId());

        for (String tag : roster.getTags()) {
            YZIMDBManager.roster().addRotsterTag(roster.getRosterId(), tag);
        }
        YYIMDBNotifier.getInstance().notifyRoster();
    }

    /**
     * One-way counterpart of processRosterUpdatePacket; the same state and ts columns are kept out
     * of the update.
     */
    private void processFavoritedRosterUpdatePacket(FavoritedRosterPacket packet) {
        YYRoster roster = new YYRoster(packet.getFavoritedRosterItem());

        ContentValues contentValues = roster.toContentValues();

        contentValues.remove("android_state");
        contentValues.remove("web_state");
        contentValues.remove("ios_state");
        contentValues.remove("desk_state");
        contentValues.remove("ts");

        YZIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, contentValues, "jid=? and user_jid=?", new String[]{JUMPHelper.getFullId(packet.getFavoritedRosterItem().getJid()), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
        YZIMDBManager.roster().delRosterTag(roster.getRosterId());

        for (String tag : roster.getTags()) {
            YZIMDBManager.roster().addRotsterTag(roster.getRosterId(), tag);
        }
        YYIMDBNotifier.getInstance().notifyRoster();
    }

    /**
     * One-way counterpart of processRosterRemovePacket, scoped to the signed-in user's rows.
     */
    private void processFavoritedRosterRemovePacket(FavoritedRosterPacket packet) {
        String current_user_id = YYIMSessionManager.getInstance().getUserId();
        YZIMDBHandler.getInstance().delete(RosterDBTable.CONTENT_URI, "jid=? and user_jid =?", new String[]{JUMPHelper.getFullId(JUMPHelper.getBareId(packet.getFavoritedRosterItem().getJid())), JUMPHelper.getFullId(current_user_id)});
        YZIMDBManager.roster().delRosterTag(JUMPHelper.getBareId(packet.getFavoritedRosterItem().getJid()));
        List<String> jids = new ArrayList<>();
        jids.add(JUMPHelper.getBareId(packet.getFavoritedRosterItem().getJid()));
        YYIMDBNotifier.getInstance().notifyRotserDel(jids);
    }

    /**
     * Handles two-way roster pushes. processPacket only submits the work to the thread pool and
     * returns, so database writes never run on the connection's packet thread.
     */
    private class RosterPacketPacketListener implements PacketListener {

        @Override
        public void processPacket(final JumpPacket packet) throws JUMPException.NotConnectedException {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    if (packet instanceof RosterPacket) {
                        RosterPacket ip = (RosterPacket) packet;
                        // The contact is kept when the subscription is both, or when recv or ask
                        // is 1; any other combination, such as none with both flags 0, removes it.
                        if (ip.getItem().getSubscription().equals(String.valueOf(RosterItem.Subscription.both)) || ip.getItem().getRecv() == 1 || ip.getItem().getAsk() == 1) {
                            YYRoster roster = YZIMDBManager.roster().queryRosterById(JUMPHelper.getBareId(ip.getItem().getJid()));

                            // Add or update is chosen by whether a local row with a roster id
                            // already exists for the bare jid.
                            if (roster == null || TextUtils.isEmpty(roster.getRosterId())) {
                                processRosterAddPacket(ip);
                            } else {
                                processRosterUpdatePacket(ip);
                            }

                        } else {
                            processRosterRemovePacket(ip);
                        }
                    }
                }
            });

        }
    }

    // 单向好友关系
    private class FavoritedRosterPacketListener implements PacketListener {

        @Override
        public void processPacket(final JumpPacket packet) throws JUMPException.NotConnectedException {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // Handles one-way roster pushes on the thread pool: favorite adds or updates
                    // the contact, none removes it, and any other subscription value is ignored.
                    if (packet instanceof FavoritedRosterPacket) {
                        FavoritedRosterPacket frp = (FavoritedRosterPacket) packet;
                        if (frp.getFavoritedRosterItem().getSubscription().equals(FavoritedRosterItem.Subscription.favorite)) {
                            YYRoster roster = YZIMDBManager.roster().queryRosterById(JUMPHelper.getBareId(frp.getFavoritedRosterItem().getJid()));

                            if (roster == null || TextUtils.isEmpty(roster.getRosterId())) {
                                processFavoritedRosterAddPacket(frp);
                            } else {
                                processFavoritedRosterUpdatePacket(frp);
                            }
                        } else if (frp.getFavoritedRosterItem().getSubscription().equals(FavoritedRosterItem.Subscription.none)) {
                            processFavoritedRosterRemovePacket(frp);
                        }
                    }
                }
            });
        }
    }

    private class PresencePacketPacketListener implements PacketListener {

        @Override
        public void processPacket(final JumpPacket packet) throws JUMPException.NotConnectedException {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The cast relies on the listener being registered with a PresencePacket
                    // filter in authenticated.
                    PresencePacket finalPacket = (PresencePacket) packet;

                    // Availability changes go to processOnlinePacket; among the remaining types
                    // only subscribe and subscribed are handled, and others such as unsubscribe
                    // are ignored.
                    if (finalPacket.available() || finalPacket.getType() == PresencePacket.Type.unavailable) {
                        processOnlinePacket(finalPacket);
                    } else {
                        if (finalPacket.getType() == PresencePacket.Type.subscribe) {
                            // If the connection is down the reply to the request is dropped
                            // silently; no retry is made.
                            try {
                                processSubscribePacket(finalPacket);
                            } catch (JUMPException.NotConnectedException e) {

                            }
                        } else if (finalPacket.getType() == PresencePacket.Type.subscribed) {
                            processSubscribedPacket(finalPacket);
                        }

                    }
                }
            });
        }
    }

}
