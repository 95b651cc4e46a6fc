/*
 * Shows the personal settings menu, with a back button and rows for account security, reminder
 * settings and logout. Logout first ends the session through YZAppSession and then starts
 * LoginActivity, without finishing this screen. onActivityResult passes an OK result for request
 * code 41 on to whoever opened this screen.
 */
package com.lantano.chat.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.ui.activity.login.LoginActivity;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

/**
 * 功能说明：个人设置的界面
 */
public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        YZTopbar topbar = (YZTopbar) findViewById(R.id.setting_topbar);
        topbar.addTextFunc(3, "设置",
                ContextCompat.getColor(this, R.color.text_dark_color_a));
        topbar.addImageFunc(2, R.drawable.left_arrow,
                new YZTopbar.OnClickAction() {
                    @Override
                    public void onAction(int id) {
                        finish();
                    }
                });
        findViewById(R.id.account).setOnClickListener(this);
        findViewById(R.id.remind).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account:
                startToAccount();
                break;
            case R.id.remind:
                startToRemind();
                break;
            case R.id.logout:
                // The session is ended before the login screen starts.
                YZAppSession.getInstance().logout();
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    private void startToRemind() {
        Intent intent = new Intent(this, RemindSettingActivity.class);
        startActivity(intent);
    }

    /**
     * 开启账号界面
     */
    private void startToAccount() {
        Intent intent = new Intent(this, AccountSetting.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 41 is forwarded as this screen's own OK result; anything
        // else leaves the result unchanged.
        if (41 == requestCode &&
                Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_setting;
    }
}
