/*
 * Shows the account and security screen for the logged-in user. It masks the user's phone number
 * from the local database, opens the phone-change flow and the password reset, and turns two
 * titles in a line of text into links to the license and privacy pages. The user is loaded once in
 * initView and then reused by startToMobile, which refuses to continue if no record was found.
 */
package com.lantano.chat.ui.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZAppSetting;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.ExplainActivity;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

public class AccountSetting extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the local database has no record for the session's user id; startToMobile checks
     * for that.
     */
    private YZUser user;

    @Override
    protected void initView() {
        YZTopbar topbar = (YZTopbar) findViewById(R.id.account_topbar);
        topbar.addTextFunc(3, "账号与安全",
                ContextCompat.getColor(this, R.color.text_dark_color_a));
        topbar.addImageFunc(2, R.drawable.left_arrow,
                new YZTopbar.OnClickAction() {
                    @Override
                    public void onAction(int id) {
                        finish();
                    }
                });

        findViewById(R.id.mobile).setOnClickListener(this);
        findViewById(R.id.modify_pwd).setOnClickListener(this);

        TextView number = (TextView) findViewById(R.id.number);
        long uid = YZAppSession.getInstance().getUserId();
        user = YZDBHandler.queryUser(uid);
        if (null != user && !TextUtils.isEmpty(user.getMobile())) {
            String mobile = user.getMobile();
            StringBuilder sb = new StringBuilder(mobile);
            // Characters 4 to 8 become stars: "12345678901" shows as "1234*****01". A shorter
            // number has everything from index 4 replaced, and one under 4 characters makes
            // replace throw.
            sb.replace(4, 9, "*****");
            number.setText(sb.toString());
        }

        initProtocol();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobile:
                startToMobile();
                break;
            case R.id.modify_pwd:
                startToResetPwd();
                break;
        }
    }

    private void initProtocol() {
        TextView protocol = (TextView) findViewById(R.id.protocol_tv);
        // The setSpan offsets count characters of this string: 0–8 is the first bracketed title
        // and 9–17 the second, skipping the joining character at 8, so any edit to the text must
        // move those numbers too.
        String str = "《云帆用户协议》和《云帆隐私政策》";
        SpannableString temp = new SpannableString(str);

        temp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                // Keeps the link colour from the default style but drops the underline.
                paint.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent explain = new Intent(AccountSetting.this, ExplainActivity.class);
                explain.putExtra("URL",
                        YZAppSetting.getInstance().getUserLicenseUrl());
                explain.putExtra("YIZU_EXPLAIN_TITLE", "许可协议");
                startActivity(explain);
            }
        }, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        temp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent explain = new Intent(AccountSetting.this, ExplainActivity.class);
                explain.putExtra("URL",
                        YZAppSetting.getInstance().getUserPrivtelyUrl());
                explain.putExtra("YIZU_EXPLAIN_TITLE", "隐私保护指引");
                startActivity(explain);
            }
        }, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocol.setText(temp);
        // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
        protocol.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the highlight drawn behind a span while it is pressed.
        protocol.setHighlightColor(Color.TRANSPARENT);

    }

    private void startToMobile() {
        if (null != user) {
            Intent mobile = new Intent(this, MobileConfirm.class);
            // MobileConfirm reads the number under this key and closes itself if it is empty.
            mobile.putExtra(MobileConfirm.EXTRA_MOBILE, user.getMobile());
            startActivity(mobile);
        } else {
            showToast("信息加载失败");
        }
    }

    private void startToResetPwd() {
        Intent intent = new Intent(this, ResetPwdActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_setting;
    }
}
