/*
 * Shows friends' recent topics with pull-to-refresh and load-more at the footer. loadTopic runs
 * the server request on a thread pool and merges the results into topicList, the list that
 * GroupTopicAdapter renders. On the UI thread it then sets the footer status back and stops the
 * refresh spinner. After the initial load, where both timestamps are zero, loadAction fetches
 * tagged topics, adds them and sorts the whole list newest first. A receiver registered in
 * onCreate and removed in onDestroy redraws the rows when users are updated.
 */
package com.lantano.chat.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSetting;
import com.lantano.chat.control.YZDBNotifier;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.ui.adapter.discovery.GroupTopicAdapter;
import com.lantano.chat.ui.base.BaseFragment;
import com.lantano.chat.ui.widget.loadmore.OnFooterLoadListener;
import com.lantano.chat.ui.widget.loadmore.PullFooterRefreshAdapter;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Count limit sent with each friend-topic request.
     */
    private static final int MAX_COUNT = 30;

    private YZTopbar topbar;
    private RecyclerView listView;
    private SwipeRefreshLayout refreshLayout;
    private List<YZTopic> topicList;
    private GroupTopicAdapter topicAdapter;
    private PullFooterRefreshAdapter adapter;
    private GroupReceiver receiver;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_list;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lasts for the
        // whole fragment lifetime, not just the view's.
        registerGroupReceiver();
    }

    @Override
    protected void initView(View view) {
        topbar = (YZTopbar) view.findViewById(R.id.topbar_topic_list);
        listView = (RecyclerView) view.findViewById(R.id.topic_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        initTopbar();
        initListView();
    }

    @Override
    protected void initData() {
        // loadTopic reads adapter, so this relies on initListView having run. Zero for both
        // timestamps marks the first load, and only that case calls loadAction afterwards.
        loadTopic(0, 0);
    }

    private void initTopbar() {
        topbar.addTextFunc(3, "发现", -1);
    }

    private void initListView() {
        listView.setLayoutManager(new LinearLayoutManager(getmActivity()));
        topicAdapter = new GroupTopicAdapter(getmActivity());
        topicList = new ArrayList<YZTopic>();
        // topicAdapter holds this exact list instance. Appends show up without a new setData, but
        // replacing the list, as a refresh does, needs setData again.
        topicAdapter.setData(topicList);
        // Wraps the topic adapter with a footer. Its status 2 makes loadTopic skip new requests,
        // and status 3 is set when a request finishes.
        adapter = new PullFooterRefreshAdapter(topicAdapter);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new OnFooterLoadListener() {
            @Override
            public void onFootLoad() {
                // Loads older topics, using fromTS 0 and toTS equal to the stored minimum
                // timestamp. Status 2 is set only after this call, so this request goes through,
                // but further footer triggers are skipped until the callback sets 3.
                loadTopic(0, YZAppSetting.getInstance()
                        .getTopicListMinTS("FRIEND_RECENT_TOPIC_TS"));
                adapter.setStatus(2);
                adapter.notifyDataSetChanged();
            }
        });

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getmActivity(), R.color.main_green));
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * fromTS > 0 asks for newer topics and puts them first; otherwise results are appended.
     * Example: a refresh with a stored maximum of 1000 calls loadTopic(1000, 0) and prepends,
     * while a footer load with a minimum of 500 calls loadTopic(0, 500) and appends.
     */
    private void loadTopic(final long fromTS, final long toTS) {
        if (2 == adapter.getStatus())
            return;
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getFriendRecentTopic(fromTS, toTS, MAX_COUNT, new YZAppCallback<List<YZTopic>>() {
                    @Override
                    public void onSuccess(final List<YZTopic> result) {
                        if (null != result && result.size() > 0) {
                            if (fromTS > 0) {

                                // Builds a new list with the new results ahead of the old ones,
                                // then hands it to topicAdapter, which still held the old
                                // instance.
                                List<YZTopic> maxList = topicList;
                                topicList = new ArrayList<YZTopic>();
                                topicList.addAll(result);
                                topicList.addAll(maxList);
                                topicAdapter.setData(topicList);
                            } else
                                topicList.addAll(result);
                        }
                        // The footer status and the refresh spinner are reset whether or not any
                        // topics came back.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setStatus(3);
                                adapter.notifyDataSetChanged();
                                stopRefresh();
                            }
                        });
                        // Only the initial load (0, 0) follows up with tagged topics; refresh and
                        // footer loads do not.
                        if (0 == fromTS && fromTS == toTS)
                            loadAction();

                    }
                    @Override
                    public void onError(int errcode, String errmsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setStatus(3);
                                adapter.notifyDataSetChanged();
                                stopRefresh();
                            }
                        });
                        // The follow-up also runs on error, so tagged topics can still appear when
                        // the friend request fails.
                        if (0 == fromTS && fromTS == toTS)
                            loadAction();
                    }
                });
            }
        });
    }

    private void loadAction() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getTagTopics("action", new YZAppCallback<List<YZTopic>>() {
                    @Override
                    public void onSuccess(List<YZTopic> result) {
                        if (null != result && result.size() > 0) {
                            topicList.addAll(result);
                            // Sorts by ts in descending order: the comparator returns 1 when lhs
                            // is older, so ts values 300, 100, 200 become 300, 200, 100.
                            // Collections.sort is stable, so topics with equal ts keep their
                            // relative order.
                            Collections.sort(topicList, new Comparator<YZTopic>() {
                                @Override
                                public int compare(YZTopic lhs, YZTopic rhs) {
                                    return lhs.getTs() < rhs.getTs() ? 1 :
                                            lhs.getTs() == rhs.getTs() ? 0 : -1;
                                }
                            });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errcode, String errmsg) {}
                });
            }
        });
    }

    private void registerGroupReceiver() {
        receiver = new GroupReceiver();
        getmActivity().registerReceiver(receiver, new IntentFilter(YZDBNotifier.USER_UPDATE));
    }

    @Override
    public void onRefresh() {
        long topicMaxTS = YZAppSetting.getInstance().getTopicListMaxTS("FRIEND_RECENT_TOPIC_TS");
        // With an empty list, a refresh becomes an initial load (0, 0), which also triggers
        // loadAction. Otherwise it asks for topics newer than the stored maximum timestamp.
        loadTopic(topicList.size() <= 0 ? 0 : topicMaxTS, 0);
    }

    private void stopRefresh() {
        // The isRefreshing check makes repeated calls harmless. Posting to the layout runs the
        // task on the UI thread after pending view work.
        Runnable fulshTask = new Runnable() {
            @Override
            public void run() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        };
        refreshLayout.post(fulshTask);
    }

    private class GroupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only re-binds the existing rows; no topics are reloaded.
            if (YZDBNotifier.USER_UPDATE.equals(intent.getAction()))
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the activity that the receiver was registered with in onCreate.
        getmActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
