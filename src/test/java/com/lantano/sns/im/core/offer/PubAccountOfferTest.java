/*
 * Drives one logged-in user through the public-account calls of PubAccountOffer and checks each
 * result twice: once in the callback, and once in the local database or the server's store. The
 * helper followed reads the locally stored accounts as a sorted id list, so the waits can compare
 * it with a fixed list. The steps run in a fixed order and share state. The weather account is
 * followed first, then deleted locally before each reload so that the reload alone must put it
 * back, and it is unfollowed at the end.
 */
package com.lantano.sns.im.core.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.entity.YYPubAccount;
import com.lantano.sns.im.entity.pubaccount.YYLoadPubaccounts;
import com.lantano.sns.im.entity.pubaccount.YYPubAccountMenu;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Public accounts through PubAccountOffer: the list, search, follow and unfollow, details, menus, tags, messages. */
public class PubAccountOfferTest extends SdkTest {

    /**
     * Sorted so that equality checks do not depend on the order in which the database returns
     * rows.
     */
    private static List<String> followed() {
        List<String> ids = new ArrayList<>();
        for (YYPubAccount p : YZIMDBManager.pubAccount().queryPubAccounts()) ids.add(p.getAccountId());
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void listSearchFollowMenuTagsMessagesAndUnfollow() throws Exception {
        String a = imLogin("13930000001");
        PubAccountOffer pubs = PubAccountOffer.getInstance();

        pubs.loadPubAccouts();
        // loadPubAccouts reports nothing back, so the test polls the database until yizuappserver
        // is the only followed account.
        waitFor("the followed accounts", () -> followed().equals(Collections.singletonList("yizuappserver")));

        Cb<List<YYPubAccount>> found = new Cb<>();
        pubs.searchPubAccountByKey("天气", found);
        assertEquals("天气预报", found.ok().get(0).getName());
        Cb<Object> followedNow = new Cb<>();
        pubs.followPubAccount("weather", followedNow);
        followedNow.ok();
        // The callback alone does not show that the row is stored, so the test polls for it.
        waitFor("the new account stored", () -> followed().contains("weather"));

        // the list over REST brings the menus; the menu itself, and no newer one
        YZIMDBManager.pubAccount().deletePubAccount("weather");
        Cb<YYLoadPubaccounts> loaded = new Cb<>();
        pubs.loadPubAccounts(0, loaded);
        loaded.ok();
        // A positive timestamp on the stored menu shows that the REST list stored the menu along
        // with the account.
        waitFor("the account and its menu", () -> followed().contains("weather")
                && YZIMDBManager.pubAccount().queryPubAccountMenu("weather").getTs() > 0);
        Cb<YYPubAccountMenu> menu = new Cb<>();
        pubs.getPubAccountMenu("weather", 0, menu);
        long ts = menu.ok().getTs();
        assertTrue(YZIMDBManager.pubAccount().queryPubAccountMenu("weather").getMenuInfo().contains("今日天气"));
        Cb<YYPubAccountMenu> same = new Cb<>();
        pubs.getPubAccountMenu("weather", ts, same);
        // Asking again with the timestamp just received yields error code 7005 instead of a menu.
        assertEquals(7005, same.error());
        Cb<Object> clicked = new Cb<>();
        pubs.triggerPubAccountMenuEvent("weather", "click", "today", "", clicked);
        clicked.ok();
        // Reads of the server's records happen inside a lock on server.store(). The first recorded
        // menu event must carry the clicked key and the logged-in user's id.
        synchronized (server.store()) {
            JSONObject event = server.im().store().menuEvents.get(0);
            assertEquals("today", event.getString("eventKey"));
            assertEquals(a, event.getString("user"));
        }

        YZIMDBManager.pubAccount().deletePubAccount("weather");
        // Deleting first makes the row's return proof that loadPubAccountInfo fetched and stored
        // the details.
        pubs.loadPubAccountInfo("weather");
        waitFor("the details stored", () -> followed().contains("weather"));
        Cb<String> listed = new Cb<>();
        pubs.loadPubAccountList(Collections.singletonList("weather"), listed);
        // loadPubAccountList hands back a string, which is only checked to contain the account's
        // name.
        assertTrue(listed.ok().contains("天气预报"));

        Cb<Object> tagged = new Cb<>();
        pubs.setPubAcccountTag("weather", Collections.singletonList("生活"), tagged);
        tagged.ok();
        synchronized (server.store()) {
            // The server keys tags by "pub", the user id and the account id, joined with colons.
            assertEquals(Collections.singletonList("生活"), server.im().store().tags.get("pub:" + a + ":weather"));
        }
        Cb<Object> untagged = new Cb<>();
        pubs.delPubAccountTag("weather", Collections.singletonList("生活"), untagged);
        untagged.ok();
        synchronized (server.store()) {
            // Deleting the only tag leaves an empty list under the same key, not a missing entry.
            assertTrue(server.im().store().tags.get("pub:" + a + ":weather").isEmpty());
        }

        // a message from the account, and one to it
        String pid = server.im().sendFromPubAccount("weather", a, 2,
                YYMessageContent.parseContent(new YYMessageContent("今天晴", 2)));
        // The message pushed from the server arrives asynchronously, so the test waits until its
        // pid is found locally.
        waitFor("the account's message", () -> YZIMDBManager.message().queryMessageByPid(pid) != null);
        assertEquals("今天晴", YZIMDBManager.message().queryMessageByPid(pid).getChatContent().getMessage());
        Cb<Object> sent = new Cb<>();
        YZIMChatServer.getInstance().sendTextMessage("weather", "明天呢", "pubaccountchat", sent);
        sent.ok();
        synchronized (server.store()) {
            // The server's conversation now holds two messages: the pushed one and the reply sent
            // to the account.
            assertEquals(2, server.im().store().conv("pubaccount", "weather", a).msgs.size());
        }

        Cb<Object> unfollowed = new Cb<>();
        pubs.removePubAccount("weather", unfollowed);
        unfollowed.ok();
        waitFor("the account gone", () -> followed().equals(Collections.singletonList("yizuappserver")));
        // Unfollowing also leaves no stored messages for the account.
        assertTrue(YZIMDBManager.message().getMessageByUser("weather").isEmpty());
    }
}
