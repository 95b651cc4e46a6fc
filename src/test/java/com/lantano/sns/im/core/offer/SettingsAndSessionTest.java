/*
 * Checks that DeliverOffer's chat settings and YZIMChatServer's session calls change three places
 * in step: the local database, YZIMSettings and the server's stored profile. The helper profile
 * copies a user's profile under the store lock, so assertions read a copy instead of the object
 * the server writes to. The first test sets each switch, waits for the local effect and compares
 * it with the server. It then flips the local values by hand and has getUserProfile bring them
 * back from the server. The second test covers the clock offset, the password, the device token,
 * the per-user notify flag, a page-title lookup and removal of a recent chat.
 */
package com.lantano.sns.im.core.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYUrlInfo;
import com.lantano.sns.im.util.JUMPHelper;

import org.junit.Test;

/** Chat settings through DeliverOffer, and the session calls of YZIMChatServer. */
public class SettingsAndSessionTest extends SdkTest {

    private static JSONObject profile(String user) {
        synchronized (server.store()) {
            return server.im().store().profile(user).clone();
        }
    }

    @Test
    public void chatSettingsReachTheServerAndComeBack() throws Exception {
        String b = register("13950000001");
        String a = imLogin("13950000002");
        DeliverOffer deliver = YZIMChatServer.deliver();
        YZIMSettings settings = YZIMSettings.getInstance();

        // The callbacks of these three calls are never checked; the wait below confirms them
        // instead. Push here sets the chat's top flag, as the wait shows.
        deliver.setUserMessageMute(b, "chat", new Cb<>());
        deliver.setUserMessagePush(b, "chat", new Cb<>());
        deliver.setGroupMessageInAssistant("g77", new Cb<>());
        waitFor("mute, stick and assistant", () -> YZIMDBManager.chat().IsChatMsgNoDistub(b)
                && YZIMDBManager.chat().IsChatMsgTop(b) && YZIMDBManager.chatGroup().isChatGroupMsgCollectToAssastant("g77"));
        // The server records the muted user under the processed id.
        assertEquals(JUMPHelper.processUserId(b), profile(a).getJSONArray("muteItems").getString(0));
        Cb<Object> unstuck = new Cb<>();
        // Cancelling push clears only the top flag. The mute stays, which the profile fetch later
        // relies on.
        deliver.cancelUserMessagePush(b, "chat", unstuck);
        unstuck.ok();
        deliver.cancelGroupMessageInAssistant("g77", new Cb<>());
        waitFor("no stick, no assistant", () -> !YZIMDBManager.chat().IsChatMsgTop(b)
                && !YZIMDBManager.chatGroup().isChatGroupMsgCollectToAssastant("g77"));

        Cb<String> noPush = new Cb<>();
        deliver.setNoPushStatus(true, noPush);
        noPush.ok();
        // YZIMSettings already holds the new value when the callback has returned, so no wait is
        // used here.
        assertTrue(settings.isNoPushMessage());
        Cb<String> silent = new Cb<>();
        deliver.setSilenceMode(true, silent);
        silent.ok();
        assertTrue(settings.isSilenceMode());
        assertEquals("on", profile(a).getJSONObject("profile").getString("silenceModeSwitch"));

        Cb<String> quiet = new Cb<>();
        // The call asks for quiet hours from 22:30 with an end of hour 25, minute 0. The profile
        // then holds 7 as the end hour.
        deliver.setNoInterruptionTime(22, 30, 25, 0, quiet);
        quiet.ok();
        // the switch is written before the times, and 7:00 is the end's default: wait for the start minute
        waitFor("the quiet hours", () -> settings.isNoInterrption() && settings.getNoInterrptionStartTimeM() == 30);
        assertEquals(22, settings.getNoInterrptionStartTimeH());
        assertEquals("7", profile(a).getJSONObject("profile").getString("noDisturbEndTimeHour"));

        deliver.setRemindVibration(false, new Cb<>());
        deliver.setRemindSound(false, new Cb<>());
        deliver.setRemindPreview(false, new Cb<>());
        Cb<Object> remind = new Cb<>();
        // The first three remind calls go unchecked; only this callback is awaited, and the wait
        // then covers all four flags.
        deliver.setMessageRemind(false, remind);
        remind.ok();
        waitFor("the remind flags", () -> !settings.isNewmsgVibration() && !settings.isNewmsgRingmode()
                && !settings.isNewmsgPreview() && !settings.isMessageRemind());
        JSONObject flags = profile(a).getJSONObject("profile");
        // getBooleanValue yields false for a missing key, so this check also passes when the
        // server omits a flag.
        assertFalse(flags.getBooleanValue("vibration") || flags.getBooleanValue("sound") || flags.getBooleanValue("preview")
                || flags.getBooleanValue("remind"));

        // what the server holds is what the profile brings back
        settings.setNewmsgVibration(true);
        // Each local value is set opposite to what the server holds, so only getUserProfile can
        // restore them.
        settings.setNoPushMessage(false);
        settings.setSilenceMode(false);
        YZIMDBManager.chat().updateMsgDataMute(b, false, false);
        Cb<String> closed = new Cb<>();
        // Quiet hours are closed and checked on their own, before the profile is fetched.
        deliver.closeNoInterrption(closed);
        closed.ok();
        waitFor("quiet hours off", () -> !settings.isNoInterrption());
        deliver.getUserProfile(new Cb<>());
        // Mute, no push and silence come back true and vibration comes back false, matching what
        // was sent to the server earlier.
        waitFor("the profile applied", () -> YZIMDBManager.chat().IsChatMsgNoDistub(b) && settings.isNoPushMessage()
                && settings.isSilenceMode() && !settings.isNewmsgVibration());
        Cb<Object> unmuted = new Cb<>();
        deliver.cancelUserMessageMute(b, "chat", unmuted);
        unmuted.ok();
        waitFor("unmuted", () -> !YZIMDBManager.chat().IsChatMsgNoDistub(b));
    }

    @Test
    public void serverTimePasswordDeviceTokenNotifySwitchWebPageAndRecentChats() throws Exception {
        Peer b = peer(register("13950000011"));
        String a = imLogin("13950000012");
        YZIMChatServer chat = YZIMChatServer.getInstance();

        // A one-hour offset is planted so the wait can see it replaced by the measured one, which
        // must stay under a minute.
        YZIMSettings.getInstance().setServerDiffLoacalTime(3_600_000L);
        ChatOffer.getInstance().getServerDiffLoacalTime();
        waitFor("the clock offset", () -> Math.abs(YZIMSettings.getInstance().getServerDiffLoacalTime()) < 60_000L);

        Cb<Object> password = new Cb<>();
        chat.modifyPassword("new-im-pw", password);
        // modifyPassword's callback yields the new password itself.
        assertEquals("new-im-pw", password.ok());
        Cb<Object> token = new Cb<>();
        chat.setDeviceToken("device-1", "app-9", token);
        token.ok();
        synchronized (server.store()) {
            assertEquals("new-im-pw", server.im().store().passwords.get(a));
            assertEquals("device-1", server.im().store().deviceTokens.get(a).getString("deviceToken"));
        }
        Cb<Object> noToken = new Cb<>();
        chat.delDeviceToken(noToken);
        noToken.ok();
        synchronized (server.store()) {
            // Deleting the token removes the user's whole entry on the server.
            assertNull(server.im().store().deviceTokens.get(a));
        }

        // The notify flag starts on. It is set with the processed id but read back with the plain
        // id.
        assertTrue(chat.isUserMessageNotify(b.id));
        chat.setUserMessageNotify(JUMPHelper.processUserId(b.id), false);
        assertFalse(chat.isUserMessageNotify(b.id));

        Cb<YYUrlInfo> page = new Cb<>();
        // A page served by the test server yields its title. The .invalid host yields error -1.
        chat.parseUrlInfo("http://" + server.address() + "/yzappserver/privacy/privacy.html", page);
        assertEquals("隐私保护指引", page.ok().getTitle());
        Cb<YYUrlInfo> elsewhere = new Cb<>();
        chat.parseUrlInfo("http://example.invalid/", elsewhere);
        assertEquals(-1, elsewhere.error());

        // the chat with b leaves the recent list here and on the server
        Cb<Object> sent = new Cb<>();
        chat.sendTextMessage(b.id, "你好", "chat", sent);
        sent.ok();
        // Right after the callback, the sent message is already stored locally.
        assertFalse(YZIMDBManager.message().getMessageByUser(b.id).isEmpty());
        Cb<Object> removed = new Cb<>();
        YZIMChatServer.message().removeRecentChat(b.id, "chat", removed);
        removed.ok();
        // Removing the recent chat deletes its local messages, and the server marks the
        // conversation as removed for a.
        assertTrue(YZIMDBManager.message().getMessageByUser(b.id).isEmpty());
        synchronized (server.store()) {
            assertTrue(server.im().store().conv("chat", a, b.id).removed.containsKey(a));
        }
    }
}
