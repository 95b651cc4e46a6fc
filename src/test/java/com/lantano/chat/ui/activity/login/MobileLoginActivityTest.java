/*
 * Logs in from MobileLoginActivity with a mobile and the SMS code the server sent, expecting
 * MainActivity and the user's id in the session. Empty fields and a wrong code each give a toast
 * and leave the user id at 0.
 */
package com.lantano.chat.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.lantano.chat.AccountTest;
import com.lantano.chat.R;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.ui.activity.MainActivity;

import org.junit.Test;

/** Quick login with mobile and SMS code. */
public class MobileLoginActivityTest extends AccountTest {

    @Test
    public void loginWithMobileAndCodeOpensMain() {
        long uid = registerAndLogin("13700000041", "pw0041");
        MobileLoginActivity quick = clickTo(loginScreen(), R.id.mobile_login_btn, MobileLoginActivity.class);
        // The code returned by requestCode is typed straight into the SMS field.
        type(quick, R.id.login_sms_secret, requestCode(quick, R.id.login_mobile, "13700000041"));
        clickTo(quick, R.id.login_button, MainActivity.class);
        assertEquals(uid, YZAppSession.getInstance().getUserId());
    }

    @Test
    public void emptyFieldsAndAWrongCodeKeepTheScreen() {
        registerAndLogin("13700000042", "pw0042");
        MobileLoginActivity quick = clickTo(loginScreen(), R.id.mobile_login_btn, MobileLoginActivity.class);
        clickForToast(quick, R.id.login_button, "请输入手机号");
        type(quick, R.id.login_mobile, "13700000042");
        clickForToast(quick, R.id.login_button, "请输入验证码");
        type(quick, R.id.login_sms_secret, "123456");
        // No code was requested for this mobile, so 123456 fails at login with 登录失败, after both
        // field checks pass.
        clickForToast(quick, R.id.login_button, "登录失败");
        assertNull(shadowOf(quick).peekNextStartedActivity());
        // No activity started and no user in the session.
        assertEquals(0, YZAppSession.getInstance().getUserId());
    }
}
