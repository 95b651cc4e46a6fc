/*
 * Opens RegisterActivity from the login screen. After a code is sent, the send button stays hidden
 * while a countdown label runs on the main looper, until 60 s of idled time have passed. A valid
 * code with mobile and password creates the server user, logs it in and opens
 * RegisterInfoActivity. Empty fields and a wrong code are each refused with a toast, and no user
 * is created.
 */
package com.lantano.chat.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lantano.chat.AccountTest;
import com.lantano.chat.R;
import com.lantano.chat.control.YZAppSession;
import com.lantano.stub.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The SMS code with its countdown; register with mobile, password and code. */
public class RegisterActivityTest extends AccountTest {

    @Test
    public void theCodeButtonWaitsOutItsCountdown() {
        RegisterActivity register = clickTo(loginScreen(), R.id.register, RegisterActivity.class);
        requestCode(register, R.id.register_account, "13700000021");
        // The code request answers asynchronously; the countdown is checked only once its toast is
        // up.
        waitFor("toast", () -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView wait = register.findViewById(R.id.wait_btn);
        View send = register.findViewById(R.id.get_code_btn);
        assertEquals(View.GONE, send.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 10 s idled the label reads 48s or 49s; the pattern leaves a second of slack for
        // where the first tick falls.
        assertTrue(wait.getText().toString(), wait.getText().toString().matches("4[89]s后重发"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // 60 s idled in total, so the countdown has ended and the send button is back.
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, wait.getVisibility());
    }

    @Test
    public void registerWithMobilePasswordAndCodeOpensRegisterInfo() {
        RegisterActivity register = clickTo(loginScreen(), R.id.register, RegisterActivity.class);
        type(register, R.id.register_sms_secret, requestCode(register, R.id.register_account, "13700000022"));
        type(register, R.id.register_password, "pw0022");
        clickTo(register, R.id.register_button, RegisterInfoActivity.class);
        synchronized (server.store()) {
            Store.User user = server.store().userByMobile("13700000022");
            assertEquals("pw0022", user.pwd);
            // Registering also logs the new user in.
            assertEquals(user.id, YZAppSession.getInstance().getUserId());
        }
    }

    @Test
    public void emptyFieldsAndAWrongCodeAreRefused() {
        RegisterActivity register = clickTo(loginScreen(), R.id.register, RegisterActivity.class);
        // Both buttons check the mobile first, with the same message.
        clickForToast(register, R.id.get_code_btn, "请设置手机号");
        clickForToast(register, R.id.register_button, "请设置手机号");
        type(register, R.id.register_account, "13700000023");
        clickForToast(register, R.id.register_button, "请设置密码");
        type(register, R.id.register_password, "pw0023");
        clickForToast(register, R.id.register_button, "请输入验证码");
        type(register, R.id.register_sms_secret, "123456");
        clickForToast(register, R.id.register_button, "短信验证码错误");
        assertNull(shadowOf(register).peekNextStartedActivity());
        synchronized (server.store()) {
            // No user exists for the mobile after the refusals.
            assertNull(server.store().userByMobile("13700000023"));
        }
    }
}
