/*
 * Turns an incoming AbstractMessagePacket into a YYMessage entity. build() first fills the fields
 * common to every packet, assuming an incoming message addressed to the current user. It then runs
 * a per-kind step that sets the sender and chat type, and may flip direction, swap ids and mark
 * the message as synced. The sync and read flags set before build() decide the final status. A
 * per-kind step can still switch sync on, so callers should read isSyncMessage() after build().
 * Each instance fills one message.
 */
package com.lantano.sns.im.core.handler.message;

import android.text.TextUtils;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.PubAccountMessagePacket;

import org.jump.util.StringUtils;

public class MessageBuild {
    /**
     * Filled in place by build(); setMessage replaces the target before a build.
     */
    private YYMessage message = new YYMessage();
    private boolean isSyncMessage = false;
    private boolean isReaded = false;

    public boolean isSyncMessage() {
        return isSyncMessage;
    }

    public MessageBuild setSyncMessage(boolean isSyncMessage) {
        this.isSyncMessage = isSyncMessage;
        return this;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public MessageBuild setReaded(boolean isReaded) {
        this.isReaded = isReaded;
        return this;
    }

    public YYMessage getMessage() {
        return message;
    }

    public void setMessage(YYMessage message) {
        this.message = message;
    }

    /**
     * Order matters. The common step sets defaults such as direction 0 and toId = own user id,
     * which the per-kind step relies on or overrides. Status is decided only after that step may
     * have switched isSyncMessage on.
     */
    public MessageBuild build(AbstractMessagePacket packet) {
        buildCommonMessage(packet);
        strategyBuildMessage(packet);
        return this;
    }

    private void buildCommonMessage(AbstractMessagePacket packet) {
        String jumpMessage = packet.getContent();
        YYMessageContent content = YYMessageContent.parseMessage(jumpMessage,
                packet.getContentType());
        message.setPid(packet.getId());
        message.setMessage(jumpMessage);
        message.setType(content.getType());
        message.setRes(StringUtils.parseResource(packet.getFrom()));
        message.setDate(packet.getDateline());
        message.setToId(YYIMSessionManager.getInstance().getUserId());
        // Default is incoming, with the peer taken from the bare sender id; the per-kind steps may
        // change both.
        message.setDirection(0);
        message.setOppoId(JUMPHelper.getBareId(packet.getFrom()));
        message.setSessionVersion(packet.getSessionVersion());
        // Mentions are skipped for messages already read. Matching is a substring test: any entry
        // containing the own user id or "im_atall" sets the flag and ends the loop.
        if (content.getAtUser() != null && !isReaded) {
            for (String userid : content.getAtUser()) {
                if (userid.contains(YYIMSessionManager.getInstance().getUserId())
                        || userid.contains("im_atall")) {
                    message.setAt(1);
                    break;
                }
            }
        }
        // Resource status depends on content type. Type 64 also resets specific_status and then
        // shares type 8's res_status of 3, type 4 gets 0, and other types keep their defaults.
        switch (content.getType()) {
            case 64:
                message.setSpecific_status(0);
                // falls through
            case 8:
                message.setRes_status(3);
                break;
            case 4:
                message.setRes_status(0);
                break;
            default:
                break;
        }
    }

    private void strategyBuildMessage(AbstractMessagePacket packet) {
        // System-chat senders are checked first, so such a packet is built as a system message
        // whatever its packet class.
        if (JUMPHelper.isSystemChat(JUMPHelper.getBareId(packet.getFrom()))) {
            buildSystemMessage(packet);
        } else if (packet instanceof MessagePacket) {
            buildSingleMessage(packet);
        } else if (packet instanceof MUCMessagePacket) {
            buildMucMessage(packet);
        } else if (packet instanceof PubAccountMessagePacket) {
            buildPubaccountMessage(packet);
        } else if (packet instanceof MessageCarbonPacket) {
            buildCarbonMessage(packet);
        }
        // Sync with read gives status 4, sync alone gives 2, and a live message gives 0.
        // isSyncMessage here includes any change made by the per-kind step just above.
        if (isSyncMessage && isReaded) {
            message.setStatus(4);
        } else if (isSyncMessage) {
            message.setStatus(2);
        } else {
            message.setStatus(0);
        }
    }

    private void buildCarbonMessage(AbstractMessagePacket packet) {
        String res = StringUtils.parseResource(packet.getFrom());
        message.setFromId(JUMPHelper.getBareId(packet.getFrom()));
        if (packet.getType().equals(AbstractMessagePacket.Type.chat)) {
            message.setChat_type("chat");
        } else if (packet.getType().equals(AbstractMessagePacket.Type.groupchat)) {
            message.setChat_type("groupchat");
        } else if (packet.getType().equals(AbstractMessagePacket.Type.pubaccount)) {
            message.setChat_type("pubaccountchat");
        }
        message.setToId(JUMPHelper.getBareId(((MessageCarbonPacket) packet).getReceiver()));
        // The carbon counts as sent by the own user (direction 1) when its resource is empty,
        // contains "ios" or "android", or the receiver is not the own user. Only a resource naming
        // neither mobile client, with the own user as receiver, keeps direction 0.
        if (TextUtils.isEmpty(res) || res.contains("ios") || res.contains("android")
                || !JUMPHelper.isOwn(message.getToId())) {
            message.setDirection(1);
        } else {
            message.setDirection(0);
        }
        message.setOppoId(message.getToId());
        // Carbons are always treated as synced copies, which also keeps MessageHandler from
        // raising a live notification for them.
        isSyncMessage = true;
    }

    private void buildPubaccountMessage(AbstractMessagePacket packet) {
        message.setFromId(JUMPHelper.getBareId(packet.getFrom()));
        // The resource part of the sender address carries the other party. When it equals the own
        // user id, the message was sent by this user, so sender and receiver are swapped.
        String oppoId = JUMPHelper.getBareId(StringUtils.parseResource(packet.getFrom()));
        if (!TextUtils.isEmpty(oppoId)) {
            message.setOppoId(oppoId);
            if (oppoId.equals(YYIMSessionManager.getInstance().getUserId())) {
                message.setDirection(1);
                message.setFromId(oppoId);
                message.setToId(JUMPHelper.getBareId(packet.getFrom()));
                isSyncMessage = true;
            }
        }
        message.setChat_type("pubaccountchat");
    }

    private void buildMucMessage(AbstractMessagePacket packet) {
        message.setFromId(JUMPHelper.getBareId(packet.getFrom()));
        message.setChat_type("groupchat");
        String res = StringUtils.parseResource(packet.getFrom());
        // The resource is cut at its first dot, so "alice.web" becomes "alice"; a leading dot or
        // no dot leaves it unchanged.
        int index = res.indexOf(".");
        if (index > 0) {
            res = res.substring(0, index);
        }
        // A trimmed resource equal to the own id means this user sent the message. fromId (the
        // room address) and toId (own id from the common step) are swapped, and the message is
        // marked synced.
        if (YYIMSessionManager.getInstance().getUserId().equals(res)
                || YYIMSessionManager.getInstance().getFullUserId().equals(res)
                || YYIMSessionManager.getInstance().getUserId().equals(res)) {
            message.setDirection(1);
            String oppoId = message.getFromId();
            message.setFromId(message.getToId());
            message.setToId(oppoId);
            isSyncMessage = true;
        }
        // oppoId becomes the trimmed member resource, replacing the bare sender id set in
        // buildCommonMessage.
        message.setOppoId(res);
    }

    private void buildSingleMessage(AbstractMessagePacket packet) {
        message.setFromId(JUMPHelper.getBareId(packet.getFrom()));
        message.setChat_type("chat");
    }

    private void buildSystemMessage(AbstractMessagePacket packet) {
        message.setFromId("IM");
        message.setChat_type("systemchat");
    }

}
