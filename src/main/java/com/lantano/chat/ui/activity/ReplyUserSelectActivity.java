/*
 * Lets the user pick one friend to start a conversation with. Friend ids are read from the local
 * database, resolved into user records through YZUserCache and shown by a single-select adapter. A
 * tap puts the chosen YZUser into this activity's own launching intent under SELECT_USER, returns
 * that intent with RESULT_OK and closes; the cancel button closes without setting a result.
 */
package com.lantano.chat.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.adapter.UserSingleSelectAdapter;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

import java.util.List;

/**
 * 选择对话用户
 */

public class ReplyUserSelectActivity extends BaseActivity{
    /**
     * Extra key under which the caller finds the selected user in the returned intent.
     */
    public static final String SELECT_USER = "SELECT_USER";

    private YZTopbar topbar;
    private RecyclerView listVew;
    private UserSingleSelectAdapter adapter;

    @Override
    protected void initView() {
        //初始化topbar
        topbar = (YZTopbar) findViewById(R.id.topbar);
        initTopbar();
        //初始化好友列表
        listVew = (RecyclerView) findViewById(R.id.friend_list);
        listVew.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserSingleSelectAdapter(this);
        adapter.setOnItemClickListener(new UserSingleSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(YZUser user) {
                //通过intent传递选择的结果
                getIntent().putExtra(SELECT_USER,user);
                // The launching intent is reused as the result, so any extras the caller passed in
                // come back alongside the selection.
                setResult(RESULT_OK,getIntent());
                finish();
            }
        });
        listVew.setAdapter(adapter);
        loadData();
    }

    /** 初始化topbar **/
    private void initTopbar() {
        // 3: 标题位置, 2: 左侧按钮位置
        topbar.addTextFunc(3,"选择对话", ContextCompat.getColor(this,R.color.text_dark_color_a));
        topbar.addTextFunc(2,"取消", ContextCompat.getColor(this,R.color.text_light_color_d),
                new YZTopbar.OnClickAction() {
                    @Override
                    public void onAction(int id) {
                        finish();
                    }
                });
    }

    /**
     * 加载数据
     */
    public void loadData() {
        //缓存好友用户信息
        List<Long> uids = YZDBHandler.getFriendIds();
        // Unlike the friend list screen, ids come from the local friend table, read on the calling
        // thread before the cache lookup.
        YZUserCache.getInstance().loadUserBuffer(uids, false, new YZAppCallback<List<YZUser>>() {
            @Override
            public void onSuccess(final List<YZUser> result) {
                // Posts to the UI thread so the adapter is changed there whichever thread delivers
                // the cache result; the data is replaced as a whole.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(result);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int code,String info) {
                // On failure the list stays as it was and only a toast appears.
                showToast("加载失败");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_select;
    }
}
