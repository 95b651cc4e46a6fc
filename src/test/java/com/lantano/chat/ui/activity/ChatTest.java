/*
 * Robolectric tests of the chat screen, the recent-chats list and the notices account, with the
 * app talking to the test server's IM service. The peer runs its own JUMP TCP client. Before each
 * test, twoUsers registers the peer and then the app's user, connects the peer and records every
 * packet it receives in peerGot; release tears both sides down afterwards. Tests log the app into
 * IM with imLogin, open ChatActivity through chatIntent, and send with says or through the UI.
 * They then poll with waitFor on three things: the visible rows (rows and row), the stored
 * messages (stored) and the peer's packets (peerGets).
 */
package com.lantano.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantano.chat.AppTest;
import com.lantano.chat.R;
import com.lantano.chat.helper.factory.FragmentFactory;
import com.lantano.chat.ui.activity.message.ForwardMessageActivity;
import com.lantano.chat.ui.activity.message.NotifyMessageActivity;
import com.lantano.chat.ui.adapter.chat.ChatAdapter;
import com.lantano.chat.ui.fragment.NotifyMessageFragment;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.control.notification.YYIMNotifier;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.MessageDBTable;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.yonyou.uap.sns.protocol.packet.support.UserOnlineDeliverPacket;

import org.jump.ConnectionConfiguration;
import org.jump.tcp.JUMPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat screen, the recent chats and the notices between the app's user and a
 * peer on its own IM client (stubs/jump), both registered on the stand-in.
 */
public class ChatTest extends AppTest {

    private String me, peer, myToken, peerToken;
    private JUMPTCPConnection peerIm;
    /**
     * A copy-on-write list, so the tests can stream over it while the connection's listener keeps
     * adding packets.
     */
    private final List<JumpPacket> peerGot = new CopyOnWriteArrayList<>();

    @Before
    public void twoUsers() throws Exception {
        // The peer is registered first and the app's user last, so the TOKEN left in preferences,
        // and the session the app uses, belong to me. Each token is read right after its own
        // login.
        peer = String.valueOf(registerAndLogin(newMobile(), "pw123456"));
        peerToken = YZPreferenceConfig.getInstance().getString("TOKEN", null);
        me = String.valueOf(registerAndLogin(newMobile(), "pw123456"));
        myToken = YZPreferenceConfig.getInstance().getString("TOKEN", null);
        peerIm = client(peer, peerToken, "android");
        // Records every packet the listener receives, whatever its type; peerGets and the tests
        // filter it later.
        peerIm.addPacketListener(peerGot::add, null);
    }

    @After
    public void release() throws InterruptedException {
        // Releases the app's IM manager before dropping the peer's connection, so the next test
        // starts with no session left from this one.
        JUMPManager.getInstance().release();
        peerIm.disconnect();
        Thread.sleep(600); // the DB notifier's batched broadcasts (500 ms) go out while this test's app is up
        // Runs the work those broadcasts posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JUMPTCPConnection client(String uid, String token, String resource) throws Exception {
        // A raw client on the loopback address at the server's IM port and domain, logged in with
        // the full id, the given token and a resource such as "android" or "pc".
        JUMPTCPConnection c = new JUMPTCPConnection(new ConnectionConfiguration("127.0.0.1", server.im().port(),
                server.im().store().domain));
        c.connect();
        c.login(JUMPHelper.getFullId(uid), token, resource);
        return c;
    }

    /** The app's IM login, as YZAppSession.afterLogin starts it. */
    private void imLogin() {
        startImLogin(me).ok();
    }

    /** A text message from the client to user; the server's receipt. */
    private static MessageReceiptsPacket says(JUMPTCPConnection from, String to, String text) throws Exception {
        // A text packet to the processed user id, with content built from YYMessageContent(text,
        // 2); 2 is the same content type the tests read back from received packets.
        MessagePacket p = new MessagePacket(null, JUMPHelper.processUserId(to), ContentType.text,
                YYMessageContent.parseContent(new YYMessageContent(text, 2)), true);
        // Blocks for the server's receipt, which carries the packet id and session version, and
        // throws if the server answers with an error.
        return from.createPacketCollectorAndSend(p).nextResultOrThrow();
    }

    /** The chat screen as UserMainActivity.sendMessage and NotifyMessageFragment open it. */
    private static Intent chatIntent(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", id);
        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "chat");
        intent.putExtra("EXTRA_CHAT_USER_NAME", name);
        return intent;
    }

    /**
     * Waits until a recorded packet of the type passes the predicate, then returns the first such
     * packet in arrival order, not the latest one.
     */
    private <T extends JumpPacket> T peerGets(Class<T> type, java.util.function.Predicate<T> which) {
        waitFor("the peer to get a " + type.getSimpleName(),
                () -> peerGot.stream().anyMatch(p -> type.isInstance(p) && which.test(type.cast(p))));
        return type.cast(peerGot.stream().filter(p -> type.isInstance(p) && which.test(type.cast(p))).findFirst().get());
    }

    /** The texts of the message rows on screen, top to bottom. */
    private static List<String> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_message_list);
        List<String> texts = new ArrayList<>();
        // Walks only the list's children, so only rows currently on screen count. A row whose
        // message view is not visible falls back to its revoke text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = find(list.getChildAt(i), R.id.chat_item_message);
            if (t == null) t = find(list.getChildAt(i), R.id.chat_item_revoke);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        View v = root.findViewById(id);
        // Counts only a VISIBLE view as found, so rows that hide a view with the same id are
        // skipped.
        return v != null && v.getVisibility() == View.VISIBLE ? (T) v : null;
    }

    /** The row on screen showing text. */
    private static View row(ChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.chat_message_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = find(list.getChildAt(i), R.id.chat_item_message);
            // The first on-screen row whose message text matches. The AssertionError lists the
            // visible rows to show what was on screen instead.
            if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + rows(chat));
    }

    private static List<YYMessage> shown(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_message_list);
        // Unwraps the HeaderViewListAdapter to reach the ChatAdapter's full message list, which
        // includes rows scrolled off screen.
        return ((ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getChatList();
    }

    /** Long-presses the text row and picks the menu entry. */
    private static void menu(ChatActivity chat, String text, int entry) {
        // Long-pressing the message text opens the row's menu dialog; the entry is then clicked by
        // its view id.
        row(chat, text).findViewById(R.id.chat_item_message).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(entry).performClick();
    }

    private static void type(ChatActivity chat, String text) {
        EditText input = chat.findViewById(R.id.chat_edit_text);
        input.setText(text);
        // Moves the cursor to the end, so an emoji picked later is inserted after the typed text.
        input.setSelection(text.length());
    }

    private static void send(ChatActivity chat, String text) {
        type(chat, text);
        chat.findViewById(R.id.chat_send_btn).performClick();
    }

    private YYMessage stored(String text) {
        // Scans at most the first 100 stored messages of the chat and returns the first one with
        // this text, or null.
        for (YYMessage m : YZIMDBManager.message().queryMessages(peer, 0, 100)) {
            if (text.equals(m.getChatContent().getMessage())) return m;
        }
        return null;
    }

    @Test
    public void sendsTextWithEmojiAndKeepsTheDraft() {
        imLogin();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatIntent(peer, "小明")).setup();
        ChatActivity chat = controller.get();
        assertTrue(visibleTexts(chat).contains("小明"));
        // Sent once with blanks only, to check that nothing is sent and the input keeps the
        // blanks.
        send(chat, "  ");
        assertEquals("  ", ((EditText) chat.findViewById(R.id.chat_edit_text)).getText().toString()); // blanks are not sent
        send(chat, "你好[龇牙]");

        MessagePacket got = peerGets(MessagePacket.class, p -> true);
        assertEquals("你好[龇牙]", YYMessageContent.parseMessage(got.getContent(), got.getContentType()).getMessage());
        assertEquals(2, got.getContentType());
        // Status 2 is the stored state once the server has taken the message; the row must then
        // hide its loading indicator and the input must be empty.
        waitFor("my row delivered", () -> stored("你好[龇牙]") != null && stored("你好[龇牙]").getStatus() == 2);
        waitFor("my row shown sent", () -> rows(chat).contains("你好[龇牙]")
                && row(chat, "你好[龇牙]").findViewById(R.id.chat_item_loading).getVisibility() == View.GONE);
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_edit_text)).getText().toString());

        type(chat, "没写完的话");
        // Destroys the screen with an unsent text in the input. Reopening the same chat restores
        // it, while the chat with another id starts empty, so drafts are kept per chat id.
        controller.pause().stop().destroy();
        ChatActivity again = start(ChatActivity.class, chatIntent(peer, "小明"));
        assertEquals("没写完的话", ((EditText) again.findViewById(R.id.chat_edit_text)).getText().toString());
        ChatActivity other = start(ChatActivity.class, chatIntent(me, "我"));
        assertEquals("", ((EditText) other.findViewById(R.id.chat_edit_text)).getText().toString());
    }

    @Test
    public void emojiPanelInsertsAnEmoji() {
        imLogin();
        ChatActivity chat = start(ChatActivity.class, chatIntent(peer, "小明"));
        type(chat, "好");
        chat.findViewById(R.id.chat_emoji_btn).performClick();
        View panel = chat.findViewById(R.id.chat_emoji_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Waits for a shown emoji page with more than one cell; the second cell inserts "[哈哈]"
        // after "好".
        waitFor("the emoji page", () -> grid(panel) != null && grid(panel).getChildCount() > 1);
        GridView grid = grid(panel);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("好[哈哈]", ((EditText) chat.findViewById(R.id.chat_edit_text)).getText().toString());
    }

    private static GridView grid(View v) {
        // Depth-first search for the first GridView that is on screen; pages that are not shown
        // are skipped.
        if (v instanceof GridView && v.isShown()) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    @Test
    public void showsAnIncomingTextLiveAndSendsTheReadReceipt() throws Exception {
        imLogin();
        ChatActivity chat = start(ChatActivity.class, chatIntent(peer, "小明"));
        // The peer's message must appear in the open chat without a reload, and the app must send
        // back a read receipt for it.
        MessageReceiptsPacket sent = says(peerIm, me, "在吗[色]");
        waitFor("the incoming row", () -> rows(chat).contains("在吗[色]"));
        TextView name = row(chat, "在吗[色]").findViewById(R.id.chat_item_username);
        assertEquals(peer, name.getText().toString()); // no profile or roster name: the id
        MessageReceiptsPacket read = peerGets(MessageReceiptsPacket.class,
                r -> MessageReceiptsPacket.STATE_READED.equals(r.getState()));
        // The read receipt names the received message's id, and the server's read mark for me in
        // this conversation is set to that message's session version.
        assertEquals(sent.getId(), read.getId());
        synchronized (server.store()) {
            assertEquals(sent.getSessionVersion(), (long) server.im().store().conv("chat", me, peer).read.get(me));
        }
    }

    @Test
    public void loadsHistoryFromTheServerAndOlderPagesOnPullDown() throws Exception {
        // twenty messages between the peer and my other device, before this device logs in
        JUMPTCPConnection myPc = client(me, myToken, "pc");
        for (int i = 1; i <= 20; i++) {
            // The peer writes messages 1–5 and 20, and my "pc" connection writes 6–19, all before
            // this device logs in.
            boolean fromPeer = i <= 5 || i == 20;
            says(fromPeer ? peerIm : myPc, fromPeer ? me : peer, "消息" + i);
        }
        myPc.disconnect();
        imLogin();
        ChatActivity chat = start(ChatActivity.class, chatIntent(peer, "小明"));
        waitFor("the last page", () -> rows(chat).contains("消息20"));
        // Opening the chat fetches one page of 15 messages, 6 to 20, and the read receipt carries
        // the latest session version, 20.
        assertEquals(15, YZIMDBManager.message().queryMessages(peer, 0, 100).size());
        MessageReceiptsPacket read = peerGets(MessageReceiptsPacket.class,
                r -> MessageReceiptsPacket.STATE_READED.equals(r.getState()));
        assertEquals(20, read.getSessionVersion());

        ListView list = chat.findViewById(R.id.chat_message_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the first load's scroll to the end
        waitFor("the top", () -> { // the finger drags the list down to its top
            list.scrollListBy(-list.getHeight());
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
        });
        long t = SystemClock.uptimeMillis();
        // A drag from y 100 to y 400 at the top of the list asks for the older page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // Twenty messages plus one more item in the HeaderViewListAdapter's count. The adapter's
        // list is checked to run oldest first, from 消息1 to 消息20.
        waitFor("the older page", () -> list.getAdapter().getCount() == 21);
        List<String> order = new ArrayList<>();
        for (YYMessage m : shown(chat)) order.add(m.getChatContent().getMessage());
        assertEquals("消息1", order.get(0));
        assertEquals("消息20", order.get(19));
    }

    @Test
    public void revokesMyMessageWithinTheLimitOnly() throws Exception {
        imLogin();
        ChatActivity chat = start(ChatActivity.class, chatIntent(peer, "小明"));
        send(chat, "说错了");
        waitFor("my row delivered", () -> stored("说错了") != null && stored("说错了").getStatus() == 2);
        waitFor("my row", () -> rows(chat).contains("说错了"));
        // The revoke notice sent to the peer must name this stored pid, and the row must then show
        // the revoke text instead of the message.
        String pid = stored("说错了").getPid();
        menu(chat, "说错了", R.id.revoke);
        UserOnlineDeliverPacket notice = peerGets(UserOnlineDeliverPacket.class, p -> "revoke".equals(p.getCategory()));
        assertEquals(pid, notice.getAttributes().get("packetId"));
        waitFor("the revoke row", () -> rows(chat).contains("你撤回了一条消息"));
        assertFalse(rows(chat).contains("说错了"));

        send(chat, "早说的话");
        waitFor("my row delivered", () -> stored("早说的话") != null && stored("早说的话").getStatus() == 2);
        // three minutes later
        long old = stored("早说的话").getDate() - 3 * 60_000;
        ContentValues older = new ContentValues();
        older.put("date", old);
        // Moves the stored date of the message three minutes back, keyed by pid. The wait after it
        // checks that the adapter holds the updated date, so the menu works on the older row.
        YZIMDBManager.message().updateMessage(MessageDBTable.CONTENT_URI, older, "pid=?", new String[]{stored("早说的话").getPid()}, true);
        waitFor("my row", () -> rows(chat).contains("早说的话") && shown(chat).stream().anyMatch(m -> m.getDate() == old));
        menu(chat, "早说的话", R.id.revoke);
        // Past the limit, the app refuses with a toast and the server's copy of the message is not
        // marked revoked.
        assertEquals("消息已无法撤回", ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            assertFalse(server.im().store().msgs.get(stored("早说的话").getPid()).revoked);
        }
    }

    @Test
    public void deletesAMessageLocally() throws Exception {
        imLogin();
        ChatActivity chat = start(ChatActivity.class, chatIntent(peer, "小明"));
        for (String text : new String[]{"一", "看完就删", "三"}) says(peerIm, me, text);
        waitFor("the rows", () -> rows(chat).contains("三"));
        menu(chat, "看完就删", R.id.delete);
        // Deleting removes the stored message before the rows are checked, and the rows then show
        // only "一" and "三", with the rest in the same order.
        assertEquals(null, stored("看完就删"));
        waitFor("the row to go", () -> rows(chat).equals(List.of("一", "三")));
        assertEquals(null, stored("看完就删"));
    }

    @Test
    public void copiesText() throws Exception {
        imLogin();
        ChatActivity chat = start(ChatActivity.class, chatIntent(peer, "小明"));
        says(peerIm, me, "地址：长安街1号");
        waitFor("the row", () -> rows(chat).contains("地址：长安街1号"));
        menu(chat, "地址：长安街1号", R.id.copy);
        assertEquals("已成功复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text comes out with an ASCII colon where the row shows a full-width colon.
        assertEquals("地址:长安街1号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aFailedMessageCannotBeRevokedAndIsResentAfterReconnecting() throws Exception {
        imLogin();
        ChatActivity chat = start(ChatActivity.class, chatIntent(peer, "小明"));
        ConnectivityManager network = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null); // the phone loses its network
        // With no active network and the server closing the session, the send cannot reach the
        // server, so the stored message gets status 1 and the row shows its resend icon.
        server.im().close(me, 0, "dropped");
        waitFor("the drop", () -> !JUMPManager.getInstance().isAuthenticated());
        send(chat, "断网时写的");
        waitFor("the failed row", () -> stored("断网时写的") != null && stored("断网时写的").getStatus() == 1);
        waitFor("the resend icon", () -> rows(chat).contains("断网时写的")
                && row(chat, "断网时写的").findViewById(R.id.chat_item_resend).getVisibility() == View.VISIBLE);
        assertTrue(peerGot.stream().noneMatch(p -> p instanceof MessagePacket));
        menu(chat, "断网时写的", R.id.revoke); // the server never had it
        waitFor("the refusal", () -> "消息撤回失败".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(network).setActiveNetworkInfo(wifi);
        // Polls for up to 30 seconds of real time for the app to reconnect; no assertion is made
        // here if it does not reconnect in time.
        long end = System.currentTimeMillis() + 30_000;
        while (!JUMPManager.getInstance().isAuthenticated() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        row(chat, "断网时写的").findViewById(R.id.chat_item_resend).performClick();
        MessagePacket got = peerGets(MessagePacket.class, p -> true);
        // The resent packet keeps the stored pid, so the peer receives the same message id and no
        // new row appears.
        assertEquals(stored("断网时写的").getPid(), got.getId());
        waitFor("delivered", () -> stored("断网时写的").getStatus() == 2);
        waitFor("no resend icon", () -> row(chat, "断网时写的").findViewById(R.id.chat_item_resend).getVisibility() == View.GONE);
    }

    /** 转发: the menu's forward lists the recent chats (not the notices account); a tap sends the text to that chat and the chat says so. */
    @Test
    public void forwardsATextToAnotherChat() throws Exception {
        imLogin();
        com.alibaba.fastjson.JSONObject other;
        synchronized (server.store()) {
            // A third user is created and logged in directly on the server's store, under its
            // lock; its username and imToken connect its own client.
            other = server.store().login(server.store().addUser(newMobile()).id);
        }
        JUMPTCPConnection otherIm = client(other.getString("username"), other.getString("imToken"), "android");
        List<JumpPacket> otherGot = new CopyOnWriteArrayList<>();
        otherIm.addPacketListener(otherGot::add, null);
        try {
            says(otherIm, me, "在吗");
            server.im().sendFromPubAccount("yizuappserver", me, 2, notice("系统通知")); // not listed, as in 消息
            ChatActivity chat = start(ChatActivity.class, chatIntent(peer, "小明"));
            says(peerIm, me, "转给你看看");
            // Three recent chats: the other user, the notices account and the peer. The forward
            // list must show only two of them.
            waitFor("the chats", () -> rows(chat).contains("转给你看看") && YZIMDBManager.recent().queryRecentChat().size() == 3);
            menu(chat, "转给你看看", R.id.forward);
            ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(ChatActivity.REQUEST_FORWORD, asked.requestCode);
            ForwardMessageActivity forward = start(ForwardMessageActivity.class, asked.intent);
            RecyclerView list = forward.findViewById(R.id.forward_chat_list);
            waitFor("the recent chats", () -> list.getChildCount() == 2);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Clicks the row of the other user's chat, found by its last message "在吗".
                if (texts(list.getChildAt(i)).contains("在吗")) list.getChildAt(i).performClick();
            }
            assertTrue(forward.isFinishing());
            // Passes the forward screen's result code back to the chat by hand, because the two
            // activities are started separately here.
            shadowOf(chat).receiveResult(asked.intent, shadowOf(forward).getResultCode(), null);
            assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
            waitFor("the text in the other chat", () -> otherGot.stream().anyMatch(p -> p instanceof MessagePacket
                    && ((MessagePacket) p).getContent().contains("转给你看看")));
        } finally {
            otherIm.disconnect();
        }
    }

    /** NotifyMessageFragment as MainActivity hosts its pages (FragmentFactory, tagged with the class name). */
    private static FragmentActivity recentChats() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist when the test reads them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                FragmentFactory.getFragment(NotifyMessageFragment.class), "NotifyMessageFragment").commitNow();
        return host;
    }

    private static String notice(String text) {
        return YYMessageContent.parseContent(new YYMessageContent(text, 2));
    }

    @Test
    public void recentChatsListOpensTheChat() throws Exception {
        imLogin();
        FragmentActivity host = recentChats();
        says(peerIm, me, "晚上吃饭吗");
        // The notices-account message does not add a row to the list; it shows up only in the
        // notices badge, which counts 1.
        server.im().sendFromPubAccount("yizuappserver", me, 2, notice("你的话题有了新回复"));
        RecyclerView list = host.findViewById(R.id.message_list);
        waitFor("the chat in the list", () -> list.getChildCount() == 1 && texts(list).contains("晚上吃饭吗"));
        assertTrue(texts(list).contains("1")); // unread
        View badge = host.findViewById(R.id.notifyunreadmsg);
        waitFor("the notices' badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) badge).getText().toString());

        // The first text in the row is the shown name; it must reach ChatActivity as the user-name
        // extra, together with the peer id and the "chat" type.
        String name = texts(list.getChildAt(0)).get(0);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra(ChatActivity.EXTRA_CHAT_USER_NAME));
        assertEquals(peer, intent.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID));
        assertEquals("chat", intent.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE));
        ChatActivity chat = start(ChatActivity.class, intent);
        waitFor("the chat's rows", () -> rows(chat).contains("晚上吃饭吗"));
    }

    @Test
    public void noticesAccountListsTheAppServersMessages() {
        imLogin();
        FragmentActivity host = recentChats();
        // The pid of the notice lets the test find its conversation on the server and wait for the
        // read mark to reach 1 once the notices screen shows it.
        String pid = server.im().sendFromPubAccount("yizuappserver", me, 2, notice("你的话题有了新回复"));
        View badge = host.findViewById(R.id.notifyunreadmsg);
        waitFor("the notices' badge", () -> badge.getVisibility() == View.VISIBLE);

        host.findViewById(R.id.notify_msg).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        NotifyMessageActivity notices = start(NotifyMessageActivity.class, intent);
        assertTrue(visibleTexts(notices).contains("亿族信息"));
        RecyclerView list = notices.findViewById(R.id.message_list);
        waitFor("the notice", () -> texts(list).contains("你的话题有了新回复"));
        waitFor("the read mark on the server", () -> {
            synchronized (server.store()) {
                return server.im().store().msgs.get(pid).conv.read.getOrDefault(me, 0L) == 1L;
            }
        });
        // Returning RESULT_CANCELED to the host's fragment is enough for it to recount and hide
        // the badge.
        shadowOf(host).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
        waitFor("the badge to clear", () -> badge.getVisibility() == View.GONE);
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg) {
        // A process entry for the package marked as in the foreground; setting it for another
        // package makes the app count as in the background.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[]{pkg});
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return p;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Depth-first collection of the texts of every shown, non-empty TextView under the view.
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void notifiesANewMessageInTheBackgroundAsTheSettingsSay() throws Exception {
        // as in a fresh process, the notifier (made once, at class load) serves this test's application
        ReflectionHelpers.setStaticField(YYIMNotifier.class, "instance", ReflectionHelpers.callConstructor(YYIMNotifier.class));
        imLogin();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(List.of(process(app.getPackageName()))); // the app is in front
        says(peerIm, me, "前台时来的");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // In the foreground a message only makes the phone vibrate, for 500 ms, and posts no
        // notification.
        waitFor("the vibration", () -> shadowOf(vibrator).getMilliseconds() == 500);
        assertEquals(0, shadowOf(notifications).size()); // in front: vibration only

        shadowOf(am).setProcesses(List.of(process("com.android.launcher"))); // home pressed
        says(peerIm, me, "在忙吗");
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("星聊", n.extras.getString(Notification.EXTRA_TITLE));
        // In the background one notification is posted, titled with the app name, whose text ends
        // with the message.
        assertTrue(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)), String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).endsWith("在忙吗"));
        assertEquals(SplashActvity.class.getName(), // the listener gives no intent: the app's launch screen
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        YZIMSettings.getInstance().setNewmsgPreview(false);
        says(peerIm, me, "人呢");
        waitFor("the summary", () -> {
            List<Notification> shown = shadowOf(notifications).getAllNotifications(); // read once: the IM thread cancels, then posts
            return shown.size() == 1 && String.valueOf(shown.get(0).extras.get(Notification.EXTRA_TEXT)).contains("条消息");
        });
        // With previews off, the text only counts messages: one contact has sent three so far,
        // including the one that arrived in the foreground.
        assertEquals("1个联系人发来3条消息", String.valueOf(shadowOf(notifications).getAllNotifications().get(0).extras.get(Notification.EXTRA_TEXT)));

        notifications.cancelAll();
        YZIMSettings.getInstance().setNoInterrption(true); // quiet hours around the clock
        // Start hour 0 and end hour 0 both set, so the quiet period covers the whole day.
        YZIMSettings.getInstance().setNoInterrptionStartTimeH(0);
        YZIMSettings.getInstance().setNoInterrptionEndTimeH(0);
        says(peerIm, me, "睡了吗");
        says(peerIm, me, "晚安");
        waitFor("both messages", () -> stored("晚安") != null); // handled in order: the first one is through
        assertEquals(0, shadowOf(notifications).size());
    }
}
