/*
 * Keeps the local chat-group database in step with group packets arriving on the JUMP connection.
 * monitor() attaches four packet listeners, each behind a JumpReplyFilter for one packet class,
 * and cancelMonitor() detaches them. Member-detail results are dispatched by their type to process
 * methods that upsert the group and its member rows and then store a system message: content type
 * 1001, tagged with a numeric event code. Role-conversion results record a new group owner, and
 * operate results delete the group, its members and its chat. Face-to-face join and exit notices
 * are passed on to the callbacks kept in faceCustomListeners, which cancelMonitor() empties.
 */
package com.lantano.sns.im.core.handler;

import android.text.TextUtils;

import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYChatGroupMember;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.entity.chatgroup.YYFaceToFaceChatGroup;
import com.lantano.sns.im.listener.FaceToFaceCustomListener;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.muc.AbstactMUCFacePacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCOperateResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCRoleConversionResultPacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

public class ChatGroupHandler extends PacketHandler {
    public final static String TAG = "ChatGroupHandler";
    /**
     * Eagerly built singleton; with the constructor private, getInstance() is the only way to
     * reach the handler and its listener state.
     */
    private static ChatGroupHandler instance = new ChatGroupHandler();

    /**
     * The listener objects are final and created once, so the same instance can be removed and
     * added again by monitor() and cancelMonitor().
     */
    private final ChatGroupMemberListener chatGroupMemberListener = new ChatGroupMemberListener();

    private final ChatGroupRemoveListener chatGroupRemoveListener = new ChatGroupRemoveListener();

    private final ChatGroupOwnerChangeListener chatGroupOwnerChangeListener = new ChatGroupOwnerChangeListener();

    private final FaceToFaceGroupListener faceToFaceGroupListener=new FaceToFaceGroupListener();

    /**
     * Callbacks are invoked in the order they were added. add() does not check for duplicates, so
     * a listener registered twice is called twice for each notice.
     */
    private final List<FaceToFaceCustomListener> faceCustomListeners=new ArrayList<>();

    private ChatGroupHandler() {

    }

    public static ChatGroupHandler getInstance() {
        return instance;
    }

    @Override
    public void monitor() {
        // Each helper removes the existing registration before adding it again, so calling
        // monitor() more than once does not attach these three listeners twice.
        addChatGroupMemberListener(getConnect());
        addChatGroupRemoveListener(getConnect());
        addChatGroupChangeOwner(getConnect());

        //群成员加入退出通知
        getConnect().addPacketListener(faceToFaceGroupListener,new JumpReplyFilter(MUCFaceNotifyPacket.class));
    }

    /**
     * 注册面对面群成员加入/退出的监听回调
     *
     * @param listener - 传递一个监听回调
     */
    public void registerCustomFaceToFaceListener(FaceToFaceCustomListener listener) {
        // Duplicates are accepted here; see the note on the list field.
        faceCustomListeners.add(listener);
    }

    /**
     * 取消注册面对面群成员加入/退出的监听回调
     *
     * @param listener - 传递一个监听回调
     */
    public void unRegisterCustomFaceToFaceListener(FaceToFaceCustomListener listener) {
        // List.remove(Object) drops only the first equal entry and does nothing if the listener
        // was never registered.
        faceCustomListeners.remove(listener);
    }


    private void addChatGroupMemberListener(JUMPConnection jumpConnection) {

        // The field is final and initialised, so this check is always true; the removal always
        // runs before the add below.
        if (chatGroupMemberListener != null)
            jumpConnection.removePacketListener(chatGroupMemberListener);

        // Only MUCDetailInfoResultPacket replies reach chatGroupMemberListener, and its type then
        // selects the process method.
        JumpReplyFilter packetFilter = new JumpReplyFilter(
                MUCDetailInfoResultPacket.class);
        jumpConnection.addPacketListener(chatGroupMemberListener, packetFilter);
    }

    private void addChatGroupRemoveListener(JUMPConnection jumpConnection) {
        if (chatGroupRemoveListener != null)
            jumpConnection.removePacketListener(chatGroupRemoveListener);

        // Operate results are treated as group removal; processChatGroupRemove deletes everything
        // stored for the sending group.
        JumpReplyFilter packetFilter = new JumpReplyFilter(
                MUCOperateResultPacket.class);
        jumpConnection.addPacketListener(chatGroupRemoveListener, packetFilter);

    }

    private void addChatGroupChangeOwner(JUMPConnection jumpConnection) {
        if (chatGroupOwnerChangeListener != null)
            jumpConnection.removePacketListener(chatGroupOwnerChangeListener);

        // Role-conversion results carry the member items whose affiliation changed, used to record
        // an ownership transfer.
        JumpReplyFilter packetFilter = new JumpReplyFilter(
                MUCRoleConversionResultPacket.class);
        jumpConnection.addPacketListener(chatGroupOwnerChangeListener, packetFilter);
    }

    private class ChatGroupMemberListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet)
                throws JUMPException.NotConnectedException {
            // The filter already restricts the class, but the instanceof check keeps the cast
            // below from failing if some other packet gets through.
            if (packet instanceof MUCDetailInfoResultPacket) {
                MUCDetailInfoResultPacket mucDeitalInfoPacket = (MUCDetailInfoResultPacket) packet;

                switch (mucDeitalInfoPacket.getType()) {
                    case create:
                        processCreateResultPacket(mucDeitalInfoPacket);
                        break;
                    case invite:
                        processInviteResultPacket(mucDeitalInfoPacket);
                        break;
                    case exit:
                        processExitResultPacket(mucDeitalInfoPacket);
                        break;
                    case modify:
                        processModifyResultPacket(mucDeitalInfoPacket);
                        break;
                    case join:
                        processJoinResultPacket(mucDeitalInfoPacket);
                        break;
                    case kickmember:
                        processKickMemberResultPacket(mucDeitalInfoPacket);
                        break;
                    case announcement:
                        processAnnouncementResultPacket(mucDeitalInfoPacket);
                        break;
                    // Types not listed above are ignored, so the database and message list stay
                    // unchanged.
                    default:
                        break;

                }
            }

        }
    }

    private class ChatGroupOwnerChangeListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet)
                throws JUMPException.NotConnectedException {
            if (packet instanceof MUCRoleConversionResultPacket) {

                processMucRoleConversionPacket((MUCRoleConversionResultPacket) packet);
            }

        }
    }

    private class ChatGroupRemoveListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet)
                throws JUMPException.NotConnectedException {
            if (packet instanceof MUCOperateResultPacket) {
                processChatGroupRemove((MUCOperateResultPacket) packet);

            }

        }
    }

    /**
     * Stores the new group, then builds the creation notice only if the packet lists members.
     * Example: creator a with members a, b, c gives memberIds "b,c" and event code 102; if the
     * creator is the only member, memberIds stays empty and the code is 105.
     */
    private void processCreateResultPacket(MUCDetailInfoResultPacket packet) {
        YYChatGroup chatGroup = new YYChatGroup(packet);
        YZIMDBManager.chatGroup().insertorUpdateChatGroup(chatGroup, true);

        if (packet.getMembers() != null && packet.getMembers().size() > 0) {
            String creator = JUMPHelper.getBareId(packet.getOperator());
            // Collects the bare ids of non-creator members as a comma-separated list, with no
            // leading comma on the first entry.
            String memberIds = "";

            for (MucMemberItem memberItem : packet.getMembers()) {

                // Each member row is keyed to the group's bare id, taken from the packet sender.
                YYChatGroupMember chatGroupMember = new YYChatGroupMember(memberItem, JUMPHelper.getBareId(packet.getFrom()));
                YZIMDBManager.chatGroupMember().insertOrUpdateMember(chatGroupMember, false);
                String userId = JUMPHelper.getBareId(memberItem.getJid());
                // The creator is left out so the notice names only the members who were added.
                if (!creator.equals(userId)) {
                    if (TextUtils.isEmpty(memberIds))
                        memberIds = memberIds + userId;
                    else
                        memberIds = memberIds + "," + userId;
                }

            }
            YYMessage message = new YYMessage();
            YYMessageContent content = new YYMessageContent("", 1001);
            content.setOppId(creator);
            content.setOperHand(memberIds);
            content.setCipher(packet.getCipher());
            content.setCreateQrcodeUserId(packet.getQrCodeCreator());
            // 105: 仅创建群组，102: 创建时添加了其他成员
            if (TextUtils.isEmpty(memberIds)) {
                message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), JUMPHelper.getBareId(packet.getFrom()), creator,
                        105, packet.getCreationdate().getTime());
            } else {
                message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), JUMPHelper.getBareId(packet.getFrom()), creator,
                        102, packet.getCreationdate().getTime());
            }
            // The message is flagged as the current user's own when the creator is the logged-in
            // user.
            boolean isMySelf = creator.equals(YYIMSessionManager.getInstance().getUserId());
            YZIMDBManager.message().addMessageToDB(message, true, isMySelf);

            // Listeners are notified only after every member row has been written.
            YYIMDBNotifier.getInstance().notifyMember(chatGroup.getChatGroupId());
        }
    }

    /**
     * The member list and the invitee list (operhand) are handled separately. Members replace the
     * stored rows, and invitees produce a 102 notice whose operhand is their comma-joined bare
     * ids, e.g. "b,c".
     */
    private void processInviteResultPacket(MUCDetailInfoResultPacket packet) {
        YYChatGroup chatGroup = new YYChatGroup(packet);
        YZIMDBManager.chatGroup().insertorUpdateChatGroup(chatGroup, true);
        if (packet.getMembers() != null && packet.getMembers().size() > 0) {
            YZIMDBManager.chatGroupMember().batchInsertOrUpdateMember(packet.getMembers(), JUMPHelper.getBareId(packet.getFrom()));
            YYIMDBNotifier.getInstance().notifyMember(chatGroup.getChatGroupId());
        }
        if (packet.getOperhand() != null && packet.getOperhand().size() > 0) {
            String memberIds = "";

            for (String userId : packet.getOperhand()) {
                if (TextUtils.isEmpty(memberIds))
                    memberIds = memberIds + JUMPHelper.getBareId(userId);
                else
                    memberIds = memberIds + "," + JUMPHelper.getBareId(userId);
            }
            YYMessage message = new YYMessage();
            YYMessageContent content = new YYMessageContent("", 1001);
            String operator = JUMPHelper.getBareId(packet.getOperator());
            content.setOppId(operator);
            content.setOperHand(memberIds);
            content.setCipher(packet.getCipher());
            content.setCreateQrcodeUserId(JUMPHelper.getBareId(packet.getQrCodeCreator()));
            message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), JUMPHelper.getBareId(packet.getFrom()), operator,
                    102, packet.getCreationdate().getTime());
            // Treated as the user's own when the packet has a positive session version or the
            // inviting operator is the current user.
            boolean isMySelf = packet.getSessionVersion() > 0 || content.getOppId().equals(YYIMSessionManager.getInstance().getUserId());
            YZIMDBManager.message().addMessageToDB(message, true, isMySelf);
        }
    }

    /**
     * Every modify packet stores a 104 notice, with no member-list check, carrying the group's new
     * natural-language name as oppContent.
     */
    private void processModifyResultPacket(MUCDetailInfoResultPacket packet) {
        YYChatGroup chatGroup = new YYChatGroup(packet);
        YZIMDBManager.chatGroup().insertorUpdateChatGroup(chatGroup, true);
        String groupId = JUMPHelper.getBareId(packet.getFrom());
        String operId = JUMPHelper.getBareId(packet.getOperator());
        YYMessage message = new YYMessage();
        YYMessageContent content = new YYMessageContent("", 1001);
        content.setOppId(JUMPHelper.getBareId(packet.getOperator()));
        content.setOppContent(packet.getNaturalLanguageName());
        content.setCipher(packet.getCipher());
        content.setCreateQrcodeUserId(JUMPHelper.getBareId(packet.getQrCodeCreator()));
        message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), groupId, operId,
                104, packet.getCreationdate().getTime());
        // Same own-message rule as in invites: positive session version, or the operator is the
        // current user.
        boolean isMySelf = packet.getSessionVersion() > 0 || content.getOppId().equals(YYIMSessionManager.getInstance().getUserId());
        YZIMDBManager.message().addMessageToDB(message, true, isMySelf);
    }

    /**
     * An exit stores no message. It refreshes the remaining members and then deletes the
     * operator's row.
     */
    private void processExitResultPacket(MUCDetailInfoResultPacket packet) {
        YYChatGroup chatGroup = new YYChatGroup(packet);
        YZIMDBManager.chatGroup().insertorUpdateChatGroup(chatGroup, true);
        if (packet.getMembers() != null && packet.getMembers().size() > 0) {
            YZIMDBManager.chatGroupMember().batchInsertOrUpdateMember(packet.getMembers(), JUMPHelper.getBareId(packet.getFrom()));
            YYIMDBNotifier.getInstance().notifyMember(chatGroup.getChatGroupId());
        }
        String groupId = JUMPHelper.getBareId(packet.getFrom());
        String operId = JUMPHelper.getBareId(packet.getOperator());
        // The delete runs after the batch upsert, so the leaving operator is removed even if the
        // packet still lists them.
        YZIMDBManager.chatGroupMember().deleteMember(operId, groupId, true);
    }

    /**
     * A join refreshes members and stores a 100 notice, but only when the packet carries a
     * non-empty member list.
     */
    private void processJoinResultPacket(MUCDetailInfoResultPacket packet) {
        YYChatGroup chatGroup = new YYChatGroup(packet);
        YZIMDBManager.chatGroup().insertorUpdateChatGroup(chatGroup, true);
        if (packet.getMembers() != null && packet.getMembers().size() > 0) {
            YZIMDBManager.chatGroupMember().batchInsertOrUpdateMember(packet.getMembers(), JUMPHelper.getBareId(packet.getFrom()));
            YYIMDBNotifier.getInstance().notifyMember(chatGroup.getChatGroupId());

            YYMessage message = new YYMessage();
            YYMessageContent content = new YYMessageContent("", 1001);
            content.setOppId(JUMPHelper.getBareId(packet.getOperator()));
            content.setCipher(packet.getCipher());
            content.setCreateQrcodeUserId(JUMPHelper.getBareId(packet.getQrCodeCreator()));
            message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), JUMPHelper.getBareId(packet.getFrom()), JUMPHelper.getBareId(packet.getOperator()),
                    100, packet.getCreationdate().getTime());
            // The own-message flag is passed as true for every join, unlike the other notices.
            YZIMDBManager.message().addMessageToDB(message, true, true);
        }
    }

    /**
     * A kick deletes each kicked member's row, then stores a 103 notice naming them, with the
     * operator as the actor.
     */
    private void processKickMemberResultPacket(MUCDetailInfoResultPacket packet) {
        YYChatGroup chatGroup = new YYChatGroup(packet);
        YZIMDBManager.chatGroup().insertorUpdateChatGroup(chatGroup, true);
        String groupId = JUMPHelper.getBareId(packet.getFrom());

        if (packet.getOperhand() != null && packet.getOperhand().size() > 0) {
            String memberIds = "";

            for (String userId : packet.getOperhand()) {
                // Rows are deleted one by one, inside the same loop that builds the comma-joined
                // id list.
                YZIMDBManager.chatGroupMember().deleteMember(JUMPHelper.getBareId(userId), groupId, true);
                if (TextUtils.isEmpty(memberIds))
                    memberIds = memberIds + JUMPHelper.getBareId(userId);
                else
                    memberIds = memberIds + "," + JUMPHelper.getBareId(userId);
            }
            String operator = JUMPHelper.getBareId(packet.getOperator());
            YYMessage message = new YYMessage();
            YYMessageContent content = new YYMessageContent("", 1001);
            content.setOppId(operator);
            content.setOperHand(memberIds);
            content.setCipher(packet.getCipher());
            message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), groupId, operator,
                    103, packet.getCreationdate().getTime());
            // This uses the two-argument addMessageToDB, so no own-message flag is passed for
            // kicks.
            YZIMDBManager.message().addMessageToDB(message, true);
        }

    }

    /**
     * Upserts the changed member items. An item with owner affiliation becomes the new owner, and
     * any other item is taken as the old owner. If several items fall in one group, the last one
     * read wins.
     */
    private void processMucRoleConversionPacket(
            MUCRoleConversionResultPacket packet) {
        List<MucMemberItem> memberItems = packet.getMemberItems();
        if (memberItems != null && memberItems.size() > 0) {
            String groupId = JUMPHelper.getBareId(packet.getFrom());
            YZIMDBManager.chatGroupMember().batchInsertOrUpdateMember(memberItems, groupId);
            YYIMDBNotifier.getInstance().notifyMember(groupId);

            // 角色变更结果：owner 为新群主，其余为原群主
            String newOwner = "";
            String oldOwner = "";
            for (MucMemberItem memberItem : memberItems) {

                // Affiliation values are compared as enum constants; every non-owner affiliation
                // lands in the else branch.
                if (memberItem.getAffiliation().equals(MucMemberItem.Affiliation.owner)) {
                    newOwner = JUMPHelper.getBareId(memberItem.getJid());
                } else
                    oldOwner = JUMPHelper.getBareId(memberItem.getJid());
            }
            // No notice is stored if no item has the owner affiliation.
            if (!TextUtils.isEmpty(newOwner)) {
                YYMessage message = new YYMessage();
                YYMessageContent content = new YYMessageContent("", 1001);
                content.setOppId(newOwner);
                message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), JUMPHelper.getBareId(packet.getFrom()), newOwner,
                        106, content.getDateline());
                // The message counts as the user's own when the session version is positive or the
                // user is the new or the old owner.
                boolean isMySelf = packet.getSessionVersion() > 0 || newOwner.equals(YYIMSessionManager.getInstance().getUserId()) || oldOwner.equals(YYIMSessionManager.getInstance().getUserId());
                YZIMDBManager.message().addMessageToDB(message, true, isMySelf);
            }
        }
    }


    /**
     * An announcement only refreshes the stored group row; it adds no message and sends no member
     * notification.
     */
    private void processAnnouncementResultPacket(
            MUCDetailInfoResultPacket packet) {
        YYChatGroup chatGroup = new YYChatGroup(packet);
        YZIMDBManager.chatGroup().insertorUpdateChatGroup(chatGroup, true);

    }

    /**
     * The group id is the sender's bare id. The group row, all its member rows and its chat entry
     * are deleted, in that order.
     */
    private void processChatGroupRemove(MUCOperateResultPacket memPacket) {
        String groupId = JUMPHelper.getBareId(memPacket.getFrom());
        YZIMDBManager.chatGroup().deleteChatGroup(groupId, true);
        YZIMDBManager.chatGroupMember().deleteMembersById(groupId, true);
        YZIMDBManager.chat().deleteChatById(groupId);
    }


    /**
     * Removes all four connection listeners and clears the custom callbacks, so callers must
     * register again after the next monitor().
     */
    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(chatGroupMemberListener);
        getConnect().removePacketListener(chatGroupRemoveListener);
        getConnect().removePacketListener(chatGroupOwnerChangeListener);
        getConnect().removePacketListener(faceToFaceGroupListener);
        faceCustomListeners.clear();
    }

    /**
     * Passes face-to-face notices to the custom callbacks: participation calls onUserParticipat
     * and exit calls onUserExit. Any other operation type is ignored.
     */
    private class FaceToFaceGroupListener implements PacketListener{

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            //用户加入退出通知
            if (packet instanceof MUCFaceNotifyPacket){
                MUCFaceNotifyPacket faceNotifyPacket= (MUCFaceNotifyPacket) packet;
                if (faceNotifyPacket.getOperationType().equals(AbstactMUCFacePacket.OperationType.participation)){
                    for (FaceToFaceCustomListener listener:faceCustomListeners){
                        // Each callback gets its own YYFaceToFaceChatGroup built from the same
                        // packet, so changes one callback makes to its object do not reach the
                        // next.
                        listener.onUserParticipat(new YYFaceToFaceChatGroup(faceNotifyPacket));
                    }
                }else if (faceNotifyPacket.getOperationType().equals(AbstactMUCFacePacket.OperationType.exit)){
                    for (FaceToFaceCustomListener listener:faceCustomListeners){
                        listener.onUserExit(new YYFaceToFaceChatGroup(faceNotifyPacket));
                    }
                }
            }
        }
    }
}
