package com.lantano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.SplashActvity;
import com.lantano.chat.ui.activity.login.LoginActivity;
import com.lantano.sns.im.config.YZPreferenceConfig;

import org.junit.Test;

/** A1, A2: the app starts from the manifest; the splash hands over to the login or the main screen. */
public class StartTest extends AppTest {

    @Test
    public void withoutSessionTheSplashOpensLogin() {
        assertEquals("lantano", YZPreferenceConfig.getInstance().getString("APP_KEY", null));
        SplashActvity splash = start(SplashActvity.class);
        waitFor("splash to hand over", splash::isFinishing);
        LoginActivity login = next(splash, LoginActivity.class);
        System.out.println(visibleTexts(login));
    }
}
