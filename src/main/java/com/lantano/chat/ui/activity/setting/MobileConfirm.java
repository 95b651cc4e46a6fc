/*
 * Handles the first step of changing the phone number: proving the user still controls the current
 * one. The number comes in through EXTRA_MOBILE and is shown masked. One button asks the server to
 * send an SMS code to it, and confirm sends the typed code for checking. Both server calls are
 * handed to the shared CommonThreadPoolExecutor, and their callbacks show toasts. On a positive
 * check the screen opens MobileSetting and closes itself.
 */
package com.lantano.chat.ui.activity.setting;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

/**
 * 类功能说明：手机验证界面
 */
public class MobileConfirm extends BaseActivity {

    /**
     * Intent key under which the caller passes the full, unmasked current number.
     */
    public static final String EXTRA_MOBILE = "extra_mobile";

    private EditText smsCode;

    @Override
    protected void initView() {
        YZTopbar topbar = (YZTopbar) findViewById(R.id.mobile_confirm_topbar);
        topbar.addTextFunc(3, "验证当前手机",
                ContextCompat.getColor(this, R.color.text_dark_color_b));
        topbar.addImageFunc(2,
                R.drawable.left_arrow, new YZTopbar.OnClickAction() {
                    @Override
                    public void onAction(int id) {
                        finish();
                    }
                });

        TextView mobile = (TextView) findViewById(R.id.mobile);
        // Final so that the click handlers and tasks below can capture it.
        final String num = getIntent().getStringExtra(EXTRA_MOBILE);

        if (TextUtils.isEmpty(num)) {
            showToast("手机号不能为空");
            finish();
            // The return skips all listener setup, so a screen that is closing has no active
            // buttons.
            return;
        }

        StringBuilder sb = new StringBuilder(num);
        // This masking matches AccountSetting: "12345678901" becomes "1234*****01", and a number
        // under 4 characters makes replace throw.
        sb.replace(4, 9, "*****");
        mobile.setText(sb.toString());

        smsCode = (EditText) findViewById(R.id.smscode);
        TextView getCode = (TextView) findViewById(R.id.get_code_btn);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The full number is sent, not the masked text shown on screen.
                        YZAppServer.sendSMSCode(num, new YZAppCallback() {
                            @Override
                            public void onSuccess(Object args) {
                                showToast("验证码已发送");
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

        TextView confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The code field is read when the task runs, not at click time, and an
                        // empty code is sent unchecked.
                        YZAppServer.checkSmsCode(num, smsCode.getText().toString(),
                                new YZAppCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean args) {
                                // true means the server accepted the code; false leaves the user
                                // here to try again.
                                if (args) {
                                    Intent mobile = new Intent(MobileConfirm.this,
                                            MobileSetting.class);
                                    startActivity(mobile);
                                    // Closing this step means going back from MobileSetting skips
                                    // the verification screen.
                                    finish();
                                } else {
                                    showToast("输入验证码错误，请重试");
                                }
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
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_confirm;
    }

}
