package com.lantano.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lantano.chat.ui.activity.CreateGroupActivity;
import com.lantano.chat.ui.activity.CreateTopicActivity;
import com.lantano.chat.ui.activity.InviteUserSelectActivity;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.TalkTempActivity;
import com.lantano.chat.ui.activity.UpdateGroupActivity;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.stub.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Creating activities and topics, editing an activity, inviting friends to a topic. (A topic linked
 * to a talk, has no way in: TalkViewHolder.createTopic is private and never called.) */
public class TopicCreateTest extends ScreenTest {

    /**
     * Returns the last topic by this creator in the order the store's map yields them, or null
     * when there is none; the store is locked while it is read.
     */
    private static Store.Topic lastTopicOf(long user) {
        synchronized (server.store()) {
            Store.Topic last = null;
            for (Store.Topic t : server.store().topics.values()) {
                if (t.creator == user) last = t;
            }
            return last;
        }
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 消息 ⋯ 创建活动; a title is required; the switch turns an activity (action_pre) into a group (group_pre);
     * the picture is uploaded first, and a failed upload keeps the screen. */
    @Test
    public void createActivityFromMessageTab() {
        long me = registerAndLogin(newMobile(), "abc123456");
        MainActivity main = start(MainActivity.class);
        // The message tab's ⋯ opens a dialog that holds 创建活动.
        main.findViewById(R.id.more_info).performClick();
        click(dialog(), "创建活动");
        CreateGroupActivity create = next(main, CreateGroupActivity.class);

        // An empty title must be refused with a toast.
        click(create.getWindow().getDecorView(), "提交");
        waitForToast("主题不能为空");
        type(create, R.id.topic_title, "周末爬山");
        type(create, R.id.topic_content, "周六八点山脚集合");
        // The switch is flipped, so the topic is created as a group and its tag is group_pre.
        create.findViewById(R.id.select_btn).performClick();
        create.findViewById(R.id.pic).performClick();
        click(dialog(), "拍照");
        byte[] photo = Photos.takePhoto(create, 5);

        // The working IM token is kept so it can be restored after the forced failure.
        String imToken = YZPreferenceConfig.getInstance().getString("TOKEN", "");
        // With an unknown token the picture upload fails before the topic is sent.
        YZPreferenceConfig.getInstance().setString("TOKEN", "expired");
        click(create.getWindow().getDecorView(), "提交");
        waitForToast("图片上传失败，请重试！");
        assertFalse(create.isFinishing());
        // Restored before the second submit, which must then succeed.
        YZPreferenceConfig.getInstance().setString("TOKEN", imToken);
        click(create.getWindow().getDecorView(), "提交");
        waitFor("activity submitted", create::isFinishing);
        assertEquals("已提交审核", ShadowToast.getTextOfLatestToast());
        Store.Topic t = lastTopicOf(me);
        assertEquals("周末爬山", t.title);
        assertEquals("周六八点山脚集合", t.content);
        assertEquals("group_pre", t.tag);
        // One picture id, whose upload must hold the photo's exact bytes.
        assertEquals(1, t.pictures.size());
        synchronized (server.im().store()) {
            assertArrayEquals(photo, server.im().store().uploads.get(t.pictures.get(0)).data());
        }
    }

    /** A topic needs a title; cancelling keeps the title as a draft, submitting clears it. */
    @Test
    public void createTopicKeepsDraftTitle() {
        long me = registerAndLogin(newMobile(), "abc123456");
        // The same intent starts all three screens, so they share the same draft.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivity.class);
        CreateTopicActivity create = start(CreateTopicActivity.class, intent);
        click(create.getWindow().getDecorView(), "提交");
        waitForToast("标题不能为空");
        type(create, R.id.topic_title, "读书会");
        // Cancelling finishes the screen but keeps the typed title as a draft.
        click(create.getWindow().getDecorView(), "取消");
        assertTrue(create.isFinishing());

        create = start(CreateTopicActivity.class, intent);
        // A new screen starts with the saved draft title.
        assertEquals("读书会", ((EditText) create.findViewById(R.id.topic_title)).getText().toString());
        type(create, R.id.topic_content, "本周读《围城》");
        click(create.getWindow().getDecorView(), "提交");
        waitFor("topic submitted", create::isFinishing);
        // A successful submit finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Store.Topic t = lastTopicOf(me);
        assertEquals("读书会", t.title);
        assertEquals("本周读《围城》", t.content);
        assertEquals("normal", t.tag);
        // A third screen starts empty, because submitting cleared the draft.
        assertEquals("", ((EditText) start(CreateTopicActivity.class, intent).findViewById(R.id.topic_title))
                .getText().toString());
    }

    /** The creator edits an activity's title and content; another user's edit is refused and the screen stays. */
    @Test
    public void updateActivity() {
        // The other user registers first and publishes at once, while the session is still theirs.
        long other = registerAndLogin(newMobile(), "abc123456");
        long othersTopic = publish("别人的活动", "action");
        // Registering again switches the session to me, so the next topic is mine.
        long me = registerAndLogin(newMobile(), "abc123456");
        long topicId = publish("旧标题", "action");
        // the topic page's ⋯ → 更新圈子 opens the update page filled from the loaded topic
        TalkTempActivity page = start(TalkTempActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TalkTempActivity.class).putExtra(TalkTempActivity.EXTRA_TOPIC_ID, topicId));
        // The page fills in after loading the topic, so its title is waited for.
        waitFor("the topic", () -> "旧标题".equals(((TextView) page.findViewById(R.id.topic_theme)).getText().toString()));
        page.findViewById(R.id.more_info).performClick();
        click(dialog(), "更新圈子");
        // The intent the page started is taken and used to start the update screen directly.
        Intent intent = shadowOf(page).getNextStartedActivity();
        UpdateGroupActivity update = start(UpdateGroupActivity.class, intent);
        assertEquals("旧标题", ((EditText) update.findViewById(R.id.topic_title)).getText().toString());
        // Emptying the title must be refused with a toast.
        type(update, R.id.topic_title, "");
        click(update.getWindow().getDecorView(), "更新");
        waitForToast("标题不能为空");
        type(update, R.id.topic_title, "新标题");
        type(update, R.id.topic_content, "新内容");
        click(update.getWindow().getDecorView(), "更新");
        waitFor("updated", update::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            Store.Topic t = server.store().topics.get(topicId);
            assertEquals("新标题", t.title);
            assertEquals("新内容", t.content);
        }

        // A copy of my topic's intent with only the id changed, so the screen targets the other
        // user's topic.
        UpdateGroupActivity foreign = start(UpdateGroupActivity.class, new Intent(intent)
                .putExtra(UpdateGroupActivity.EXTRA_ID, othersTopic));
        click(foreign.getWindow().getDecorView(), "更新");
        // The server refuses, the app shows 未知错误, and the screen stays open.
        waitForToast("未知错误");
        assertFalse(foreign.isFinishing());
        synchronized (server.store()) {
            // The foreign topic keeps its title and creator.
            assertEquals("别人的活动", server.store().topics.get(othersTopic).title);
            assertEquals(other, server.store().topics.get(othersTopic).creator);
        }
    }

    /** Friends ticked in the list are invited to the topic. */
    @Test
    public void inviteFriendsToTopic() {
        // friends leaves the session as me, with the friend stored locally.
        Friends f = friends();
        long topicId = publish("一起看展", "normal");
        InviteUserSelectActivity invite = start(InviteUserSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteUserSelectActivity.class)
                        .putExtra(InviteUserSelectActivity.TOPIC_ID, topicId));
        RecyclerView list = invite.findViewById(R.id.user_list);
        // The only friend gives exactly one row.
        waitFor("friend listed", () -> list.getChildCount() == 1);
        // Clicking the row ticks the friend.
        list.getChildAt(0).performClick();
        click(invite.getWindow().getDecorView(), "完成");
        // Each stored invitation is rebuilt with 0 as its last field before comparing, so only
        // topic, inviter and invitee must match.
        Store.Invitation sent = new Store.Invitation(topicId, f.me(), f.friend(), 0);
        // The invitation is sent in the background, so the store is polled, locked each time.
        waitFor("invitation", () -> {
            synchronized (server.store()) {
                return server.store().invitations.stream().anyMatch(i -> sent.equals(new Store.Invitation(
                        i.topicId(), i.inviter(), i.invitee(), 0)));
            }
        });
    }
}
