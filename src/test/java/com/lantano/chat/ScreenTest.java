package com.lantano.chat;

import static org.junit.Assert.fail;

import android.view.View;

import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZTopic;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/** Steps the job tests share: clicking what a screen or dialog shows, users and friends on the stand-in. */
public abstract class ScreenTest extends AppTest {

    /** The window of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Runs one of the app's server calls and waits for its success. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Consumer<YZAppCallback<T>> op) {
        Object[] result = new Object[2];
        op.accept(new YZAppCallback<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
                result[1] = "ok";
            }

            @Override
            public void onError(int code, String error) {
                result[1] = code + " " + error;
            }
        });
        waitFor("server call", () -> result[1] != null);
        if (!"ok".equals(result[1])) fail("server call failed: " + result[1]);
        return (T) result[0];
    }

    /** Two users who are friends; the app is logged in as me, with the friend stored. */
    protected record Friends(long me, String myToken, long friend, String friendToken) {
        /** Runs steps as the friend, then returns the session to me. */
        public void asFriend(Runnable steps) {
            YZAppSession.getInstance().setToken(friendToken);
            YZAppSession.getInstance().setUserId(friend);
            steps.run();
            YZAppSession.getInstance().setToken(myToken);
            YZAppSession.getInstance().setUserId(me);
        }
    }

    protected static Friends friends() {
        long me = registerAndLogin(newMobile(), "abc123456");
        String myToken = YZAppSession.getInstance().getToken();
        long friend = registerAndLogin(newMobile(), "abc123456");
        Friends f = new Friends(me, myToken, friend, YZAppSession.getInstance().getToken());
        call(cb -> YZAppServer.addFriend(me, "你好", cb));
        YZAppSession.getInstance().setToken(myToken);
        YZAppSession.getInstance().setUserId(me);
        call(cb -> YZAppServer.handleFriendRequest(friend, 0, cb));
        waitFor("friend stored", () -> YZDBHandler.getFriendIds().contains(friend));
        return f;
    }

    /** Publishes a topic through the app's client as the logged-in user. */
    protected static long publish(String title, String tag) {
        YZTopic topic = new YZTopic();
        topic.setTitle(title);
        topic.setRemark(tag);
        return call(cb -> YZAppServer.publishTopic(topic, cb));
    }
}
