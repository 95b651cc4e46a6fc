/*
 * Lets the user pick friends to invite into a topic. initView reads the topic id from the intent
 * and, only if it is positive, builds the list and loads the friends. The friend ids come from the
 * local database, the user cache turns them into users, and the adapter shows them. Pressing done
 * sends one invite per selected user on a worker thread, while cancel closes the screen.
 */
package com.lantano.chat.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.adapter.UserMultiSelectAdapter;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

public class InviteUserSelectActivity extends BaseActivity implements YZTopbar.OnClickAction {


    public static final String TOPIC_ID = "TOPIC_ID";
    public static final String SELECT_USER = "SELECT_USER";


    private RecyclerView listVew;

    private UserMultiSelectAdapter adapter;

    private long topicId;

    private YZTopbar topbar;


    @Override
    protected void initView() {

        topbar = (YZTopbar) findViewById(R.id.user_list_topbar);
        initTopbar();

        topicId = getIntent().getLongExtra(TOPIC_ID,0);

        // A missing extra yields 0, so this check covers both absent and non-positive ids.
        // Returning here leaves the list and adapter unset, so invite finds a null adapter and
        // does nothing.
        if(topicId <=0){
            showToast("未获取话题信息");
            return;
        }

        listVew = (RecyclerView) findViewById(R.id.user_list);

        listVew.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserMultiSelectAdapter(this);
        listVew.setAdapter(adapter);


        loadData();
    }

    private void initTopbar(){

        topbar.addTextFunc(3,"邀请加入", ContextCompat.getColor(this,R.color.text_dark_color_a));

        topbar.addTextFunc(com.lantano.chat.R.id.cancel_btn,2,"取消", ContextCompat.getColor(this,R.color.text_light_color_a),this);
        topbar.addTextFunc(com.lantano.chat.R.id.done,1,"完成", ContextCompat.getColor(this,R.color.main_green),this);

    }



    public void loadData() {

        List<Long> ids = YZDBHandler.getFriendIds();
        // The result reaches the adapter inside runOnUiThread, so the adapter update runs on the
        // main thread whatever thread delivers onSuccess.
        YZUserCache.getInstance().loadUserBuffer(ids, false, new YZAppCallback<List<YZUser>>() {
            @Override
            public void onSuccess(final List<YZUser> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(result);
                        adapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showToast("加载失败");
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_user_select;
    }

    @Override
    public void onAction(int id) {

        switch (id){
            case com.lantano.chat.R.id.done:
                invite();
                break;
            case com.lantano.chat.R.id.cancel_btn:
                finish();
                break;
            default:
                break;

        }
    }

    private void invite(){
        if(adapter == null){
            return;
        }
        final List<YZUser> list = adapter.getSelectUsers();
        // A null or empty selection sends nothing.
        if(list!=null && list.size()>0){

            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Invites go out one after another with a null callback, so no success or
                    // failure is reported, and the screen stays open after done.
                    for(YZUser user : list){
                        YZAppServer.inviteUser(user.getUserId(), topicId, null);
                    }

                }
            });


        }
    }
}
