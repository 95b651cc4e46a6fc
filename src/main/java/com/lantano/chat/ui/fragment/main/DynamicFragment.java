/*
 * Shows a friends' recent topic feed in a RecyclerView, with pull-to-refresh at the top and
 * footer-triggered paging at the bottom. initView wires the top bar, the list and a broadcast
 * receiver, and initData then fetches the first page. Every fetch goes through loadTopic, which
 * calls the server on a pool thread with a timestamp window. It then either puts the results in
 * front of topicList or appends them, and topicList is the list handed to the inner adapter
 * through setData. The timestamps for both directions come from YZAppSetting under one key.
 */
package com.lantano.chat.ui.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lantano.chat.ui.activity.CaptureActivity;
import com.lantano.chat.ui.activity.CreateTopicActivity;
import com.lantano.chat.ui.activity.FriendFindActivity;
import com.lantano.chat.ui.adapter.discovery.FriendRecentTopicAdapter;
import com.lantano.chat.ui.base.BaseFragment;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.ui.widget.loadmore.OnFooterLoadListener;
import com.lantano.chat.ui.widget.loadmore.PullFooterRefreshAdapter;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 *
 */
public class DynamicFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created and registered in initView and unregistered in onDestroy, so both calls follow the
     * fragment's lifecycle.
     */
    private DynamicReceiver receiver;

    private SwipeRefreshLayout refreshLayout;
    private YZTopbar topbar;
    private RecyclerView listView;
    private FriendRecentTopicAdapter recentAdapter;
    /**
     * Wraps recentAdapter and is the adapter actually attached to the list; its status is set to 2
     * when a footer load starts and to 3 when any load ends, on success or error.
     */
    private PullFooterRefreshAdapter adapter;
    private YZBottomDialog funcDialog;

    /**
     * Replaced by a new ArrayList when a refresh returns items, so setData must be called again
     * after that swap; initial and footer loads append to it in place instead.
     */
    private List<YZTopic> topicList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_list;
    }

    @Override
    protected void initView(View contentView) {
        topbar = (YZTopbar) contentView.findViewById(R.id.topbar_topic_list);
        listView = (RecyclerView) contentView.findViewById(R.id.topic_list);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refresh_layout);

        initTopbar();
        initListView();
        registerDiscReceiver();
    }

    @Override
    protected void initData() {
        // With fromTS 0, loadTopic takes its append branch, so the first page is added to the
        // empty list.
        loadTopic(0, 0);
    }

    private void initTopbar() {
        // The click handler reads funcDialog only at click time, and by then the lines below have
        // created it.
        topbar.addImageFunc(R.id.more_info, 1, R.drawable.icon_more_info_white, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int rightId) {
                funcDialog.showDialog();
            }
        });
        topbar.addTextFunc(3, "发现", -1);

        funcDialog = new YZBottomDialog(getmActivity());
        funcDialog.addItem(11, "添加好友");
        funcDialog.addItem(12, "创建话题");
        funcDialog.addItem(13, "扫一扫");
        funcDialog.addItem(2);
        funcDialog.setOnItemClickListener(new YZBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int action, Object param) {
                Intent intent;
                switch (action) {
                    case 11:
                        intent = new Intent(getmActivity(), FriendFindActivity.class);
                        break;
                    case 12:
                        intent = new Intent(getmActivity(), CreateTopicActivity.class);
                        break;
                    case 13:
                        intent = new Intent(getmActivity(), CaptureActivity.class);
                        break;
                    default:
                        intent = new Intent();
                        break;
                }
                startActivity(intent);
            }
        });
    }

    private void initListView() {
        listView.setLayoutManager(new LinearLayoutManager(getmActivity()));
        recentAdapter = new FriendRecentTopicAdapter(getmActivity());
        topicList = new ArrayList<>();
        recentAdapter.setData(topicList);
        adapter = new PullFooterRefreshAdapter(recentAdapter);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new OnFooterLoadListener() {
            @Override
            public void onFootLoad() {
                // Before requesting, the wrapper's status is switched and the list is scrolled to
                // its last position so that row is in view while loading.
                adapter.setStatus(2);
                adapter.notifyDataSetChanged();
                listView.scrollToPosition(adapter.getItemCount() - 1);
                // Passes fromTS 0 and the stored minimum timestamp as toTS; because fromTS is 0,
                // the results are appended after the items already shown.
                loadTopic(0, YZAppSetting.getInstance().getTopicListMinTS("FRIEND_RECENT_TOPIC_TS"));
            }
        });

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getmActivity(), R.color.main_green));
        refreshLayout.setOnRefreshListener(this);
    }

    private void registerDiscReceiver() {
        receiver = new DynamicReceiver();
        getmActivity().registerReceiver(receiver, new IntentFilter(YZDBNotifier.USER_UPDATE));
    }

    /**
     * Runs the server call off the UI thread, passing 20 as the count. A positive fromTS puts the
     * results in front: with [a, b, c] shown and [x, y] returned, topicList becomes [x, y, a, b,
     * c]. Any other fromTS appends. A null or empty result leaves the list alone, but both success
     * and error still reset the wrapper status and stop the spinner on the UI thread.
     */
    private void loadTopic(final long fromTS, final long toTS) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getFriendRecentTopic(fromTS, toTS, 20, new YZAppCallback<List<YZTopic>>() {
                    @Override
                    public void onSuccess(List<YZTopic> list) {
                        if (null != list && list.size() > 0) {
                            if (fromTS > 0) {
                                List<YZTopic> oldList = topicList;
                                topicList = new ArrayList<>();
                                topicList.addAll(list);
                                topicList.addAll(oldList);

                                recentAdapter.setData(topicList);
                            } else {
                                topicList.addAll(list);
                            }

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setStatus(3);
                                adapter.notifyDataSetChanged();
                                stopRefresh();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setStatus(3);
                                adapter.notifyDataSetChanged();
                                stopRefresh();
                            }
                        });
                        showToast("话题列表加载失败");
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh passes the stored maximum timestamp as fromTS; when that value is
        // positive, loadTopic prepends whatever comes back.
        loadTopic(YZAppSetting.getInstance().getTopicListMaxTS("FRIEND_RECENT_TOPIC_TS"), 0);
    }

    /**
     * Posting to the layout runs the check on the UI thread, so this can be called from any
     * callback; the isRefreshing test means loads not started by a pull leave the layout
     * untouched.
     */
    private void stopRefresh() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        };

        refreshLayout.post(task);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in registerDiscReceiver before the fragment is torn down.
        getmActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    private class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only redraws the rows already shown; topicList is not fetched again.
            if (YZDBNotifier.USER_UPDATE.equals(intent.getAction()))
                recentAdapter.notifyDataSetChanged();
        }
    }
}
