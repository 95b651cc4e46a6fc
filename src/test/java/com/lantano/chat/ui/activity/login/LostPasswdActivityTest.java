/*
 * Resets a password through LostPasswdActivity, reached from the login screen, and reads the
 * stored password straight from the server's store under its monitor. A valid SMS code sets the
 * new password and opens MainActivity. Empty fields and a wrong code each raise a toast and leave
 * the old password.
 */
package com.lantano.chat.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.lantano.chat.AccountTest;
import com.lantano.chat.R;
import com.lantano.chat.ui.activity.MainActivity;

import org.junit.Test;

/** A lost password reset by SMS code. */
public class LostPasswdActivityTest extends AccountTest {

    private static String password(String mobile) {
        synchronized (server.store()) {
            return server.store().userByMobile(mobile).pwd;
        }
    }

    @Test
    public void theCodeSetsTheNewPassword() {
        registerAndLogin("13700000051", "pw0051");
        LostPasswdActivity lost = clickTo(loginScreen(), R.id.lost_passwd, LostPasswdActivity.class);
        // requestCode fills the mobile, asks for a code and returns it; that code is typed into
        // the code field.
        type(lost, R.id.confirm_sms_code, requestCode(lost, R.id.confirm_user, "13700000051"));
        type(lost, R.id.passwd, "new0051");
        clickTo(lost, R.id.finish, MainActivity.class);
        assertEquals("new0051", password("13700000051"));
    }

    @Test
    public void emptyFieldsAndAWrongCodeKeepThePassword() {
        registerAndLogin("13700000052", "pw0052");
        LostPasswdActivity lost = clickTo(loginScreen(), R.id.lost_passwd, LostPasswdActivity.class);
        clickForToast(lost, R.id.get_code_btn, "请输入手机号");
        // The send-code button and the finish button report an empty mobile with different
        // messages.
        clickForToast(lost, R.id.finish, "请填写手机号");
        type(lost, R.id.confirm_user, "13700000052");
        clickForToast(lost, R.id.finish, "请填写验证码");
        type(lost, R.id.confirm_sms_code, "123456");
        type(lost, R.id.passwd, "new0052");
        clickForToast(lost, R.id.finish, "短信验证错误");
        // Nothing was started, so the screen is still the reset screen.
        assertNull(shadowOf(lost).peekNextStartedActivity());
        assertEquals("pw0052", password("13700000052"));
    }
}
