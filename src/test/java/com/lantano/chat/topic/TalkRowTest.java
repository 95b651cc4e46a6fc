/*
 * Drives a topic's talk and reply rows through the UI and checks each outcome on screen and in the
 * server's store: liking and unliking a talk, copying a talk's and a reply's text, reporting the
 * topic, a talk and a reply, and refusing a report that has no reason. Each test creates users, a
 * friendship, a topic and its content through the HTTP helpers of TopicTestBase. It then opens the
 * topic from the discovery tab and waits for rows before acting on them. The private helpers run
 * in a fixed order: menu opens a row's dialog and picks an item, report completes the report
 * screen that this started, and assertReport reads the newest stored report. Every read of
 * server.store() is made while holding its lock.
 */
package com.lantano.chat.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.R;
import com.lantano.chat.ui.activity.InformAboutActivity;
import com.lantano.chat.ui.activity.TalkActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A talk's or reply's row: like, copy, report; and reporting the topic. */
public class TalkRowTest extends TopicTestBase {

    @Test
    public void likeAndUnlike() {
        // The app is logged in as one user, and a second user, who exists only on the server, owns
        // the topic and its talk.
        Account me = appUser("韩梅梅"), li = user("李雷");
        // The second user sends the request and the app user accepts it, so the two are friends
        // before the app loads the feed.
        befriend(li, me);
        // The tag is "normal", and topic() marks a topic anonymous only for the tag "action", so
        // this topic is not anonymous.
        long topicId = topic(li.id, li.token, "读书会", "", "normal");
        long talkId = talk(li, topicId, "第一章很好看");
        TalkActivity talk = openFromDiscovery("读书会");
        RecyclerView talks = talk.findViewById(R.id.talk_list);
        // Rows arrive after the screen opens, so the test polls until exactly one talk row exists
        // and only then takes child 0.
        waitFor("the talk", () -> rows(talks).size() == 1);
        View row = talks.getChildAt(0);
        TextView count = row.findViewById(R.id.talk_favor_num);
        row.findViewById(R.id.talk_favor).performClick();
        // After a like, the count text reads "1".
        waitFor("the like", () -> "1".equals(count.getText().toString()));
        assertTrue(row.findViewById(R.id.talk_favor_icon).isSelected());
        // The store lists the app user's id as the only liker, which shows the click reached the
        // server and did not just toggle the view.
        assertEquals(List.of(me.id), likers(talkId));
        row.findViewById(R.id.talk_favor).performClick();
        // After the unlike, the count text is empty rather than "0", so the wait checks for zero
        // length.
        waitFor("the unlike", () -> count.getText().length() == 0);
        assertFalse(row.findViewById(R.id.talk_favor_icon).isSelected());
        // The liker list is empty again after the unlike.
        assertEquals(List.of(), likers(talkId));
    }

    @Test
    public void copyTalkAndReplyText() {
        Account me = appUser("韩梅梅"), li = user("李雷");
        befriend(li, me);
        long topicId = topic(li.id, li.token, "读书会", "", "normal");
        reply(li, talk(li, topicId, "第一章很好看"), "第二章也不错");
        TalkActivity talk = openFromDiscovery("读书会");
        RecyclerView talks = talk.findViewById(R.id.talk_list);
        waitFor("the talk", () -> rows(talks).size() == 1);
        // A talk row's menu opens from comment_func_icon, and 复制文本 is the item picked from the
        // dialog it shows.
        menu(talks.getChildAt(0).findViewById(R.id.comment_func_icon), "复制文本");
        ClipboardManager clipboard = (ClipboardManager) talk.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds the talk's text, and a 复制成功 toast confirms the copy.
        assertEquals("第一章很好看", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        ((TabLayout) talk.findViewById(R.id.talk_tags)).getTabAt(1).select();
        // Selecting tab 1 shows comment_list, which holds two rows for a talk with one reply; the
        // reply is child 1.
        RecyclerView replies = talk.findViewById(R.id.comment_list);
        waitFor("the reply", () -> rows(replies).size() == 2);
        // Reply rows open their menu from comment_floor_func, not from comment_func_icon.
        menu(replies.getChildAt(1).findViewById(R.id.comment_floor_func), "复制文本");
        assertEquals("第二章也不错", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void reportTopicTalkAndReply() {
        Account me = appUser("韩梅梅"), li = user("李雷");
        befriend(li, me);
        long topicId = topic(li.id, li.token, "读书会", "", "normal");
        long talkId = talk(li, topicId, "第一章很好看");
        long replyId = reply(li, talkId, "第二章也不错");
        TalkActivity talk = openFromDiscovery("读书会");

        // more_info opens a dialog, and its 投诉 item starts the report screen for the whole topic.
        talk.findViewById(R.id.more_info).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "投诉");
        report(talk, "血腥暴力");
        // A topic report stores the topic id with commentId 0. The talk and reply reports below
        // store topicId 0 and put the talk's or reply's id in commentId.
        assertReport("血腥暴力", topicId, 0);

        RecyclerView talks = talk.findViewById(R.id.talk_list);
        waitFor("the talk", () -> rows(talks).size() == 1);
        menu(talks.getChildAt(0).findViewById(R.id.comment_func_icon), "投诉");
        report(talk, "刷屏");
        // The talk's report names the talk by its commentId.
        assertReport("刷屏", 0, talkId);

        ((TabLayout) talk.findViewById(R.id.talk_tags)).getTabAt(1).select();
        RecyclerView replies = talk.findViewById(R.id.comment_list);
        waitFor("the reply", () -> rows(replies).size() == 2);
        menu(replies.getChildAt(1).findViewById(R.id.comment_floor_func), "投诉");
        report(talk, "人身攻击");
        // The reply's report stores the reply id in the same commentId field.
        assertReport("人身攻击", 0, replyId);
    }

    @Test
    public void reportWithoutReasonIsRefused() {
        // Only the app login matters here, so the returned account is not kept.
        appUser("韩梅梅");
        Account li = user("李雷");
        long topicId = topic(li.id, li.token, "读书会", "", "normal");
        // The report screen is started directly with just the topic id, so no reason can have been
        // picked before commit.
        InformAboutActivity inform = start(InformAboutActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                InformAboutActivity.class).putExtra(InformAboutActivity.EXTRA_TOPIC_ID, topicId));
        inform.findViewById(R.id.commit).performClick();
        // A refusal shows as the 未知错误 toast, no dialog appears, and the screen stays open.
        waitFor("the refusal", () -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(inform.isFinishing());
        synchronized (server.store()) {
            // The store holds no report with this topic id, so nothing reached the server.
            assertTrue(server.store().reports.stream().noneMatch(r -> r.getLongValue("topicId") == topicId));
        }
    }

    /** Picks reason on the report screen that from started, commits, and confirms the dialog. */
    private static void report(TalkActivity from, String reason) {
        // next takes the InformAboutActivity that from started, so it must be called right after
        // the click that opens the report screen.
        InformAboutActivity inform = next(from, InformAboutActivity.class);
        click(inform.getWindow().getDecorView(), reason);
        inform.findViewById(R.id.commit).performClick();
        // The wait requires a dialog that is showing and contains the full success text, which
        // excludes the earlier menu dialog.
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报成功，感谢您的监督，我们会在24小时内作出处理！") != null);
        // Confirming the dialog must finish the report screen, and this is asserted at once.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(inform.isFinishing());
    }

    private static void assertReport(String reason, long topicId, long commentId) {
        synchronized (server.store()) {
            // The newest report is the last element, which assumes that reports are appended in
            // the order they arrive.
            JSONObject r = server.store().reports.get(server.store().reports.size() - 1);
            assertEquals(reason, r.getString("content"));
            assertEquals(topicId, r.getLongValue("topicId"));
            assertEquals(commentId, r.getLongValue("commentId"));
            // Topic, talk and reply reports all carry type 1 in these tests.
            assertEquals(1, r.getIntValue("type"));
        }
    }

    /** Opens a row's menu and picks item. */
    private static void menu(View funcIcon, String item) {
        // The click must open a dialog, because the next line reads the latest dialog and clicks
        // item by its text.
        funcIcon.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    private static List<Long> likers(long talkId) {
        synchronized (server.store()) {
            // A copy is returned while the lock is held, so the caller compares a fixed snapshot
            // and not the store's live list.
            return List.copyOf(server.store().talks.get(talkId).likers);
        }
    }
}
