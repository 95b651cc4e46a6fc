/*
 * Loads and shows the follow-up posts of one topic in a RecyclerView. It works like the comment
 * page: setParams supplies topicId and the click listener before initView and initData. initData
 * starts the fetch on a shared thread pool, and a non-empty result replaces the adapter data.
 * update stores the display type and applies it right away once the adapter exists. Unlike the
 * comment page, refresh only redraws the list and has no empty-state view.
 */
package com.lantano.chat.ui.fragment.talk;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.ui.adapter.talk.OnTalkClickListener;
import com.lantano.chat.ui.adapter.talk.TalkAdapter;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

public class TalkFragment extends TalkBaseFragment {
    private RecyclerView listView;
    private TalkAdapter adapter;
    private int type;
    private long topicId;
    private OnTalkClickListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_talk;
    }

    @Override
    protected void initView(View view) {
        listView = (RecyclerView) view.findViewById(R.id.talk_list);
        listView.setLayoutManager(new LinearLayoutManager(getmActivity()));
        adapter = new TalkAdapter(getmActivity());
        // The listener is read here, so setParams has to be called before the view is built for
        // clicks to reach it.
        adapter.setOnTalkClickListener(listener);
        adapter.setType(type);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Calling super first registers the user-update receiver, whose broadcasts then call
        // refresh below.
        super.initData();
        loadData();
    }

    private void loadData() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getTopicTalks(topicId, new YZAppCallback<List<YZTalk>>() {
                    @Override
                    public void onSuccess(List<YZTalk> result) {
                        // A null or empty result does not clear the list; earlier posts stay
                        // visible after a reload that finds none.
                        if (result != null && result.size() > 0) {
                            adapter.setData(result);
                            refresh();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showToast("跟帖加载失败！请重试");
                    }
                });
            }
        });
    }

    @Override
    public void reLoad() {
        loadData();
    }

    @Override
    public void refresh() {
        // This is also the method run by the USER_UPDATE broadcast in TalkBaseFragment; it redraws
        // every row with the data already in the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(int type) {
        this.type = type;
        // Before initView the adapter is null, so the type is only stored and applied when the
        // adapter is created.
        if (adapter != null) {
            this.adapter.setType(type);
            refresh();
        }
    }

    @Override
    public void setParams(long topicId, OnTalkClickListener listener) {
        this.topicId = topicId;
        this.listener = listener;
    }
}
