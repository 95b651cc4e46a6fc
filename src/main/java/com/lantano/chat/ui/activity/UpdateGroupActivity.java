/*
 * Lets the user edit a topic's title and content and save them to the server. The fields are
 * prefilled from extras sent by the caller. Pressing update checks that the title is not empty,
 * then sends the id, title and content. On success the screen shows a toast and closes; on error
 * it shows the server message and stays open.
 */
package com.lantano.chat.ui.activity;

import android.Manifest;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.EditText;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

/**
 * 更新圈子信息Activity
 */
public class UpdateGroupActivity extends BaseActivity implements YZTopbar.OnClickAction {
    /**
     * The caller fills these keys with the current title, content and topic id.
     */
    public static String EXTRA_TITLE = "EXTRA_TITLE";
    public static String EXTRA_CONTENT = "EXTRA_CONTENT";
    public static String EXTRA_ID = "EXTRA_ID";

    private YZTopbar topbar;
    private EditText titleEdit;
    private EditText contentEdit;
    private long topicId;

    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected String[] getPermissions() {
        return permissions;
    }

    @Override
    protected void onPermissionResult(boolean isAllGranted) {
        // Unlike the topic screen, a denied permission only shows a toast and the screen stays
        // open.
        if (!isAllGranted) {
            showToast("缺少必要权限");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_group;
    }

    @Override
    protected void initView() {
        topbar = (YZTopbar) findViewById(R.id.topbar);
        initTopbar();
        titleEdit = (EditText) findViewById(R.id.topic_title);
        contentEdit = (EditText) findViewById(R.id.topic_content);

        titleEdit.setText(getIntent().getStringExtra(EXTRA_TITLE));
        contentEdit.setText(getIntent().getStringExtra(EXTRA_CONTENT));
        // Falls back to 0 when no id extra is passed.
        topicId = getIntent().getLongExtra(EXTRA_ID, 0);

    }

    private void initTopbar() {
        topbar.addTextFunc(3, "更新信息", ContextCompat.getColor(this, R.color.text_dark_color_a));
        topbar.addTextFunc(R.id.back, 2, "取消", ContextCompat.getColor(this, R.color.text_light_color_d), this);
        topbar.addTextFunc(R.id.create_topic_btn, 1, "更新", ContextCompat.getColor(this, R.color.main_green), this);

    }

    @Override
    public void onAction(int viewId) {
        switch (viewId) {
            case R.id.back:
                finish();
                break;
            case R.id.create_topic_btn:
                if (check())
                    updateGroup();
                break;
        }
    }

    private void updateGroup() {
        // The title comes from getSubject and the content is sent as typed, even when empty.
        YZAppServer.updateTopicInfo(topicId, getSubject(), contentEdit.getText().toString(), "action", new YZAppCallback<String>() {
            @Override
            public void onSuccess(String result) {
                showToast("更新成功");
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Only the title is validated. An empty title shows a toast and blocks the request.
     */
    private boolean check() {
        if (TextUtils.isEmpty(getSubject())) {
            showToast("标题不能为空");
            return false;
        }
        return true;
    }

    public String getSubject() {
        return titleEdit.getText().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
