/*
 * Tests the first tab of MainActivity, which lists the latest reply on each of the user's own
 * topics. Each test seeds topics, talks and replies on the stub server through TopicTestBase
 * helpers, starts MainActivity and polls the UI with waitFor, since loads finish asynchronously.
 * Refreshes are triggered by calling the SwipeRefreshLayout's private listener. The first test
 * also opens a row in TalkActivity, checks the read state on the server, and hands the activity's
 * result back to MainActivity to see the unread badge go. The other two cover a refresh with
 * nothing to show and a refresh that fails.
 */
package com.lantano.chat.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.TalkActivity;

import org.junit.Test;
import java.util.List;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 消息 tab lists the latest reply on each of my topics with its unread count. */
public class MessageTabTest extends TopicTestBase {

    @Test
    public void recentRepliesRefreshAndClearWhenOpened() {
        Account me = appUser("韩梅梅");
        long topicId = topic(me.id, me.token, "周末爬山", "一起去香山", "normal");
        Account li = user("李雷");
        long talkId = talk(li, topicId, "我也去");
        reply(li, talkId, "几点出发");

        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.friend_topic_list);
        waitFor("the reply on my topic", () -> visibleTexts(main).contains("李雷："));
        // The count "2" comes from li's talk plus his reply on my topic; the row shows the newest,
        // 几点出发, with its author.
        assertTrue(rows(list).get(0).containsAll(List.of("周末爬山", "2", "李雷：", "几点出发")));
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());

        // a newer reply shows on pull to refresh
        talk(li, topicId, "带上水");
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // The private mListener is called directly instead of a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor("the newer reply", () -> rows(list).get(0).contains("带上水"));
        // One more talk by li raises the count from 2 to 3.
        assertTrue(rows(list).get(0).contains("3"));

        // opening it (回复 page) marks the topic's replies read, on the server and in the list
        list.getChildAt(0).performClick();
        // The intent is kept so the same request can be answered with receiveResult further down.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        TalkActivity talk = next(main, TalkActivity.class);
        // Opening from this list must land on page 1 of the pager, the 回复 page.
        assertEquals(1, ((ViewPager) talk.findViewById(R.id.pagers)).getCurrentItem());
        waitFor("the receipt", () -> shadowOf(talk).getResultCode() == Activity.RESULT_OK);
        // The server's store is read while holding its lock, as in every test here.
        synchronized (server.store()) {
            assertEquals(0, server.store().recentReplies.get(me.id).get(topicId).unread);
        }
        talk.finish();
        // Robolectric does not pass results between activities by itself, so TalkActivity's
        // RESULT_OK is handed to main by hand.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor("the badge to go", () -> list.getChildAt(0).findViewById(R.id.unread).getVisibility() == View.GONE);
        // Marking the topic read hides the badge but must not add or drop rows.
        assertEquals(1, list.getChildCount());
    }

    /** With no replies on my topics, a refresh still stops its spinner and shows the empty page. */
    @Test
    public void aRefreshWithNoRepliesStops() {
        appUser("韩梅梅");
        MainActivity main = start(MainActivity.class);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // Setting the spinner on first means the wait below proves the refresh handler turned it
        // off.
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor("the spinner to stop", () -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
    }

    /** A picture-only reply reads [图片]; a failed load says so and keeps the stored rows. */
    @Test
    public void pictureReplyAndFailedLoad() {
        Account me = appUser("韩梅梅"), li = user("李雷");
        // A comment with pictures and no text, posted straight to the server API on my topic.
        apiData("POST", "topic/" + li.id + "/comment", li.token, new com.alibaba.fastjson.JSONObject()
                .fluentPut("topicId", topic(me.id, me.token, "周末爬山", "", "normal")).fluentPut("pictures", List.of("a1")));
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.friend_topic_list);
        waitFor("the reply", () -> visibleTexts(main).contains("李雷："));
        // Logging my token out on the server makes the next load fail.
        apiData("POST", "login/exit", null, new com.alibaba.fastjson.JSONObject().fluentPut("appToken", me.token));
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor("the failure", () -> "加载新消息失败".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the spinner to stop", () -> !refresh.isRefreshing());
        // The row from the earlier successful load stays, so the empty page stays hidden.
        assertTrue(rows(list).get(0).contains("[图片]"));
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());
    }
}
