/*
 * Runs group chat operations for the IM client over two transports. The first is blocking
 * request/reply packets on the JUMP connection, used for sync, create, rename, join, leave,
 * invite, kick, dismiss, owner change, face-to-face groups and favourites. The second is
 * token-authenticated HTTP calls, used for member pages, media, group lists, announcements,
 * admins, safe mode, active groups and read states. Results are written to the local database
 * through YZIMDBManager or YZIMDBHandler transactions, then announced through YYIMDBNotifier,
 * while YZIMSettings keeps per-user sync timestamps. Packet methods return only after the reply
 * arrives; HTTP methods first obtain a token with getToken and finish through callbacks. The
 * singleton instance and its loadMucMsgState map are shared by every caller.
 */
package com.lantano.sns.im.core.offer;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.cache.YYIMEntityCacheManager;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.MediaType;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.ChatGroupDBTable;
import com.lantano.sns.im.db.table.MucMessageReadStateDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYChatGroupMember;
import com.lantano.sns.im.entity.YYRecentChat;
import com.lantano.sns.im.entity.chatgroup.YYChatGroupList;
import com.lantano.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.lantano.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.lantano.sns.im.entity.chatgroup.YYFaceToFaceChatGroup;
import com.lantano.sns.im.entity.message.YYMucMessageDetail;
import com.lantano.sns.im.entity.message.YYMucMessageReadState;
import com.lantano.sns.im.entity.message.YYMucMessageReadStateList;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.builder.PutStringBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.listener.YYIMSimpleCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.UrlHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.yonyou.uap.sns.protocol.packet.IQ.items.request.MUCItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.request.MUCMemberItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.result.MUCItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.result.MUCMemberItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.muc.MUCInfoRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.muc.MUCInfoResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.yonyou.uap.sns.protocol.packet.muc.AbstactMUCFacePacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCCollectPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCCreatePacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCDismissPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCFaceOperatePacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCInfoModifyPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCInviterPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCKickOutMemberPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCMemberExitPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCRoleConversionPacket;
import com.yonyou.uap.sns.protocol.packet.muc.version.MUCVersionItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.muc.version.MUCVersionItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.presence.PresenceMUCPacket;
import com.yonyou.uap.sns.protocol.util.IDMaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jump.JUMPException;

/**
 * 群
 *
 */
public class ChatGroupOffer extends PacketOffer {

    /**
     * Log tag passed to YYIMLogger by most methods here, so log lines from group operations can be
     * filtered together.
     */
    public final static String TAG = "ChatGroupOffer";

    /**
     * Created eagerly when the class loads; with the private constructor, every caller reaches
     * these methods and the shared loadMucMsgState map through this one object.
     */
    private static ChatGroupOffer instance = new ChatGroupOffer();

    private ChatGroupOffer() {}

    /**
     * Returns the instance built by the static initialiser, which runs once, so no lazy creation
     * or locking is needed.
     */
    public static ChatGroupOffer getInstance() {
        return instance;
    }
    /**
     * 获取chatgroup
     */
    public List<YYChatGroup> getChatGroupByVersion() {
        // Incremental sync: asks only for group changes since the stored maximum timestamp of the
        // current user, upserts the changed groups and their members, drops local groups the
        // server no longer names, then stores the new maximum. Returns the changed groups, or null
        // if the request or group pruning throws; in that case the stored timestamp is left as it
        // was, so the next call asks again from the same point.
        MUCVersionItemsRequestPacket request = new MUCVersionItemsRequestPacket();
        // The sync point is stored per user id, so a different account never continues from
        // another account's timestamp.
        long maxTs = YZIMSettings.getInstance().getGroupMaxTs(YYIMSessionManager.getInstance().getUserId());
        request.setTs(maxTs);
        //获取群版本差异返回
        MUCVersionItemsResultPacket result;
        List<YYChatGroup> chatGroups = new ArrayList<YYChatGroup>();
        try {
            // Waits for the reply before anything is written; 600000 is passed explicitly here,
            // while the other requests in this class call nextResultOrThrow without an argument.
            result = JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(request).nextResultOrThrow(600000L);

            if (result.getRoomItems() != null && result.getRoomItems().size() > 0) {
                for (MUCItem mucItem : result.getRoomItems()) {
                    // Each group has its own try, so one failing item is logged and the loop
                    // continues; the group is missing from the returned list only if the failure
                    // happens before chatGroups.add.
                    try {
                        YYChatGroup chatGroup = new YYChatGroup(mucItem);
                        //update database
                        YZIMDBManager.chatGroup().insertorUpdateChatGroup(chatGroup,false);
                        chatGroups.add(chatGroup);

                        List<MucMemberItem> merbmers = mucItem.getMembers();
                        String groupId = chatGroup.getChatGroupId();
                        // Members come embedded in the group item and are upserted in one batch
                        // before pruning, so the stored-id query below already includes them.
                        YZIMDBManager.chatGroupMember().batchInsertOrUpdateMember(merbmers, groupId);
                        //delete not exit members
                        List<String> existMemberIds = YZIMDBManager.chatGroup().queryGroupMemberIds(groupId);
                        for (MucMemberItem memberItem : merbmers) {
                            existMemberIds.remove(JUMPHelper.getBareId(memberItem.getJid()));
                        }
                        YZIMDBManager.chatGroupMember().batchDeleteMember(existMemberIds, groupId);

                        // Sent after every group with an empty id instead of the group id, unlike
                        // getGroupMembersById, which passes its group.
                        YYIMDBNotifier.getInstance().notifyMember("");
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, "update chatroom faild! chatGroupId = " + mucItem.getJid(), e);
                    }
                }
            }
            //删除群，聊天记录等
            List<String> existChatGroupIds = YZIMDBManager.chatGroup().getChatGroupIds();
            if (result.getRoomNames() != null) {
                for (String roomName : result.getRoomNames()) {
                    existChatGroupIds.remove(JUMPHelper.getBareId(roomName));
                }
                YZIMDBManager.chat().batchDeleteChat(existChatGroupIds, false);
                YZIMDBManager.chatGroup().batchDeleteChatGroup(existChatGroupIds);
                YZIMDBManager.chatGroupMember().batchDeleteMemberById(existChatGroupIds);
            }
            //update max
            if (JUMPManager.isInited()) {
                YZIMSettings.getInstance().setGroupMaxTs(result.getTs(), YYIMSessionManager.getInstance().getUserId());
            }
            // A single chat-group notification covers all inserts and deletions made above.
            YYIMDBNotifier.getInstance().notifyChatGroup();
        } catch (Exception e) {
            YYIMLogger.d(TAG, "load chatroom faild!", e);
            return null;
        }
        return chatGroups;
    }

    /**
     * 全量获取chatgroup
     */
    public List<YYChatGroup> getChatGroupTotally() {
        //全量获取群
        MUCItemsRequestPacket request = new MUCItemsRequestPacket();
        // Full sync with no timestamp: fetches every group of the user, rewrites groups and
        // members row by row, and deletes any local group missing from the reply. It neither reads
        // nor writes the stored maximum timestamp. Returns the parsed groups (an empty list when
        // the reply has no items), or null if the request or pruning throws.
        MUCItemsResultPacket result;
        List<YYChatGroup> chatGroups = null;
        try {
            result = JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(request).nextResultOrThrow();
            List<MUCItem> mucItems = result.getItems();
            chatGroups = new ArrayList<YYChatGroup>();
            if (mucItems != null && mucItems.size() > 0) {
                for (MUCItem mucItem : mucItems) {
                    try {
                        YYChatGroup chatGroup = new YYChatGroup(mucItem);
                        chatGroups.add(chatGroup);
                        //update database
                        YZIMDBManager.chatGroup().insertorUpdateChatGroup(chatGroup,false);

                        List<MucMemberItem> merbmers = mucItem.getMembers();
                        String groupId = chatGroup.getChatGroupId();
                        // Members are written one at a time here rather than with the batch call
                        // used by getChatGroupByVersion; each becomes a YYChatGroupMember bound to
                        // this group id.
                        for (MucMemberItem memberItem : merbmers) {
                            YYChatGroupMember chatGroupMember = new YYChatGroupMember(memberItem, groupId);
                            YZIMDBManager.chatGroupMember().insertOrUpdateMember(chatGroupMember,false);
                        }

                        //删除不存在成员
                        List<String> existMemberIds = YZIMDBManager.chatGroup().queryGroupMemberIds(groupId);
                        for (MucMemberItem memberItem : merbmers) {
                            existMemberIds.remove(JUMPHelper.getBareId(memberItem.getJid()));
                        }
                        for (String userId : existMemberIds) {
                            YZIMDBManager.chatGroupMember().deleteMember(userId, groupId, false);
                        }

                        //notify change
                        YYIMDBNotifier.getInstance().notifyMember("");
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, "update chatroom faild! chatGroupId = " + mucItem.getJid(), e);
                    }
                }
            }

            //删除不存在群，聊天记录等
            List<String> existChatGroupIds = YZIMDBManager.chatGroup().getChatGroupIds();
            //delete chats not in existChatGroupIds
            if (mucItems != null) {
                // The reply's item list also serves as the complete set of current groups: any
                // stored id not matched by a bare item jid is removed together with its members
                // and chat history. A null item list skips this step entirely, so local groups
                // stay intact.
                for (MUCItem mucItem : mucItems) {
                    existChatGroupIds.remove(JUMPHelper.getBareId(mucItem.getJid()));
                }

                //delete remain chatgroup and message
                for (String groupId : existChatGroupIds) {
                    YZIMDBManager.chatGroup().deleteChatGroup(groupId, false);
                    YZIMDBManager.chatGroupMember().deleteMembersById(groupId, false);
                    YZIMDBManager.chat().deleteChatById(groupId);
                }
            }

            //notify change
            YYIMDBNotifier.getInstance().notifyChatGroup();

        } catch (Exception e) {
            YYIMLogger.d(TAG, "load chatroom faild!", e);
            return null;
        }
        return chatGroups;
    }

    public void createChatGroup(String chatGroupId, String chatName, List<String> invitelist, YYIMCallBack callBack) {
        // An empty invite list is rejected with 5001 before any packet is built, so no create
        // request ever leaves without at least one invitee.
        if (invitelist.size() <= 0) {
            if (callBack != null) {
                callBack.onError(5001, "邀请列表不能为空");
            }
            return;
        }
        try {
            // Both the invitees and the creator are converted to full jids before being placed in
            // the create packet.
            List<String> fullJidList = new ArrayList<String>();
            for (String id : invitelist) {
                fullJidList.add(JUMPHelper.getFullId(id));
            }
            MUCCreatePacket createChatGroupPacket = new MUCCreatePacket();
            createChatGroupPacket.setFrom(JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
            createChatGroupPacket.setInvitees(fullJidList);
            createChatGroupPacket.setNaturalLanguageName(chatName);
            //定制创建房间适配
            if (!TextUtils.isEmpty(chatGroupId)) {
                // With a caller-chosen id, the packet is addressed to a group jid built from that
                // id; without one, no recipient is set and the new group's address is taken from
                // the reply below.
                createChatGroupPacket.setTo(JUMPHelper.produceGroupJidFromCustomer(chatGroupId));
            }

            MUCDetailInfoResultPacket resultPacket = (MUCDetailInfoResultPacket) JUMPManager.getInstance()
                    .getConnection().createPacketCollectorAndSend(createChatGroupPacket).nextResultOrThrow();
            // The new room's address is read from the reply's sender field, and only its bare form
            // is passed to onSuccess, so callers receive the group id without any resource part.
            String roomJid = resultPacket.getFrom();
            if (callBack != null) {
                callBack.onSuccess(JUMPHelper.getBareId(roomJid));
            }
        } catch (Exception e) {
            YYIMLogger.d(e);
            if (callBack != null) {
                // Errors are classified by message text: a message containing "limit" or the
                // member-count phrase is reported as exceeding the group size limit. Everything
                // else, including an empty message, becomes the generic creation failure; both
                // cases use code 5001.
                if (!TextUtils.isEmpty(e.getMessage())
                        && (e.getMessage().contains("limit") || e.getMessage().contains("最大人数"))) {
                    callBack.onError(5001, "邀请成员超过群组成员数量上限");
                } else {
                    callBack.onError(5001, "创建房间失败");
                }
            }
        }
    }

    public void reNameChatGroup(String groupId, String groupName, YYIMCallBack callBack) {
        // Sends only the new display name together with the sender's full jid, then waits for the
        // reply. The local group row and cache are not changed here, so the stored name stays the
        // same until a later sync brings it in.
        YYIMLogger.v(TAG, "renameChatGroup");
        try {
            String chatGroupId = JUMPHelper.processChatGroupId(groupId);
            String fullJid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
            MUCInfoModifyPacket groupPacket = new MUCInfoModifyPacket(chatGroupId);
            groupPacket.setNaturalLanguageName(groupName);
            groupPacket.setFrom(fullJid);
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(groupPacket).nextResultOrThrow();
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        } catch (JUMPException.NoResponseException e) {
            // The two connection exceptions are caught before the general Exception, as Java
            // requires for subclasses, and map to 2000 and 4001; any other error is reported with
            // code 0 and its raw message.
            YYIMLogger.d(e);
            if (callBack != null) {
                callBack.onError(2000, "服务器未响应");
            }
        } catch (JUMPException.NotConnectedException e) {
            YYIMLogger.d(e);
            if (callBack != null) {
                callBack.onError(4001, "未连接");
            }
        } catch (Exception e) {
            YYIMLogger.d(e);
            if (callBack != null) {
                callBack.onError(0, e.getMessage());
            }
        }
    }

    public List<YYChatGroup> searchChatGroupsByKey(String search, YYIMCallBack callBack) {
        // Results are both returned and passed to the callback, but they are never stored. An
        // empty result goes to onError with 1010 while the method still returns the empty list, so
        // callers that use the return value must check for emptiness themselves.
        List<YYChatGroup> chatGroups = new ArrayList<YYChatGroup>();
        MUCSearchRequestPacket searchRequest = new MUCSearchRequestPacket(search);
        try {
            MUCSearchResultPacket result = JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(searchRequest).nextResultOrThrow();

            if (result.getItems() != null) {
                for (MUCItem item : result.getItems()) {
                    YYChatGroup chatGroup = new YYChatGroup(item);
                    chatGroups.add(chatGroup);
                }
            }
            if (callBack != null) {
                if (chatGroups.size() > 0) {
                    callBack.onSuccess(chatGroups);
                } else {
                    callBack.onError(1010, "未搜索到数据");
                }
            }
        } catch (JUMPException.NoResponseException e) {
            if (callBack != null) {
                callBack.onError(2000, "服务器未响应");
            }
        } catch (JUMPException.NotConnectedException e) {
            if (callBack != null) {
                callBack.onError(4001, "未连接");
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onError(0, e.getMessage());
            }
        }
        return chatGroups;
    }

    public void joinChatGroups(String room, String qrId, YYIMCallBack callBack) {
        // Joining is done with an available-type presence addressed to the group; the QR id is
        // attached only when it is non-empty.
        String user = YYIMSessionManager.getInstance().getUserId();
        String chatGroupId = JUMPHelper.processChatGroupId(room);
        PresenceMUCPacket presence = new PresenceMUCPacket(chatGroupId, user, PresenceMUCPacket.TYPE_AVAILABLE);
        if (!TextUtils.isEmpty(qrId)) {
        	presence.setQrId(qrId);
        }
        // The presence is given a freshly generated packet id before it goes through the
        // collector.
        presence.setId(IDMaker.makeId());

        try {
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(presence).nextResultOrThrow();
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "joinChatGroups", e);
            if (callBack != null) {
                if (e instanceof JUMPException.NoResponseException) {
                    callBack.onError(2000, "服务器未响应");
                } else if (e instanceof JUMPException.NotConnectedException) {
                    callBack.onError(4001, "未连接");
                }else {
                    // Only errors other than the two connection failures are searched for "limit";
                    // a match maps to 5010, the full-group case, and anything else is code 0 with
                    // the raw message.
                    if(!TextUtils.isEmpty(e.getMessage())&&e.getMessage().contains("limit")){
                        callBack.onError(5010, "加入群组失败，群组人数已达到上限");
                    } else {
                        callBack.onError(0, e.getMessage());
                    }
                }
            }
        }
    }

    public void changeGroupOwner(String roomJid, String userId, YYIMCallBack callBack) {
        // Addresses the room through getFullId(roomJid) and names the new owner as passed in; on
        // success, the new owner's id is echoed back through onSuccess. No local data is changed.
        MUCRoleConversionPacket conversionPacket = new MUCRoleConversionPacket();
        conversionPacket.setTo(JUMPHelper.getFullId(roomJid));
        conversionPacket.setNewOwner(userId);
        try {
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(conversionPacket).nextResultOrThrow();
            if (callBack != null) {
                callBack.onSuccess(userId);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "changeGroupOwner", e);
            if (callBack != null) {
                if (e instanceof JUMPException.NoResponseException) {
                    callBack.onError(2000, "服务器未响应");
                } else if (e instanceof JUMPException.NotConnectedException) {
                    callBack.onError(4001, "未连接");
                } else {
                    callBack.onError(0, e.getMessage());
                }
            }
        }
    }

    public void dismissChatGroup(String roomJid, YYIMCallBack callBack) {
        // Waits for the server to confirm the dismissal and leaves local rows untouched. Failures
        // use 5011 with the server's message, or the fixed text when that message is empty.
        MUCDismissPacket mucDismissPacket = new MUCDismissPacket();
        mucDismissPacket.setTo(JUMPHelper.getFullId(roomJid));
        try {
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(mucDismissPacket).nextResultOrThrow();
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onError(5011, TextUtils.isEmpty(e.getMessage()) ? "解散群失败" : e.getMessage());
            }
        }
    }

    public List<YYChatGroupMember> getGroupMembersById(String groupId) {
        // An empty id returns null without sending a request. Otherwise the whole member list of
        // one group is fetched, each member is upserted, and stale members are deleted by the same
        // set difference used in the group syncs. A member notification then goes out for this
        // specific group id.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        String chatGroupId = JUMPHelper.processChatGroupId(groupId);
        MUCMemberItemsRequestPacket request = new MUCMemberItemsRequestPacket(chatGroupId);
        MUCMemberItemsResultPacket result;
        List<YYChatGroupMember> chatGroupMembers = new ArrayList<YYChatGroupMember>();
        try {

            result = JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(request).nextResultOrThrow();
            List<MucMemberItem> existChatGroups = result.getItems();

            //更新db
            for (MucMemberItem memberItem : existChatGroups) {
                //update database
                YYChatGroupMember chatGroupMember = new YYChatGroupMember(memberItem, chatGroupId);
                chatGroupMembers.add(chatGroupMember);
                YZIMDBManager.chatGroupMember().insertOrUpdateMember(chatGroupMember,false);
            }

            //delete remain member
            List<String> existMemberIds = YZIMDBManager.chatGroup().queryGroupMemberIds(chatGroupId);
            for (MucMemberItem memberItem : existChatGroups) {
                existMemberIds.remove(JUMPHelper.getBareId(memberItem.getJid()));
            }
            for (String userId : existMemberIds) {
                YZIMDBManager.chatGroupMember().deleteMember(userId, chatGroupId, false);
            }

            //notify member change
            YYIMDBNotifier.getInstance().notifyMember(chatGroupId);
        } catch (Exception e) {
            // The log includes the request packet id, so a failure can be tied to the exact
            // request. The method returns null rather than the partly built list.
            YYIMLogger.d(TAG, "load GroupMembers faild!" + chatGroupId + " pid:" + request.getId(), e);
            return null;
        }
        return chatGroupMembers;
    }

    public boolean leaveChatGroup(String roomJid, YYIMCallBack callBack) {
        // The result becomes true only after the server replies and all three local deletions
        // finish; an exception at any of those steps leaves it false. The same outcome is reported
        // through both the callback (5002 on failure) and the return value.
        boolean result = false;
        String chatGroupId = JUMPHelper.processChatGroupId(roomJid);
        String fromJid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());

        MUCMemberExitPacket exitPacket = new MUCMemberExitPacket();
        exitPacket.setTo(chatGroupId);
        exitPacket.setFrom(fromJid);
        try {
            // Local data is removed only after this reply, so a failed exit request keeps the
            // group row, its members and its chat history.
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(exitPacket).nextResultOrThrow();
            //delete database
            YZIMDBManager.chatGroup().deleteChatGroup(chatGroupId, true);
            YZIMDBManager.chatGroupMember().deleteMembersById(chatGroupId, true);
            YZIMDBManager.chat().deleteChatById(chatGroupId);
            result = true;
        } catch (JUMPException.NotConnectedException e) {
            YYIMLogger.d(e);
        } catch (Exception e) {
            YYIMLogger.d(e);
        }
        if (!result) {
            if (callBack != null) {
                callBack.onError(5002, "离开房间失败");
            }
        } else {
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        }
        return result;
    }

    public void deleteGroupMember(String roomJid, String userId, YYIMCallBack callBack) {
        // The kick packet is sent without waiting for a reply, so onSuccess only means it was
        // handed to the connection, and 5007 covers failures during that send. Local member rows
        // are not touched here; getGroupMembersById removes them on its next run if the server no
        // longer lists them.
        MUCKickOutMemberPacket kickOutPacket = new MUCKickOutMemberPacket(JUMPHelper.processChatGroupId(roomJid),
                JUMPHelper.getFullId(userId));
        try {
            JUMPManager.getInstance().getConnection().sendPacket(kickOutPacket);
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        } catch (Exception e) {
            YYIMLogger.d(e);
            if (callBack != null) {
                callBack.onError(5007, "移除成员失败");
            }
        }
    }

    public void addGroupMember(List<String> inviteeJids, String roomJid, YYIMCallBack callBack) {
        // The room id is normalised into roomJid and each invitee is converted to a full jid, the
        // same forms createChatGroup uses for its invitees.
        roomJid = JUMPHelper.processChatGroupId(roomJid);
        String fromJid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        MUCInviterPacket invitePacket = new MUCInviterPacket();
        invitePacket.setTo(JUMPHelper.processChatGroupId(roomJid));
        List<String> inviteeFullJids = new ArrayList<String>();
        for (String jid : inviteeJids) {
            inviteeFullJids.add(JUMPHelper.getFullId(jid));
        }
        invitePacket.setInvitees(inviteeFullJids);
        invitePacket.setFrom(fromJid);

        try {
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(invitePacket).nextResultOrThrow();
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        } catch (Exception e) {
            YYIMLogger.d(e);
            if (callBack != null) {
                // The message checks run in order. The size-limit texts come first. A message
                // containing "40009" is next and is reported as the member already being in the
                // group. Both of these use 5005, and anything else becomes 5006.
                if (!TextUtils.isEmpty(e.getMessage())
                        && (e.getMessage().contains("limit") || e.getMessage().contains("最大人数"))) {
                    callBack.onError(5005, "邀请成员超过群组成员数量上限");
                } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40009")) {
                    callBack.onError(5005, "成员已存在群组中");
                } else {
                    callBack.onError(5006, "邀请失败");
                }
            }
        }
    }

    /**
     * 获取群信息，不插入db
     * 
     * @param roomJid
     * @return
     */
    public YYChatGroup getChatGroupInfo(String roomJid) {
        // Empty input returns null. The result is built from the caller's original roomJid rather
        // than the normalised jid sent in the request, plus the server's room name and tags.
        // Nothing is stored, and any failure is logged and yields null.
        if (TextUtils.isEmpty(roomJid)) {
            return null;
        }
        String jid = JUMPHelper.processChatGroupId(roomJid);
        MUCInfoRequestPacket infoRequestPacket = new MUCInfoRequestPacket(jid);
        try {
            MUCInfoResultPacket result = JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(infoRequestPacket).nextResultOrThrow();
            if (result != null) {
                YYChatGroup chatGroup = new YYChatGroup(roomJid, result.getRoomname());
                chatGroup.setTags(Arrays.asList(result.getTag()));
                return chatGroup;
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * 分页获取群成员
     * 
     * @param chatGroupId
     * @param ts
     * @param yyimCallBack
     */
    public void getChatGroupMembersByTs(final String chatGroupId, final long ts,
            final YYIMCallBack<YYChatGroupMembers> yyimCallBack) {
        // Every HTTP method in this class follows this two-stage flow: get a token through
        // getToken, then send the request with the token in the Authorization header. Token
        // failures reach the caller unchanged through the outer onError.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(String token) {
                // The group id is checked only after the token arrives, so an empty id still costs
                // a token lookup before 5012 is reported.
                if (TextUtils.isEmpty(chatGroupId)) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(5012, "获取群成员失败");
                    }
                    return;
                }
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String memberId = YYIMSessionManager.getInstance().getUserId();
                // The template is filled by position with etpKey, appKey, group id and current
                // user id, so its placeholders must follow that order.
                String url = String.format(YZIMSettings.getInstance().getChatGroupMembersByTsUrl(), etpKey, appKey,
                        chatGroupId, memberId);
                BaseBuilder builder = YZHttpClient.get().url(url);
                // ts is sent as a query parameter; only the value 0 also changes local state
                // below.
                builder.addHeader("Authorization", token).addParams("ts", String.valueOf(ts));
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(5012,
                                    TextUtils.isEmpty(e.getMessage()) ? "获取群成员失败" : e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(final String response) {
                        final YYChatGroupMembers yyChatGroupMembers = JSON.parseObject(response,
                                YYChatGroupMembers.class);
                        // A non-empty page is written inside one synchronous transaction, and the
                        // success callback runs inside that transaction after the notification. A
                        // null response or an empty list skips the database and reports
                        // onSuccess(null).
                        if (yyChatGroupMembers != null && yyChatGroupMembers.getList() != null
                                && yyChatGroupMembers.getList().size() > 0) {
                            YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {

                                @Override
                                public void run() {
                                    for (YYChatGroupMembers.Member member : yyChatGroupMembers.getList()) {
                                        YYChatGroupMember chatGroupMember = new YYChatGroupMember(member, chatGroupId);
                                        YZIMDBManager.chatGroupMember().insertOrUpdateMember(chatGroupMember,false);
                                    }
                                    // The all-members flag is overwritten on every non-empty page
                                    // and is true only when ts is 0. A call with ts 0 marks the
                                    // group as fully loaded, and a later call with ts 1500 sets it
                                    // back to false.
                                    YZIMSettings.getInstance().setChatGroupAlreadyLoadAllMembers(chatGroupId, ts == 0);
                                    YYIMDBNotifier.getInstance().notifyMember(chatGroupId);

                                    //回调
                                    if (yyimCallBack != null) {
                                        yyimCallBack.onSuccess(yyChatGroupMembers);
                                    }
                                }
                            });

                        } else {
                            //回调
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(null);
                            }
                        }

                    }
                }, true);
            }

            @Override
            public void onError(int code, String desc) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, desc);
                }
            }
        });
    }

    /**
     * 分页获取群组内的媒体文件（图片和文件）
     * 
     * @param chatGroupId
     * @param fileType 图片或文件
     * @param start item开始序号，从0开始
     * @param size 返回之多多少条
     * @param yyimCallBack
     */
    public void getChatGroupMedias(final String chatGroupId, final MediaType fileType, final int start,
            final int size, final YYIMCallBack<YYChatGroupMedias> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(String token) {
                // Paging is passed straight through as the start and size query parameters, with
                // the enum constant's name as fileType. The response is parsed only when a
                // callback exists, nothing is cached, and failures use 5013.
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String memberId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YZIMSettings.getInstance().getChatGroupMediasUrl(), etpKey, appKey,
                        chatGroupId, memberId);
                BaseBuilder builder = YZHttpClient.get().url(url);
                builder.addHeader("Authorization", token).addParams("fileType", fileType.name())
                        .addParams("start", String.valueOf(start)).addParams("size", String.valueOf(size));
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(5013,
                                    TextUtils.isEmpty(e.getMessage()) ? "获取群媒体文件失败" : e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            YYChatGroupMedias chatGroupMedias = JSON.parseObject(response, YYChatGroupMedias.class);
                            //回调
                            yyimCallBack.onSuccess(chatGroupMedias);
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String desc) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, desc);
                }
            }
        });
    }

    /**
     * 分页按文件名模糊搜索群组内的媒体文件（图片和文件）
     * 
     * @param chatGroupId
     * @param fileType 图片或文件
     * @param key 模糊查找的关键词
     * @param start item开始序号，从0开始
     * @param size 返回之多多少条
     * @param yyimCallBack
     */
    public void searchChatGroupMedia(final String chatGroupId, final MediaType fileType, final String key,
            final int start, final int size, final YYIMCallBack<YYChatGroupMedias> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(String token) {
                // Sends the same request as getChatGroupMedias to the search URL, with the keyword
                // added as fileName; failures use 5014 instead of 5013.
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String memberId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YZIMSettings.getInstance().getChatGroupMediasSearchUrl(), etpKey, appKey,
                        chatGroupId, memberId);
                BaseBuilder builder = YZHttpClient.get().url(url);
                builder.addHeader("Authorization", token).addParams("fileType", fileType.name())
                        .addParams("fileName", key).addParams("start", String.valueOf(start))
                        .addParams("size", String.valueOf(size));
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(5014,
                                    TextUtils.isEmpty(e.getMessage()) ? "搜索群媒体文件失败" : e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            YYChatGroupMedias chatGroupMedias = JSON.parseObject(response, YYChatGroupMedias.class);
                            //回调
                            yyimCallBack.onSuccess(chatGroupMedias);
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String desc) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, desc);
                }
            }
        });
    }

    /**
     * 群组列表
     *
     * @param ts 从该时间起获取
     * @param callback
     */
    public void getChatGroupListByTs(final long ts, final YYIMCallBack<String> callback) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(String token) {
                // Fetches the group list from ts onwards over HTTP, stores it in one batch, and
                // then checks whether the daily active-group refresh is due before completing the
                // callback.
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String memberId = YYIMSessionManager.getInstance().getUserId();

                String url = String.format(YZIMSettings.getInstance().getChatGroupListUrl(), etpKey, appKey, memberId);
                // timestamp 指定时间获取；membersLimit 每个群获取多少成员信息
                BaseBuilder builder = YZHttpClient.get().url(url);
                builder.addHeader("Authorization", token).addParams("timestamp", String.valueOf(ts));
                // The fixed 60 is sent as membersLimit, which caps the member details returned
                // with each group.
                builder.addParams("membersLimit", String.valueOf(60));
                //设置网络链接超时，防止无限阻塞
                builder.build().connTimeOut(30000L)
                        .readTimeOut(30000L)
                        .writeTimeOut(30000L).execute(new StringCallback() {

                            @Override
                            public void onError(Request request, Throwable e) {
                                YYIMLogger.d(TAG, "getChatGroupListByTs", e);
                                if (callback != null) {
                                    // Unlike the other HTTP failures here, the error code is taken
                                    // from the request object rather than a fixed value.
                                    callback.onError(request.getCode(),
                                            TextUtils.isEmpty(e.getMessage()) ? "获取群组列表失败" : e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(final String response) {
                                YYChatGroupList result = JSON.parseObject(response, YYChatGroupList.class);
                                // The batch insert and the notification run only when the reply
                                // holds at least one room; an empty reply still goes on to the
                                // active-group check.
                                if (result.getRoomItems() != null && result.getRoomItems().size() > 0) {
                                    //add to db
                                    YZIMDBManager.chatGroup().batchInsertOrUpdateChatGroup(result);
                                    YYIMDBNotifier.getInstance().notifyChatGroup();
                                }
                                try {
                                    // Day comparison: each timestamp becomes year*1000 +
                                    // day-of-year in the default time zone, so the difference is
                                    // positive whenever today is a later calendar day. Example:
                                    // stored day 200 and today day 200 gives 0, so there is no
                                    // reload; today day 201 gives 1; day 365 followed by day 1 of
                                    // the next year gives 1000 + 1 - 365 = 636. A stored 0 falls
                                    // in the epoch year and always triggers a reload.
                                    long activeLoadTime = YZIMSettings.getInstance().getActiveLoadTs();
                                    Calendar currentTime = Calendar.getInstance();
                                    currentTime.setTimeInMillis(activeLoadTime);
                                    int currentDay = currentTime.get(Calendar.YEAR) * 1000
                                            + currentTime.get(Calendar.DAY_OF_YEAR);
                                    currentTime.setTimeInMillis(System.currentTimeMillis());
                                    int diffDay = currentTime.get(Calendar.YEAR) * 1000
                                            + currentTime.get(Calendar.DAY_OF_YEAR) - currentDay;

                                    if (diffDay > 0) {
                                        // When a reload is due, the callback is handed to
                                        // loadActiveChatGroups, which completes it after saving
                                        // the active timestamps; otherwise it completes right away
                                        // with null.
                                        loadActiveChatGroups(callback);
                                    } else {
                                        if (callback != null) {
                                            callback.onSuccess(null);
                                        }
                                    }
                                } catch (Exception e) {
                                    YYIMLogger.d(TAG, "getChatGroupListByTs", e);
                                    if (callback != null) {
                                        callback.onError(-1,
                                                TextUtils.isEmpty(e.getMessage()) ? "获取群组列表失败" : e.getMessage());
                                    }
                                }
                            }
                        }, true);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    /**
     * 修改群公告
     * 
     * @param chatGroupId
     * @param content
     * @param yyimCallBack
     */
    public void editChatGroupAnnouncement(final String chatGroupId, final String content, final YYIMCallBack yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(String token) {
                // Sends a PUT whose JSON body holds the announcement content. The token travels
                // twice: appended to the URL as a token parameter and in the Authorization header.
                // Success ignores the response body and reports null.
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String memberId = YYIMSessionManager.getInstance().getUserId();
                // In this template the user id comes before the group id, the reverse of the order
                // used by the member and media URLs.
                String url = String.format(YZIMSettings.getInstance().getEditChatGroupAnnouncementUrl(), etpKey, appKey,
                        memberId, chatGroupId);
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                url = UrlHelper.plusExtendUrlParam(url, params);
                // The announcement goes out through putString as a JSON string body, unlike the
                // GET requests used for the reads in this class.
                PutStringBuilder builder = YZHttpClient.putString();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("content", content);
                } catch (JSONException e) {
                }
                builder.content(jsonObject.toString()).mediaType(PutStringBuilder.JSON_MEDIA_TYPE).url(url)
                        .addHeader("Authorization", token);
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(-1,
                                    TextUtils.isEmpty(e.getMessage()) ? "修改公告失败" : e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, desc);
                }
            }
        });
    }

    /**
     * 设置安全模式
     * 
     * @param chatGroupId
     * @param enable
     */
    public void setChatGroupSafeMode(final String chatGroupId, final boolean enable, final YYIMCallBack yyimCallBack) {

        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(String token) {
                // Both states use the same URL: enable sends a PUT and disable sends a DELETE,
                // each with the token header. The raw response string is passed to onSuccess, and
                // failures fall back to the fixed text through getExceptionMsg.
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String memberId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YZIMSettings.getInstance().getChatGroupSafeModeUrl(), etpKey, appKey,
                        memberId, chatGroupId);
                (enable ? YZHttpClient.put().url(url) : YZHttpClient.delete().url(url))
                        .addHeader("Authorization", token)
                        .build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, e);
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "设置群组安全模式失败"));
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(response);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, desc);
                }
            }
        });
    }

    /**
     * 同步群信息
     * 
     * @param self 新增或更新的群
     * @param others 移除的群
     */
    public void sendSyncChatGroupPacket(List<YYChatGroup> self, List<YYChatGroup> others) {
        // Builds one incremental sync packet: each group in self becomes an item with its id and
        // name, and each group in others becomes a removal by id. When both lists are null or
        // empty nothing is sent. The packet goes out without waiting for a reply, and errors are
        // only logged.
        YYIMLogger.v(TAG, "sendSyncChatGroupPacket");

        if ((self == null || self.size() <= 0) && (others == null || others.size() <= 0)) {
            return;
        }
        MUCIncrementalSyncPacket syncPacket = new MUCIncrementalSyncPacket();
        if (self != null && self.size() > 0) {
            for (YYChatGroup chatGroup : self) {
                MUCSyncItem item = new MUCSyncItem();
                item.setId(chatGroup.getChatGroupId());
                item.setName(chatGroup.getChatGroupName());
                syncPacket.addItem(item);
            }
        }
        if (others != null && others.size() > 0) {
            for (YYChatGroup chatGroup : others) {
                syncPacket.addRemove(chatGroup.getChatGroupId());
            }
        }
        //发送群信息变更同步包
        try {
            JUMPManager.getInstance().getConnection().sendPacket(syncPacket);
        } catch (Exception e) {
            YYIMLogger.d(e);
        }
    }

    /**
     * 删除群管理员
     * 
     * @param chatGroupId
     * @param adminId
     * @param yyimCallBack
     */
    public void delChatGroupAdmin(final String chatGroupId, final List<String> adminId, final YYIMCallBack yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(String token) {
                // Sends the admin ids as a JSON array under adminIds in a PUT to the remove-admin
                // URL. assignChatGroupAdmin sends the same body to the add-admin URL, so only the
                // URL and fallback text differ. Local member roles are not updated here.
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String memberId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YZIMSettings.getInstance().getChatGroupDelAdminUrl(), etpKey, appKey,
                        memberId, chatGroupId);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adminIds", new JSONArray(adminId));
                } catch (Exception e) {
                }
                YZHttpClient.putString().content(jsonObject.toString())
                        .mediaType(PutStringBuilder.JSON_MEDIA_TYPE).url(url).addHeader("Authorization", token)
                        .build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "移除管理员失败"));
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(response);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, desc);
                }
            }
        });
    }

    /**
     * 设置群管理员
     * 
     * @param chatGroupId
     * @param adminId
     * @param yyimCallBack
     */
    public void assignChatGroupAdmin(final String chatGroupId, final List<String> adminId, final YYIMCallBack yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(String token) {
                // Mirrors delChatGroupAdmin with the add-admin URL; the callback receives the raw
                // response string, and failures use -1 with the fixed fallback text.
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String memberId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YZIMSettings.getInstance().getChatGroupAddAdminUrl(), etpKey, appKey,
                        memberId, chatGroupId);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adminIds", new JSONArray(adminId));
                } catch (Exception e) {
                }
                YZHttpClient.putString().content(jsonObject.toString())
                        .mediaType(PutStringBuilder.JSON_MEDIA_TYPE).url(url).addHeader("Authorization", token)
                        .build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "设置群组管理员失败"));
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(response);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, desc);
                }
            }
        });
    }

    /**
     * 加载活跃群列表
     * 
     * @param yyimCallBack
     */
    public void loadActiveChatGroups(final YYIMCallBack<String> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(String token) {
                // Reads a "rooms" object that maps group jids to activity timestamps. It applies
                // these to both the database and the in-memory cache inside one synchronous
                // transaction, then records the load time that getChatGroupListByTs compares
                // against.
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String memberId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YZIMSettings.getInstance().getActiveChatGroupsUrl(), etpKey, appKey,
                        memberId);
                YZHttpClient.get().url(url).addHeader("Authorization", token).build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "loadActiveChatGroups", e);
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "获取活跃群组列表失败"));
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The response is parsed into plain maps instead of an entity class,
                            // and the "rooms" entry is cast to a map keyed by group jid; parse
                            // errors are caught below and reported with -1.
                            Map<String, Object> roomMaps = JSON.parseObject(response, Map.class);
                            final Map<String, Object> datas = (Map<String, Object>) roomMaps.get("rooms");

                            YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {

                                @Override
                                public void run() {
                                    // update method and notify
                                    String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
                                    // Before the new values are applied, ACTIVE_TS is set to 0 on
                                    // ChatGroupDBTable rows selected by jid=? with the current
                                    // user's full id.
                                    ContentValues activeTs = new ContentValues();
                                    activeTs.put("ACTIVE_TS", 0);
                                    YZIMDBHandler.getInstance().update(ChatGroupDBTable.CONTENT_URI, activeTs,
                                            "jid=?", new String[] { userId });

                                    // The same ContentValues object is reused, and each pass
                                    // overwrites ACTIVE_TS, so every update writes only that
                                    // group's value. Values are turned into text with
                                    // String.valueOf first, so a numeric JSON value of any boxed
                                    // type reaches safeParseLong in decimal form.
                                    for (String jid : datas.keySet()) {
                                        String groupId = jid;
                                        long ts = JUMPHelper.safeParseLong(String.valueOf(datas.get(jid)));
                                        activeTs.put("ACTIVE_TS", ts);
                                        YZIMDBManager.chatGroup().updateChatGroup(groupId, activeTs);
                                        //update cache
                                        YYChatGroup chatGroup = YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(
                                                groupId);
                                        // Only groups already held in the cache get their
                                        // in-memory timestamp updated here.
                                        if (chatGroup != null) {
                                            chatGroup.setActiveTs(ts);
                                        }
                                    }
                                    // The load time is stored only while JUMPManager is
                                    // initialised, so the once-per-day check keeps triggering
                                    // until a load completes in that state.
                                    if (JUMPManager.isInited()) {
                                        YZIMSettings.getInstance().setActiveLoadTs(System.currentTimeMillis());
                                    }

                                    //回调
                                    if (yyimCallBack != null) {
                                        yyimCallBack.onSuccess(null);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            YYIMLogger.d(TAG, "loadActiveChatGroups", e);
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "获取活跃群组列表失败"));
                            }
                        }

                    }
                }, true);
            }

            @Override
            public void onError(int code, String desc) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, desc);
                }
            }
        });

    }

    /**
     * 参加面对面群
     * @param cipher 面对面码
     * @param longitude 经度
     * @param latitude 纬度
     * @param callBack
     */
    public void participatFaceToFaceChatGroup(String cipher, double longitude, double latitude,
            YYIMCallBack<YYFaceToFaceChatGroup> callBack) {
        // Sends the code with the caller's longitude and latitude as a participation operation.
        // The reply is cast to MUCFaceNotifyPacket, so a reply of another type throws
        // ClassCastException, which the Exception catch reports as 3034.
        MUCFaceOperatePacket packet = new MUCFaceOperatePacket();
        packet.setCipher(cipher);
        packet.setLongitude(longitude);
        packet.setLatitude(latitude);
        packet.setOperationType(AbstactMUCFacePacket.OperationType.participation);
        try {
            MUCFaceNotifyPacket resultPacket = (MUCFaceNotifyPacket) getConnect().createPacketCollectorAndSend(packet)
                    .nextResultOrThrow();
            if (callBack != null) {
                callBack.onSuccess(new YYFaceToFaceChatGroup(resultPacket));
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "participatFaceToFaceChatGroup", e);
            if (callBack != null) {
                callBack.onError(3034, TextUtils.isEmpty(e.getMessage())?"参加面对面群失败":e.getMessage());
            }
        }
    }

    /**
     * 加入面对面群
     * @param cipher 面对面码
     * @param callBack
     */
    public void joinFaceToFaceChatGroup(String cipher, String chatGroupId, YYIMCallBack<YYFaceToFaceChatGroup> callBack) {
        // Joining addresses the chosen group through processChatGroupId and expects a
        // MUCDetailInfoResultPacket, whose data becomes the YYFaceToFaceChatGroup. Only
        // JUMPException is caught here, so other exceptions, such as a failed cast, propagate to
        // the caller.
        MUCFaceOperatePacket packet = new MUCFaceOperatePacket();
        packet.setCipher(cipher);
        packet.setTo(JUMPHelper.processChatGroupId(chatGroupId));
        packet.setOperationType(AbstactMUCFacePacket.OperationType.join);
        try {
            MUCDetailInfoResultPacket resultPacket = (MUCDetailInfoResultPacket) getConnect().createPacketCollectorAndSend(packet).nextResultOrThrow();
            if (callBack != null) {
                callBack.onSuccess(new YYFaceToFaceChatGroup(resultPacket));
            }
        } catch (JUMPException e) {
            YYIMLogger.d(TAG, "participatFaceToFaceChatGroup", e);
            if (callBack != null) {
                callBack.onError(3034, TextUtils.isEmpty(e.getMessage())?"参加面对面群失败":e.getMessage());
            }
        }
    }

    /**
     * 退出面对面群
     * @param cipher 面对面码
     * @param groupId Id
     * @param callBack
     */
    public void exitFaceToFaceChatGroup(String cipher, String groupId, YYIMCallBack<YYFaceToFaceChatGroup> callBack) {
        // The exit target is built with produceGroupJidFromCustomer rather than
        // processChatGroupId, and the reply is read as a notify packet. Errors share code 3034 and
        // the participation fallback text.
        MUCFaceOperatePacket packet = new MUCFaceOperatePacket();
        packet.setCipher(cipher);
        packet.setTo(JUMPHelper.produceGroupJidFromCustomer(groupId));
        packet.setOperationType(AbstactMUCFacePacket.OperationType.exit);
        try {
            MUCFaceNotifyPacket notifyPacket =  (MUCFaceNotifyPacket) getConnect().createPacketCollectorAndSend(packet).nextResultOrThrow();
            if (callBack != null) {
                callBack.onSuccess(new YYFaceToFaceChatGroup(notifyPacket));
            }
        } catch (JUMPException e) {
            YYIMLogger.d(TAG, "participatFaceToFaceChatGroup", e);
            if (callBack != null) {
                callBack.onError(3034, TextUtils.isEmpty(e.getMessage())?"参加面对面群失败":e.getMessage());
            }
        }
    }

    /**
     * Per-group flag set to true once read states have been stored for that group, so non-forced
     * loads happen once per group. It is a synchronized map because it is read on the caller's
     * thread and written from callbacks that may run on other threads.
     */
    private Map<String, Boolean> loadMucMsgState = Collections.synchronizedMap(new HashMap<String, Boolean>());

    public void loadMucMsgReadState(final String chatGroupId, boolean isforce) {
        // A missing or false entry, or isforce, queues a load on the pool; otherwise the call
        // returns at once.
        Boolean hasLoad = loadMucMsgState.get(chatGroupId);
        if (hasLoad == null || !hasLoad.booleanValue() || isforce) {
            getPool().execute(new Runnable() {

                @Override
                public void run() {
                    // Without a recent-chat row nothing is requested and the flag stays unset, so
                    // a later call tries again. The row's session version is used as endVersion
                    // with startVersion 0, so versions 0 through the session version are
                    // requested.
                    YYRecentChat recentChat = YZIMDBManager.recent().queryRecentChatById(chatGroupId);
                    if (recentChat != null) {
                        loadMucMsgReadState(chatGroupId, 0L, recentChat.getSessionVersion(),
                                new YYIMSimpleCallBack<YYMucMessageReadStateList>() {

                                    @Override
                                    public void onSuccess(final YYMucMessageReadStateList t) {
                                        // An empty reply marks the group as loaded without
                                        // touching the stored rows.
                                        if (t == null || t.getList() == null || t.getList().size() <= 0) {
                                            loadMucMsgState.put(chatGroupId, true);
                                            return;
                                        }
                                        YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {

                                            @Override
                                            public void run() {
                                                //save to db
                                                String userId = YYIMSessionManager.getInstance().getFullUserId();
                                                // Existing read-state rows for this group and user
                                                // are deleted before the new list is inserted, all
                                                // in one transaction, so the stored rows reflect
                                                // only the latest reply.
                                                YZIMDBHandler
                                                        .getInstance()
                                                        .delete(MucMessageReadStateDBTable.CONTENT_URI,
                                                                "chatGroupId=? and userid=?",
                                                                new String[] { JUMPHelper.getFullId(chatGroupId), userId });
                                                // result stays true only if every insert returns a
                                                // non-null uri; if any insert fails, the flag is
                                                // left unset and the next non-forced call reloads.
                                                boolean result = true;
                                                for (YYMucMessageReadStateList.ListBean state : t.getList()) {
                                                    YYMucMessageReadState mucMessageReadState = new YYMucMessageReadState(
                                                            chatGroupId, state);
                                                    if (YZIMDBHandler
                                                            .getInstance()
                                                            .insert(MucMessageReadStateDBTable.CONTENT_URI,
                                                                    mucMessageReadState.toContentValue()) == null) {
                                                        result = false;
                                                    }
                                                }

                                                YYIMDBNotifier.getInstance().notifyMucMessageStateChange();
                                                if (result) {
                                                    loadMucMsgState.put(chatGroupId, true);
                                                }
                                            }
                                        });

                                    }
                                });
                    }
                }
            });

        }
    }

    /**
     * 获取群消息已读状态
     * @param chatGroupId
     * @param startVersion
     * @param endVersion
     * @param callBack
     */
    public void loadMucMsgReadState(final String chatGroupId, final long startVersion, final long endVersion,
            final YYIMSimpleCallBack<YYMucMessageReadStateList> callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {

            @Override
            public void onSuccess(String token) {
                // Sends a GET with startVersion and endVersion as query parameters; the parsed
                // list is passed on without being stored, so storage is left to callers such as
                // the overload above.
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String appKey = YZIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YZIMSettings.getInstance().getMucReadStateUrl(), etpKey, appKey, userId,
                        chatGroupId);
                BaseBuilder builder = YZHttpClient.get().url(url);
                builder.addHeader("Authorization", token).addParams("startVersion", String.valueOf(startVersion))
                        .addParams("endVersion", String.valueOf(endVersion));
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "loadMucMsgReadState", e);
                        if (callBack != null) {
                            callBack.onError(-1, JUMPHelper.getExceptionMsg(e, "加载群消息已读状态失败"));
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (callBack != null) {
                            callBack.onSuccess(JSON.parseObject(response, YYMucMessageReadStateList.class));
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }
        });
    }

    /**
     * 获取消息已读详情信息
     * @param chatGroupId
     * @param packetId 消息Id
     * @param callBack
     */
    public void loadMucReadStateDetail(final String chatGroupId, final String packetId,
            final YYIMSimpleCallBack<YYMucMessageDetail> callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {

            @Override
            public void onSuccess(String token) {
                // The message packet id is the last value filled into the URL template, after the
                // group id; the response is parsed into YYMucMessageDetail and handed over without
                // caching.
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String appKey = YZIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YZIMSettings.getInstance().getMucReadMembersUrl(), etpKey, appKey, userId,
                        chatGroupId, packetId);
                BaseBuilder builder = YZHttpClient.get().url(url);
                builder.addHeader("Authorization", token);
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "loadMucReadStateDetail", e);
                        if (callBack != null) {
                            callBack.onError(-1, JUMPHelper.getExceptionMsg(e, "获取群消息已读详情失败"));
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (callBack != null) {
                            callBack.onSuccess(JSON.parseObject(response, YYMucMessageDetail.class));
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }
        });
    }
    
    //收藏群组
    public void addCollectChatGroup(String chatGroupId, YYIMCallBack callBack) {
    	// After the server confirms, chat_group_type is set to 1 in the database and on the cached
    	// group if one is present. The database update uses the id as passed in, while the packet
    	// is addressed to the processed id.
    	MUCCollectPacket mucCollectPacket = new MUCCollectPacket();
    	mucCollectPacket.setType(MUCCollectPacket.Type.add);
    	mucCollectPacket.setTo(JUMPHelper.processChatGroupId(chatGroupId));
    	try {
    		JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(mucCollectPacket).nextResultOrThrow();
    		//数据库
    		ContentValues values = new ContentValues();
    		values.put("chat_group_type", 1);
    		YZIMDBManager.chatGroup().updateChatGroup(chatGroupId, values);
    		YYChatGroup chatGroup = YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(chatGroupId);
    		if(chatGroup != null) {
    			chatGroup.setType(1);
    		}
    		
    		if (callBack != null) {
    			callBack.onSuccess(null);
    		}
        } catch (Exception e) {
            YYIMLogger.d(e);
            if (callBack != null) {
                callBack.onError(5008, "收藏房间失败");
            }
        }
    }

    //移除收藏群组
    public void removeCollectChatGroup(String chatGroupId, YYIMCallBack callBack) {
    	// Reverses addCollectChatGroup: chat_group_type goes back to 0 in the database and cache,
    	// but only after the server replies. Failures share code 5008 with the add path.
    	MUCCollectPacket mucCollectPacket = new MUCCollectPacket();
    	mucCollectPacket.setType(MUCCollectPacket.Type.remove);
    	mucCollectPacket.setTo(JUMPHelper.processChatGroupId(chatGroupId));
    	try {
    		JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(mucCollectPacket).nextResultOrThrow();
    		//数据库
    		ContentValues values = new ContentValues();
    		values.put("chat_group_type", 0);
    		YZIMDBManager.chatGroup().updateChatGroup(chatGroupId, values);
    		YYChatGroup chatGroup = YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(chatGroupId);
    		if(chatGroup != null) {
    			chatGroup.setType(0);
    		}
    		if (callBack != null) {
    			callBack.onSuccess(null);
    		}
        } catch (Exception e) {
            YYIMLogger.d(e);
            if (callBack != null) {
                callBack.onError(5008, "移除房间失败");
            }
        }
    }
}
