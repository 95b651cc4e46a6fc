/*
 * Lets the user write and publish a text-only topic, keeping an unfinished title across visits.
 * initView restores a cached title from YZAppSetting and registers a receiver for USER_UPDATE
 * broadcasts, which onDestroy unregisters. Cancel stores the current title in the cache before
 * closing. A successful publish clears the title, stores that empty title, reports RESULT_OK and
 * closes, so the next visit starts blank. Publishing runs on a pooled thread and returns to the UI
 * thread for all view and toast work.
 */
package com.lantano.chat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSetting;
import com.lantano.chat.control.YZDBNotifier;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.dialog.YZCustomDialog;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建话题界面
 */
public class CreateTopicActivity extends BaseActivity implements YZTopbar.OnClickAction, View.OnClickListener {
    private YZTopbar topbar;
    private EditText titleEdit;
    private EditText contentEdit;
    private UserReceiver receiver;
    private String[] permissions = new String[]{};

    public final static int REQUEST_CAMERA = 0x01;
    public final static int REQUEST_ALBUM = 0x02;

    @Override
    protected String[] getPermissions() {
        // No permission list is supplied for this screen.
        return null;
    }

    @Override
    protected void initView() {
        topbar = (YZTopbar) findViewById(R.id.create_topic_topbar);
        titleEdit = (EditText) findViewById(R.id.topic_title);
        contentEdit = (EditText) findViewById(R.id.topic_content);

        String cacheSubject = getCacheSubject();
        // An empty cached title leaves the field as laid out.
        if (!TextUtils.isEmpty(cacheSubject)) {
            titleEdit.setText(cacheSubject);
        }

        initTopbar();
        // Registered here and unregistered in onDestroy, so each creation pairs with one destroy.
        registerUserReceiver();

    }

    private void initTopbar() {
        topbar.addTextFunc(3, "创建话题", ContextCompat.getColor(this, R.color.text_dark_color_a));
        topbar.addTextFunc(R.id.back, 2, "取消",
                ContextCompat.getColor(this, R.color.text_light_color_d), this);
        topbar.addTextFunc(R.id.create_topic_btn, 1, "提交", ContextCompat.getColor(this, R.color.main_green),
                this);
    }

    @Override
    public void onAction(int actionId) {
        switch (actionId) {
            case R.id.back:
                // The title is cached before finishing so it reappears the next time this screen
                // opens.
                saveCache();
                finish();
                break;
            case R.id.create_topic_btn:
                // An empty title stops here, with the toast shown by check.
                if (!check()) {
                    return;
                }
                List<String> picPaths = new ArrayList<>();
                createTopic(picPaths);
                break;
        }
    }

    private void createTopic(final List<String> picPaths) {

        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The title and content are read from the edit fields on the pooled thread when
                // the task runs.
                YZTopic topic = new YZTopic();
                topic.setTitle(getSubject());
                topic.setContent(contentEdit.getText().toString());

                YZAppServer.publishTopic(topic, new YZAppCallback<Long>() {

                    @Override
                    public void onSuccess(Long topicId) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                // RESULT_OK tells the caller a topic was submitted; clearing the
                                // field before saveCache makes the cached title empty.
                                setResult(RESULT_OK);
                                titleEdit.setText("");
                                saveCache();
                                showToast("已提交审核");
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On error the progress dialog is closed and the server message
                                // shown; the field keeps its text for a retry.
                                dismissProgress();
                                showToast(message);
                            }
                        });
                    }
                });

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Builds a dialog with an edit field prefilled with content; OK reads the input through
     * getInput and closes, Cancel only closes.
     */
    public void showEditDialog(String content) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final YZCustomDialog.Builder builder = new YZCustomDialog.Builder(this);
        builder.setTitle("编辑我的身份状态");
        builder.setEditView(inflater, content);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        builder.getInput();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    private boolean check() {
        if (TextUtils.isEmpty(getSubject())) {
            showToast("标题不能为空");
            return false;
        }
        return true;
    }

    //缓存填写的主题
    private void saveCache() {
        // The stored value is read back by getCacheSubject on the next initView.
        YZAppSetting.getInstance().setCacheSubject(getSubject());
    }

    private String getCacheSubject() {
        return YZAppSetting.getInstance().getCacheSubject();
    }

    /**
     * Read by check, createTopic and saveCache, so all three see the field's current text.
     */
    public String getSubject() {
        return titleEdit.getText().toString();
    }


    private void registerUserReceiver() {
        receiver = new UserReceiver();
        IntentFilter intentFilter = new IntentFilter(YZDBNotifier.USER_UPDATE);
        // The filter matches only the USER_UPDATE action.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy matches the registration in initView; initView must
        // have run, or receiver is still null.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_topic;
    }

    private class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (YZDBNotifier.USER_UPDATE.equals(intent.getAction())) {
            }
        }

    }

}
