/*
 * Screen for account-and-password sign-in that also leads to registration, phone-code sign-in and
 * password recovery. initView binds the widgets, sends their clicks to onClick, builds the
 * tappable agreement sentence and pre-fills both fields from stored preferences. A login tap runs
 * hasEmpty first, which toasts the first missing field. Only when both fields hold text does login
 * show a progress dialog and pass the credentials to the session singleton. The session's callback
 * either opens the main screen and finishes this one, or closes the dialog and toasts the server's
 * message.
 */
package com.lantano.chat.ui.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.application.YZApplication;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZAppSetting;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.activity.ExplainActivity;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.util.keyboard.SoftKeyBoardManager;
import com.lantano.sns.im.config.YZPreferenceConfig;

/**
 * @Description: 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Assigned only in initView, so they stay null until it runs; every getter and click path
     * below relies on initView having run first.
     */
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginBtn;
    private TextView LostPasswdBtn;
    private TextView registerBtn;
    private TextView mobileLoginBtn;

    @Override protected int getLayoutId()
    {
        return R.layout.activity_login;
    }

    @Override protected void initView()
    {
        accountEdit = findViewById(R.id.login_account);
        passwordEdit = findViewById(R.id.login_password);
        loginBtn = findViewById(R.id.login_button);
        registerBtn = findViewById(R.id.register);
        LostPasswdBtn = findViewById(R.id.lost_passwd);
        mobileLoginBtn = findViewById(R.id.mobile_login_btn);
        // All four views share this activity as listener, which is why onClick must branch on the
        // view id.
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        mobileLoginBtn.setOnClickListener(this);
        LostPasswdBtn.setOnClickListener(this);
        YZApplication.getInstance().finishPrevActivity();
        // Only the keyboard-shown event does work here: its height is recorded against the account
        // field. The hide event is deliberately a no-op.
        SoftKeyBoardManager.setListener(this, new SoftKeyBoardManager.OnSoftKeyBoardChangeListener()
        {
            @Override public void keyBoardShow(int height)
            {
                SoftKeyBoardManager.recordHeight(accountEdit, height);
            }

            @Override public void keyBoardHide(int height)
            {

            }
        });
        initProtocol();
        initAccount();
    }

    /**
     * Reads APP_ACCOUNT and APP_PASSWD with an empty-string default. An empty or absent value
     * leaves the field as the layout set it, so a stored account with no stored password fills
     * only the account field.
     */
    private void initAccount()
    {
        String account = YZPreferenceConfig.getInstance().getString("APP_ACCOUNT",
                "");
        if (!TextUtils.isEmpty(account))
        {
            accountEdit.setText(account);
        }
        String passwd = YZPreferenceConfig.getInstance().getString("APP_PASSWD",
                "");
        if (!TextUtils.isEmpty(passwd))
        {
            passwordEdit.setText(passwd);
        }
    }

    /**
     * Any id other than the four registered in initView matches no case and does nothing.
     */
    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.login_button:
                login();
                break;
            case R.id.register:
                startToRegister();
                break;
            case R.id.mobile_login_btn:
                startToMobileLogin();
                break;
            case R.id.lost_passwd:
                startToFindPasswd();
                break;
        }
    }

    private void login()
    {
        // When hasEmpty returns true it has already shown the matching toast, so login simply
        // stops.
        if (!hasEmpty())
        {
            showProgress("请稍候");
            // 直接发起登录
            YZAppSession.getInstance().login(getAccount(), getPasswd(), new YZAppCallback()
            {
                @Override public void onSuccess(Object result)
                {
                    dismissProgress();
                    // startToMain also finishes this activity, so the login screen is not left
                    // beneath the main screen.
                    startToMain();
                }

                @Override public void onError(int errorCode, String msg)
                {
                    dismissProgress();
                    showToast(msg);
                }
            });
        }
    }

    /**
     * 设置隐私政策
     */
    private void initProtocol()
    {
        // Turns two parts of one sentence into links. Each span opens ExplainActivity with a URL
        // taken from app settings and a title passed as an extra.
        TextView protocolText = findViewById(R.id.protocol_tv);
        SpannableString spannableString = new SpannableString("我已阅读并同意示例用户协议和隐私政策");
        ClickableSpan licenseSpan = new ClickableSpan()
        {
            @Override public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                // Keeps the link styling from the superclass but removes the underline; the
                // privacy span below does the same.
                ds.setUnderlineText(false);
            }

            @Override public void onClick(View widget)
            {
                Intent intent = new Intent(LoginActivity.this, ExplainActivity.class);
                intent.putExtra("URL", YZAppSetting.getInstance().getUserLicenseUrl());
                intent.putExtra("YIZU_EXPLAIN_TITLE", "许可协议");
                startActivity(intent);

            }
        };
        // The indices are UTF-16 positions with an exclusive end. The lead-in 我已阅读并同意 is seven
        // characters (0..6), so 7..13 covers the six-character agreement name and leaves index 13,
        // the joining 和, untappable.
        spannableString.setSpan(licenseSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacySpan = new ClickableSpan()
        {
            @Override public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override public void onClick(View widget)
            {
                Intent intent = new Intent(LoginActivity.this, ExplainActivity.class);
                intent.putExtra("URL", YZAppSetting.getInstance().getUserPrivtelyUrl());
                intent.putExtra("YIZU_EXPLAIN_TITLE", "隐私保护指引");
                startActivity(intent);
            }
        };
        // 14..18 covers the last four characters, the privacy policy name; 18 equals the sentence
        // length, so the span ends exactly at the end of the text.
        spannableString.setSpan(privacySpan, 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, and
        // neither link would open.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped span from flashing the default selection colour.
        protocolText.setHighlightColor(Color.TRANSPARENT);
    }

    private void startToMain()
    {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The recovery, registration and phone-login screens open on top without finishing this one,
     * so Back returns to the login form.
     */
    private void startToFindPasswd()
    {
        Intent intent = new Intent(LoginActivity.this, LostPasswdActivity.class);
        startActivity(intent);
    }

    private void startToRegister()
    {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    private void startToMobileLogin()
    {
        Intent intent = new Intent(LoginActivity.this, MobileLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Returns the raw, untrimmed text; a field holding only spaces therefore counts as filled in
     * hasEmpty.
     */
    private String getAccount()
    {
        return accountEdit.getText().toString();
    }

    private String getPasswd()
    {
        return passwordEdit.getText().toString();
    }

    /**
     * Checks the account before the password and stops at the first empty one, so only one toast
     * appears. For example, with both fields empty it shows only the phone-number prompt and
     * returns true.
     */
    private boolean hasEmpty()
    {
        if (TextUtils.isEmpty(getAccount()))
        {
            showToast("请输入手机号");
            return true;
        } else if (TextUtils.isEmpty(getPasswd()))
        {
            showToast("请输入密码");
            return true;
        }
        return false;
    }
}
