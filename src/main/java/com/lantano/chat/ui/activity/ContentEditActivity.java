/*
 * Lets the signed-in user edit their signature text. initView fills the edit field from the cached
 * user for the session's user id. The topbar's Save action sends the edited user to the server on
 * a pooled thread, while Cancel just closes the screen. The field user is shared between initView
 * and saveInfo, so initView must have run before Save is handled.
 */
package com.lantano.chat.ui.activity;

import android.support.v4.content.ContextCompat;
import android.widget.EditText;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

/**
 * 自我介绍修改
 */
public class ContentEditActivity extends BaseActivity implements YZTopbar.OnClickAction{

    private EditText contentView;
    private YZUser user;

    @Override
    protected void initView() {
        YZTopbar topbar = (YZTopbar) findViewById(R.id.topbar);
        topbar.addTextFunc(R.id.back, 2, "取消",
                ContextCompat.getColor(this, R.color.text_light_color_d), this);
        topbar.addTextFunc(R.id.save, 1, "保存", ContextCompat.getColor(this, R.color.main_green), this);

        contentView = (EditText) findViewById(R.id.content);
        // getUser must return a user here, since its signature is read on the next line.
        user = YZUserCache.getInstance().getUser(YZAppSession.getInstance().getUserId());
        contentView.setText(user.getSignature());
    }

    @Override
    public void onAction(int actionId) {
        // Action ids are the view ids given to addTextFunc above; any other id is ignored.
        switch (actionId){
            case R.id.back:
                finish();
                break;
            case R.id.save:
                saveInfo();
                break;
        }
    }

    private void saveInfo(){
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The new signature is written onto the cached user object before the server call,
                // and the previous value is put back if the server call fails.
                final String oldSignature = user.getSignature();
                user.setSignature(contentView.getText().toString());
                // On success the screen shows a toast and closes; on error the toast shows the
                // server's message and the screen stays open for another try.
                YZAppServer.updateUserInfo(user, new YZAppCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        showToast("修改成功");
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                            user.setSignature(oldSignature);
                            showToast(msg);
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_content_edit;
    }

}
