/*
 * Drives the app's friend screens against the server that AppTest starts. Other users are created
 * straight through the HTTP API as Peer objects, while the app's own user is registered and logged
 * in through the app's client. Each test fixes its own mobile numbers, acts on screen or through
 * the app's calls, and then checks the screen, the server's Store (read under its lock) and the
 * app's local tables through YZDBHandler. Private helpers find visible views by exact text and
 * climb to the enclosing list or dialog row; dialogs are reached through ShadowDialog's latest
 * dialog.
 */
package com.lantano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZAppSetting;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.activity.CaptureActivity;
import com.lantano.chat.ui.activity.FriendApplicantListActivity;
import com.lantano.chat.ui.activity.MobileRosterActivity;
import com.lantano.chat.ui.activity.MyFriendActivity;
import com.lantano.chat.ui.activity.UserMainActivity;
import com.lantano.chat.ui.activity.WebViewActivity;
import com.lantano.chat.ui.activity.search.SearchActivity;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.stub.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Finding users, phone contacts, friend requests, friends, profiles, blocking, QR cards. */
public class FriendTest extends AppTest {
    /**
     * Password for the app's own user; peer() registers every other user with "pw".
     */
    private static final String PW = "pw123456";

    /** A mobile number finds the user; an unknown one shows the prompt. */
    @Test
    public void findUserByMobileAndAskToBeFriends() {
        long me = registerAndLogin("18800100001", PW);
        Peer lei = peer("18800100002", "李雷");
        SearchActivity search = start(SearchActivity.class);
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("18800100002");
        search.findViewById(R.id.search_icon).performClick();
        waitFor("result row", () -> visibleTexts(search).contains("李雷"));
        // row() climbs from the name to the RecyclerView row, so the button clicked belongs to
        // that result.
        row(text(search, "李雷")).findViewById(R.id.add_friend_btn).performClick();
        greet("你好，我是韩梅梅");
        waitFor("request sent", () -> visibleTexts(search).contains("已申请"));
        // request(lei.id, me) is Lei's friend-list row for me on the server, which carries the
        // greeting the dialog sent.
        assertEquals("你好，我是韩梅梅", request(lei.id, me).greeting);
        // the next result's row (the same view, bound again) offers 添加 again
        peer("18800100003", "王芳");
        edit.setText("18800100003");
        search.findViewById(R.id.search_icon).performClick();
        waitFor("second result", () -> visibleTexts(search).contains("王芳"));
        // The row view is reused for the new result, so this checks that the button text set by
        // the earlier request is reset on binding.
        assertEquals("添加", ((TextView) row(text(search, "王芳")).findViewById(R.id.add_friend_btn)).getText().toString());

        edit.setText("18800100099");
        search.findViewById(R.id.search_icon).performClick();
        waitFor("not found", () -> search.findViewById(R.id.user_not_exit_prompt).getVisibility() == View.VISIBLE);
        // For an unknown number the prompt shows and the result list is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.user_list).getVisibility());
    }

    /** The phone's contacts matched to users; add one with a greeting; invite a non-user by SMS. */
    @Test
    public void phoneContactsAddAndInvite() {
        long me = registerAndLogin("18800100011", PW);
        Peer wang = peer("18800100012", "小王");
        Peer zhao = peer("18800100013", "老赵");
        apiData("POST", "user/" + me + "/info", YZAppSession.getInstance().getToken(), nick("韩梅梅"));
        befriend(zhao);
        YZAppServer.getUserInfo(String.valueOf(me), 1, null); // my own info, as the login stores it
        // Contacts.rows is static and is set before the provider is registered. The first number
        // has spaces yet is expected to match 小王, and the row with my own number is expected to be
        // hidden.
        Contacts.rows = new String[][]{{"王五", "188 0010 0012"}, {"赵六", "18800100013"}, {"钱七", "18800100019"},
                {"我自己", "18800100011"}};
        // Registers Contacts under ContactsContract.AUTHORITY, so the roster's contacts query is
        // answered by it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        MobileRosterActivity roster = start(MobileRosterActivity.class);
        waitFor("contacts", () -> visibleTexts(roster).contains("钱七"));
        List<String> texts = visibleTexts(roster);
        // 王五 is matched to 小王 with 添加; 赵六 is matched to the befriended 老赵 with 已添加; 钱七 has no user
        // and gets 邀请.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("王五", "小王", "添加", "赵六", "老赵", "已添加", "邀请")));
        assertFalse(texts.contains("我自己"));

        row(text(roster, "王五")).findViewById(R.id.roster_add).performClick();
        greet("我是韩梅梅");
        waitFor("toast", () -> "好友请求发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我是韩梅梅", request(wang.id, me).greeting);

        row(text(roster, "钱七")).findViewById(R.id.roster_invite).performClick();
        // The invite opens an ACTION_SENDTO intent instead of sending, and its body begins with
        // the nickname posted earlier for me.
        Intent sms = shadowOf(roster).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:18800100019", sms.getDataString());
        assertEquals("我是韩梅梅,下载星聊APP，和我一起聊天吧", sms.getStringExtra("sms_body"));
    }

    /** The requests with their greetings; accept one, refuse one. */
    @Test
    public void acceptOneRequestRefuseAnother() {
        long me = registerAndLogin("18800100021", PW);
        Peer a = peer("18800100022", "阿强");
        Peer b = peer("18800100023", "贝贝");
        // Both requests are posted over the API with each peer's own token, so the list screen
        // only has to load them.
        ask(a, me, "我是阿强");
        ask(b, me, "交个朋友");
        FriendApplicantListActivity list = start(FriendApplicantListActivity.class);
        waitFor("requests", () -> visibleTexts(list).containsAll(Arrays.asList("我是阿强", "交个朋友")));

        row(text(list, "我是阿强")).findViewById(R.id.agree_btn).performClick();
        // The wait needs both the toast and the row's removal, since the list changes only after
        // the server answers.
        waitFor("agreed", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && !visibleTexts(list).contains("我是阿强"));
        // Clears the latest toast, so the next wait cannot be met by the toast left from
        // accepting.
        ShadowToast.reset();
        row(text(list, "交个朋友")).findViewById(R.id.refuse_btn).performClick();
        waitFor("refused", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && !visibleTexts(list).contains("交个朋友"));
        // After accepting, both users' rows for each other read state 3; the refused request
        // leaves my row for b at state 1.
        assertEquals(3, request(me, a.id).state);
        assertEquals(3, request(a.id, me).state);
        assertEquals(1, request(me, b.id).state);
        // The local friend table is updated asynchronously, hence the wait; b never enters it.
        waitFor("local friend", () -> YZDBHandler.isFriendShip(a.id));
        assertFalse(YZDBHandler.isFriendShip(b.id));
    }

    /** The requests counted at login show as the badge; back from the request list clears it. */
    @Test
    public void requestBadge() {
        long me = registerAndLogin("18800100031", PW);
        ask(peer("18800100032", "甲"), me, "");
        ask(peer("18800100033", "乙"), me, "");
        // With the stored count zeroed first, the wait below can only succeed if the login sets it
        // to 2 again.
        YZAppSetting.getInstance().setFriendRequestCount(0);
        final boolean[] done = new boolean[1];
        // Done throws on an error callback, so a failed login fails the test instead of timing
        // out.
        YZAppSession.getInstance().login("18800100031", PW, new Done(done));
        waitFor("count", () -> done[0] && YZAppSetting.getInstance().getFriendRequestCount() == 2);
        JUMPManager.getInstance().release(); // the IM session the login opened is not needed here

        MyFriendActivity friends = start(MyFriendActivity.class);
        TextView badge = friends.findViewById(R.id.apply_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        friends.findViewById(R.id.friend_applicant_btn).performClick();
        FriendApplicantListActivity list = next(friends, FriendApplicantListActivity.class);
        list.findViewById(R.id.cancel_btn).performClick();
        assertTrue(list.isFinishing());
        // Delivering RESULT_OK to the friend screen, as if the request list had returned, is what
        // clears the badge; the cancel click only finishes the list.
        shadowOf(friends).receiveResult(new Intent(friends, FriendApplicantListActivity.class), Activity.RESULT_OK, null);
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** My friends, grouped and sorted by the pinyin of their names. */
    @Test
    public void friendsSortedByPinyin() {
        long me = registerAndLogin("18800100041", PW);
        for (String[] p : new String[][]{{"18800100042", "张三"}, {"18800100043", "Bob"}, {"18800100044", "阿明"},
                {"18800100045", "李四"}, {"18800100046", "123"}}) {
            Peer peer = peer(p[0], p[1]);
            ask(peer, me, "");
            // type=0 is the type befriend passes to handleFriendRequest, so every peer is my
            // friend before the screen opens.
            apiData("POST", "friend/" + me + "/" + peer.id + "/process?type=0", YZAppSession.getInstance().getToken(), null);
        }
        MyFriendActivity friends = start(MyFriendActivity.class);
        // The letters are section headers, and the name starting with a digit falls under "#",
        // after Z.
        List<String> expected = Arrays.asList("A", "阿明", "B", "Bob", "L", "李四", "Z", "张三", "#", "123");
        waitFor("friends", () -> visibleTexts(friends).containsAll(expected));
        List<String> shown = new ArrayList<>(visibleTexts(friends));
        // retainAll keeps the screen order but drops every other text, so the assertion checks
        // only the order of the expected entries.
        shown.retainAll(expected);
        assertEquals(expected, shown);
    }

    /** A profile from its Intent; the add button shows for strangers only. */
    @Test
    public void profileAndRequestFromIt() {
        long me = registerAndLogin("18800100051", PW);
        Peer friend = peer("18800100052", "老朋友");
        Peer stranger = peer("18800100053", "陌生人");
        befriend(friend);

        UserMainActivity profile = profile(stranger.id);
        waitFor("stranger", () -> visibleTexts(profile).contains("陌生人"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.add_friend).getVisibility());
        profile.findViewById(R.id.add_friend).performClick();
        greet("认识一下");
        waitFor("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("认识一下", request(stranger.id, me).greeting);

        UserMainActivity ofFriend = profile(friend.id);
        waitFor("friend", () -> visibleTexts(ofFriend).contains("老朋友"));
        assertEquals(View.GONE, ofFriend.findViewById(R.id.add_friend).getVisibility());
        // A nickname of my own lets the wait below recognise my profile.
        apiData("POST", "user/" + me + "/info", YZAppSession.getInstance().getToken(), nick("我"));
        UserMainActivity mine = profile(me);
        waitFor("me", () -> visibleTexts(mine).contains("我"));
        assertEquals(View.GONE, mine.findViewById(R.id.add_friend).getVisibility());
    }

    /** Deleting a friend through the SDK call ends the friendship on the server and locally. */
    @Test
    public void deleteFriend() {
        long me = registerAndLogin("18800100061", PW);
        Peer p = peer("18800100062", "前友");
        befriend(p);
        assertTrue(YZDBHandler.isFriendShip(p.id));
        final boolean[] done = new boolean[1];
        // Deleting goes through the app's client, so it also updates the local friend table.
        YZAppServer.deleteFriend(p.id, null, new Done(done));
        waitFor("deleted", () -> done[0]);
        // Deleting removes the rows on both users' sides on the server.
        assertEquals(null, request(me, p.id));
        assertEquals(null, request(p.id, me));
        assertFalse(YZDBHandler.isFriendShip(p.id));
    }

    /** Failures: a request to one who blocked me, handling a request already handled, deleting a non-friend. */
    @Test
    public void refusedFriendOperations() {
        long me = registerAndLogin("18800100071", PW);
        Peer blocker = peer("18800100072", "拉黑者");
        // The blocker blocks me as type 0, the type the menu's 拉黑 row sets, using its own token.
        apiData("POST", "user/" + blocker.id + "/" + me + "/blacklist?type=0", blocker.token, null);
        UserMainActivity profile = profile(blocker.id);
        waitFor("profile", () -> visibleTexts(profile).contains("拉黑者"));
        profile.findViewById(R.id.add_friend).performClick();
        greet("你好");
        waitFor("refused", () -> "申请发送失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The refused request leaves no row on the blocker's side.
        assertEquals(null, request(blocker.id, me));

        Peer asker = peer("18800100073", "求友者");
        ask(asker, me, "在吗");
        FriendApplicantListActivity list = start(FriendApplicantListActivity.class);
        waitFor("request", () -> visibleTexts(list).contains("在吗"));
        // Handling the request over the API first, with type=1, leaves the screen's row stale, so
        // the agree click meets a request already handled.
        apiData("POST", "friend/" + me + "/" + asker.id + "/process?type=1", YZAppSession.getInstance().getToken(), null);
        row(text(list, "在吗")).findViewById(R.id.agree_btn).performClick();
        waitFor("failed", () -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visibleTexts(list).contains("在吗"));
        // The failed agree leaves my row for the asker at state 1 and keeps the row on screen.
        assertEquals(1, request(me, asker.id).state);

        final String[] error = new String[1];
        // Both outcomes are recorded as a string, so the wait ends either way and the assertion
        // shows which one came.
        YZAppServer.deleteFriend(blocker.id, null, new YZAppCallback() {
            @Override
            public void onSuccess(Object data) {
                error[0] = "deleted";
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code + " " + msg;
            }
        });
        waitFor("delete answered", () -> error[0] != null);
        // The server's error code and message reach the callback as given.
        assertEquals("2001 对方不是你的好友", error[0]);
    }

    /** The profile's ⋯ menu blocks, hides me from them, hides them from me, and undoes each. */
    @Test
    public void blockAndUndoEachType() {
        long me = registerAndLogin("18800100081", PW);
        Peer p = peer("18800100082", "被屏蔽者");
        View menu = menu(p.id, "被屏蔽者");
        // toggle returns only when the server's Store and the local block list both match the new
        // state.
        toggle(menu, "拉黑", me, p.id, 0, true);
        toggle(menu, "不让对方看我", me, p.id, 1, true);

        // a later visit shows each type as the local table holds it
        menu = menu(p.id, "被屏蔽者");
        assertTrue(check(menu, "拉黑").isSelected());
        assertTrue(check(menu, "不让对方看我").isSelected());
        assertFalse(check(menu, "不看对方").isSelected());
        toggle(menu, "拉黑", me, p.id, 0, false);
        // localBlocks lists the block types 0 to 2 under which the target appears locally, in
        // ascending order.
        assertEquals(Arrays.asList(1), localBlocks(p.id));
        toggle(menu, "不看对方", me, p.id, 2, true);
        assertEquals(Arrays.asList(1, 2), localBlocks(p.id));
        toggle(menu, "不让对方看我", me, p.id, 1, false);
        toggle(menu, "不看对方", me, p.id, 2, false);
        assertEquals(Arrays.asList(), localBlocks(p.id));
    }

    /** The decoded text of a user's QR card opens that user's profile; other text opens in the web view. */
    @Test
    public void scanUserCard() {
        registerAndLogin("18800100091", PW);
        Peer p = peer("18800100092", "扫码人");
        CaptureActivity capture = start(CaptureActivity.class);
        // Text that parses as a user card, with type yizu_user and an id, finishes the capture
        // screen and opens that user's profile.
        capture.handleDecode("{\"type\":\"yizu_user\",\"id\":" + p.id + ",\"extend\":\"附加信息\"}");
        assertTrue(capture.isFinishing());
        UserMainActivity profile = next(capture, UserMainActivity.class);
        waitFor("profile", () -> visibleTexts(profile).contains("扫码人"));

        CaptureActivity again = start(CaptureActivity.class);
        // Any other decoded text, such as this URL, is passed to WebViewActivity as its URL extra.
        again.handleDecode("http://example.invalid/page");
        Intent web = shadowOf(again).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.invalid/page", web.getStringExtra(WebViewActivity.URL));
    }

    // ---- helpers

    /** The phone's contacts: a Phone table of display name and number. */
    public static class Contacts extends StandInProvider {
        /**
         * Static, so the instance that Robolectric creates reads what a test set. Every query
         * returns all rows, whatever projection, selection or order it asks for.
         */
        static String[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : rows) c.addRow(row);
            return c;
        }
    }

    /**
     * Sets done[0] on success; an error throws an AssertionError carrying the code and message.
     */
    static class Done implements YZAppCallback {
        final boolean[] done;

        Done(boolean[] done) {
            this.done = done;
        }

        @Override
        public void onSuccess(Object data) {
            done[0] = true;
        }

        @Override
        public void onError(int code, String msg) {
            throw new AssertionError(code + " " + msg);
        }
    }

    /** Opens the user's profile, lets the user fetched on opening (notified after 500 ms) bind, and opens its ⋯ menu. */
    private static View menu(long id, String name) {
        UserMainActivity profile = profile(id);
        waitFor("profile", () -> visibleTexts(profile).contains(name));
        // Running the looper for 1500 ms of wall clock leaves room for the delayed user update, so
        // the check states are bound before the menu is opened.
        long until = System.currentTimeMillis() + 1500;
        waitFor("user update", () -> System.currentTimeMillis() > until);
        profile.findViewById(R.id.more_info).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The menu must show exactly these three rows, in this order.
        assertEquals(Arrays.asList("拉黑", "不让对方看我", "不看对方"), visibleTexts(root));
        return root;
    }

    private static View check(View menu, String item) {
        // row() stops below the dialog_root view, so the check comes from the same dialog row as
        // the item text.
        return row(text(menu, item)).findViewById(R.id.dialog_select_btn);
    }

    /** Clicks the check of a ⋯ menu row and waits for the server and the local table to follow. */
    private static void toggle(View menu, String item, long me, long target, int type, boolean on) {
        check(menu, item).performClick();
        waitFor(item + " " + on, () -> {
            // The Store is read under its own lock, as the other readers here do, because server
            // threads change it.
            synchronized (server.store()) {
                // The server must match first; the local block list is checked only after that.
                if (server.store().blocked(me, target, type) != on) return false;
            }
            return YZDBHandler.getBlockList(type).contains(target) == on;
        });
    }

    private static List<Integer> localBlocks(long target) {
        List<Integer> types = new ArrayList<>();
        for (int type = 0; type < 3; type++) {
            if (YZDBHandler.getBlockList(type).contains(target)) types.add(type);
        }
        return types;
    }

    private static UserMainActivity profile(long id) {
        return start(UserMainActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                UserMainActivity.class).putExtra(UserMainActivity.EXTRA_ID, id));
    }

    /** Types the greeting into the open dialog and presses OK. */
    private static void greet(String greeting) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // With a null text, find returns the first visible EditText in a depth-first walk of the
        // dialog.
        EditText edit = find(root, EditText.class, null);
        assertNotNull(edit);
        edit.setText(greeting);
        // The OK button is found by the platform's ok string, resolved in the dialog's context.
        text(root, dialog.getContext().getString(android.R.string.ok)).performClick();
    }

    private static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    private static TextView text(View root, String text) {
        TextView view = find(root, TextView.class, text);
        assertNotNull("no view shows " + text, view);
        return view;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // With text null, any visible view of the type matches; otherwise its shown text must
        // equal text exactly. Children are searched in order and the first hit is returned.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (or dialog row) holding the view. */
    private static View row(View view) {
        // Climbs until the parent is a RecyclerView, a view with id dialog_root, or not a View at
        // all, and returns the view just below it.
        while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView)
                && ((View) view.getParent()).getId() != R.id.dialog_root) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Same walk as AppTest.visibleTexts, but from any root view, so dialog windows can be read
     * too.
     */
    private static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Another user of the stand-in, with the token that signs in as them. */
    static class Peer {
        /**
         * The numeric id the register call returns as "username".
         */
        long id;
        String token;
    }

    /** Registers a user on the stand-in with a nickname. */
    static Peer peer(String mobile, String nickname) {
        // Asking for a verify code makes the server record one, which is then read back with
        // lastSmsCode.
        apiData("GET", "verifycode/mobile?mobile=" + mobile, null, null);
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("upwd", "pw");
        body.put("vcode", server.lastSmsCode(mobile));
        JSONObject data = apiData("POST", "register", null, body);
        Peer p = new Peer();
        // The register call returns the id as "username" and the token as "appToken".
        p.id = data.getLongValue("username");
        p.token = data.getString("appToken");
        apiData("POST", "user/" + p.id + "/info", p.token, nick(nickname));
        return p;
    }

    private static JSONObject nick(String nickname) {
        JSONObject info = new JSONObject();
        info.put("nickname", nickname);
        // Sex is always sent along with the nickname.
        info.put("sex", "男");
        return info;
    }

    /** from asks to be to's friend. */
    private static void ask(Peer from, long to, String greeting) {
        JSONObject body = new JSONObject();
        body.put("greeting", greeting);
        // The request is posted as the sender, with the sender's token, to friend/{from}/{to}.
        apiData("POST", "friend/" + from.id + "/" + to, from.token, body);
    }

    /** p asks, and the app's user agrees through the app's call, which also refreshes the local friend table. */
    private static void befriend(Peer p) {
        ask(p, YZAppSession.getInstance().getUserId(), "");
        final boolean[] done = new boolean[1];
        YZAppServer.handleFriendRequest(p.id, 0, new Done(done));
        // The wait needs both the callback and the local friend table, since the table is updated
        // separately.
        waitFor("friends", () -> done[0] && YZDBHandler.isFriendShip(p.id));
    }

    /** owner's friend-list row for other on the server (null if none). */
    private static Store.Friend request(long owner, long other) {
        // friendsOf(owner) is keyed by the other user's id, so a user with no row gives null.
        synchronized (server.store()) {
            return server.store().friendsOf(owner).get(other);
        }
    }
}
