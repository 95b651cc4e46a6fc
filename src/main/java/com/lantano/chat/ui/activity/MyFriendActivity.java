/*
 * Shows the signed-in user's friends and a badge with the count of pending friend requests.
 * loadData refreshes the badge from YZAppSetting, then on a pool thread asks YZAppServer for the
 * friend relations, collects their friend ids, resolves those ids into user records through
 * YZUserCache, and hands the users to the adapter on the UI thread. The applicant list is opened
 * for a result; when it returns RESULT_OK the list is reloaded, the pending count is reset to zero
 * and this activity reports RESULT_OK to whatever started it.
 */
package com.lantano.chat.ui.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSetting;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZFriend;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.adapter.RosterAdapter;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.message.BadgeView;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友
 */

public class MyFriendActivity extends BaseActivity implements YZTopbar.OnClickAction{

    /**
     * Request code that lets onActivityResult recognise the return from the applicant list.
     */
    private static final int REQUEST_HANDLE_APPLICANT = 1;
    private YZTopbar topbar;
    private RecyclerView listView;
    private RosterAdapter adapter;
    /**
     * Badge over the applicant entry; setApplyNum decides its text and whether it shows.
     */
    private BadgeView applyNum;

    @Override
    protected void initView() {
        //初始化topbar
        topbar = (YZTopbar) findViewById(R.id.friend_list_topbar);
        initTopbar();
        //初始化好友列表
        listView = (RecyclerView) findViewById(R.id.friend_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        applyNum = (BadgeView) findViewById(R.id.apply_num);
        adapter = new RosterAdapter(this);
        listView.setAdapter(adapter);

        //申请入口
        findViewById(R.id.friend_applicant_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFriendActivity.this,FriendApplicantListActivity.class);
                // Started for a result so that handling applications can trigger a reload here.
                startActivityForResult(intent,REQUEST_HANDLE_APPLICANT);
            }
        });
        // The adapter must already be attached because loadData's results go straight into it.
        loadData();
    }

    /** 初始化topbar **/
    private void initTopbar() {
        // 3: 标题位置, 2: 左侧按钮位置
        topbar.addTextFunc(3,"我的好友", ContextCompat.getColor(this,R.color.text_dark_color_a));
        topbar.addImageFunc(R.id.cancel_btn, 2, R.drawable.left_arrow, this);
    }

    /** 加载好友数据 **/
    private void loadData(){
        // The badge is read from local settings before the network work starts, so it shows even
        // if the friend request fails.
        setApplyNum();
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The server call runs inside the pool task so initView does not wait on it; a
                // failure shows the server's own message.
                YZAppServer.getFriendList(3, new YZAppCallback<List<YZFriend>>() {
                    @Override
                    public void onSuccess(List<YZFriend> obj) {
                        //缓存好友用户信息
                        // Ids from the answer: the local friend table is written on another thread.
                        List<Long> uids = new ArrayList<>();
                        for (YZFriend friend : obj) {
                            uids.add(friend.getFriendId());
                        }
                        // The list shown is built from the resolved user records, not from the
                        // YZFriend objects themselves.
                        YZUserCache.getInstance().loadUserBuffer(uids, false, new YZAppCallback<List<YZUser>>() {
                            @Override
                            public void onSuccess(List<YZUser> obj) {
                                notifyData(obj);
                            }
                            @Override
                            public void onError(int code,String info) {
                                // This failure gets a fixed message, unlike the server error
                                // below, which shows the server's text.
                                showToast("加载好友列表失败");
                            }
                        });
                    }
                    @Override
                    public void onError(int code,String info) {
                        showToast(info);
                    }
                });
            }
        });
    }

    /**
     * Maps the stored count to the badge: above 99 shows "..." (for example 120), otherwise the
     * number itself such as 5; the badge is visible only for a positive count, so 0 hides it.
     */
    private void setApplyNum(){
        int num = YZAppSetting.getInstance().getFriendRequestCount();
        if(num > 99){
            applyNum.setText("...");
        }else{
            applyNum.setText(String.valueOf(num));
        }
        applyNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    private void notifyData(final List<YZUser> friends){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reached through runOnUiThread because the results come back from the pool task
                // chain; the adapter's whole data set is replaced and redrawn.
                adapter.setData(friends);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_list;
    }

    @Override
    public void onAction(int id) {
        // Only the back button registered in initTopbar is handled; any other id does nothing.
        switch (id){
            case R.id.cancel_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the list and badge as they are.
        if(REQUEST_HANDLE_APPLICANT == requestCode && RESULT_OK == resultCode){
            //重新加载数据
            loadData();
            // Passes the change on to the screen that opened this one.
            setResult(RESULT_OK);
            //前面界面的新的朋友数量置0
            YZAppSetting.getInstance().setFriendRequestCount(0);
            // Needed again after the reset because loadData already drew the badge with the old
            // count; with the count now 0 this hides it.
            setApplyNum();
        }
    }
}
