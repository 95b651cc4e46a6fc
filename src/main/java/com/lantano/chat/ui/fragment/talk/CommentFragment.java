/*
 * Loads and shows the comments of one topic, with an empty-state view when there are none.
 * setParams must come before initView and initData: initView gives the listener to the adapter,
 * and loadData reads topicId. initData starts the fetch on a shared thread pool. A non-empty
 * result replaces the adapter data and calls refresh, which shows or hides the empty layout based
 * on the adapter's item count. update changes the display type and works both before and after the
 * views exist.
 */
package com.lantano.chat.ui.fragment.talk;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZTalkComments;
import com.lantano.chat.ui.adapter.talk.CommentAdapter;
import com.lantano.chat.ui.adapter.talk.OnTalkClickListener;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

public class CommentFragment extends TalkBaseFragment {
    private RecyclerView listView;
    private CommentAdapter adapter;
    private View emptyLayout;
    /**
     * This is set only through setParams; if that is never called, loadData asks for topic 0.
     */
    private long topicId;
    /**
     * Holds the type passed to update so that initView can apply it if update is called before the
     * adapter exists.
     */
    private int type;
    private OnTalkClickListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    protected void initView(View v) {
        listView = (RecyclerView) v.findViewById(R.id.comment_list);
        listView.setLayoutManager(new LinearLayoutManager(getmActivity()));
        adapter = new CommentAdapter(getmActivity());
        // The listener is read at this moment, so a listener set by a later setParams call does
        // not reach this adapter.
        adapter.setOnTalkClickListener(listener);
        adapter.setType(type);
        listView.setAdapter(adapter);
        emptyLayout = v.findViewById(R.id.empty_layout);
    }

    @Override
    protected void initData() {
        // The super call registers the user-update receiver in TalkBaseFragment before the first
        // load starts.
        super.initData();
        loadData();
    }

    private void loadData() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getTopicComments(topicId, new YZAppCallback<List<YZTalkComments>>() {
                    @Override
                    public void onSuccess(List<YZTalkComments> result) {
                        // A null or empty result leaves the adapter and the empty layout
                        // unchanged, so earlier comments stay on screen.
                        if (result != null && result.size() > 0) {
                            adapter.setData(result);
                            refresh();
                        }
                    }
                    @Override
                    public void onError(int code, String msg) {
                        showToast("加载回复失败，请重试！");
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
        // The empty layout follows the adapter's item count, not the last fetch, so a reload that
        // returns nothing keeps the old rows showing.
        if (adapter.getItemCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(int skin) {
        this.type = skin;
        // Before initView the adapter is null, so only the field is stored; initView applies it
        // later.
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
