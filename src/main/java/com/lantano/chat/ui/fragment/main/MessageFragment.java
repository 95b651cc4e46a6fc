/*
 * Shows the user's recent comments, drawing the rows from the local database through YZDBHandler.
 * initList first fills the adapter from that database so cached rows appear at once. loadData then
 * asks the server on a pool thread, and because the callback reports only a flag, a successful
 * call is followed by re-reading YZDBHandler on the UI thread. refresh sets the empty placeholder
 * from the adapter's item count and redraws the list. It runs after initList, after every load and
 * on each USER_UPDATE broadcast.
 */
package com.lantano.chat.ui.fragment.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.YZDBNotifier;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZRecentComment;
import com.lantano.chat.log.YZLogger;
import com.lantano.chat.ui.activity.CaptureActivity;
import com.lantano.chat.ui.activity.CreateGroupActivity;
import com.lantano.chat.ui.activity.FriendFindActivity;
import com.lantano.chat.ui.activity.TalkActivity;
import com.lantano.chat.ui.adapter.RecentCommentAdapter;
import com.lantano.chat.ui.adapter.talk.TalkPagerTag;
import com.lantano.chat.ui.base.BaseFragment;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

/**
 * 消息
 *
 */
public class MessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Checked together in onActivityResult: a RESULT_OK return for either code reloads the list.
     */
    public static final int REQUEST_CREATE_TOPIC = 1;
    public static final int REQUEST_TALK = 2;
    private static final String TAG = "MessageFragment";

    private RecentCommentReceiver receiver;
    private SwipeRefreshLayout refreshLayout;
    private YZTopbar topbar;
    private LinearLayout emptyLayout;
    private RecyclerView listView;
    private RecentCommentAdapter adapter;
    private YZBottomDialog funcDialog;

    /**
     * Assigned only from YZDBHandler.getRecentComments and handed to the adapter after each read;
     * a failed load leaves the previous list in place.
     */
    private List<YZRecentComment> recentList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView(View contentView) {
        topbar = (YZTopbar) contentView.findViewById(R.id.main_topbar);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.empty_layout);
        listView = (RecyclerView) contentView.findViewById(R.id.friend_topic_list);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refresh_layout);

        initTopbar();
        initList();
        registerRecentReciver();
    }

    @Override
    protected void initData() {
        loadData();
    }

    private void initTopbar() {
        topbar.addImageFunc(R.id.more_info, 1, R.drawable.icon_more_info_white, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int rightId) {
                funcDialog.showDialog();
            }
        });
        topbar.addTextFunc(3, "消息", -1);

        funcDialog = new YZBottomDialog(getmActivity());
        funcDialog.addItem(11, "添加好友");
        funcDialog.addItem(12, "创建活动");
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
                        intent = new Intent(getmActivity(), CreateGroupActivity.class);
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

    private void initList() {
        listView.setLayoutManager(new LinearLayoutManager(getmActivity()));
        adapter = new RecentCommentAdapter(getmActivity());
        // Opens TalkActivity on its comments page, chosen by the pager tag's ordinal, for the
        // clicked topic id; starting it for a result lets onActivityResult reload once the user
        // returns with RESULT_OK.
        adapter.setOnItemClickListener(new RecentCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Long topicId, int replyNum) {
                    Intent intent = new Intent(getmActivity(), TalkActivity.class);
                    intent.putExtra("current_page", TalkPagerTag.COMMENTS.ordinal());
                    intent.putExtra("EXTRA_TOPIC_ID", topicId);

                    startActivityForResult(intent, REQUEST_TALK);
            }
        });
        listView.setAdapter(adapter);

        // Cached rows are shown before any network call, and the refresh call below sets the empty
        // placeholder from that cached count.
        recentList = YZDBHandler.getRecentComments();
        adapter.setData(recentList);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getmActivity(), R.color.main_green));
        refreshLayout.setOnRefreshListener(this);
        refresh();
    }

    private void registerRecentReciver() {
        receiver = new RecentCommentReceiver();
        getmActivity().registerReceiver(receiver, new IntentFilter(YZDBNotifier.USER_UPDATE));
    }

    /**
     * Asks the server for recent comments with both timestamps 0 and a count of 50. On a true flag
     * the list is read again from YZDBHandler; on false or on error the current rows stay. Either
     * way the spinner is stopped and refresh recomputes the empty placeholder, all inside
     * runOnUiThread.
     */
    private void loadData() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getRecentComments(0, 0, 50, new YZAppCallback<Boolean>() {
                    @Override
                    public void onSuccess(final Boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    recentList = YZDBHandler.getRecentComments();
                                    adapter.setData(recentList);
                                }
                                stopRefresh();
                                refresh();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopRefresh();
                                refresh();
                                // The server's message goes only to the log; the user sees a fixed
                                // toast.
                                YZLogger.e(TAG, message);
                                showToast("加载新消息失败");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Uses the adapter's item count rather than recentList, so it reflects whatever setData last
     * received: 0 rows shows the empty layout, 3 rows hides it.
     */
    private void refresh() {
        if (adapter.getItemCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private void stopRefresh() {
        //为了安全要switch线程
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Loads not started by a pull, such as initData or a return from another screen,
                // find no spinner running and skip the call.
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        };

        refreshLayout.post(task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancelled screen, leaves the list as it is.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CREATE_TOPIC == requestCode || REQUEST_TALK == requestCode) {
                loadData();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in registerRecentReciver before the fragment goes away.
        getmActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    private class RecentCommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A user update only redraws and rechecks emptiness; the database is not read again.
            if (YZDBNotifier.USER_UPDATE.equals(intent.getAction()))
                refresh();
        }
    }
}
