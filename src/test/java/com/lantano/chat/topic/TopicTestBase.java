/*
 * Helpers shared by the topic tests. They create users, topics, talks, replies and friendships on
 * the app server through apiData, and they read what the lists show. user registers an account
 * that exists only on the server, while appUser logs the app itself in. The Account id and token
 * returned by either feed every later publish, comment, reply and friend call. openFromDiscovery
 * reaches a topic as a person would, and rows turns each attached RecyclerView child into its
 * visible, non-empty texts in view-tree order.
 */
package com.lantano.chat.topic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantano.chat.AppTest;
import com.lantano.chat.R;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.TalkActivity;

import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Topic jobs' tests (on a tall screen, so that lists show all their rows): other users and their topics, talks and replies made through the stand-in's HTTP API. */
@Config(qualifiers = "w360dp-h1600dp")
abstract class TopicTestBase extends AppTest {
    /** A user of the server, logged in on it (not in the app). */
    static class Account {
        /**
         * The numeric user id, taken from the "username" field of the register response and used
         * in every API path.
         */
        long id;
        /**
         * The appToken from registration or from the app's session, passed as the token on each
         * apiData call.
         */
        String token;
    }

    static Account user(String nickname) {
        // Each call gets a fresh mobile number, so repeated calls create distinct accounts.
        String mobile = newMobile();
        // Requesting a code lets the server record one for this number, and lastSmsCode reads it
        // back for the register body.
        apiData("GET", "verifycode/mobile?mobile=" + mobile, null, null);
        JSONObject data = apiData("POST", "register", null, JSON.parseObject("{}").fluentPut("mobile", mobile)
                .fluentPut("upwd", "pw").fluentPut("vcode", server.lastSmsCode(mobile)));
        Account a = new Account();
        a.id = data.getLongValue("username");
        a.token = data.getString("appToken");
        // The nickname is set after registration, in a separate info call, and this user's sex is
        // 男.
        apiData("POST", "user/" + a.id + "/info", a.token, new JSONObject().fluentPut("nickname", nickname).fluentPut("sex", "男"));
        return a;
    }

    /** Registers and logs the app in as a new user named nickname (女). */
    static Account appUser(String nickname) {
        Account a = new Account();
        // registerAndLogin returns the user id. The token is read from the app's own session
        // afterwards, so the API calls and the app share one token.
        a.id = registerAndLogin(newMobile(), "pw");
        a.token = com.lantano.chat.control.YZAppSession.getInstance().getToken();
        apiData("POST", "user/" + a.id + "/info", a.token, new JSONObject().fluentPut("nickname", nickname).fluentPut("sex", "女"));
        return a;
    }

    /** The topic opened as the user does: from its item on the 发现 tab. */
    static TalkActivity openFromDiscovery(String title) {
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(1).performClick();
        // The title must be visible in the feed before it can be clicked by its text.
        waitFor("the topic in the feed", () -> visibleTexts(main).contains(title));
        click(main.getWindow().getDecorView(), title);
        // next takes the TalkActivity that main started when the item was clicked.
        TalkActivity talk = next(main, TalkActivity.class);
        waitFor("the topic's details", () -> visibleTexts(talk).contains(title));
        return talk;
    }

    static long topic(long uid, String token, String title, String content, String tag) {
        // anonymous is sent as true only when tag equals "action", and the method returns the new
        // topicId.
        return apiData("POST", "topic/" + uid + "/publish", token, new JSONObject().fluentPut("title", title)
                .fluentPut("content", content).fluentPut("tag", tag).fluentPut("anonymous", "action".equals(tag)))
                .getLongValue("topicId");
    }

    static long talk(Account a, long topicId, String content) {
        return apiData("POST", "topic/" + a.id + "/comment", a.token, new JSONObject().fluentPut("topicId", topicId)
                .fluentPut("content", content)).getJSONObject("comment").getLongValue("commentId");
    }

    static long reply(Account a, long talkId, String content) {
        // A reply names its talk through the commentId field, and the method returns
        // reply.replyId.
        return apiData("POST", "topic/" + a.id + "/reply", a.token, new JSONObject().fluentPut("commentId", talkId)
                .fluentPut("content", content)).getJSONObject("reply").getLongValue("replyId");
    }

    /** a asks, b agrees. */
    static void befriend(Account a, Account b) {
        apiData("POST", "friend/" + a.id + "/" + b.id, a.token, new JSONObject());
        // The second user accepts the pending request with process?type=0, which completes the
        // friendship the first call asked for.
        apiData("POST", "friend/" + b.id + "/" + a.id + "/process?type=0", b.token, null);
    }

    /** Each row's visible texts. */
    static List<List<String>> rows(RecyclerView list) {
        // Only attached children count, so rows laid out off screen are missed, and the class uses
        // a tall screen for that reason.
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            rows.add(texts);
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add nothing, so a count that reads "" leaves no entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in index order, which fixes the order of the texts
            // in a row.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
