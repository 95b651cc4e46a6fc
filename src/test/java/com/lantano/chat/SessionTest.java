package com.lantano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;

import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/** Account tests: other users act through the stand-in's HTTP API; the app user logs in as the app does. */
public abstract class SessionTest extends AppTest {

    protected static String newMobile() {
        return String.format("177%08d", new Random().nextInt(100_000_000));
    }

    /** One call to the app server's API; answers its envelope {code,msg,data}. */
    protected static JSONObject api(String method, String path, String token, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + "/appsrv/rest/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a user and signs in. */
    protected static long login(String mobile, String pwd) {
        registerAndLogin(mobile, pwd);
        return signIn(mobile, pwd);
    }

    /** Logs in with the password through YZAppSession (as LoginActivity does); waits for the profile sync. */
    protected static long signIn(String mobile, String pwd) {
        final boolean[] done = new boolean[1];
        YZAppSession.getInstance().login(mobile, pwd, new YZAppCallback() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
                fail("login failed " + code + " " + msg);
            }
        });
        waitFor("login and profile sync", () -> done[0] && YZDBHandler.queryUser(YZAppSession.getInstance().getUserId()) != null);
        return YZAppSession.getInstance().getUserId();
    }

    /** Clicks the visible view under root that shows text (or its clickable parent). */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) fail("no view shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
