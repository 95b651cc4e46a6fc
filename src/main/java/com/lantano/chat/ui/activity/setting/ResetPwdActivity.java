/*
 * Takes the old password and a new one typed twice, checks them locally, and then sends the change
 * to the server. A click on the confirm button runs checkPwd, which stops at the first problem and
 * shows a toast. Only if every check passes is YZAppServer.updateUserPwd queued on
 * CommonThreadPoolExecutor. On success the screen shows a toast and closes; on error it shows the
 * message the callback gives.
 */
package com.lantano.chat.ui.activity.setting;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

public class ResetPwdActivity extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected void initView() {
        YZTopbar topbar = (YZTopbar) findViewById(R.id.reset_pwd_topbar);
        topbar.addTextFunc(3,
                "修改密码", ContextCompat.getColor(this, R.color.text_dark_color_b));
        topbar.addImageFunc(2,
                R.drawable.left_arrow, new YZTopbar.OnClickAction() {
                    @Override
                    public void onAction(int action) {
                        finish();
                    }
                });

        oldPwdEdit = (EditText) findViewById(R.id.old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd);

        // Validation runs in the click handler, but the server call is handed to the shared pool
        // instead of running inside the handler.
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPwd()) {
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The new password goes first and the old one second. Both getters
                            // read the EditText contents when the pool runs the task, not at the
                            // moment of the click.
                            YZAppServer.updateUserPwd(getNewPwd(), getOldPwd(), new YZAppCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    showToast("修改成功");
                                    finish();
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    showToast(msg);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * The checks run in a fixed order: old, new, confirm, then whether the two new entries match.
     * The first failure shows its toast and returns false, so each click shows at most one
     * message.
     */
    private boolean checkPwd() {
        if (TextUtils.isEmpty(getOldPwd())) {
            showToast("请填写旧密码");
            return false;
        }
        if (TextUtils.isEmpty(getNewPwd())) {
            showToast("请填写新密码");
            return false;
        }
        if (TextUtils.isEmpty(getConfirmPwd())) {
            showToast("请确认新密码");
            return false;
        }
        // The comparison is an exact equals with no trimming, so "abc" and "abc " count as
        // different. TextUtils.isEmpty above also treats a string of only spaces as filled in.
        if (!getConfirmPwd().equals(getNewPwd())) {
            showToast("密码不一致，请重新确认");
            return false;
        }
        return true;
    }

    /**
     * Returns the text exactly as typed; none of these getters trims it.
     */
    private String getNewPwd() {
        return newPwdEdit.getText().toString();
    }

    private String getOldPwd() {
        return oldPwdEdit.getText().toString();
    }

    private String getConfirmPwd() {
        return confirmPwdEdit.getText().toString();
    }
}
