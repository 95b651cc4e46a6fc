/*
 * Sends the message kinds that no screen sends through YZIMChatServer and MessageOffer as user a,
 * and checks what peer b or c receives, parsed back into YYMessageContent, along with what the
 * server's store and a's database hold. Peers collect incoming packets; received waits until
 * enough MessagePacket items have arrived and returns all of them in arrival order, so each check
 * indexes the whole list so far. Further tests cover forwarding, the recent-chat digest, history
 * for each chat kind, read receipts, and a database transaction in which a digest and a live
 * message race for the same recent-chat row.
 */
package com.lantano.sns.im.core.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.entity.YYRecentChat;
import com.lantano.sns.im.entity.message.YYAppBusinessEntity;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

/** The message kinds no screen sends, through YZIMChatServer and MessageOffer, as the peer gets them. */
public class MessageOfferTest extends SdkTest {

    /** The messages the peer got so far, as contents. */
    private static List<YYMessageContent> received(Peer p, int count) {
        // Only MessagePacket items count; receipts and other packets the peer got are skipped.
        waitFor(count + " messages", () -> p.got.stream().filter(MessagePacket.class::isInstance).count() >= count);
        return p.got.stream().filter(MessagePacket.class::isInstance).map(MessagePacket.class::cast)
                .map(m -> YYMessageContent.parseMessage(m.getContent(), m.getContentType())).collect(Collectors.toList());
    }

    /** A file of the app's own with the given bytes. */
    private static File file(String name, byte[] data) throws Exception {
        // Written into the app's cache directory so the SDK reads a real file path.
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void locationShareCustomBusinessGenericAndAFileByItsAttachment() throws Exception {
        Peer b = peer(register("13960000001"));
        String a = imLogin("13960000002");
        YZIMChatServer chat = YZIMChatServer.getInstance();

        Cb<Object> location = new Cb<>();
        chat.sendLocationMessage(b.id, file("map.png", new byte[]{1, 2, 3}).getPath(), "北京市海淀区", "中关村大街", 39.98, 116.31, 15,
                "chat", location);
        location.ok();
        YYMessageContent got = received(b, 1).get(0);
        assertEquals(128, got.getType());
        assertEquals("中关村大街", got.getSubAddress());
        assertEquals(116.31, got.getLongitude(), 0.0001);
        synchronized (server.store()) {
            // The map image was uploaded: the server holds exactly the three bytes written.
            assertEquals(3, server.im().store().uploads.get(got.getAttachId()).data().length);
        }

        Cb<Object> share = new Cb<>();
        chat.sendShareMessage(b.id, "chat", "好文", "一篇好文章", "http://img.example/1.png", "http://news.example/1", "", share);
        share.ok();
        assertEquals("http://news.example/1", received(b, 2).get(1).getShareUrl());

        Map<String, Object> data = new HashMap<>();
        data.put("orderId", "A-1");
        Cb<Object> custom = new Cb<>();
        chat.sendCustomMessage(b.id, "chat", data, 7, custom);
        custom.ok();
        YYMessageContent customGot = received(b, 3).get(2);
        assertEquals(7, customGot.getCustomType());
        assertEquals("A-1", customGot.getCustomMap().get("orderId"));

        YYAppBusinessEntity business = new YYAppBusinessEntity();
        business.setExtend_type("approval");
        business.setTitle("请假申请");
        business.setContent("明天请假一天");
        Cb<Object> sentBusiness = new Cb<>();
        chat.sendBussinessMessage(b.id, "chat", business, "请审批", sentBusiness);
        sentBusiness.ok();
        // A business send yields two messages, the entity at index 3 and the accompanying text at
        // index 4, so five have arrived after the four sends.
        List<YYMessageContent> four = received(b, 5);
        assertEquals("approval", four.get(3).getYyAppBusinessEntity().getExtend_type());
        // The entity arrives with the sender a as its user id, which the test never set.
        assertEquals(a, four.get(3).getYyAppBusinessEntity().getUserid());
        assertEquals("请审批", four.get(4).getMessage());
        Cb<Object> badBusiness = new Cb<>();
        // An entity with no fields set is refused with -1, and nothing reaches b: the generic
        // message below is only the sixth.
        chat.sendBussinessMessage(b.id, "chat", new YYAppBusinessEntity(), badBusiness);
        assertEquals(-1, badBusiness.error());

        YYMessageContent generic = new YYMessageContent("原样发送", 2);
        generic.setExtend("{\"k\":1}");
        Cb<Object> sentGeneric = new Cb<>();
        chat.sendMessage(b.id, "chat", generic, sentGeneric);
        sentGeneric.ok();
        assertEquals("{\"k\":1}", received(b, 6).get(5).getExtend());

        // a file uploaded once goes again by its attachment id, without a second upload
        Cb<Object> sentFile = new Cb<>();
        chat.sendFileMessage(b.id, file("报告.txt", "季度报告".getBytes("UTF-8")).getPath(), "chat", sentFile);
        sentFile.ok();
        String attachId = received(b, 7).get(6).getAttachId();
        int uploads;
        synchronized (server.store()) {
            uploads = server.im().store().uploads.size();
        }
        // This overload takes the file name, type, size and attachment id and sends without
        // uploading, as the unchanged upload count shows.
        chat.sendFileMessage(b.id, "chat", "报告.txt", "txt", 12, "", attachId);
        YYMessageContent again = received(b, 8).get(7);
        assertEquals(attachId, again.getAttachId());
        assertEquals("报告.txt", again.getFileName());
        synchronized (server.store()) {
            assertEquals(uploads, server.im().store().uploads.size());
        }

        // every one is stored here as sent, with the server's version (the last once its receipt is written)
        waitFor("all stored as sent", () -> {
            // Eight rows: location, share, custom, the business pair, generic, and the file twice.
            List<YYMessage> mine = YZIMDBManager.message().getMessageByUser(b.id);
            return mine.size() == 8 && mine.stream().allMatch(m -> m.getSessionVersion() > 0);
        });

        // its online view is on the short server, in the short server's scheme
        YZPreferenceConfig.getInstance().setString("IM_SHORT_SCHEME", "https");
        // The scheme comes from the IM_SHORT_SCHEME preference set just before, and the host is
        // the configured short server.
        Cb<String> view = new Cb<>();
        YZIMChatServer.message().viewFileMessageOnLine(attachId, view);
        // The URL is the assertion message, so a failure shows it.
        assertTrue(view.ok(), view.ok().startsWith("https://" + YZIMSettings.getInstance().getIMShortServer() + "/"));
    }

    /** peer sends a text to user; the id of the message. */
    private static String text(Peer from, String to, String text) throws Exception {
        // Builds the packet as b's client would, with both ids turned into addresses and text
        // content of type 2; sending it over the peer's own connection delivers it to a as a live
        // message.
        MessagePacket m = new MessagePacket(JUMPHelper.processUserId(from.id), JUMPHelper.processUserId(to),
                AbstractMessagePacket.ContentType.text, YYMessageContent.parseContent(new YYMessageContent(text, 2)), true);
        from.conn.sendPacket(m);
        return m.getId();
    }

    private static List<String> texts(List<YYMessageContent> contents) {
        // Texts sorted, so arrival order does not matter.
        return contents.stream().map(YYMessageContent::getMessage).sorted().collect(Collectors.toList());
    }

    @Test
    public void forwardOneSeveralCombinedAPartOfOneAndAFile() throws Exception {
        Peer b = peer(register("13960000011"));
        Peer c = peer(register("13960000012"));
        String a = imLogin("13960000013");
        YZIMChatServer chat = YZIMChatServer.getInstance();
        text(b, a, "第一条");
        text(b, a, "第二条");
        waitFor("b's messages", () -> YZIMDBManager.message().getMessageByUser(b.id).size() == 2);
        List<YYMessage> fromB = YZIMDBManager.message().getMessageByUser(b.id);

        // Forwarding one message with a note sends two: the note and the copy.
        chat.forwardMessage(fromB.get(0).getPid(), c.id, "chat", "你看");
        assertEquals(Arrays.asList("你看", "第一条"), texts(received(c, 2)));
        // Forwarding both with a note adds three, five in all, with the first text now received
        // twice.
        chat.forwardMessages(c.id, "chat", "两条", YZIMDBManager.message().getMessageByUser(b.id));
        assertEquals(Arrays.asList("两条", "你看", "第一条", "第一条", "第二条"), texts(received(c, 5)));

        chat.forwardCombineMessages(c.id, "chat", "合起来", "聊天记录", "第一条 第二条", YZIMDBManager.message().getMessageByUser(b.id));
        // Combining adds the note and one combined message of type 15, seven in all.
        YYMessageContent combined = received(c, 7).stream().filter(m -> m.getType() == 15).findFirst().get();
        assertEquals("聊天记录", combined.getTitle());
        assertEquals(Arrays.asList("第一条", "第二条"), combined.getMessages().stream()
                .map(m -> m.getMessageContent().getMessage()).sorted().collect(Collectors.toList()));
        YYMessage stored = YZIMDBManager.message().getMessageByUser(c.id).stream().filter(m -> m.getType() == 15).findFirst().get();
        // a's stored combined row keeps both inner messages in the special-data table.
        assertEquals(2, YZIMDBManager.specialData().queryCombineMessages(stored.getPid()).size());
        // Forwarding one inner message out of the combined one with an empty note adds only that
        // message, the eighth.
        chat.forwarCombineMessage(stored.getPid(), fromB.get(1).getPid(), c.id, "chat", "");
        assertEquals("第二条", received(c, 8).get(7).getMessage());

        Cb<Object> sentFile = new Cb<>();
        File report = file("周报.txt", "本周完成".getBytes("UTF-8"));
        chat.sendFileMessage(b.id, report.getPath(), "chat", sentFile);
        sentFile.ok();
        String attachId = received(b, 1).get(0).getAttachId();
        // The file goes to c under the attachment id b's copy already carries.
        chat.forwardFile(c.id, "chat", attachId, report);
        YYMessageContent file = received(c, 9).get(8);
        assertEquals(attachId, file.getAttachId());
        assertEquals("周报.txt", file.getFileName());

        // the copies are stored here as sent, with the server's versions
        waitFor("the copies stored", () -> YZIMDBManager.message().getMessageByUser(c.id).stream()
                .filter(m -> m.getSessionVersion() > 0).count() == 9);
    }

    private static List<YYMessage> history(String id, String type) {
        // Fetches up to 20 messages of the chat, with the other arguments at zero, and waits for
        // the result.
        Cb<List<YYMessage>> got = new Cb<>();
        YZIMChatServer.message().getMessageHistoryMessage(id, type, 0, 0, 0, 20, got);
        return got.ok();
    }

    @Test
    public void historyOfEachChatKindTheDigestsAndReadState() throws Exception {
        Peer b = peer(register("13960000021"));
        String a = imLogin("13960000022");
        YZIMChatServer chat = YZIMChatServer.getInstance();
        Cb<String> created = new Cb<>();
        YZIMChatServer.chatGroup().createChatGroup(null, "历史组", Collections.singletonList(b.id), created);
        String gid = created.ok();
        Cb<Object> sent = new Cb<>();
        chat.sendTextMessage(b.id, "我先说", "chat", sent);
        sent.ok();
        // b replies over its own connection.
        text(b, a, "我回一句");
        MUCMessagePacket toGroup = new MUCMessagePacket(JUMPHelper.processChatGroupId(gid), AbstractMessagePacket.ContentType.text,
                YYMessageContent.parseContent(new YYMessageContent("大家好", 2)));
        b.conn.sendPacket(toGroup);
        // A public-account notice to a; with the direct reply and the group message, each chat
        // kind now holds a message from the other side.
        server.im().sendFromPubAccount("yizuappserver", a, 2, YYMessageContent.parseContent(new YYMessageContent("通知", 2)));
        waitFor("the messages here", () -> YZIMDBManager.message().getMessageByUser(b.id).size() == 2
                && YZIMDBManager.message().getMessageByUser("yizuappserver").size() == 1
                && YZIMDBManager.message().getMessageByUser(gid).stream().anyMatch(m -> m.getType() == 2));

        // the digest of recent chats brings back what came after the version seen here
        waitFor("the version seen", () -> YZIMSettings.getInstance().getChatVersion(b.id) == 2);
        // The local chat is deleted and the last version seen set to 1, so loadRecentChat must
        // fetch only what came after: b's reply, version 2. The key joins the prefix, b's id and
        // a's id.
        YZIMDBManager.chat().deleteChatById(b.id);
        YZPreferenceConfig.getInstance().setLong("GET_CHATVERSION" + b.id + a, 1);
        YZIMChatServer.message().loadRecentChat();
        waitFor("the missed message", () -> YZIMDBManager.message().getMessageByUser(b.id).size() == 1
                && YZIMDBManager.recent().queryRecentChat(b.id) != null);
        assertEquals("我回一句", YZIMDBManager.message().getMessageByUser(b.id).get(0).getChatContent().getMessage());
        // After the digest the version seen is back at 2.
        assertEquals(2, YZIMSettings.getInstance().getChatVersion(b.id));

        // each kind's history comes back from the server into the database
        for (String id : new String[]{b.id, gid, "yizuappserver"}) YZIMDBManager.chat().deleteChatById(id);
        List<YYMessage> withB = history(b.id, "chat");
        // Directions 1 then 0: a's own message first, then b's reply, incoming messages having
        // direction 0 as incoming() also sets.
        assertEquals(Arrays.asList(1, 0), withB.stream().map(YYMessage::getDirection).collect(Collectors.toList()));
        assertEquals("大家好", history(gid, "groupchat").get(0).getChatContent().getMessage());
        assertEquals("通知", history("yizuappserver", "pubaccountchat").get(0).getChatContent().getMessage());
        // History for b wrote both messages back into the database.
        assertEquals(2, YZIMDBManager.message().getMessageByUser(b.id).size());

        // a reads b's message, b reads a's
        YYMessage fromB = YZIMDBManager.message().getMessageByUser(b.id).stream().filter(m -> m.getDirection() == 0).findFirst().get();
        chat.sendReceiptReaded(fromB.getPid(), b.id, "chat", fromB.getSessionVersion());
        // b gets a receipt whose state is set and whose id is the pid of its message; receipts
        // without a state are skipped.
        assertEquals(fromB.getPid(), b.await(MessageReceiptsPacket.class, r -> r.getState() != null).getId());
        synchronized (server.store()) {
            // The server records a's read position in the conversation as that message's session
            // version.
            assertEquals(fromB.getSessionVersion(), (long) server.im().store().conv("chat", a, b.id).read.get(a));
        }
        YYMessage mine = YZIMDBManager.message().getMessageByUser(b.id).stream().filter(m -> m.getDirection() == 1).findFirst().get();
        b.conn.sendPacket(new MessageReceiptsPacket(mine.getPid(), null, JUMPHelper.processUserId(a), MessageReceiptsPacket.STATE_READED,
                mine.getSessionVersion()));
        // b's receipt moves a's message to status 4.
        waitFor("a's message read", () -> YZIMDBManager.message().queryMessageByPid(mine.getPid()).getStatus() == 4);
    }

    /** A message of the chat, from peer to me, unread. */
    private static YYMessage incoming(String pid, String peer, String text, long date) {
        // An unread incoming text of a one-to-one chat, as the digest and the live dispatch both
        // deliver it below.
        YYMessage m = new YYMessage();
        m.setPid(pid);
        m.setFromId(peer);
        m.setDirection(0);
        m.setStatus(0);
        m.setType(2);
        m.setChat_type("chat");
        m.setMessage(text);
        m.setDate(date);
        return m;
    }

    /** The login's digest holds the database in a transaction while a live message of the same chat comes in: both are written, the later last. */
    @Test
    public void aLiveMessageWaitsForTheDigestOfItsChat() throws Exception {
        String b = register("13960000031");
        imLogin("13960000032");
        long now = System.currentTimeMillis();
        // The dispatch thread writes the newer live message through insertOrUpdateRecentChat.
        Thread dispatch = new Thread(() -> YZIMDBManager.recent().insertOrUpdateRecentChat(incoming("live", b, "刚到的", now)));
        Thread login = new Thread(() -> YZIMDBHandler.getInstance().executeTransactionSync(() -> {
            // Started inside the transaction, so its write must wait for the connection the
            // transaction holds.
            dispatch.start();
            // the dispatch thread takes its turn first and waits for the connection this transaction holds
            while (Arrays.stream(dispatch.getStackTrace()).noneMatch(f -> f.getClassName().endsWith("SQLiteConnectionPool"))) {
                // Checks every 5 ms until the dispatch thread's stack shows it inside the
                // connection pool.
                LockSupport.parkNanos(5_000_000);
            }
            // The digest's message is 60 seconds older and goes through the other method,
            // insertOrUpdataRecentChat, with 0 and 1.
            YZIMDBManager.recent().insertOrUpdataRecentChat(incoming("digest", b, "早些的", now - 60_000), 0, 1);
        }));
        // Daemon threads, so a deadlock ends in the assertion below instead of keeping the runtime
        // alive.
        dispatch.setDaemon(true);
        login.setDaemon(true);
        login.start();
        // Each join waits at most five seconds.
        login.join(5000);
        dispatch.join(5000);
        assertFalse("deadlocked", login.isAlive() || dispatch.isAlive());
        YYRecentChat row = YZIMDBManager.recent().queryRecentChat(b);
        // The live message, written once the transaction released the connection, holds the row;
        // each write counted one new message, giving 2.
        assertEquals("live", row.getPid());
        assertEquals(2, (int) row.getNewmsg_count());
    }
}
