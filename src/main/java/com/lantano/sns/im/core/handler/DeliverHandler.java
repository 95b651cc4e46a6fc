/*
 * Applies server-pushed deliver notifications to the local database, the in-memory settings and
 * caches, and app broadcasts. monitor registers one listener on the connection behind a filter
 * that accepts four packet classes. The listener first branches on packet class, then on the
 * category string, which it compares with DeliverType names. Profile packets change stick, mute,
 * no-push, no-disturb, group-assistant and silence settings. User packets handle revoke, contact
 * removal and version checks, while group packets handle revoke, safe mode, admin changes and read
 * statistics, with admin and read-state work wrapped in database transactions.
 */
package com.lantano.sns.im.core.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.lantano.sns.im.cache.YYIMEntityCacheManager;
import com.lantano.sns.im.config.CommonConstants;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.YYIMChat;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.offer.DeliverOffer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.ChatGroupMemberDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.entity.YYVersionEntity;
import com.lantano.sns.im.entity.message.YYMucMessageReadState;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.support.CustomOnlineDeliverPacket;
import com.yonyou.uap.sns.protocol.packet.support.MucOnlineDeliverPacket;
import com.yonyou.uap.sns.protocol.packet.support.UserOnlineDeliverPacket;
import com.yonyou.uap.sns.protocol.packet.support.UserProfileOnlineDeliverPacket;

import java.util.List;

import org.jump.AbstractConnectionListener;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;
import org.jump.util.StringUtils;

/**
 * 推送通知处理
 */
public class DeliverHandler extends PacketHandler {

    public static final String TAG = "DeliverHandler";

    /**
     * Eagerly created single instance, so the one listener object below is shared by every monitor
     * and cancelMonitor call.
     */
    private static final DeliverHandler instance = new DeliverHandler();

    private DeliverHandler() {
    }

    /**
     * Only returns the instance built at class load; the constructor is private, so no other
     * instance exists.
     */
    public synchronized static DeliverHandler getInstance() {
        return instance;
    }

    /**
     * cancelMonitor removes the listener by this same object reference, so the field must not be
     * replaced between monitor and cancelMonitor.
     */
    private DeliverPacketListener listener = new DeliverPacketListener();

    private class DeliverPacketListener implements PacketListener {

        /**
         * Dispatches on runtime class in a fixed order: the profile check runs first, so a packet
         * that is an instance of both profile and user deliver classes is handled only as a
         * profile packet.
         */
        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {

            if (packet instanceof UserProfileOnlineDeliverPacket) {

                // 消息屏蔽消息
                setRemindSettingOnlineDeliverPacket((UserProfileOnlineDeliverPacket) packet);

            } else if (packet instanceof UserOnlineDeliverPacket) {

                UserOnlineDeliverPacket userOnlineDeliverPacket = (UserOnlineDeliverPacket) packet;
                setUserOnlineDeliverPacket(userOnlineDeliverPacket);
                // The notification runs for every user deliver packet after the local update, even
                // when setUserOnlineDeliverPacket returned early on null attributes or matched no
                // category.
                YYIMDBNotifier.getInstance().notifyUserDeliver(userOnlineDeliverPacket.getCategory(), userOnlineDeliverPacket.getAttributes());

            } else if (packet instanceof MucOnlineDeliverPacket) {
                setMucOnlineDeliverPacket((MucOnlineDeliverPacket) packet);
            }
        }

        /**
         * Does nothing for a null packet or a null category; a category that matches none of the
         * branches below is silently ignored.
         */
        private void setMucOnlineDeliverPacket(MucOnlineDeliverPacket mucOnlineDeliverPacket) {

            if (mucOnlineDeliverPacket == null || mucOnlineDeliverPacket.getCategory() == null) {
                return;
            }

            // Categories are matched against the enum constant names, since DeliverType does not
            // override toString. String.valueOf turns a missing packetId into the text "null"
            // rather than throwing.
            if (mucOnlineDeliverPacket.getCategory().equals(DeliverType.revoke.toString())) {
                YZIMDBManager.chat().updateMessageToRevoke(String.valueOf(mucOnlineDeliverPacket.getAttributes().get("packetId")));

            } else if (mucOnlineDeliverPacket.getCategory().equals(DeliverType.setSafeModel.toString())) {
                // 聊天组安全模式
                processChatGroupSafeMode(mucOnlineDeliverPacket);

            } else if (mucOnlineDeliverPacket.getCategory().equals(DeliverType.assignAdmin.toString())) {
                // 任命管理员
                processChatGroupAssignAdmin(mucOnlineDeliverPacket);

            } else if (mucOnlineDeliverPacket.getCategory().equals(DeliverType.cancelAdmin.toString())) {
                // 取消管理员
                processChatGroupCancelAdmin(mucOnlineDeliverPacket);

            } else if (mucOnlineDeliverPacket.getCategory().equals(DeliverType.statRead.toString())) {
                // 处理组聊已读列表
                processChatGroupStatRead(mucOnlineDeliverPacket);
            }
        }

        /**
         * 处理组聊已读列表
         *
         * @param mucOnlineDeliverPacket
         */
        private void processChatGroupStatRead(final MucOnlineDeliverPacket mucOnlineDeliverPacket) {
            // Builds the read-state entity from the packet and upserts it inside one database
            // transaction.
            YZIMDBHandler.getInstance().executeTransaction(new Runnable() {
                @Override
                public void run() {
                    YYMucMessageReadState mucMessageReadState = new YYMucMessageReadState(mucOnlineDeliverPacket);
                    YZIMDBManager.chatGroup().updateOrInsertMucState(mucMessageReadState);
                }
            });
        }

        /**
         * 取消管理员
         *
         * @param mucOnlineDeliverPacket
         */
        private void processChatGroupCancelAdmin(final MucOnlineDeliverPacket mucOnlineDeliverPacket) {

            // The bare sender id is the group id; it is widened with getFullId when matched
            // against chat_group_id below.
            final String fullOnlineId = JUMPHelper.getBareId(mucOnlineDeliverPacket.getFrom());
            if (mucOnlineDeliverPacket.getAttributes() != null) {
                // Unchecked cast of the userJids attribute; without that list the method returns
                // before any database change or message.
                final List<String> userJids = (List) mucOnlineDeliverPacket.getAttributes().get("userJids");
                if (userJids == null) {
                    return;
                }

                // The member updates, the member notification and the system message all run
                // inside one transaction.
                YZIMDBHandler.getInstance().executeTransaction(new Runnable() {
                    @Override
                    public void run() {
                        ContentValues values = new ContentValues();
                        // The resource part of the sender address, reduced to a bare id, becomes
                        // the opp id of the generated message and its second id argument.
                        String bareId = JUMPHelper.getBareId(StringUtils.parseResource(mucOnlineDeliverPacket.getFrom()));
                        // Collects the affected users as a comma-joined list; for example, bare
                        // ids "a" and "b" give "a", then "a,b".
                        String operHand = "";
                        for (String userId : userJids) {

                            String pureUserId = JUMPHelper.getBareId(userId);
                            if (TextUtils.isEmpty(operHand)) {
                                operHand += pureUserId;
                            } else {
                                operHand += "," + pureUserId;
                            }
                            // The same ContentValues object is refilled with identical values on
                            // each pass, so only the where-arguments change per user.
                            values.put("affiliation", MucMemberItem.Affiliation.member.getValue());
                            values.put("assign_admin_time", 0);
                            // Only rows whose affiliation value is below the member value are
                            // changed, so a user already at or above it is left as is; matched
                            // rows get the member value and an assign_admin_time of 0.
                            YZIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, values, "id =? and chat_group_id =? and affiliation <?",
                                    new String[]{JUMPHelper.getFullId(pureUserId), JUMPHelper.getFullId(fullOnlineId), String.valueOf(MucMemberItem.Affiliation.member.getValue())});
                        }

                        // Observers of the group's members are notified once, after all rows are
                        // updated and before the system message is stored.
                        YYIMDBNotifier.getInstance().notifyMember(fullOnlineId);
                        YYMessage message = new YYMessage();
                        // The local clock is shifted by the stored server time difference so the
                        // generated message carries a server-aligned time.
                        long timeStamp = System.currentTimeMillis() + YZIMSettings.getInstance().getServerDiffLoacalTime();
                        // A content object of type 1001 with empty text carries the opp id and the
                        // joined user list; the cancel path passes 108 as the message type where
                        // the assign path passes 107.
                        YYMessageContent yyMessageContent = new YYMessageContent("", 1001);
                        yyMessageContent.setOppId(bareId);
                        yyMessageContent.setOperHand(operHand);
                        message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(yyMessageContent), JUMPHelper.getBareId(mucOnlineDeliverPacket.getFrom()), bareId, 108, timeStamp);
                        YZIMDBManager.message().addMessageToDB(message, true, true);
                    }
                });

            }

        }

        /**
         * 任命管理员
         *
         * @param mucOnlineDeliverPacket
         */
        private void processChatGroupAssignAdmin(final MucOnlineDeliverPacket mucOnlineDeliverPacket) {

            // The bare sender id is the group id; it is widened with getFullId for the
            // chat_group_id match.
            final String fullOnlineId = JUMPHelper.getBareId(mucOnlineDeliverPacket.getFrom());
            if (mucOnlineDeliverPacket.getAttributes() != null) {
                // Unchecked cast of the userJids attribute; without that list the method returns
                // before any transaction starts.
                final List<String> userJids = (List) mucOnlineDeliverPacket.getAttributes().get("userJids");
                if (userJids == null) {
                    return;
                }
                // The member updates, the member notification and the system message all run
                // inside one transaction.
                YZIMDBHandler.getInstance().executeTransaction(new Runnable() {
                    @Override
                    public void run() {
                        ContentValues values = new ContentValues();
                        // Comma-joined list of affected bare ids, built the same way as in the
                        // cancel path.
                        String operHand = "";
                        for (String userId : userJids) {
                            String pureUserId = JUMPHelper.getBareId(userId);
                            if (TextUtils.isEmpty(operHand)) {
                                operHand += pureUserId;
                            } else {
                                operHand += "," + pureUserId;
                            }
                            values.put("affiliation", MucMemberItem.Affiliation.admin.getValue());
                            // The cast to long unboxes the attribute, so assignAdminTime must be
                            // present and hold a Long.
                            values.put("assign_admin_time", (long) mucOnlineDeliverPacket.getAttributes().get("assignAdminTime"));
                            // Only rows whose affiliation value is greater than the admin value
                            // are changed, so a user already at or below it keeps their row.
                            YZIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, values, "id =? and chat_group_id =? and affiliation >?",
                                    new String[]{JUMPHelper.getFullId(pureUserId), JUMPHelper.getFullId(fullOnlineId), String.valueOf(MucMemberItem.Affiliation.admin.getValue())});
                        }

                        YYIMDBNotifier.getInstance().notifyMember(fullOnlineId);
                        YYMessage message = new YYMessage();
                        // The resource part of the sender address, as a bare id, becomes the opp
                        // id and second id argument of the message.
                        String bareId = JUMPHelper.getBareId(StringUtils.parseResource(mucOnlineDeliverPacket.getFrom()));
                        long timeStamp = System.currentTimeMillis() + YZIMSettings.getInstance().getServerDiffLoacalTime();
                        YYMessageContent yyMessageContent = new YYMessageContent("", 1001);
                        yyMessageContent.setOppId(bareId);
                        yyMessageContent.setOperHand(operHand);
                        // Built like the cancel path's message, but with 107 as the message type
                        // instead of 108.
                        message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(yyMessageContent), JUMPHelper.getBareId(mucOnlineDeliverPacket.getFrom()), bareId, 107, timeStamp);
                        YZIMDBManager.message().addMessageToDB(message, true, true);
                    }
                });

            }

        }

        /**
         * 处理聊天组安全模式设置
         *
         * @param mucOnlineDeliverPacket
         */
        private void processChatGroupSafeMode(MucOnlineDeliverPacket mucOnlineDeliverPacket) {
            // The group id is the bare form of the sender address.
            String fullChatGroupId = JUMPHelper.getBareId(mucOnlineDeliverPacket.getFrom());
            int safeMode;
            if (mucOnlineDeliverPacket.getAttributes() != null) {
                // safeParseBoolean turns the safeModel attribute into 1 or 0, which is stored in
                // the SAFE_MODE column.
                safeMode = JUMPHelper.safeParseBoolean(mucOnlineDeliverPacket.getAttributes().get("safeModel")) ? 1 : 0;
                ContentValues values = new ContentValues();
                values.put("SAFE_MODE", safeMode);
                YZIMDBManager.chatGroup().updateChatGroup(fullChatGroupId, values);

                // The cached group, if one is cached, is updated too, so cache readers see the new
                // mode without a reload.
                YYChatGroup chatGroup = YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(fullChatGroupId);
                if (chatGroup != null) {
                    chatGroup.setSafeMode(safeMode == 0 ? false : true);
                }
                // Notification follows both the database and cache writes; with null attributes
                // nothing is written or notified.
                YYIMDBNotifier.getInstance().notifyChatGroup();
            }
        }

        private void setUserOnlineDeliverPacket(UserOnlineDeliverPacket userOnlineDeliverPacket) {
            if (userOnlineDeliverPacket.getAttributes() == null) {
                return;
            }
            // Revoke uses the packetId attribute, and a missing key becomes the text "null".
            if (userOnlineDeliverPacket.getCategory().equals(DeliverType.revoke.toString())) {
                YZIMDBManager.chat().updateMessageToRevoke(String.valueOf(userOnlineDeliverPacket.getAttributes().get("packetId")));

            } else if (userOnlineDeliverPacket.getCategory().equals(DeliverType.removeContacts.toString())) {
                // Deletes the local chat with the contact named by bareJID, reduced to its bare
                // id.
                String bareJid = String.valueOf(userOnlineDeliverPacket.getAttributes().get("bareJID"));
                YZIMDBManager.chat().deleteChatById(JUMPHelper.getBareId(bareJid));
            } else if (userOnlineDeliverPacket.getCategory().equals(DeliverType.checkVersion.toString())) {
                // toString is called on each of ts, upgrade and version, so all three attributes
                // must be present for this branch.
                long ts = JUMPHelper.safeParseLong(userOnlineDeliverPacket.getAttributes().get("ts").toString());
                // Boolean.parseBoolean yields true only for the text "true", ignoring case; any
                // other text gives false.
                boolean upgrade = Boolean.parseBoolean(userOnlineDeliverPacket.getAttributes().get("upgrade").toString());
                String version = userOnlineDeliverPacket.getAttributes().get("version").toString();
                YYVersionEntity yyVersionEntity = new YYVersionEntity(ts, upgrade, version);
                // The same constant is used as the broadcast action and as the extra key holding
                // the version entity.
                Intent intent = new Intent(CommonConstants.JUMP_CHECK_VERSION);
                intent.putExtra(CommonConstants.JUMP_CHECK_VERSION, yyVersionEntity);
                YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
            }
        }

        /**
         * 处理消息提醒设置修改
         *
         * @param userProfileOnlineDeliverPacket
         */
        private void setRemindSettingOnlineDeliverPacket(UserProfileOnlineDeliverPacket userProfileOnlineDeliverPacket) {

            // 聊天置顶标记
            if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.setStick.toString())) {
                // Stick and mute each share one method, which takes a flag; true sets the value
                // and false cancels it.
                setStickPacket(userProfileOnlineDeliverPacket, true);

            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.cancelStick.toString())) {
                setStickPacket(userProfileOnlineDeliverPacket, false);

            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.setMute.toString())) {
                setSetMutePacket(userProfileOnlineDeliverPacket, true);

            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.cancelMute.toString())) {
                setSetMutePacket(userProfileOnlineDeliverPacket, false);

            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.setNoPushStatus.toString())) {
                setsetNoPushStatusPacket(userProfileOnlineDeliverPacket);

            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.setNoDisturb.toString())) {
                setsetNoDisturb(userProfileOnlineDeliverPacket, true);

            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.cancelNoDisturb.toString())) {
                setsetNoDisturb(userProfileOnlineDeliverPacket, false);

            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.setIntoGroupAssistant.toString())) {
                setsetIntoGroupAssistant(userProfileOnlineDeliverPacket, true);
            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.cancelFromGroupAssistant.toString())) {
                setsetIntoGroupAssistant(userProfileOnlineDeliverPacket, false);
            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.setSilenceMode.toString())) {
                // Silence mode needs no attributes; only the settings flag changes.
                YZIMSettings.getInstance().setSilenceMode(true);
            } else if (userProfileOnlineDeliverPacket.getCategory().equals(DeliverType.cancelSilenceMode.toString())) {
                YZIMSettings.getInstance().setSilenceMode(false);
            }
        }

        /**
         * 设置群组是否收入群助手
         *
         * @param userProfileOnlineDeliverPacket
         * @param push
         */
        private void setsetIntoGroupAssistant(UserProfileOnlineDeliverPacket userProfileOnlineDeliverPacket, boolean push) {
            // With null attributes the group assistant setting is left unchanged.
            if (userProfileOnlineDeliverPacket.getAttributes() == null) {
                return;
            }
            String bareJid = String.valueOf(userProfileOnlineDeliverPacket.getAttributes().get("bareJID"));
            // The group named by bareJID is put into or taken out of the group assistant according
            // to push.
            YZIMDBManager.chatGroup().updateChatGroupMsgCollectToGroup(JUMPHelper.getBareId(bareJid), push, true);
        }

        /**
         * 勿扰模式
         *
         * @param userProfileOnlineDeliverPacket
         * @param noInterrption
         */
        private void setsetNoDisturb(UserProfileOnlineDeliverPacket userProfileOnlineDeliverPacket, boolean noInterrption) {
            // The on or off flag is stored before the attribute check, so it changes even when the
            // packet carries no times.
            YZIMSettings.getInstance().setNoInterrption(noInterrption);

            if (userProfileOnlineDeliverPacket.getAttributes() == null) {
                return;
            }
            // Each of the four begin and end hour and minute attributes must be present because
            // toString is called on it; safeParseInt then turns the text into a number.
            int noDisturbBeginTimeHour = JUMPHelper.safeParseInt(userProfileOnlineDeliverPacket.getAttributes().get("noDisturbBeginTimeHour").toString());
            int noDisturbBeginTimeMinute = JUMPHelper.safeParseInt(userProfileOnlineDeliverPacket.getAttributes().get("noDisturbBeginTimeMinute").toString());
            int noDisturbEndTimeHour = JUMPHelper.safeParseInt(userProfileOnlineDeliverPacket.getAttributes().get("noDisturbEndTimeHour").toString());
            int noDisturbEndTimeMinute = JUMPHelper.safeParseInt(userProfileOnlineDeliverPacket.getAttributes().get("noDisturbEndTimeMinute").toString());

            YZIMSettings.getInstance().setNoInterrptionStartTimeH(noDisturbBeginTimeHour);
            YZIMSettings.getInstance().setNoInterrptionStartTimeM(noDisturbBeginTimeMinute);
            YZIMSettings.getInstance().setNoInterrptionEndTimeH(noDisturbEndTimeHour);
            YZIMSettings.getInstance().setNoInterrptionEndTimeM(noDisturbEndTimeMinute);
        }

        private void setsetNoPushStatusPacket(UserProfileOnlineDeliverPacket userProfileOnlineDeliverPacket) {
            if (userProfileOnlineDeliverPacket.getAttributes() == null) {
                return;
            }
            // Only a value of 1 turns no-push on; any other parsed value turns it off.
            int status = JUMPHelper.safeParseInt(userProfileOnlineDeliverPacket.getAttributes().get("noPushStatus").toString());
            YZIMSettings.getInstance().setNoPushMessage(status == 1);
            // Observers are notified after the setting is stored.
            YYIMDBNotifier.getInstance().notifyMultiNoPush();
        }

        /**
         * 设置消息是否提醒
         *
         * @param userProfileOnlineDeliverPacket
         * @param mute
         */
        private void setSetMutePacket(UserProfileOnlineDeliverPacket userProfileOnlineDeliverPacket, boolean mute) {

            if (userProfileOnlineDeliverPacket.getAttributes() == null) {
                return;
            }

            String bareJid = String.valueOf(userProfileOnlineDeliverPacket.getAttributes().get("bareJID"));

            // isGroupChat decides whether the mute flag goes to the chat group table or to the
            // single chat table.
            if (JUMPHelper.isGroupChat(bareJid)) {
                YZIMDBManager.chatGroup().updateChatGroupMsgDataDistub(JUMPHelper.getBareId(bareJid), mute, true);
            } else {
                YZIMDBManager.chat().updateMsgDataMute(JUMPHelper.getBareId(bareJid), mute, true);
            }
        }

        /**
         * 设置消息是否置顶标记
         *
         * @param userProfileOnlineDeliverPacket
         * @param push
         */
        private void setStickPacket(UserProfileOnlineDeliverPacket userProfileOnlineDeliverPacket, boolean push) {

            if (userProfileOnlineDeliverPacket.getAttributes() == null) {
                return;
            }

            String bareJid = String.valueOf(userProfileOnlineDeliverPacket.getAttributes().get("bareJID"));

            // isGroupChat decides whether the stick flag goes to the chat group table or to the
            // single chat table.
            if (JUMPHelper.isGroupChat(bareJid)) {
                YZIMDBManager.chatGroup().updateChatGroupMsgDataPush(JUMPHelper.getBareId(bareJid), push, true);
            } else {
                YZIMDBManager.chat().updateMsgDataPush(JUMPHelper.getBareId(bareJid), push, true);
            }
        }
    }

    /**
     * 推送通知类型
     */
    public enum DeliverType {

        /**
         * 聊天置顶标记
         */
        setStick,

        /**
         * 聊天置顶取消
         */
        cancelStick,

        /**
         * 设置免打扰
         */
        setMute,

        /**
         * 取消免打扰
         */
        cancelMute,

        /**
         * 添加资料记录
         */
        addProfile,

        /**
         * 删除资料记录
         */
        deleteProfile,

        /**
         * 移除好友资料
         */
        removeProfile,
        // 撤回消息
        revoke,
        // 设置推送状态
        setNoPushStatus,
        //删除联系人
        removeContacts,
        //设置勿扰模式
        setNoDisturb,
        //取消勿扰模式
        cancelNoDisturb,
        //检查版本更新
        checkVersion,

        /**
         * 收入群助手
         */
        setIntoGroupAssistant,

        /**
         * 移出群助手
         */
        cancelFromGroupAssistant,

        /**
         * 设置静音模式
         */
        setSilenceMode,

        /**
         * 取消静音模式
         */
        cancelSilenceMode,

        /**
         * 聊天组安全模式
         */
        setSafeModel,
        /**
         * 设置管理员
         */
        assignAdmin,

        /**
         * 取消管理员
         */
        cancelAdmin,

        /**
         * 统计已读列表
         */
        statRead,
    }

    /**
     * Combines four class filters with nested OrJumpFilter and registers the shared listener with
     * them. getConnect throws when no connection exists, so this must run while a connection is
     * held.
     */
    @Override
    public void monitor() {

        JumpReplyFilter presenceFilter = new JumpReplyFilter(UserProfileOnlineDeliverPacket.class);
        OrJumpFilter or = new OrJumpFilter(presenceFilter, new JumpReplyFilter(UserOnlineDeliverPacket.class));

        OrJumpFilter mucOnlineDeliverFilter = new OrJumpFilter(or, new JumpReplyFilter(MucOnlineDeliverPacket.class));

        OrJumpFilter orJumpFilter = new OrJumpFilter(mucOnlineDeliverFilter, new JumpReplyFilter(CustomOnlineDeliverPacket.class));

        getConnect().addPacketListener(listener, orJumpFilter);

        // After each authentication the user profile is requested again. cancelMonitor removes
        // only the packet listener, so this connection listener stays registered.
        getConnect().addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(JUMPConnection connection) {
                DeliverOffer.getInstance().getUserProfile(null);
            }
        });

    }

    @Override
    public void cancelMonitor() {
        // Removes the listener registered in monitor; it throws through getConnect if the
        // connection is already gone.
        getConnect().removePacketListener(listener);
    }
}
