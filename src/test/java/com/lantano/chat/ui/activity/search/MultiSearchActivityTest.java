/*
 * Runs MultiSearchActivity from its Intent after seeding the server and the IM SDK with users,
 * friends, groups, topics and messages. It reads each result list as rows of visible texts joined
 * by "|". A test types a key, clicks the search icon and switches tabs by index (0 全部, 1 话题, 2 用户,
 * 3 聊天记录), then compares row texts; two tests also click a row and check the extras of the started
 * screen. imLoginAs makes the app's logged-in user, user makes other server users through the HTTP
 * API, and send posts messages through the SDK.
 */
package com.lantano.chat.ui.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.AppTest;
import com.lantano.chat.R;
import com.lantano.chat.ui.activity.ChatActivity;
import com.lantano.chat.ui.activity.TalkActivity;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.core.offer.RosterOffer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.stub.server.ImStore;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;

import org.junit.After;
import org.junit.Test;
import org.jump.ConnectionConfiguration;
import org.jump.tcp.JUMPTCPConnection;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The combined search (MultiSearchActivity, which nothing starts: run from its Intent) against the stand-in: its pages
 * 全部 (local contacts, groups, chats), 话题, 用户 and 聊天记录. Tall screen, so lists show all their rows.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class MultiSearchActivityTest extends AppTest {
    /**
     * Group ids start from the microsecond clock modulo 1,000,000 and rise by one per group, so
     * runs rarely reuse an id: 123456789012 µs gives 789012, and the first group is 789013.
     */
    private static long seq = System.nanoTime() / 1000 % 1000000L;
    /**
     * The friend's own IM connection, set only by the message test and disconnected after it.
     */
    private JUMPTCPConnection peer;

    @After
    public void release() {
        if (peer != null) peer.disconnect();
        // Runs after every test, whether or not peer was used.
        JUMPManager.getInstance().release();
    }

    @Test
    public void allPageShowsContactsGroupsAndChatsWithMore() {
        String me = imLoginAs("我");
        List<String> peers = new ArrayList<>();
        for (String name : new String[]{"王一", "王二", "王三", "王四", "李五"}) {
            String id = String.valueOf(user(name).getLongValue("username"));
            peers.add(id);
            synchronized (server.store()) {
                // Befriends each user with me in the IM store while holding server.store()'s
                // monitor.
                server.im().store().befriend(me, id);
            }
        }
        // The app's roster must already list all five friends before the search.
        assertEquals(5, RosterOffer.getInstance().getRosterItems().size());
        for (String name : new String[]{"王家群", "王氏宗亲", "李家群"}) {
            String gid = String.valueOf(++seq);
            Cb created = new Cb();
            // Each group gets the first peer, 王一, as its member.
            YZIMChatServer.chatGroup().createChatGroup(gid, name, Collections.singletonList(peers.get(0)), created);
            created.ok();
            // The group must reach the local database before the next one is created.
            waitFor("the group stored", () -> YZIMDBManager.chatGroup().queryChatGroupById(gid) != null);
        }
        for (int i = 0; i < 5; i++) {
            // Peers 0–3 get "老王你好0"…"老王你好3" and 李五 gets "你好", so four messages contain 王.
            send(peers.get(i), i < 4 ? "老王你好" + i : "你好");
        }

        MultiSearchActivity screen = start(MultiSearchActivity.class);
        List<String> tabs = new ArrayList<>();
        TabLayout tabLayout = screen.findViewById(R.id.tabs);
        for (int i = 0; i < tabLayout.getTabCount(); i++) tabs.add(tabLayout.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("全部", "话题", "用户", "聊天记录"), tabs);

        // Four 王 contacts and four 王 messages exceed three, so each kind shows three rows plus a
        // more row; the two 王 groups fit, and 李家群 does not match.
        search(screen, "王");
        // per kind at most 3 rows, the 4th hit turned into "more"; chats: one row per chat
        List<String> names = new ArrayList<>();
        // Keeps only each row's first text.
        for (String row : rows(screen, R.id.result_list)) names.add(row.split("\\|")[0]);
        assertEquals(Arrays.asList("联系人", "王一", "王三", "王二", "更多联系人", "群组", "王家群", "王氏宗亲",
                "聊天记录", "老王你好3", "老王你好2", "老王你好1", "更多聊天记录"), names);
    }

    @Test
    public void topicPageFindsTopicsAndOpensOne() {
        JSONObject other = user("小周");
        // Two of the three topics contain 周末: this one in its title, 读书会 in its content, so the
        // search covers content too.
        long hike = topic(other, "周末爬山", "去香山");
        topic(other, "读书会", "周末读书");
        topic(other, "加班", "无关");
        // The searching user is new and separate from the topic author.
        registerAndLogin(newMobile(), "pw123456");

        MultiSearchActivity screen = start(MultiSearchActivity.class);
        page(screen, 1);
        search(screen, "周末");
        waitFor("the topics", () -> rows(screen, R.id.search_topic_list).size() == 2);
        List<String> titles = new ArrayList<>();
        for (String row : rows(screen, R.id.search_topic_list)) titles.add(row.split("\\|")[0]);
        // Sorted so that the server's order does not matter.
        Collections.sort(titles);
        assertEquals(Arrays.asList("周末爬山", "读书会"), titles);

        ViewGroup list = screen.findViewById(R.id.search_topic_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the row whose first text is 周末爬山 is clicked.
            if (rows(screen, R.id.search_topic_list).get(i).startsWith("周末爬山")) {
                list.getChildAt(i).findViewById(R.id.item_root).performClick();
            }
        }
        Intent open = shadowOf(screen).peekNextStartedActivity();
        // The extra carries the id that the publish call returned.
        assertEquals(hike, open.getLongExtra("EXTRA_TOPIC_ID", -1));
        TalkActivity talk = next(screen, TalkActivity.class);
        waitFor("the topic", () -> visibleTexts(talk).contains("周末爬山"));
    }

    @Test
    public void messagePageFindsAMessageAndOpensTheChatAtItsDate() throws Exception {
        String me = imLoginAs("我");
        JSONObject friend = user("小李");
        String peerId = friend.getString("username");
        // Sent before the friend's message, so it must not show when the chat opens at that
        // message.
        send(peerId, "早上好");
        // a message from the friend's own IM client
        peer = new JUMPTCPConnection(new ConnectionConfiguration("127.0.0.1", server.im().port(), server.im().store().domain));
        peer.connect();
        // Logs in as the friend with the imToken from its registration, under resource "pc".
        peer.login(JUMPHelper.getFullId(peerId), friend.getString("imToken"), "pc");
        // The body is JSON with the text under "message", addressed from the friend's full id to
        // mine.
        peer.sendPacket(new MessagePacket(JUMPHelper.getFullId(peerId), JUMPHelper.getFullId(me),
                AbstractMessagePacket.ContentType.text, JSON.toJSONString(Collections.singletonMap("message", "明天去爬山吗")), true));
        // The incoming message must be stored locally before its date is read below.
        waitFor("the message received", () -> YZIMDBManager.message().queryMessageBykey("爬山").size() == 1);
        // Sent afterwards, so it must show in the opened chat.
        send(peerId, "好的");
        long date = YZIMDBManager.message().queryMessageBykey("爬山").get(0).getDate();

        MultiSearchActivity screen = start(MultiSearchActivity.class);
        page(screen, 3);
        search(screen, "爬山");
        // A header row, then the single match.
        assertEquals(Arrays.asList("聊天记录", "明天去爬山吗"), rows(screen, R.id.message_result_list));

        ListView list = screen.findViewById(R.id.message_result_list);
        // Position 1 is the message; position 0 is the header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(screen).peekNextStartedActivity();
        assertEquals(peerId, open.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID));
        assertEquals("chat", open.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE));
        assertEquals(date, open.getLongExtra(ChatActivity.EXTRA_INIT_MESSAGE_DATE, -1));
        ChatActivity chat = next(screen, ChatActivity.class);
        // the chat from that message on
        waitFor("the chat at the message", () -> visibleTexts(chat).contains("好的"));
        assertTrue(visibleTexts(chat).contains("明天去爬山吗"));
        assertFalse(visibleTexts(chat).contains("早上好"));
    }

    @Test
    public void noMatchEmptyInputAndFailedTopicSearch() {
        imLoginAs("我");
        send(String.valueOf(user("小赵").getLongValue("username")), "你好");
        MultiSearchActivity screen = start(MultiSearchActivity.class);
        EditText edit = screen.findViewById(R.id.search_edit);

        screen.findViewById(R.id.search_icon).performClick();
        // An empty field is refused with a toast before any search runs.
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

        // no match: every page empty; the user page says so
        search(screen, "没有的词");
        assertEquals(Collections.emptyList(), rows(screen, R.id.result_list));
        page(screen, 1);
        assertEquals(Collections.emptyList(), rows(screen, R.id.search_topic_list));
        page(screen, 3);
        assertEquals(Collections.emptyList(), rows(screen, R.id.message_result_list));
        page(screen, 2);
        // Only the user page reports no result, through its prompt view.
        waitFor("the not-found prompt", () -> screen.findViewById(R.id.user_not_exit_prompt).getVisibility() == View.VISIBLE);
        edit.setText("");
        page(screen, 1);
        page(screen, 2);
        // With the field cleared, the user page's hint asks for a mobile.
        assertEquals("请输入用户手机号", edit.getHint().toString());

        // the topic search fails: blank keyword, then a session the server no longer knows
        page(screen, 1);
        // A blank keyword fails the topic search with the same toast that the refused session
        // gives below.
        search(screen, " ");
        waitFor("the blank keyword refused", () -> "未找到相关话题".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast so the next wait cannot be met by the previous one.
        ShadowToast.reset();
        synchronized (server.store()) {
            // Removing the app token from the server's store makes the next topic search fail.
            server.store().appTokens.remove(com.lantano.chat.control.YZAppSession.getInstance().getToken());
        }
        search(screen, "周末");
        waitFor("the session refused", () -> "未找到相关话题".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers

    private static void page(MultiSearchActivity screen, int index) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(index).select();
        waitFor("page " + index, () -> true);
    }

    private static void search(MultiSearchActivity screen, String key) {
        ((EditText) screen.findViewById(R.id.search_edit)).setText(key);
        screen.findViewById(R.id.search_icon).performClick();
        waitFor("the search", () -> true);
    }

    /** Each row of the list: its visible texts joined by "|". */
    private static List<String> rows(MultiSearchActivity screen, int listId) {
        waitFor("layout", () -> true);
        ViewGroup list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // One entry per child view; a ListView only has children for rows on screen, which is why
        // the class runs on a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void texts(View view, List<String> texts) {
        // Gone or invisible views, and everything under them, add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped, so a row's texts keep their order without blanks.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Registers and logs the app (and its IM session) in as a new user with the nickname; the user's id. */
    private static String imLoginAs(String nickname) {
        // Sets the nickname through the API, then runs the IM login and returns the id as a
        // string.
        long id = registerAndLogin(newMobile(), "pw123456");
        apiData("POST", "user/" + id + "/info", com.lantano.chat.control.YZAppSession.getInstance().getToken(),
                new JSONObject().fluentPut("nickname", nickname));
        startImLogin(String.valueOf(id)).ok();
        return String.valueOf(id);
    }

    /** A user of the server (not logged in in the app): its login data (username, appToken, imToken). */
    private static JSONObject user(String nickname) {
        String mobile = newMobile();
        // Asks the server to send a code, then registers with the code the server recorded for
        // that mobile.
        apiData("GET", "verifycode/mobile?mobile=" + mobile, null, null);
        JSONObject data = apiData("POST", "register", null, new JSONObject().fluentPut("mobile", mobile)
                .fluentPut("upwd", "pw").fluentPut("vcode", server.lastSmsCode(mobile)));
        apiData("POST", "user/" + data.getLongValue("username") + "/info", data.getString("appToken"),
                new JSONObject().fluentPut("nickname", nickname));
        return data;
    }

    private static long topic(JSONObject user, String title, String content) {
        // Publishes under tag "life" and returns the topicId from the reply.
        return apiData("POST", "topic/" + user.getLongValue("username") + "/publish", user.getString("appToken"),
                new JSONObject().fluentPut("title", title).fluentPut("content", content).fluentPut("tag", "life"))
                .getLongValue("topicId");
    }

    /** The app's user sends a text to a user through the SDK. */
    private static void send(String to, String text) {
        try {
            // Distinct dates give the newest-first message order and the open-at-date check
            // something to tell apart.
            Thread.sleep(5); // each its own date
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        Cb sent = new Cb();
        // "chat" is the same type value that the message test expects ChatActivity to receive.
        YZIMChatServer.getInstance().sendTextMessage(to, text, "chat", sent);
        sent.ok();
    }
}
