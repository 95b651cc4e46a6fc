package com.lantano.chat.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.adapter.discovery.GroupTopicAdapter;
import com.lantano.chat.ui.widget.loadmore.PullFooterRefreshAdapter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** C3: the 发现 tab shows friends' topics and activities by time; newer ones on refresh, older at the end. */
public class DiscoveryTabTest extends TopicTestBase {

    @Test
    public void friendsTopicsAndActivitiesByTime() {
        Account me = appUser("韩梅梅"), li = user("李雷"), stranger = user("路人");
        befriend(li, me);
        for (int i = 0; i < 30; i++) {
            topic(li.id, li.token, "话题" + i, "", "normal");
        }
        topic(stranger.id, stranger.token, "陌生人的话题", "", "normal");
        topic(stranger.id, stranger.token, "周末活动", "香山", "action");
        topic(li.id, li.token, "最新话题", "", "normal");

        MainActivity main = start(MainActivity.class);
        ((android.view.ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(1).performClick();
        waitFor("the 发现 page", () -> main.getSupportFragmentManager().findFragmentByTag("GroupFragment") != null);
        View page = main.getSupportFragmentManager().findFragmentByTag("GroupFragment").getView();
        RecyclerView list = page.findViewById(R.id.topic_list);
        waitFor("the feed", () -> titles(list).size() == 31);
        // the newest 30 of friends', the activity among them by time; none of a stranger's
        assertEquals("最新话题", titles(list).get(0));
        assertTrue(visibleTexts(main).containsAll(List.of("最新话题", "周末活动", "香山")));
        assertEquals("周末活动", titles(list).get(1));
        assertEquals("话题29", titles(list).get(2));
        assertEquals("话题1", titles(list).get(30));

        topic(li.id, li.token, "刷新后的话题", "", "normal");
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(page.findViewById(R.id.refresh_layout), "mListener").onRefresh();
        waitFor("the newer topic", () -> titles(list).size() == 32);
        assertEquals("刷新后的话题", titles(list).get(0));

        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the older topic", () -> titles(list).size() == 33);
        assertEquals("话题0", titles(list).get(32));
        assertFalse(titles(list).contains("陌生人的话题"));
    }

    /** The feed's titles, in order. */
    private static List<String> titles(RecyclerView list) {
        GroupTopicAdapter topics = (GroupTopicAdapter) ((PullFooterRefreshAdapter) list.getAdapter()).getAdapter();
        List<?> data = ReflectionHelpers.getField(topics, "dataList");
        List<String> titles = new ArrayList<>();
        for (Object t : data) titles.add(((com.lantano.chat.entity.YZTopic) t).getTitle());
        return titles;
    }
}
