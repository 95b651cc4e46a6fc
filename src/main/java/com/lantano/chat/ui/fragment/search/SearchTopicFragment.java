/*
 * Searches topics on the server and shows them in a RecyclerView. search hands the request to a
 * shared thread pool. On success it switches to the UI thread, replaces the adapter data and
 * redraws. On error it shows a short toast and leaves the earlier list in place. The adapter is
 * created in initView, so search depends on initView having run first.
 */
package com.lantano.chat.ui.fragment.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.ui.adapter.SearchTopicAdapter;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

public class SearchTopicFragment extends SearchBaseFragment {
    private RecyclerView listView;
    private SearchTopicAdapter adapter;

    @Override
    public void search(final String key) {
        // The server call runs on a pool thread so it stays off the calling thread; the callback
        // may come back on another thread, which is why onSuccess hops back with runOnUiThread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.searchTopic(key, new YZAppCallback<List<YZTopic>>() {
                    @Override
                    public void onSuccess(final List<YZTopic> result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setData replaces the list with the server's result, and
                                // notifyDataSetChanged then redraws every row.
                                adapter.setData(result);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showShort(getmActivity(), "未找到相关话题");
                    }
                });
            }
        });
    }

    @Override
    protected void initView(View root) {
        listView = (RecyclerView) root.findViewById(R.id.search_topic_list);
        // A RecyclerView shows nothing without a layout manager, so one is set before the adapter.
        listView.setLayoutManager(new LinearLayoutManager(getmActivity()));
        adapter = new SearchTopicAdapter(getmActivity());
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_topic;
    }
}
