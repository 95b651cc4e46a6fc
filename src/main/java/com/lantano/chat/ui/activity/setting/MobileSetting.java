/*
 * Handles the second step of the phone change: binding a new number. The user types a new number
 * and requests an SMS code for it; confirm then sends the number and the code to updateUserMobile.
 * A success opens a dialog whose button closes the screen. All server calls run as tasks on the
 * shared CommonThreadPoolExecutor, and errors are shown as toasts.
 */
package com.lantano.chat.ui.activity.setting;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.dialog.YZCustomDialog;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

public class MobileSetting extends BaseActivity {
    /**
     * Both fields are assigned after the confirm listener is registered; this works because they
     * are only read once a button is clicked.
     */
    private EditText mobile;
    private EditText smsCode;

    @Override
    protected void initView() {
        YZTopbar topbar = (YZTopbar) findViewById(R.id.mobile_setting_topbar);
        // Opaque black written as an ARGB int.
        topbar.addTextFunc(3, "更换手机", 0xFF000000);
        topbar.addImageFunc(2, R.drawable.left_arrow,
                new YZTopbar.OnClickAction() {
                    @Override
                    public void onAction(int id) {
                        finish();
                    }
                });

        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Neither field is checked before this call, so empty strings go to the
                        // server as they are.
                        YZAppServer.updateUserMobile(mobile.getText().toString(),
                                smsCode.getText().toString(), new YZAppCallback() {
                                    @Override
                                    public void onSuccess(Object args) {
                                        showMsgDialog();
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        showToast(desc);
                                    }
                                });
                    }
                });
            }
        });

        mobile = (EditText) findViewById(R.id.mobile);
        smsCode = (EditText) findViewById(R.id.smscode);
        TextView getCode = (TextView) findViewById(R.id.get_code_btn);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String number = mobile.getText().toString();

                // The code is requested only when a number was typed; otherwise the toast below is
                // shown.
                if (!TextUtils.isEmpty(number)) {
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            YZAppServer.sendSMSCode(number, new YZAppCallback() {
                                @Override
                                public void onSuccess(Object args) {
                                    // The success value is put straight into the code field; it
                                    // must be a String or null, or the cast throws.
                                    smsCode.setText((String) args);
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    showToast(desc);
                                }
                            });
                        }
                    });
                } else {
                    showToast("手机号不能为空");
                }
            }
        });
    }

    /**
     * Confirms the change; the dialog's button closes the screen.
     */
    private void showMsgDialog() {
        YZCustomDialog.Builder builder = new YZCustomDialog.Builder(this);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setMessage("已成功绑定新手机");
        builder.create().show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_setting;
    }
}
