/*
 * Lists friend applications. initView sets up the topbar and the RecyclerView with its adapter,
 * then loads data. loadData calls getFriendList with 2 on a pooled thread and hands the result to
 * the adapter on the UI thread.
 */
package com.lantano.chat.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZFriend;
import com.lantano.chat.ui.adapter.FriendApplicantAdapter;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

/**
 * 好友申请列表
 */
public class FriendApplicantListActivity extends BaseActivity {
    private RecyclerView listView;
    private FriendApplicantAdapter adapter;

    @Override
    protected void initView() {
        YZTopbar topbar = (YZTopbar) findViewById(R.id.applicant_topbar);
        topbar.addTextFunc(3, "好友申请", ContextCompat.getColor(this,R.color.text_dark_color_b));
        topbar.addImageFunc(R.id.cancel_btn, 2, R.drawable.left_arrow, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int actionId) {
                // Back always reports RESULT_OK, whether or not anything changed on this screen.
                setResult(RESULT_OK);
                finish();
            }
        });
        listView =(RecyclerView) findViewById(R.id.friend_applicant_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendApplicantAdapter(this);
        listView.setAdapter(adapter);
        // Loading starts after the adapter is attached, so the result has an adapter to fill.
        loadData();
    }

    private void loadData(){
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getFriendList(2, new YZAppCallback<List<YZFriend>>() {
                    @Override
                    public void onSuccess(final List<YZFriend> result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter's data is replaced and redrawn on the UI thread,
                                // since RecyclerView changes must happen there.
                                adapter.setData(result);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // On error only a toast is shown and the list keeps whatever data it
                        // already had.
                        showToast(message);
                    }
                });
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_applicant;
    }
}
