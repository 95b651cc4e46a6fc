/*
 * Tests the main screen reached after a password login. Server state is set up first through api
 * calls by several registered users. Then the UI login is checked to sync it into the local
 * database and onto the tabs. Other tests check that the message tab's menu entries start their
 * screens and that a friend's profile leads to a chat whose text reaches the friend's raw IM
 * connection. The last test checks that my own avatar opens a profile without the friend actions.
 * Each registerAndLogin replaces the session token, so tokens are read right after the matching
 * login. The tab helper drains the main looper so fragment changes have run before visibility is
 * asserted.
 */
package com.lantano.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.R;
import com.lantano.chat.SessionTest;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.ui.activity.login.LoginActivity;
import com.lantano.chat.ui.fragment.GroupFragment;
import com.lantano.chat.ui.fragment.main.MessageFragment;
import com.lantano.chat.ui.fragment.main.PersonalFragment;
import com.lantano.sns.im.core.JUMPManager;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;

import org.jump.tcp.JUMPTCPConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The main screen after a password login. */
public class MainScreenTest extends SessionTest {

    /** The login syncs profile, friends, requests and blocks; the tabs show them. */
    @Test
    public void loginSyncsWhatTheTabsShow() {
        // Generated first but registered last, so my account is the final login and its token is
        // the current session token.
        String mobile = newMobile();
        long requester = registerAndLogin(newMobile(), "pw");
        // Read before the next registerAndLogin replaces the session token with another user's.
        String requesterToken = YZAppSession.getInstance().getToken();
        long friend = registerAndLogin(newMobile(), "pw");
        String friendToken = YZAppSession.getInstance().getToken();
        long blocked = registerAndLogin(newMobile(), "pw");
        long me = registerAndLogin(mobile, "secret");
        String myToken = YZAppSession.getInstance().getToken();
        // elsewhere: my profile is named, one user asks to be my friend, one is my friend, one I block
        api("POST", "user/" + me + "/info", myToken, JSONObject.parseObject("{\"nickname\":\"小明\",\"sex\":\"男\"}"));
        // This request is left unprocessed, so it is the single pending request behind the badge
        // checked later.
        api("POST", "friend/" + requester + "/" + me, requesterToken, new JSONObject());
        api("POST", "friend/" + friend + "/" + me, friendToken, new JSONObject());
        // The friend's request is accepted with type=0. The code is asserted because the
        // friendship check after login depends on it.
        assertEquals(200, (int) api("POST", "friend/" + me + "/" + friend + "/process?type=0", myToken, null).getInteger("code"));
        api("POST", "user/" + me + "/" + blocked + "/blacklist?type=0", myToken, null);

        // The login goes through the real screen, not a helper, so the profile, friend and block
        // sync under test actually runs.
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_account)).setText(mobile);
        ((TextView) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // The login completes asynchronously; the main screen exists only once LoginActivity has
        // started another activity.
        waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = next(login, MainActivity.class);
        // All three synced parts must be stored before the name is read, since queryUser(me) alone
        // could be ready earlier.
        waitFor("profile, friends and blocks stored", () -> YZDBHandler.queryUser(me) != null
                && YZDBHandler.isFriendShip(friend) && YZDBHandler.getBlockList(0).contains(blocked));
        assertEquals("小明", YZDBHandler.queryUser(me).getName());

        Fragment messages = main.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        // The message tab is the visible page when the main screen opens.
        assertTrue(messages.isVisible());
        View tabs = main.findViewById(R.id.main_tabbar);
        // 发现 is visited before 我的, so both fragments have been shown once before the lookups by
        // tag below.
        tab(tabs, "发现");
        tab(tabs, "我的");
        PersonalFragment personal = (PersonalFragment) main.getSupportFragmentManager().findFragmentByTag("PersonalFragment");
        GroupFragment group = (GroupFragment) main.getSupportFragmentManager().findFragmentByTag("GroupFragment");
        assertTrue(personal.isVisible() && !group.isVisible() && !messages.isVisible());
        View page = personal.getView();
        // The name on the personal page fills in asynchronously, so the test polls instead of
        // reading it once.
        waitFor("my name", () -> "小明".equals(((TextView) page.findViewById(R.id.name)).getText().toString()));
        assertNotNull(((ImageView) page.findViewById(R.id.avatar)).getDrawable());
        TextView badge = page.findViewById(R.id.apply_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Only the requester's request is still pending; the friend's was accepted, so the badge
        // reads 1 and not 2.
        assertEquals("1", badge.getText().toString());

        // back to the first tabs: the same pages come back, not new ones
        tab(tabs, "消息");
        assertTrue(messages.isVisible() && !personal.isVisible());
        tab(tabs, "发现");
        // assertSame proves the tab switch reuses the existing GroupFragment rather than adding a
        // new one.
        assertSame(group, main.getSupportFragmentManager().findFragmentByTag("GroupFragment"));
        assertTrue(group.isVisible() && !messages.isVisible());
    }

    private static void tab(View tabs, String title) {
        click(tabs, title);
        // A tab click posts its fragment change to the main looper. Idling it runs that change
        // before any visibility assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message tab's ⋯ menu opens its three entries. */
    @Test
    public void messageMenuOpensItsEntries() {
        login(newMobile(), "pw");
        MainActivity main = start(MainActivity.class);
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        String[] entries = {"添加好友", "创建活动", "扫一扫"};
        Class<?>[] screens = {FriendFindActivity.class, CreateGroupActivity.class, CaptureActivity.class};
        // entries and screens are paired by index. getNextStartedActivity removes the intent it
        // returns, so each round checks only what that entry started.
        for (int i = 0; i < entries.length; i++) {
            messages.getView().findViewById(R.id.more_info).performClick();
            // The menu is a dialog, which is reopened and awaited each round before its entry is
            // clicked.
            waitFor("menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** 我的 → 我的好友 → a friend → 发消息: the chat with the friend's name; a text sent there reaches the friend. */
    @Test
    public void aFriendsProfileOpensTheChat() throws Exception {
        String mobile = newMobile();
        long friend = registerAndLogin(newMobile(), "pw");
        String friendToken = YZAppSession.getInstance().getToken();
        long me = registerAndLogin(mobile, "pw");
        api("POST", "user/" + friend + "/info", friendToken, JSONObject.parseObject("{\"nickname\":\"老朋友\",\"sex\":\"男\"}"));
        api("POST", "friend/" + friend + "/" + me, friendToken, new JSONObject());
        api("POST", "friend/" + me + "/" + friend + "/process?type=0", YZAppSession.getInstance().getToken(), null);
        signIn(mobile, "pw");
        // The message is sent over IM, so the client must be authenticated before the chat screen
        // sends it.
        waitFor("IM", () -> JUMPManager.getInstance().isAuthenticated());
        List<AbstractMessagePacket> got = new CopyOnWriteArrayList<>();
        // The friend's raw IM connection collects packets so the test can see the sent text
        // arrive.
        JUMPTCPConnection friendIm = ChatPeerTest.connect(String.valueOf(friend), got);
        try {
            MainActivity main = start(MainActivity.class);
            tab(main.findViewById(R.id.main_tabbar), "我的");
            click(main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView(), "我的好友");
            MyFriendActivity friends = next(main, MyFriendActivity.class);
            waitFor("the friend", () -> visibleTexts(friends).contains("老朋友"));
            click(friends.getWindow().getDecorView(), "老朋友");
            UserMainActivity profile = next(friends, UserMainActivity.class);
            waitFor("the profile", () -> visibleTexts(profile).contains("老朋友"));
            click(profile.getWindow().getDecorView(), "发消息");
            ChatActivity chat = next(profile, ChatActivity.class);
            // The chat screen shows the friend's nickname set through the api above.
            assertTrue(visibleTexts(chat).contains("老朋友"));
            ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("好久不见");
            chat.findViewById(R.id.chat_send_btn).performClick();
            waitFor("the text at the friend", () -> got.stream().anyMatch(p -> p.getContent().contains("好久不见")));
        } finally {
            friendIm.disconnect();
            JUMPManager.getInstance().release();
        }
    }

    /** The avatar in 我的 opens my own profile: my name, and neither 加为好友 nor 发消息. */
    @Test
    public void avatarOpensMyOwnProfile() {
        String mobile = newMobile();
        long me = registerAndLogin(mobile, "pw");
        // The nickname is set on the server before signIn, so the profile opened from the avatar
        // can show it.
        api("POST", "user/" + me + "/info", YZAppSession.getInstance().getToken(),
                JSONObject.parseObject("{\"nickname\":\"小红\",\"sex\":\"女\"}"));
        signIn(mobile, "pw");
        MainActivity main = start(MainActivity.class);
        tab(main.findViewById(R.id.main_tabbar), "我的");
        main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView().findViewById(R.id.avatar).performClick();
        UserMainActivity profile = next(main, UserMainActivity.class);
        waitFor("my name", () -> visibleTexts(profile).contains("小红"));
        // On my own profile both friend actions are GONE, not merely hidden or disabled.
        assertEquals(View.GONE, profile.findViewById(R.id.add_friend).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.send_message).getVisibility());
    }
}
