/*
 * Drives the account and settings screens under Robolectric against the test server that
 * SessionTest supplies, and checks both what the screens show and what the server then holds. Each
 * test logs in or registers a fresh number, starts an activity, fills fields through type, clicks,
 * and follows the activity started next with next. Results that arrive asynchronously are awaited
 * with waitFor or waitForToast before any assertion. The server's user records are read directly
 * through pwdOnServer and mobileOnServer, which hold the store's monitor while reading.
 */
package com.lantano.chat.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.SessionTest;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.ui.activity.login.LoginActivity;
import com.lantano.sns.im.config.YZIMSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens. */
public class AccountSettingTest extends SessionTest {

    /**
     * Reads the password the server keeps for the user, holding the store's monitor as every other
     * read of server.store() in these tests does.
     */
    private static String pwdOnServer(long uid) {
        synchronized (server.store()) {
            return server.store().users.get(uid).pwd;
        }
    }

    private static String mobileOnServer(long uid) {
        synchronized (server.store()) {
            return server.store().users.get(uid).mobile;
        }
    }

    /**
     * Fills a field by view id; the cast means the id must name a TextView or a subclass such as
     * EditText.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Settings → account page with the masked number → its entries. */
    @Test
    public void accountPageShowsMaskedMobileAndItsEntries() {
        String mobile = newMobile();
        login(mobile, "pw");
        PersonalSettingActivity settings = start(PersonalSettingActivity.class);
        settings.findViewById(R.id.account).performClick();
        AccountSetting account = next(settings, AccountSetting.class);
        // The masked number keeps the first four characters and everything from index 9, with five
        // stars between: 13812345678 shows as 1381*****78.
        assertEquals(mobile.substring(0, 4) + "*****" + mobile.substring(9),
                ((TextView) account.findViewById(R.id.number)).getText().toString());
        account.findViewById(R.id.modify_pwd).performClick();
        // Robolectric's getNextStartedActivity takes the intent off the queue, so the next click's
        // intent is read on its own.
        assertEquals(ResetPwdActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        account.findViewById(R.id.mobile).performClick();
        Intent confirm = shadowOf(account).getNextStartedActivity();
        assertEquals(MobileConfirm.class.getName(), confirm.getComponent().getClassName());
        // The confirm screen learns which number to verify from this extra, the same one
        // changeMobile passes in by hand.
        assertEquals(mobile, confirm.getStringExtra(MobileConfirm.EXTRA_MOBILE));
    }

    /** Old, new and confirmed password; the server takes the new one. */
    @Test
    public void changePassword() {
        long uid = registerAndLogin(newMobile(), "old-pw");
        ResetPwdActivity reset = start(ResetPwdActivity.class);
        type(reset, R.id.old_pwd, "old-pw");
        type(reset, R.id.new_pwd, "new-pw");
        type(reset, R.id.confirm_pwd, "new-pw");
        reset.findViewById(R.id.confirm).performClick();
        // Finishing marks success, so the toast and the server check come only after it.
        waitFor("password changed", reset::isFinishing);
        assertToast("修改成功");
        assertEquals("new-pw", pwdOnServer(uid));
    }

    /** A wrong old password shows the server's message; unconfirmed passwords are not sent. */
    @Test
    public void changePasswordRefusals() {
        long uid = registerAndLogin(newMobile(), "old-pw");
        ResetPwdActivity reset = start(ResetPwdActivity.class);
        type(reset, R.id.old_pwd, "guess");
        type(reset, R.id.new_pwd, "new-pw");
        type(reset, R.id.confirm_pwd, "new-pw");
        reset.findViewById(R.id.confirm).performClick();
        // The wrong old password is refused by the server, whose message shows as the toast.
        waitForToast("原密码错误");
        type(reset, R.id.old_pwd, "old-pw");
        // new_pwd still holds new-pw from the first attempt, so only the confirmation differs this
        // time.
        type(reset, R.id.confirm_pwd, "new-pw2");
        reset.findViewById(R.id.confirm).performClick();
        waitForToast("密码不一致，请重新确认");
        assertFalse(reset.isFinishing());
        // Neither refusal changed the password the server keeps.
        assertEquals("old-pw", pwdOnServer(uid));
    }

    /** The old number's code opens the binding screen; the new number's code binds it. */
    @Test
    public void changeMobile() {
        String old = newMobile(), fresh = newMobile();
        long uid = registerAndLogin(old, "pw");
        MobileConfirm confirm = start(MobileConfirm.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileConfirm.class).putExtra(MobileConfirm.EXTRA_MOBILE, old));
        confirm.findViewById(R.id.get_code_btn).performClick();
        waitForToast("验证码已发送");
        // The code comes straight from what the server recorded for the old number.
        type(confirm, R.id.smscode, server.lastSmsCode(old));
        confirm.findViewById(R.id.confirm).performClick();
        waitFor("binding screen", confirm::isFinishing);
        MobileSetting setting = next(confirm, MobileSetting.class);
        type(setting, R.id.mobile, fresh);
        // A placeholder, so the field becoming empty below can only mean the server's answer
        // arrived.
        type(setting, R.id.smscode, "-");
        setting.findViewById(R.id.get_code_btn).performClick();
        // the answer fills the code field with what the server returned (nothing)
        waitFor("code sent", () -> ((TextView) setting.findViewById(R.id.smscode)).getText().length() == 0);
        type(setting, R.id.smscode, server.lastSmsCode(fresh));
        setting.findViewById(R.id.confirm).performClick();
        waitFor("success dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The success dialog shows only after the server has bound the fresh number, which the
        // next line checks.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已成功绑定新手机"));
        assertEquals(fresh, mobileOnServer(uid));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Clicking the dialog's button finishes the binding screen.
        assertTrue(setting.isFinishing());
    }

    /** A wrong code for the old or the new number stops the change with its message. */
    @Test
    public void changeMobileWrongCodes() {
        String old = newMobile(), fresh = newMobile();
        long uid = registerAndLogin(old, "pw");
        MobileConfirm confirm = start(MobileConfirm.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileConfirm.class).putExtra(MobileConfirm.EXTRA_MOBILE, old));
        confirm.findViewById(R.id.get_code_btn).performClick();
        waitForToast("验证码已发送");
        // The x prefix makes the code wrong while the real code follows it.
        type(confirm, R.id.smscode, "x" + server.lastSmsCode(old));
        confirm.findViewById(R.id.confirm).performClick();
        waitForToast("输入验证码错误，请重试");
        assertFalse(confirm.isFinishing());

        // Started directly, without the confirm step; no code was ever requested for the fresh
        // number, so 123456 is refused.
        MobileSetting setting = start(MobileSetting.class);
        type(setting, R.id.mobile, fresh);
        type(setting, R.id.smscode, "123456");
        setting.findViewById(R.id.confirm).performClick();
        waitForToast("验证码错误");
        // No success dialog appears and the server still holds the old number.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(old, mobileOnServer(uid));
    }

    /** Logout clears the session, opens the login screen and ends the token on the server. */
    @Test
    public void logout() {
        String mobile = newMobile();
        long uid = login(mobile, "pw");
        // The token is kept before logout because the session empties it.
        String token = YZAppSession.getInstance().getToken();
        PersonalSettingActivity settings = start(PersonalSettingActivity.class);
        settings.findViewById(R.id.logout).performClick();
        LoginActivity login = next(settings, LoginActivity.class);
        assertEquals(0, YZAppSession.getInstance().getUserId());
        assertEquals("", YZAppSession.getInstance().getToken());
        assertEquals("", ((TextView) login.findViewById(R.id.login_account)).getText().toString());
        // Calls the user info API with the old token until the server answers 401, showing the
        // token no longer works there.
        waitFor("token ended", () -> api("GET", "user/" + uid + "/info?targetuser=" + uid + "&type=1", token, null)
                .getIntValue("code") == 401);
    }

    /** 设置 → 新消息提醒: the sound and vibration switches are kept in the IM settings. */
    @Test
    public void remindSwitches() {
        registerAndLogin(newMobile(), "pw");
        PersonalSettingActivity settings = start(PersonalSettingActivity.class);
        settings.findViewById(R.id.remind).performClick();
        RemindSettingActivity remind = next(settings, RemindSettingActivity.class);
        // Both switches start selected for a freshly registered user.
        assertTrue(remind.findViewById(R.id.sound_btn).isSelected() && remind.findViewById(R.id.vibrate_btn).isSelected());
        remind.findViewById(R.id.sound_btn).performClick();
        // Turning sound off leaves vibration on: each switch writes only its own setting.
        assertFalse(YZIMSettings.getInstance().isNewmsgRingmode());
        assertTrue(YZIMSettings.getInstance().isNewmsgVibration());
        remind.findViewById(R.id.vibrate_btn).performClick();
        assertFalse(YZIMSettings.getInstance().isNewmsgVibration());
        // A new instance reads the stored settings, so both switches now show as off.
        RemindSettingActivity again = start(RemindSettingActivity.class);
        assertFalse(again.findViewById(R.id.sound_btn).isSelected() || again.findViewById(R.id.vibrate_btn).isSelected());
    }
}
