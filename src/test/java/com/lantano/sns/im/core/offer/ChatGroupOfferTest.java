/*
 * Exercises ChatGroupOffer, reached through YZIMChatServer.chatGroup(), against the test IM
 * server, with a logged-in user a and peers that register separately and record the packets they
 * receive. Each call takes a Cb whose ok() yields the result or fails the test. The server's
 * pushes reach the SDK's database asynchronously, so most checks wait on database reads through
 * memberIds, name, managers and readCount rather than on the callbacks alone. Server-side checks
 * hold the store's monitor and read the IM store's rooms, collectors and face-to-face users.
 */
package com.lantano.sns.im.core.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.core.handler.ChatGroupHandler;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.MucMessageReadStateDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYChatGroupMember;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.lantano.sns.im.entity.chatgroup.YYFaceToFaceChatGroup;
import com.lantano.sns.im.entity.message.YYMucMessageDetail;
import com.lantano.sns.im.entity.message.YYMucMessageReadStateList;
import com.lantano.sns.im.listener.FaceToFaceCustomListener;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.yonyou.uap.sns.protocol.packet.muc.AbstactMUCFacePacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCFaceOperatePacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCOperateResultPacket;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Groups through ChatGroupOffer: the group's life on the IM server and in the SDK's database. */
public class ChatGroupOfferTest extends SdkTest {

    /**
     * Member ids from the local database, sorted so comparisons with sorted(...) do not depend on
     * row order.
     */
    private static List<String> memberIds(String gid) {
        List<String> ids = new ArrayList<>();
        for (YYChatGroupMember m : YZIMDBManager.chatGroupMember().queryGroupMembers(gid)) ids.add(m.getId());
        Collections.sort(ids);
        return ids;
    }

    /**
     * Null when the group has no local row, which is how leaving and dismissing are checked.
     */
    private static String name(String gid) {
        YYChatGroup g = YZIMDBManager.chatGroup().queryChatGroupById(gid);
        return g == null ? null : g.getChatGroupName();
    }

    @Test
    public void createInviteKickRenameExitDismissAndJoin() throws Exception {
        Peer b = peer(register("13910000001"));
        Peer c = peer(register("13910000002"));
        String a = imLogin("13910000003");
        ChatGroupOffer groups = YZIMChatServer.chatGroup();

        Cb<String> created = new Cb<>();
        groups.createChatGroup(null, "项目组", Arrays.asList(b.id, c.id), created);
        String gid = created.ok();
        // Three members: the creator a plus the two invited peers.
        waitFor("the group stored", () -> "项目组".equals(name(gid)) && memberIds(gid).size() == 3);
        assertEquals(sorted(a, b.id, c.id), memberIds(gid));
        // The invited peer b hears of the group through a detail packet of type create.
        assertEquals(MUCDetailInfoResultPacket.Type.create, b.await(MUCDetailInfoResultPacket.class).getType());

        // info, members, search and the version list, as the server has them
        assertEquals("项目组", groups.getChatGroupInfo(gid).getChatGroupName());
        assertEquals(3, groups.getGroupMembersById(gid).size());
        Cb<List<YYChatGroup>> found = new Cb<>();
        groups.searchChatGroupsByKey("项目", found);
        assertEquals(gid, found.ok().get(0).getChatGroupId());
        assertEquals(gid, groups.getChatGroupByVersion().get(0).getChatGroupId());
        // After the database is flushed the group is listed once, and fetching all groups again
        // still leaves one id, not a duplicate.
        flushDb();
        assertEquals(Collections.singletonList(gid), YZIMDBManager.chatGroup().getChatGroupIds());
        assertEquals(gid, groups.getChatGroupTotally().get(0).getChatGroupId());
        assertEquals(Collections.singletonList(gid), YZIMDBManager.chatGroup().getChatGroupIds());

        Cb<Object> renamed = new Cb<>();
        groups.reNameChatGroup(gid, "新项目组", renamed);
        renamed.ok();
        waitFor("the new name", () -> "新项目组".equals(name(gid)));

        Cb<Object> kicked = new Cb<>();
        groups.deleteGroupMember(gid, c.id, kicked);
        kicked.ok();
        waitFor("the member gone", () -> memberIds(gid).equals(sorted(a, b.id)));
        // c gets the kick as an operation result whose from address begins with the group id and a
        // dot.
        assertTrue(c.await(MUCOperateResultPacket.class).getFrom().startsWith(gid + "."));

        Cb<Object> invited = new Cb<>();
        groups.addGroupMember(Collections.singletonList(c.id), gid, invited);
        invited.ok();
        waitFor("the member back", () -> memberIds(gid).size() == 3);

        Cb<Object> left = new Cb<>();
        // leaveChatGroup returns true, and the local row is already gone when the callback
        // completes, so no wait comes before assertNull.
        assertTrue(groups.leaveChatGroup(gid, left));
        left.ok();
        assertNull(name(gid));
        synchronized (server.store()) {
            assertFalse(server.im().store().room(gid).members.containsKey(a));
        }

        Cb<Object> joined = new Cb<>();
        // Rejoining brings the count back to three, with a a member again.
        groups.joinChatGroups(gid, null, joined);
        joined.ok();
        waitFor("the group back", () -> memberIds(gid).size() == 3);

        // A second group is dismissed to show that dismissal removes it locally and on the server
        // while the first group stays.
        Cb<String> second = new Cb<>();
        groups.createChatGroup(null, "临时组", Collections.singletonList(b.id), second);
        String gid2 = second.ok();
        waitFor("the second group", () -> name(gid2) != null);
        Cb<Object> dismissed = new Cb<>();
        groups.dismissChatGroup(gid2, dismissed);
        dismissed.ok();
        waitFor("the second group gone", () -> name(gid2) == null);
        synchronized (server.store()) {
            assertNull(server.im().store().room(gid2));
        }
        assertNotNull(name(gid));
    }

    /** Owner and admins, owner first. */
    private static List<String> managers(String gid) {
        // With false and 0 the query yields only the managers, as the assertions below show: a
        // alone after creation, then a followed by b once b is an admin.
        List<String> ids = new ArrayList<>();
        for (YYChatGroupMember m : YZIMDBManager.chatGroupMember().getChatGroupMembers(gid, false, 0)) ids.add(m.getId());
        return ids;
    }

    @Test
    public void adminsAnnouncementSafeModeCollectOwnerAndTheListFromTheServer() throws Exception {
        Peer b = peer(register("13910000011"));
        String a = imLogin("13910000012");
        ChatGroupOffer groups = YZIMChatServer.chatGroup();
        Cb<String> created = new Cb<>();
        groups.createChatGroup(null, "管理组", Collections.singletonList(b.id), created);
        String gid = created.ok();
        waitFor("the group stored", () -> memberIds(gid).size() == 2);
        // The creator is the only manager of a new group.
        assertEquals(Collections.singletonList(a), managers(gid));

        Cb<Object> assigned = new Cb<>();
        groups.assignChatGroupAdmin(gid, Collections.singletonList(b.id), assigned);
        assigned.ok();
        waitFor("the admin", () -> managers(gid).equals(Arrays.asList(a, b.id)));
        Cb<Object> cancelled = new Cb<>();
        groups.delChatGroupAdmin(gid, Collections.singletonList(b.id), cancelled);
        cancelled.ok();
        waitFor("no admin", () -> managers(gid).equals(Collections.singletonList(a)));

        Cb<Object> announced = new Cb<>();
        groups.editChatGroupAnnouncement(gid, "明天十点开会", announced);
        announced.ok();
        waitFor("the announcement", () -> "明天十点开会".equals(YZIMDBManager.chatGroup().queryChatGroupById(gid).getAnnouncement()));

        Cb<Object> safe = new Cb<>();
        groups.setChatGroupSafeMode(gid, true, safe);
        safe.ok();
        waitFor("safe mode", () -> YZIMDBManager.chatGroup().queryChatGroupById(gid).isSafeMode());

        Cb<Object> collected = new Cb<>();
        groups.addCollectChatGroup(gid, collected);
        collected.ok();
        // Type 1 marks a collected group and 0 an uncollected one, set in the local row by the
        // time the callback completes, with no wait.
        assertEquals(1, YZIMDBManager.chatGroup().queryChatGroupById(gid).getType());
        synchronized (server.store()) {
            assertTrue(server.im().store().room(gid).collectors.contains(a));
        }
        Cb<Object> uncollected = new Cb<>();
        groups.removeCollectChatGroup(gid, uncollected);
        uncollected.ok();
        assertEquals(0, YZIMDBManager.chatGroup().queryChatGroupById(gid).getType());

        // the list and the members by increments come back from the server into the database
        YZIMDBManager.chatGroup().deleteChatGroup(gid, false);
        YZIMDBManager.chatGroupMember().deleteMembersById(gid, false);
        Cb<String> listed = new Cb<>();
        groups.getChatGroupListByTs(0, listed);
        listed.ok();
        waitFor("the group listed", () -> "明天十点开会".equals(YZIMDBManager.chatGroup().queryChatGroupById(gid).getAnnouncement()));
        // The members are deleted again so that only the member increment from timestamp 0 can
        // restore them.
        YZIMDBManager.chatGroupMember().deleteMembersById(gid, false);
        Cb<YYChatGroupMembers> members = new Cb<>();
        groups.getChatGroupMembersByTs(gid, 0, members);
        members.ok();
        assertEquals(sorted(a, b.id), memberIds(gid));
        Cb<String> active = new Cb<>();
        groups.loadActiveChatGroups(active);
        active.ok();
        // Loading active groups writes a positive active timestamp into the group's row.
        assertTrue(YZIMDBManager.chatGroup().queryChatGroupById(gid).getActiveTs() > 0);

        // The name is changed only in the local object; sendSyncChatGroupPacket carries it to the
        // server, whose room name follows.
        YYChatGroup renamed = YZIMDBManager.chatGroup().queryChatGroupById(gid);
        renamed.setChatGroupName("改名组");
        groups.sendSyncChatGroupPacket(Collections.singletonList(renamed), null);
        waitFor("the name on the server", () -> {
            synchronized (server.store()) {
                return "改名组".equals(server.im().store().room(gid).name);
            }
        });

        Cb<Object> handed = new Cb<>();
        groups.changeGroupOwner(gid, b.id, handed);
        handed.ok();
        // After the handover b is the only manager: a is now neither owner nor admin.
        waitFor("the new owner", () -> managers(gid).equals(Collections.singletonList(b.id)));
    }

    /**
     * Read count of the group message with that pid; Optional.get throws NoSuchElementException
     * when no local message matches.
     */
    private static int readCount(String gid, String pid) {
        return YZIMDBManager.message().getMessageByUser(gid).stream().filter(m -> pid.equals(m.getPid())).findFirst().get()
                .getReadCount();
    }

    @Test
    public void faceToFaceGroupAndWhoReadAGroupMessage() throws Exception {
        Peer b = peer(register("13910000021"));
        String a = imLogin("13910000022");
        ChatGroupOffer groups = YZIMChatServer.chatGroup();
        List<YYFaceToFaceChatGroup> arrived = new CopyOnWriteArrayList<>();
        // The listener collects each group pushed when someone joins by cipher; the copy-on-write
        // list lets the test iterate it while pushes are added.
        ChatGroupHandler.getInstance().registerCustomFaceToFaceListener(new FaceToFaceCustomListener() {
            @Override
            public void onUserParticipat(YYFaceToFaceChatGroup chatGroup) {
                arrived.add(chatGroup);
            }

            @Override
            public void onUserExit(YYFaceToFaceChatGroup chatGroup) {
            }
        });

        Cb<YYFaceToFaceChatGroup> gathered = new Cb<>();
        // Joining with cipher 2468 at the given coordinates starts a face-to-face group holding
        // only a.
        groups.participatFaceToFaceChatGroup("2468", 116.39, 39.91, gathered);
        String fid = gathered.ok().getChatGroupId();
        assertEquals(1, gathered.value.getMembers().size());
        MUCFaceOperatePacket bComes = new MUCFaceOperatePacket();
        bComes.setCipher("2468");
        bComes.setOperationType(AbstactMUCFacePacket.OperationType.participation);
        // b joins the same cipher by sending the participation packet itself, and the push to a
        // then shows two members.
        b.reply(bComes);
        waitFor("the second person", () -> arrived.stream().anyMatch(g -> g.getMembers().size() == 2));
        Cb<YYFaceToFaceChatGroup> joined = new Cb<>();
        groups.joinFaceToFaceChatGroup("2468", fid, joined);
        assertEquals(fid, joined.ok().getChatGroupId());
        // Locally the joined face-to-face group holds a as its only member.
        waitFor("the face-to-face group stored", () -> memberIds(fid).equals(Collections.singletonList(a)));
        Cb<YYFaceToFaceChatGroup> exited = new Cb<>();
        groups.exitFaceToFaceChatGroup("2468", fid, exited);
        exited.ok();
        synchronized (server.store()) {
            // After a exits, the server keeps only b under the cipher.
            assertEquals(Collections.singleton(b.id), server.im().store().faceUsers.get("2468"));
        }

        // a message that @s b: b reads it, the read count comes pushed, from the list and from the details
        Cb<String> created = new Cb<>();
        groups.createChatGroup(null, "读群", Collections.singletonList(b.id), created);
        String gid = created.ok();
        Cb<Object> sent = new Cb<>();
        // The last list names the mentioned member b.
        YZIMChatServer.getInstance().sendTextMessage(gid, "@b 请看", "groupchat", Collections.singletonList(b.id), sent);
        sent.ok();
        // a's own copy in the group is the message of type 2.
        YYMessage mine = YZIMDBManager.message().getMessageByUser(gid).stream()
                .filter(m -> m.getType() == 2).findFirst().get();
        MUCMessagePacket got = b.await(MUCMessagePacket.class);
        // b acknowledges reading with a receipt carrying the message id, the room address and the
        // message's session version.
        b.conn.sendPacket(new MessageReceiptsPacket(got.getId(), null, got.getTo(), MessageReceiptsPacket.STATE_READED,
                got.getSessionVersion()));
        waitFor("the read count", () -> readCount(gid, mine.getPid()) == 1);

        Cb<YYMucMessageReadStateList> states = new Cb<>();
        groups.loadMucMsgReadState(gid, 0, 0, states);
        assertEquals(1, states.ok().getList().get(0).getReadCount());
        // Clearing the read-state table drops the count to 0, so readCount draws on that table;
        // loading again restores it from the server.
        YZIMDBHandler.getInstance().delete(MucMessageReadStateDBTable.CONTENT_URI, null, null);
        assertEquals(0, readCount(gid, mine.getPid()));
        groups.loadMucMsgReadState(gid, true);
        waitFor("the read count loaded", () -> readCount(gid, mine.getPid()) == 1);
        Cb<YYMucMessageDetail> detail = new Cb<>();
        groups.loadMucReadStateDetail(gid, mine.getPid(), detail);
        // b's read address, taken through getBareId, is b's id, and nobody is left unread since b
        // was the only other member.
        assertEquals(b.id, JUMPHelper.getBareId(detail.ok().getReadList().get(0)));
        assertTrue(detail.value.getUnreadList().isEmpty());
    }
}
