/*
 * Shows one user's profile, driven by the id in the launching Intent. initView reads that id,
 * wires the buttons and top bar, starts a background fetch that stores the result in YZUserCache,
 * binds whatever the cache already holds, and registers for USER_UPDATE broadcasts, each of which
 * calls bindUserInfo again. bindUserInfo is the only place that sets the user field, and it also
 * rebuilds the block menu, so sendMessage and the more button act on the last bound state. The
 * receiver registered in initView is released in onDestroy.
 */
package com.lantano.chat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.YZDBNotifier;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.ui.widget.dialog.YZCustomDialog;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

/**
 * Profile screen for the user whose id arrives in EXTRA_ID. It offers add-friend, send-message and
 * three block options, and rebinds its views on every USER_UPDATE broadcast.
 */
public class UserMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key holding the profile's user id as a long; a missing extra reads as 0.
     */
    public final static String EXTRA_ID = "id";

    private YZTopbar topbar;
    private ImageView userIcon, genderView;
    private TextView userName, userSign;
    private Button addFriend, sendMessage;

    /**
     * Set once in initView from EXTRA_ID; the server calls and block-table lookups use this value
     * rather than user.getUserId().
     */
    private long userId;
    /**
     * Null until bindUserInfo finds the id in YZUserCache; sendMessage does nothing while it is
     * null.
     */
    private YZUser user;

    private UserReceiver receiver;
    /**
     * Kept as a field so the OK handler's background task can read the typed greeting; each
     * addFriend call replaces it.
     */
    private YZCustomDialog.Builder builder;

    /**
     * Opened by the top bar's more action, which reads this field at click time, so a click shows
     * the menu from the latest bind.
     */
    private YZBottomDialog bottomDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_main;
    }

    @Override
    protected void initView() {
        userId = getIntent().getLongExtra(EXTRA_ID, 0);
        topbar = (YZTopbar) findViewById(R.id.topbar_user_main);
        addFriend = (Button) findViewById(R.id.add_friend);
        addFriend.setOnClickListener(this);
        sendMessage = (Button) findViewById(R.id.send_message);
        sendMessage.setOnClickListener(this);
        userIcon = (ImageView) findViewById(R.id.avatar);
        userName = (TextView) findViewById(R.id.name);
        userSign = (TextView) findViewById(R.id.signature);
        genderView = (ImageView) findViewById(R.id.gender);
        initTopbar();
        resetBar(false);
        // Views must be found before bindUserInfo writes to them, and the top bar set up before
        // bindUserInfo replaces bottomDialog. updateUser only queues work, so this first bind sees
        // just what the cache already held.
        updateUser();
        bindUserInfo();
        registerUserReceiver();
    }

    /**
     * Fetches the profile on the shared pool and stores it in YZUserCache keyed by userId. It does
     * not touch the views itself; they change only on a later bindUserInfo call, such as the one
     * the USER_UPDATE receiver makes.
     */
    public void updateUser() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The long id is sent as its decimal string.
                YZAppServer.getUserInfo(String.valueOf(userId), 1, new YZAppCallback<YZUser>() {
                    @Override
                    public void onSuccess(YZUser result) {
                        YZUserCache.getInstance().cache(userId, result);
                    }

                    @Override
                    public void onError(int error, String msg) {

                    }
                });
            }
        });
    }

    private void initTopbar() {
        topbar.addImageFunc(R.id.cancel_btn, 2, R.drawable.left_arrow_white,
                new YZTopbar.OnClickAction() {
                    @Override
                    public void onAction(int id) {
                        finish();
                    }
                });

        topbar.addImageFunc(R.id.more_info, 1, R.drawable.icon_more_info_white,
                new YZTopbar.OnClickAction() {
                    @Override
                    public void onAction(int id) {
                        bottomDialog.showDialog();
                    }
                });

        // Created after the "more" action is attached but before any click can reach it;
        // bindUserInfo replaces it with the bound user's menu.
        bottomDialog = new YZBottomDialog(this);
    }

    /**
     * Returns before touching any view when the cache has no entry, so the screen keeps its layout
     * defaults until a later broadcast finds the user.
     */
    private void bindUserInfo() {
        user = YZUserCache.getInstance().getUser(userId);
        if (user == null) return;

        GlideUtil.loadCircleImage(this, userIcon, user.getAvatar(),
                R.drawable.icon_user_default_big, R.drawable.icon_user_default_big);
        userName.setText(user.getName());
        userSign.setText(user.getSignature());
        // A sex value equal to "男" selects the male icon; any other value gets the female icon.
        if(user.getSex().equals("男")){
            genderView.setImageResource(R.drawable.icon_m);
        }else{
            genderView.setImageResource(R.drawable.icon_f);
        }

        // Add friend is hidden for an existing friend or for the signed-in user's own profile;
        // send message is hidden only for one's own profile.
        if (YZDBHandler.isFriendShip(userId) || YZAppSession.getInstance().getUserId() == userId) {
            addFriend.setVisibility(View.GONE);
        }
        if (YZAppSession.getInstance().getUserId() == userId) {
            sendMessage.setVisibility(View.GONE);
        }

        // Item codes 7, 8 and 9 stand for block types 0, 1 and 2; each starts checked when the
        // local block table holds that type. Every bind builds a new menu.
        bottomDialog = new YZBottomDialog(this);
        bottomDialog.addItem(7,"拉黑", 3, YZDBHandler.getBlockList(0).contains(userId));
        bottomDialog.addItem(8,"不让对方看我", 3, YZDBHandler.getBlockList(1).contains(userId));
        bottomDialog.addItem(9,"不看对方", 3, YZDBHandler.getBlockList(2).contains(userId));
        bottomDialog.setOnItemClickListener(new YZBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(final int code,  Object data) {
                // The dialog passes the item's new checked state as data; anything that is not a
                // Boolean is dropped.
                if(data==null|| !(data instanceof Boolean))return;
                final boolean isSelected =(Boolean)data;
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // type starts at 0, so code 7 and any unlisted code map to type 0.
                        // Example: checking item 9 gives isSelected true and type 2, so
                        // blockUser(userId, 2, null) runs; unchecking it calls
                        // cancelBlockUser(userId, 2, null).
                        int type = 0;
                        switch (code) {
                            case 8:
                                type = 1;
                                break;
                            case 9:
                                type = 2;
                                break;

                        }
                        if(isSelected){
                            // No callback is passed, so the result of either request is not
                            // reported on this screen.
                            YZAppServer.blockUser(userId, type, null);
                        }else{
                            YZAppServer.cancelBlockUser(userId, type, null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener from initView; the view id picks the action.
        if (v.getId() == R.id.add_friend) {
            addFriend();
        } else if (v.getId() == R.id.send_message) {
            sendMessage();
        }

    }

    private void registerUserReceiver() {
        receiver = new UserReceiver();
        registerReceiver(receiver, new IntentFilter(YZDBNotifier.USER_UPDATE));
    }

    /**
     * onReceive runs on the main thread for a receiver registered without a handler, so
     * bindUserInfo can write the views directly.
     */
    private class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (YZDBNotifier.USER_UPDATE.equals(intent.getAction())) {
                bindUserInfo();
            }
        }
    }

    /**
     * Shows a dialog with an empty text field for a greeting; cancel only dismisses it, and OK
     * sends the request on the shared pool.
     */
    private void addFriend() {
        LayoutInflater factory = LayoutInflater.from(this);

        builder = new YZCustomDialog.Builder(this);
        builder.setTitle("输入问候语");
        builder.setEditView(factory,"");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        // Reads the greeting from builder when OK is pressed. The request goes to
                        // the id from the Intent, so it does not wait for the user to be cached.
                        YZAppServer.addFriend(userId, builder.getInput(), new YZAppCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ToastUtil.showShort(UserMainActivity.this, "发送成功");
                            }

                            @Override
                            public void onError(int error, String msg) {
                                ToastUtil.showShort(UserMainActivity.this, "申请发送失败，请重试！");
                            }
                        });
                    }
                });
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    private void sendMessage() {
        // Nothing happens until the profile has been bound.
        if (user == null) return;
        Intent intent = new Intent(this, ChatActivity.class);
        // Opens a one-to-one chat: the peer's id goes in as the group id string with type "chat",
        // along with the display name.
        intent.putExtra("EXTRA_CHAT_GROUP_ID", String.valueOf(user.getUserId()));
        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "chat");
        intent.putExtra("EXTRA_CHAT_USER_NAME", user.getName());
        startActivity(intent);
    }

    private void showBlockDialog() {
        YZCustomDialog.Builder dialogBuilder = new YZCustomDialog.Builder(this);
        dialogBuilder.setMessage("是否确定拉黑该用户");
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                blockUser();
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialogBuilder.create().show();
    }

    private void blockUser() {
        showProgress("请稍后");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.blockUser(userId, 0, new YZAppCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        dismissProgress();
                        showSuccessDialog();
                    }

                    @Override
                    public void onError(int error, String msg) {
                        dismissProgress();
                        showToast(msg);
                    }
                });
            }
        });
    }

    private void showSuccessDialog() {
        YZCustomDialog.Builder dialogBuilder = new YZCustomDialog.Builder(this);
        dialogBuilder.setMessage("该用户已被拉黑");
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerUserReceiver in initView; done before super.onDestroy so no later
        // broadcast reaches bindUserInfo on a torn-down screen.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
