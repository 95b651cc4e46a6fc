/*
 * Registration screen that creates an account from a phone number, a password and an SMS code. The
 * send-code button checks only the phone field, sends the code request on a shared thread pool,
 * and runs a 59-second countdown that swaps the send button for a waiting label. The register
 * button checks all three fields and calls registerUser on the same pool. A successful
 * registration opens RegisterInfoActivity and finishes this screen; errors from either request
 * toast the server's message. The timer field links the send path to onDestroy, which cancels it.
 */
package com.lantano.chat.ui.activity.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.chat.util.keyboard.SoftKeyBoardManager;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
    private EditText accountEdit;
    private EditText passwdEdit;
    private TextView sendCodeBtn;
    private TextView waitCodeBtn;
    private EditText smsCodeEdit;
    private Button registerBtn;
    private YZTopbar topbar;
    /**
     * Holds the countdown from the latest code request. It is replaced on each request and
     * cancelled when the activity is destroyed.
     */
    private CountDownTimer timer;

    @Override protected int getLayoutId()
    {
        return R.layout.activity_register;
    }

    @Override protected void initView()
    {
        topbar = findViewById(R.id.register_topbar);
        // The back arrow only finishes this screen and discards what was typed.
        topbar.addImageFunc(2,
                R.drawable.left_arrow,
                new YZTopbar.OnClickAction()
                {
                    @Override public void onAction(int flag)
                    {
                        finish();
                    }
                });
        accountEdit = findViewById(R.id.register_account);
        passwdEdit = findViewById(R.id.register_password);
        smsCodeEdit = findViewById(R.id.register_sms_secret);
        registerBtn = findViewById(R.id.register_button);
        sendCodeBtn = findViewById(R.id.get_code_btn);
        waitCodeBtn = findViewById(R.id.wait_btn);
        registerBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        SoftKeyBoardManager.setListener(this, new SoftKeyBoardManager.OnSoftKeyBoardChangeListener()
        {
            @Override public void keyBoardShow(int height)
            {
                // Keyboard height is recorded against the account field when the keyboard appears;
                // hiding it needs no action.
                SoftKeyBoardManager.recordHeight(accountEdit, height);
            }

            @Override public void keyBoardHide(int height)
            {

            }
        });
    }

    private String getAccount()
    {
        return accountEdit.getText().toString();
    }

    private String getPasswd()
    {
        return passwdEdit.getText().toString();
    }

    private String getSmsCode()
    {
        return smsCodeEdit.getText().toString();
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.get_code_btn:
                // Only the account field, used as the phone number, must be filled to request a
                // code.
                if (!hasAccountEmpty())
                {
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable()
                    {
                        @Override public void run()
                        {
                            // The account text is sent as the SMS target and is read when the pool
                            // task runs.
                            YZAppServer.sendSMSCode(getAccount(), new YZAppCallback()
                            {
                                @Override public void onSuccess(Object result)
                                {
                                    showToast(getString(R.string.sms_send_success));
                                }

                                @Override public void onError(int errorCode, String msg)
                                {
                                    showToast(msg);
                                }
                            });
                        }
                    });
                    // The swap happens as soon as the request is queued, not on its success, so
                    // the countdown starts even if the send later fails.
                    sendCodeBtn.setVisibility(View.GONE);
                    waitCodeBtn.setVisibility(View.VISIBLE);
                    // 59 000 ms with a 1 000 ms tick. The label shows millisUntilFinished / 1000,
                    // so 12 900 ms left reads 12s后重发. onFinish shows the send button again and
                    // hides the label.
                    timer = new CountDownTimer(59 * 1000, 1000)
                    {
                        @Override public void onTick(long millisUntilFinished)
                        {
                            waitCodeBtn.setText(millisUntilFinished / 1000 + "s后重发");
                        }

                        @Override public void onFinish()
                        {
                            sendCodeBtn.setVisibility(View.VISIBLE);
                            waitCodeBtn.setVisibility(View.GONE);
                        }
                    };
                    timer.start();
                }
                break;
            case R.id.register_button:
                // hasEmpty has already shown a toast for the first empty field when it returns
                // true.
                if (!hasEmpty())
                {
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable()
                    {
                        @Override public void run()
                        {
                            // The arguments are account, password, code, in the same order
                            // hasEmpty checks them, and each is read when the pool task runs.
                            YZAppServer.registerUser(getAccount(), getPasswd(), getSmsCode(), new YZAppCallback()
                            {
                                @Override public void onSuccess(Object result)
                                {
                                    Intent intent = new Intent(RegisterActivity.this,
                                            RegisterInfoActivity.class);
                                    startActivity(intent);
                                    // Finishing here removes the registration form, so Back from
                                    // the info screen does not return to it.
                                    finish();
                                }

                                @Override public void onError(int errorCode, String msg)
                                {
                                    showToast(msg);
                                }
                            });
                        }
                    });
                }
                break;

        }
    }

    /**
     * Checks phone, then password, then code, and returns at the first empty one. For example, a
     * filled phone and an empty password toast 请设置密码 and return true without checking the code.
     */
    private boolean hasEmpty()
    {
        if (TextUtils.isEmpty(getAccount()))
        {
            showToast("请设置手机号");
            return true;
        }
        else if (TextUtils.isEmpty(getPasswd()))
        {
            showToast("请设置密码");
            return true;
        }
        else if (TextUtils.isEmpty(getSmsCode()))
        {
            showToast("请输入验证码");
            return true;
        }
        return false;
    }

    /**
     * Uses the same prompt as the first branch of hasEmpty, but checks only the phone field, for
     * the send-code path.
     */
    private boolean hasAccountEmpty()
    {
        if (TextUtils.isEmpty(getAccount()))
        {
            showToast("请设置手机号");
            return true;
        }
        return false;
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // timer is null when no code was requested, so only an existing countdown is cancelled.
        if (timer != null)
        {
            timer.cancel();
        }
    }
}
