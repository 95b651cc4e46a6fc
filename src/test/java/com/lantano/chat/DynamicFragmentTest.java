/*
 * Hosts a DynamicFragment in a bare FragmentActivity and checks its topic list through the titles
 * its RecyclerView rows show. It checks the topics published inside f.asFriend callbacks, a row's
 * participant list, a refresh that puts a newer topic above the older one, and a refresh with a
 * bad token that ends in a toast.
 */
package com.lantano.chat;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.ui.fragment.main.DynamicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The old discovery list (DynamicFragment, a page of DiscoveryFragment, which nothing hosts). */
public class DynamicFragmentTest extends ScreenTest {

    /**
     * Reads only the rows the RecyclerView has laid out as children, in screen order, and skips
     * rows with no title view.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) titles.add(((android.widget.TextView) title).getText().toString());
        }
        return titles;
    }

    /** Friends' topics with their participants; newer ones come on top on refresh; a failed load says so. */
    @Test
    public void friendsTopicsWithParticipants() {
        Friends f = friends();
        long[] topic = new long[1];
        f.asFriend(() -> {
            topic[0] = publish("老话题", "normal");
            publish("朋友的活动", "action");
        });
        // A talk on the first topic is released through the app's client, so that topic's row is
        // expected to show a participant list with one entry.
        YZTalk talk = new YZTalk();
        talk.setTopicId(topic[0]);
        talk.setContent("我也来");
        ScreenTest.<YZTalk>call(cb -> YZAppServer.releaseTalk(talk, cb));

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        DynamicFragment fragment = new DynamicFragment();
        // commitNow attaches the fragment at once, so its views exist before findViewById looks
        // for the list on the host.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = host.findViewById(R.id.topic_list);
        waitFor("topic listed", () -> titles(list).contains("老话题"));
        // Only the "normal" topic is listed; the "action" one published with it is not.
        assertEquals(List.of("老话题"), titles(list));
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.participants_info).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.creator_info).getVisibility());
        RecyclerView participants = row.findViewById(R.id.participants);
        waitFor("participant shown", () -> participants.getChildCount() == 1);

        f.asFriend(() -> publish("新话题", "normal"));
        fragment.onRefresh();
        waitFor("newer topic on top", () -> titles(list).size() == 2);
        assertEquals(List.of("新话题", "老话题"), titles(list));

        // The next load uses a token the server never issued, so it fails and the fragment shows
        // the toast awaited below.
        YZAppSession.getInstance().setToken("expired");
        fragment.onRefresh();
        waitForToast("话题列表加载失败");
    }
}
