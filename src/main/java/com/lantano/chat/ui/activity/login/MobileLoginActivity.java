/*
 * Phone-number sign-in that uses an SMS code instead of a password. The send-code button checks
 * the number, sends the request on a shared thread pool, and starts a 59-second countdown that
 * hides the send button until it ends. The login button checks number and code, then runs
 * loginByMobile on the same pool. On success the main screen opens and this one finishes; failed
 * sends or logins show a fixed toast rather than the server message. onDestroy cancels any running
 * countdown.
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
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.chat.util.keyboard.SoftKeyBoardManager;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

/**
 * @Description: 手机号快捷登录
 */
public class MobileLoginActivity extends BaseActivity implements View.OnClickListener
{
    private EditText mobileInput;
    private EditText codeInput;
    private TextView sendCodeBtn;
    private Button loginBtn;
    private TextView waitCodeBtn;
    private YZTopbar topbar;
    private CountDownTimer timer;

    @Override protected int getLayoutId()
    {
        return R.layout.activity_mobile_login;
    }

    @Override protected void initView()
    {
        topbar = findViewById(R.id.mobile_login_topbar);
        // The close icon only finishes this screen, which returns to whatever started it.
        topbar.addImageFunc(2, R.drawable.icon_close,
                new YZTopbar.OnClickAction()
                {
                    @Override public void onAction(int flag)
                    {
                        finish();
                    }
                });
        mobileInput = findViewById(R.id.login_mobile);
        codeInput = findViewById(R.id.login_sms_secret);
        sendCodeBtn = findViewById(R.id.get_code_btn);
        loginBtn = findViewById(R.id.login_button);
        waitCodeBtn = findViewById(R.id.wait_btn);
        loginBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        SoftKeyBoardManager.setListener(this, new SoftKeyBoardManager.OnSoftKeyBoardChangeListener()
        {
            @Override public void keyBoardShow(int height)
            {
                SoftKeyBoardManager.recordHeight(mobileInput, height);
            }

            @Override public void keyBoardHide(int height)
            {

            }
        });
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.get_code_btn:
                // Only the phone number is required to request a code; the code field is checked
                // later, at login.
                if (!hasMobileEmpty())
                {
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable()
                    {
                        @Override public void run()
                        {
                            // getMobile is called inside the task, so the number sent is the
                            // field's text when the pool runs it, not when the button was tapped.
                            YZAppServer.sendSMSCode(getMobile(), new YZAppCallback()
                            {
                                @Override public void onSuccess(Object result)
                                {
                                    showToast("短信已发送");
                                }

                                @Override public void onError(int errorCode, String msg)
                                {
                                    showToast("短信发送失败");
                                }
                            });
                        }
                    });

                    // These lines run right after the request is queued, not in its callback, so
                    // the send button stays hidden for the whole countdown even if sending fails.
                    sendCodeBtn.setVisibility(View.GONE);
                    waitCodeBtn.setVisibility(View.VISIBLE);
                    // 59 000 ms total with one tick per second. Integer division shows whole
                    // seconds, so 3 700 ms left displays 3s后重发, and onFinish brings back the send
                    // button.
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
            case R.id.login_button:
                // hasEmpty toasts the first missing field itself, so a true result just skips the
                // login request.
                if (!hasEmpty())
                {
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable()
                    {
                        @Override public void run()
                        {
                            // The phone and code are read when the pool task runs. Success goes to
                            // startToMain, which finishes this screen; any error shows the same
                            // 登录失败 toast.
                            YZAppServer.loginByMobile(getMobile(), getCode(), new YZAppCallback()
                            {
                                @Override public void onSuccess(Object result)
                                {
                                    startToMain();
                                }

                                @Override public void onError(int errorCode, String msg)
                                {
                                    showToast("登录失败");
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    private String getMobile()
    {
        return mobileInput.getText().toString();
    }

    private String getCode()
    {
        return codeInput.getText().toString();
    }

    private void startToMain()
    {
        Intent intent = new Intent(MobileLoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Checks the phone number before the code and stops at the first empty one. For example, an
     * empty number with a filled code toasts 请输入手机号 and returns true.
     */
    private boolean hasEmpty()
    {
        if (TextUtils.isEmpty(getMobile()))
        {
            showToast("请输入手机号");
            return true;
        } else if (TextUtils.isEmpty(getCode()))
        {
            showToast("请输入验证码");
            return true;
        }
        return false;
    }

    /**
     * Used only by the send-code path, which needs a number but no code.
     */
    private boolean hasMobileEmpty()
    {
        if (TextUtils.isEmpty(getMobile()))
        {
            showToast("请输入手机号");
            return true;
        }
        return false;
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // timer is null until the first code request, hence the guard before cancel.
        if (timer != null)
        {
            timer.cancel();
        }
    }
}
