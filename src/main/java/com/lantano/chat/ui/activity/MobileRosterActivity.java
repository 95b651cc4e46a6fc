/*
 * Shows the phone's contacts with the app account linked to each number. Reading contacts needs
 * READ_CONTACTS: the roster loads at once if the permission is held, otherwise after a granted
 * permission result, and a refusal closes the screen. loadRoster reads the contacts and sends them
 * to the server on a worker thread. It then attaches each returned user to the contact with the
 * same mobile number and hands the whole list to the adapter on the main thread.
 */
package com.lantano.chat.ui.activity;

import android.Manifest;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.RosterItem;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.provider.RosterProvider;
import com.lantano.chat.ui.adapter.MobileJoinRosterAdapter;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

/**手机通讯录*/
public class MobileRosterActivity extends BaseActivity{

    /**
     * Returned from getPermissions; READ_CONTACTS is the only entry.
     */
    private String[] permissions = new String[]{

            //权限相关
            Manifest.permission.READ_CONTACTS
    };

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    protected void onPermissionResult(boolean ret) {
        if(ret){
            loadRoster();
        }else{
            showToast("缺少必要权限");
            finish();
        }
    }

    private YZTopbar topbar;

    private RecyclerView joinListView;

    private MobileJoinRosterAdapter adapter;

    private List<RosterItem> rosters;

    @Override
    protected void initView() {

        topbar = (YZTopbar) findViewById(R.id.roster_topbar);
        topbar.addTextFunc(3,"通讯录", ContextCompat.getColor(this,R.color.text_dark_color_b));
        topbar.addImageFunc(2, com.lantano.chat.R.drawable.left_arrow, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int id) {
                finish();
            }
        });

        joinListView = (RecyclerView) findViewById(R.id.join_roster_list);

        adapter = new MobileJoinRosterAdapter(this);

        joinListView.setLayoutManager(new LinearLayoutManager(this));
        joinListView.setAdapter(adapter);

        // When the permission is missing, loading waits for onPermissionResult instead of running
        // here.
        if(!lackPermission()){
            loadRoster();
        }
    }



    private void loadRoster(){
        // The contacts are read on the calling thread and kept in the field, so the callback below
        // matches against and edits this same list.
        rosters = RosterProvider.getRoster();
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.getMobileRoster(rosters, new YZAppCallback<List<YZUser>>() {
                    @Override
                    public void onSuccess(List<YZUser> result) {

                        // Each returned user is matched to the first contact whose mobile equals
                        // the user's. If that user is the signed-in account, the contact is
                        // dropped so the user's own number is not listed; otherwise the user is
                        // attached to it. Contacts with no returned user stay in the list with no
                        // user set.
                        for(YZUser user : result){
                            for(RosterItem item : rosters){
                                if(item.getMobile().equals(user.getMobile())){
                                    if(YZAppSession.getInstance().getUserId() == user.getUserId()){
                                        rosters.remove(item);
                                        // Leaving the inner loop right after the removal stops it
                                        // from going on over a list it has just changed.
                                        break;
                                    }
                                    item.setUser(user);
                                    break;
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(rosters);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showToast(errorMsg);
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_roster;
    }
}
