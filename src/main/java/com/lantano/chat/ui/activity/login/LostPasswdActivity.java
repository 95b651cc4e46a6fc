/*
 * Password recovery screen that sets a new password using a phone number, an SMS code and the new
 * password. Tapping send-code checks the phone field, posts the SMS request to a shared thread
 * pool, swaps the send button for a countdown label, and starts a 59-second timer that swaps them
 * back. Tapping confirm runs hasEmpty, then passes number, new password and code to setupPasswd.
 * On success it opens the main screen and finishes this one; any error shows one fixed toast.
 * sendSmsCode and onDestroy share the timer field, and onDestroy cancels it.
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
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

public class LostPasswdActivity extends BaseActivity implements View.OnClickListener
{
    private YZTopbar topbar;
    private EditText userEdit;
    private EditText smsCodeEdit;
    private EditText passwdEdit;
    private Button confirmBtn;
    private TextView sendCodeBtn;
    private TextView waitCodeBtn;
    /**
     * Holds the countdown from the most recent send. It is replaced on every send and cancelled in
     * onDestroy so it does not keep ticking after the screen is gone.
     */
    private CountDownTimer timer;

    @Override protected int getLayoutId()
    {
        return R.layout.activity_lost_passwd;
    }

    @Override protected void initView()
    {
        topbar = findViewById(R.id.lost_passwd_topbar);
        // The back arrow only finishes this screen; nothing entered is saved.
        topbar.addImageFunc(2, R.drawable.left_arrow, new YZTopbar.OnClickAction()
        {
            @Override public void onAction(int flag)
            {
                finish();
            }
        });
        userEdit = findViewById(R.id.confirm_user);
        smsCodeEdit = findViewById(R.id.confirm_sms_code);
        passwdEdit = findViewById(R.id.passwd);
        sendCodeBtn = findViewById(R.id.get_code_btn);
        waitCodeBtn = findViewById(R.id.wait_btn);
        confirmBtn = findViewById(R.id.finish);
        confirmBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        SoftKeyBoardManager.setListener(this, new SoftKeyBoardManager.OnSoftKeyBoardChangeListener()
        {
            @Override public void keyBoardShow(int height)
            {
                SoftKeyBoardManager.recordHeight(userEdit, height);
            }

            @Override public void keyBoardHide(int height)
            {

            }
        });
    }

    private String getUserMobile()
    {
        return userEdit.getText().toString();
    }

    private String getSmsCode()
    {
        return smsCodeEdit.getText().toString();
    }

    private String getPasswd()
    {
        return passwdEdit.getText().toString();
    }

    /**
     * Checks phone, then SMS code, then new password, and stops at the first empty one. For
     * example, a filled phone with an empty code toasts 请填写验证码 and returns true without looking at
     * the password.
     */
    private boolean hasEmpty()
    {
        if (TextUtils.isEmpty(getUserMobile()))
        {
            showToast("请填写手机号");
            return true;
        } else if (TextUtils.isEmpty(getSmsCode()))
        {
            showToast("请填写验证码");
            return true;
        } else if (TextUtils.isEmpty(getPasswd()))
        {
            showToast("请填写新密码");
            return true;
        }
        return false;
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.get_code_btn:
                sendSmsCode();
                break;
            case R.id.finish:
                if (!hasEmpty())
                {
                    // The arguments go in the order phone, new password, code, which is not the
                    // order the fields are checked in hasEmpty.
                    YZAppServer.setupPasswd(getUserMobile(), getPasswd(), getSmsCode(),
                            new YZAppCallback()
                            {
                                @Override public void onSuccess(Object result)
                                {
                                    startToMain();
                                }

                                @Override public void onError(int errorCode, String msg)
                                {
                                    // errorCode and msg are ignored; every failure shows the same
                                    // verification-error toast.
                                    ToastUtil.showShort(LostPasswdActivity.this, "短信验证错误");
                                }
                            });
                }
                break;
        }
    }

    private void startToResetPW()
    {
        Intent intent = new Intent(this, SetupPwdActivity.class);
        startActivity(intent);
        finish();
    }

    private void startToMain()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only the network request runs on the pool thread. The button swap and the timer start right
     * away on the click thread, so the countdown runs whether or not the send later succeeds.
     */
    private void sendSmsCode()
    {
        if (!hasMobileEmpty())
        {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable()
            {
                @Override public void run()
                {
                    // The phone number is read inside the pool task, so it uses the field's text
                    // at the moment the task runs.
                    YZAppServer.sendSMSCode(getUserMobile(), new YZAppCallback()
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
            sendCodeBtn.setVisibility(View.GONE);
            waitCodeBtn.setVisibility(View.VISIBLE);
            // Runs for 59 000 ms and ticks every 1 000 ms. The label shows whole seconds by
            // integer division, so 58 400 ms left displays 58s后重发. onFinish restores the send
            // button and hides the label.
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
    }

    private boolean hasMobileEmpty()
    {
        if (TextUtils.isEmpty(getUserMobile()))
        {
            showToast("请输入手机号");
            return true;
        }
        return false;
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // timer stays null if no code was ever requested, so the null check avoids calling cancel
        // on nothing.
        if (timer != null)
        {
            timer.cancel();
        }
    }
}
