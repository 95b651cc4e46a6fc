/*
 * Drives the app's second tab, the discovery feed, under Robolectric against data seeded through
 * the TopicTestBase helpers. Feed contents are read straight from the inner adapter's data list by
 * titles(), so the checks do not depend on which rows are laid out. The first test seeds one
 * friend's topics and a stranger's topic and activity, checks the first page and its order, then
 * refreshes through the SwipeRefreshLayout's listener and scrolls to the end to load older topics.
 * The second test watches the adapter for a full data change after an uncached user's info
 * arrives, then destroys the activity and checks that no USER_UPDATE receiver remains registered.
 */
package com.lantano.chat.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZDBNotifier;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.adapter.discovery.GroupTopicAdapter;
import com.lantano.chat.ui.widget.loadmore.PullFooterRefreshAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The 发现 tab shows friends' topics and activities by time; newer ones on refresh, older at the end. */
public class DiscoveryTabTest extends TopicTestBase {

    @Test
    public void friendsTopicsAndActivitiesByTime() {
        Account me = appUser("韩梅梅"), li = user("李雷"), stranger = user("路人");
        befriend(li, me);
        // Makes 话题0 to 话题29 the oldest items; with 最新话题 the friend has 31 topics, one more than a
        // page of 30, so 话题0 only arrives through load-more at the end.
        for (int i = 0; i < 30; i++) {
            topic(li.id, li.token, "话题" + i, "", "normal");
        }
        topic(stranger.id, stranger.token, "陌生人的话题", "", "normal");
        // The stranger's "action" topic still reaches the feed (asserted below), while the
        // stranger's "normal" topic above does not.
        topic(stranger.id, stranger.token, "秋游活动", "香山", "action");
        topic(li.id, li.token, "最新话题", "", "normal");

        MainActivity main = start(MainActivity.class);
        ((android.view.ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(1).performClick();
        waitFor("the 发现 page", () -> main.getSupportFragmentManager().findFragmentByTag("GroupFragment") != null);
        View page = main.getSupportFragmentManager().findFragmentByTag("GroupFragment").getView();
        RecyclerView list = page.findViewById(R.id.topic_list);
        // The wait keys on the activity's title, so the assertions below run only once the feed
        // includes it.
        waitFor("the feed with the activities", () -> titles(list).contains("秋游活动"));
        // the newest 30 of friends' (none of a stranger's) and every activity, by time
        assertEquals(List.of("最新话题", "秋游活动", "话题29"), titles(list).subList(0, 3));
        // 话题1 is the 30th newest friend topic (最新话题 plus 话题29 down to 话题1), so it is the last one
        // on the first page.
        assertTrue(titles(list).contains("话题1"));
        assertFalse(titles(list).contains("话题0") || titles(list).contains("陌生人的话题"));
        // Unlike titles(), this reads rendered text, so it also covers the activity's place, 香山.
        assertTrue(visibleTexts(main).containsAll(List.of("最新话题", "秋游活动", "香山")));

        topic(li.id, li.token, "刷新后的话题", "", "normal");
        // The private mListener is read by reflection and called directly instead of a swipe
        // gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(page.findViewById(R.id.refresh_layout), "mListener").onRefresh();
        // A refresh must put the new topic at the top of the list, not at the end.
        waitFor("the newer topic", () -> "刷新后的话题".equals(titles(list).get(0)));

        // Scrolling to the last item is what asks for older topics; 话题0 must then be appended as
        // the very last item.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the older topic", () -> titles(list).contains("话题0"));
        assertEquals("话题0", titles(list).get(titles(list).size() - 1));
    }

    /** A user's info arriving (USER_UPDATE) redraws the feed; the page leaves no receiver behind when it goes. */
    @Test
    public void feedRedrawsWhenAUserArrives() {
        Account me = appUser("韩梅梅"), li = user("李雷"), stranger = user("路人");
        befriend(li, me);
        topic(li.id, li.token, "李雷的话题", "", "normal");
        topic(stranger.id, stranger.token, "路人的活动", "", "action");

        // The controller is kept so the activity can be taken through pause, stop and destroy at
        // the end.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ((android.view.ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(1).performClick();
        waitFor("the 发现 page", () -> main.getSupportFragmentManager().findFragmentByTag("GroupFragment") != null);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("GroupFragment").getView().findViewById(R.id.topic_list);
        waitFor("the feed", () -> titles(list).containsAll(List.of("李雷的话题", "路人的活动")));
        // A one-element array lets the anonymous observer set a flag that the lambda below can
        // read.
        boolean[] redrawn = new boolean[1];
        // Registered only after the feed has loaded, so the flag reflects a later whole-data
        // change; item-range notifications do not set it.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        assertNull(YZUserCache.getInstance().getUser(stranger.id)); // not cached: asked of the server
        waitFor("the redraw", () -> redrawn[0]);

        // After destroy, the shadow application must hold no receiver that matches a USER_UPDATE
        // intent.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(YZDBNotifier.USER_UPDATE)).isEmpty());
    }

    /** The feed's titles, in order. */
    private static List<String> titles(RecyclerView list) {
        // The list's adapter is a PullFooterRefreshAdapter wrapping a GroupTopicAdapter; any other
        // adapter type fails with a ClassCastException.
        GroupTopicAdapter topics = (GroupTopicAdapter) ((PullFooterRefreshAdapter) list.getAdapter()).getAdapter();
        // The private dataList is read by reflection, so titles include rows not currently laid
        // out on screen.
        List<?> data = ReflectionHelpers.getField(topics, "dataList");
        List<String> titles = new ArrayList<>();
        for (Object t : data) titles.add(((com.lantano.chat.entity.YZTopic) t).getTitle());
        return titles;
    }
}
