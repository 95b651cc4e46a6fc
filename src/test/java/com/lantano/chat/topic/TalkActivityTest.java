/*
 * Opens a topic's TalkActivity, mostly through openFromDiscovery, and checks the header, the talks
 * list on tab 0 and the talks-with-replies list on tab 1 against data seeded on the stub server.
 * Loads finish asynchronously, so every check that depends on them polls with waitFor. The
 * anonymous-topic test checks that authors show as Mr, Miss or 我 instead of names. The last test
 * has the topic's author block the user after the feed has loaded, then checks that each load and
 * a send fail with a toast, nothing new is stored, and the typed text stays for a retry.
 */
package com.lantano.chat.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.TalkActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A topic opened from the feed shows its details, its talks and its talks with replies. */
public class TalkActivityTest extends TopicTestBase {

    @Test
    public void openTopicShowsDetails() {
        appUser("韩梅梅");
        Account li = user("李雷");
        topic(li.id, li.token, "周末活动", "去香山看红叶", "action");
        TalkActivity talk = openFromDiscovery("周末活动");
        // An "action" topic shows its content; the "normal" topic in the next test hides it.
        assertEquals("去香山看红叶", ((TextView) talk.findViewById(R.id.topic_content)).getText().toString());
        // "action" topics carry the 匿名 badge, "normal" ones 普通 (asserted in the next test).
        waitFor("the badge", () -> "匿名".equals(((TextView) talk.findViewById(R.id.topic_type)).getText().toString()));
        // The activity sets RESULT_OK only once the topic has loaded, which the opener uses as a
        // read receipt.
        waitFor("the receipt", () -> shadowOf(talk).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void talksTabListsTalks() {
        Account me = appUser("韩梅梅"), li = user("李雷");
        befriend(li, me);
        long topicId = topic(li.id, li.token, "读书会", "", "normal");
        talk(li, topicId, "第一章很好看");
        long mine = talk(me, topicId, "我读完了");
        // li likes my talk, so its row must carry the count 1.
        apiData("POST", "topic/" + li.id + "/" + mine + "/comment/like", li.token, null);
        TalkActivity talk = openFromDiscovery("读书会");
        assertEquals(View.GONE, talk.findViewById(R.id.topic_content).getVisibility());
        RecyclerView list = talk.findViewById(R.id.talk_list);
        // li's talk was posted first, so it must be row 0.
        waitFor("the talks with their authors", () -> rows(list).size() == 2 && rows(list).get(0).contains("李雷"));
        assertEquals("普通", ((TextView) talk.findViewById(R.id.topic_type)).getText().toString());
        assertTrue(rows(list).get(0).contains("第一章很好看"));
        assertTrue(rows(list).get(1).containsAll(List.of("韩梅梅", "我读完了", "1")));
    }

    @Test
    public void repliesTabListsTalksWithReplies() {
        Account me = appUser("韩梅梅"), li = user("李雷");
        befriend(li, me);
        long topicId = topic(li.id, li.token, "读书会", "", "normal");
        long first = talk(li, topicId, "第一章很好看");
        talk(li, topicId, "没人回的帖");
        // Only the first talk gets a reply; 没人回的帖 has none.
        reply(me, first, "同意");
        TalkActivity talk = openFromDiscovery("读书会");
        ((TabLayout) talk.findViewById(R.id.talk_tags)).getTabAt(1).select();
        RecyclerView list = talk.findViewById(R.id.comment_list);
        // Two rows, the talk and its single reply; 没人回的帖, with no replies, must be left out.
        waitFor("the talk and its reply", () -> rows(list).size() == 2 && rows(list).get(0).contains("李雷"));
        assertTrue(rows(list).get(0).contains("第一章很好看"));
        // My own reply shows 我 instead of my name.
        assertTrue(rows(list).get(1).containsAll(List.of("我", "同意")));
        // The empty page is a sibling of the list, so it is looked up through the list's parent.
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void anonymousTopicShowsNoNames() {
        Account me = appUser("韩梅梅"), li = user("李雷"), fang = user("王芳");
        // Only 王芳 sets her sex to 女, so her talk shows Miss; 李雷's shows Mr.
        apiData("POST", "user/" + fang.id + "/info", fang.token, new com.alibaba.fastjson.JSONObject().fluentPut("sex", "女"));
        long topicId = topic(li.id, li.token, "匿名活动", "", "action");
        talk(li, topicId, "我组织");
        talk(fang, topicId, "我报名");
        talk(me, topicId, "加我一个");
        TalkActivity talk = openFromDiscovery("匿名活动");
        RecyclerView list = talk.findViewById(R.id.talk_list);
        waitFor("the talks", () -> rows(list).size() == 3 && rows(list).get(0).contains("Mr"));
        assertEquals(List.of("Mr", "我组织"), rows(list).get(0).subList(0, 2));
        assertEquals(List.of("Miss", "我报名"), rows(list).get(1).subList(0, 2));
        // My own talk shows 我 even on an anonymous topic.
        assertEquals(List.of("我", "加我一个"), rows(list).get(2).subList(0, 2));
    }

    @Test
    public void topicShutToMeFailsWithMessages() {
        Account me = appUser("韩梅梅"), li = user("李雷");
        befriend(li, me);
        long topicId = topic(li.id, li.token, "读书会", "", "normal");
        talk(li, topicId, "第一章很好看");
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(1).performClick();
        waitFor("the topic in the feed", () -> visibleTexts(main).contains("读书会"));
        // li hides his topics from me after my feed has loaded
        apiData("POST", "user/" + li.id + "/" + me.id + "/blacklist?type=1", li.token, null);
        click(main.getWindow().getDecorView(), "读书会");
        TalkActivity talk = next(main, TalkActivity.class);
        // Three toasts, one for each failing load; waiting for the exact count makes the fourth
        // toast below come only from the send.
        waitFor("the errors", () -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.showedToast("未知错误"));
        assertTrue(ShadowToast.showedToast("跟帖加载失败！请重试"));
        assertTrue(ShadowToast.showedToast("加载回复失败，请重试！"));
        // With the loads failed, no result is set, so the code stays 0 (RESULT_CANCELED).
        assertEquals(0, shadowOf(talk).getResultCode());

        ((EditText) talk.findViewById(R.id.talk_edit)).setText("还能发吗");
        talk.findViewById(R.id.send_btn).performClick();
        waitFor("the refusal", () -> ShadowToast.shownToastCount() == 4);
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
        // After a refused send the button stays visible and the text is kept, so the user can send
        // again.
        assertEquals(View.VISIBLE, talk.findViewById(R.id.send_btn).getVisibility());
        assertEquals("还能发吗", ((EditText) talk.findViewById(R.id.talk_edit)).getText().toString());
        synchronized (server.store()) {
            // Only li's talk is stored; the refused send added nothing.
            assertEquals(1, server.store().talksOf(topicId).size());
        }
    }
}
