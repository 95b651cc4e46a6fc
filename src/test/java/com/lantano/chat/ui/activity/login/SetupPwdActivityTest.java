package com.lantano.chat.ui.activity.login;

import com.lantano.chat.AccountTest;
import com.lantano.chat.R;

import org.junit.Test;

/** The set-new-password screen (no screen opens it) checks the new password and its confirmation. */
public class SetupPwdActivityTest extends AccountTest {

    @Test
    public void theNewPasswordMustBeGivenTwiceAlike() {
        SetupPwdActivity setup = start(SetupPwdActivity.class);
        clickForToast(setup, R.id.finish, "请设置新密码");
        type(setup, R.id.reset_passwd, "new0061");
        clickForToast(setup, R.id.finish, "请确认新密码");
        type(setup, R.id.confirm_passwd, "new0062");
        clickForToast(setup, R.id.finish, "两次密码输入不一致，请重新输入");
    }
}
