/*
 * Exercises TalkActivity's input bar: a talk with text and an emoji, a talk with three camera
 * photos, a failed photo upload, replies to a talk or to a reply, and choosing whom to reply to on
 * one's own talk. Each post is checked both on screen and in the stub server's store, which is
 * always read under its lock. Camera photos are supplied by the Photos helper, and the expected
 * bytes are rebuilt with it and compared with what the server stored. openCamera, assertReply and
 * firstGrid are shared helpers that drive the picture strip, check the newest stored reply and
 * find the emoji grid.
 */
package com.lantano.chat.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.lantano.chat.Photos;
import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.activity.ReplyUserSelectActivity;
import com.lantano.chat.ui.activity.TalkActivity;
import com.lantano.stub.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The input bar posts talks and replies. */
public class TalkPostTest extends TopicTestBase {

    @Test
    public void postTalkWithTextAndEmoji() {
        Account me = appUser("韩梅梅");
        long topicId = topic(me.id, me.token, "读书会", "", "normal");
        TalkActivity talk = openFromDiscovery("读书会");
        // With no text and no pictures a send only shows a toast.
        talk.findViewById(R.id.send_btn).performClick();
        assertEquals("请添加需要发布的内容", ShadowToast.getTextOfLatestToast());

        EditText input = talk.findViewById(R.id.talk_edit);
        input.setText("好书");
        // The cursor is put after the two characters of 好书, so the emoji is inserted after them;
        // the server stores it as 好书[龇牙].
        input.setSelection(2);
        talk.findViewById(R.id.talk_emoji).performClick();
        // The emoji grid is built after the button is clicked and sits somewhere below the panel,
        // hence the recursive search.
        waitFor("the emoji panel", () -> firstGrid(talk.findViewById(R.id.talk_emoji_view)) != null);
        GridView emoji = firstGrid(talk.findViewById(R.id.talk_emoji_view));
        // A fresh view for item 0 is built from the adapter and passed as the clicked view.
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        talk.findViewById(R.id.send_btn).performClick();
        RecyclerView list = talk.findViewById(R.id.talk_list);
        waitFor("the talk in the list", () -> rows(list).size() == 1);
        synchronized (server.store()) {
            assertEquals("好书[龇牙]", server.store().talksOf(topicId).get(0).content);
        }
        // A successful post clears the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void postTalkWithThreePictures() {
        Account me = appUser("韩梅梅");
        long topicId = topic(me.id, me.token, "相册分享", "", "normal");
        TalkActivity talk = openFromDiscovery("相册分享");
        RecyclerView pics = talk.findViewById(R.id.talk_pic_view);
        for (int i = 0; i < 3; i++) {
            // Each round opens the camera through the strip's add button and 拍照, then has Photos
            // supply photo i.
            openCamera(talk, pics);
            Photos.takePhoto(talk, i);
        }
        // three is the most: no add button any more
        waitFor("the pictures", () -> pics.getChildCount() == 3);
        // Three items and three children: the pictures alone, with no add button after them.
        assertEquals(3, pics.getAdapter().getItemCount());
        ((EditText) talk.findViewById(R.id.talk_edit)).setText("三张");
        talk.findViewById(R.id.send_btn).performClick();
        RecyclerView talks = talk.findViewById(R.id.talk_list);
        waitFor("the talk with its pictures", () -> rows(talks).size() == 1
                && ((RecyclerView) talks.getChildAt(0).findViewById(R.id.pic_list)).getChildCount() == 3);
        // After posting, the strip goes back to a single item, the add button.
        assertEquals(1, pics.getAdapter().getItemCount());
        synchronized (server.store()) {
            Store.Talk posted = server.store().talksOf(topicId).get(0);
            assertEquals("三张", posted.content);
            assertEquals(3, posted.pictures.size());
            for (int i = 0; i < 3; i++) {
                ByteArrayOutputStream photo = new ByteArrayOutputStream();
                try {
                    // The expected bytes of photo i are rebuilt and compared byte for byte with
                    // the upload the server's IM side stored under the picture's key.
                    Photos.write(photo, 120, i);
                } catch (IOException e) {
                    // Writing to a ByteArrayOutputStream still declares IOException, so it is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
                assertTrue(Arrays.equals(photo.toByteArray(), server.im().store().uploads.get(posted.pictures.get(i)).data()));
            }
        }
    }

    /** The camera app came back without a photo: the upload fails, nothing is posted, the picture stays. */
    @Test
    public void pictureNotTakenIsNotPosted() {
        Account me = appUser("韩梅梅");
        long topicId = topic(me.id, me.token, "读书会", "", "normal");
        TalkActivity talk = openFromDiscovery("读书会");
        RecyclerView pics = talk.findViewById(R.id.talk_pic_view);
        openCamera(talk, pics);
        // The camera returns RESULT_OK with no data and no photo written, so the strip gains a
        // picture slot that cannot be uploaded.
        Intent camera = shadowOf(talk).getNextStartedActivityForResult().intent;
        shadowOf(talk).receiveResult(camera, Activity.RESULT_OK, null);
        talk.findViewById(R.id.send_btn).performClick();
        waitFor("the failure", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Two items remain: the unuploaded picture and the add button.
        assertEquals(2, pics.getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, talk.findViewById(R.id.send_btn).getVisibility());
        synchronized (server.store()) {
            assertTrue(server.store().talksOf(topicId).isEmpty());
        }
    }

    /** Asks for a picture from the camera: the input bar's add button, then 拍照. */
    private static void openCamera(TalkActivity talk, RecyclerView pics) {
        talk.findViewById(R.id.talk_image).performClick();
        // After the tap the add button is the last item, at index before - 1; the wait makes sure
        // its view is laid out.
        int before = pics.getAdapter().getItemCount();
        waitFor("the add button", () -> pics.getChildCount() == before);
        pics.getChildAt(before - 1).findViewById(R.id.item_pic).performClick();
        // 拍照 is picked from the most recent dialog, the picture source chooser.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
    }

    @Test
    public void replyToTalkAndToReply() {
        Account me = appUser("韩梅梅"), li = user("李雷");
        befriend(li, me);
        long topicId = topic(li.id, li.token, "读书会", "", "normal");
        long liTalk = talk(li, topicId, "第一章很好看");
        // li replies on his own talk with me as the target, so the 回复 tab starts with one reply.
        apiData("POST", "topic/" + li.id + "/reply", li.token, new com.alibaba.fastjson.JSONObject().fluentPut("commentId", liTalk)
                .fluentPut("targetUsername", me.id).fluentPut("content", "谢谢"));
        TalkActivity talk = openFromDiscovery("读书会");
        EditText input = talk.findViewById(R.id.talk_edit);
        RecyclerView talks = talk.findViewById(R.id.talk_list);
        waitFor("the talk", () -> rows(talks).size() == 1 && rows(talks).get(0).contains("李雷"));
        // Tapping someone else's talk aims the reply at its author, shown in the hint.
        talks.getChildAt(0).findViewById(R.id.comment_content).performClick();
        assertEquals("回复：李雷", input.getHint().toString());
        input.setText("同意");
        talk.findViewById(R.id.send_btn).performClick();
        waitFor("the reply", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertReply(liTalk, li.id, "同意");

        // on the 回复 tab, replying to li's reply (to me) goes to li
        ((TabLayout) talk.findViewById(R.id.talk_tags)).getTabAt(1).select();
        RecyclerView replies = talk.findViewById(R.id.comment_list);
        // Three rows: li's talk, li's reply 谢谢 at row 1, and my reply 同意.
        waitFor("the replies", () -> rows(replies).size() == 3);
        assertTrue(rows(replies).toString(), rows(replies).get(1).containsAll(List.of("李雷", "谢谢")));
        // Tapping li's reply aims at its author, li, not at its target, me.
        replies.getChildAt(1).findViewById(R.id.comment_floor_content).performClick();
        assertEquals("回复：李雷", input.getHint().toString());
        input.setText("不客气");
        talk.findViewById(R.id.send_btn).performClick();
        // A fourth row appears for the reply to the reply.
        waitFor("the reply to the reply", () -> rows(replies).size() == 4);
        assertReply(liTalk, li.id, "不客气");
    }

    @Test
    public void replyOnOwnTalkPicksWhom() {
        Account me = appUser("韩梅梅"), li = user("李雷");
        befriend(li, me);
        long topicId = topic(me.id, me.token, "读书会", "", "normal");
        long mine = talk(me, topicId, "我读完了");
        // the friends the picker offers are the ones the app stored at login
        boolean[] stored = new boolean[1];
        // The friend list must be stored before the picker opens; only onSuccess sets the flag, so
        // an error leaves the wait below to time out.
        YZAppServer.getFriendList(3, new YZAppCallback<List<com.lantano.chat.entity.YZFriend>>() {
            @Override
            public void onSuccess(List<com.lantano.chat.entity.YZFriend> friends) {
                stored[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        waitFor("the friend list", () -> stored[0]);
        TalkActivity talk = openFromDiscovery("读书会");
        RecyclerView talks = talk.findViewById(R.id.talk_list);
        waitFor("my talk", () -> rows(talks).size() == 1);
        // Tapping my own talk opens ReplyUserSelectActivity instead of setting the hint straight
        // away.
        talks.getChildAt(0).findViewById(R.id.comment_content).performClick();
        // Kept so the picker's result can be answered on the same request below.
        Intent pick = shadowOf(talk).peekNextStartedActivityForResult().intent;
        ReplyUserSelectActivity select = next(talk, ReplyUserSelectActivity.class);
        waitFor("the friend to pick", () -> visibleTexts(select).contains("李雷"));
        click(select.getWindow().getDecorView(), "李雷");
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Robolectric does not pass results back by itself, so the picker's result intent is
        // handed to talk by hand.
        shadowOf(talk).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("回复：李雷", ((EditText) talk.findViewById(R.id.talk_edit)).getHint().toString());
        ((EditText) talk.findViewById(R.id.talk_edit)).setText("你呢");
        talk.findViewById(R.id.send_btn).performClick();
        waitFor("the reply", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertReply(mine, li.id, "你呢");
    }

    /**
     * Checks only the newest reply stored under talkId: its text and its target user; with no
     * replies the get throws.
     */
    private static void assertReply(long talkId, long target, String content) {
        synchronized (server.store()) {
            List<Store.Reply> replies = server.store().repliesOf(talkId);
            Store.Reply last = replies.get(replies.size() - 1);
            assertEquals(content, last.content);
            assertEquals(target, last.target);
        }
    }

    /**
     * Depth-first search in child order that returns the first GridView found, or null if there is
     * none.
     */
    private static GridView firstGrid(android.view.View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = firstGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }
}
