/*
 * Runs the SDK's user calls end to end in one test: a user search by mobile number, an update of
 * the logged-in user's own profile card, then adding and removing a profile tag. Each result is
 * checked on the SDK side in the local user table and from the other end, by a second account or
 * the test server's stored card. The steps depend on their order.
 */
package com.lantano.sns.im.core.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYSearchEntity;
import com.lantano.sns.im.entity.YYUser;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** Users through UserOffer: search, the own profile card, tags. */
public class UserOfferTest extends SdkTest {

    @Test
    public void searchProfileAndTags() throws Exception {
        Peer b = peer(register("13940000001"));
        String a = imLogin("13940000002");
        UserOffer users = YZIMChatServer.user();

        Cb<List<YYSearchEntity>> found = new Cb<>();
        assertEquals(b.id, users.searchUserByKey("13940000001", found).get(0).getId());
        assertEquals("13940000001", found.ok().get(0).getMobile());
        Cb<List<YYSearchEntity>> self = new Cb<>();
        // Searching for the logged-in user's own number is expected to return an empty list, with
        // error code 1010 reported instead.
        assertTrue(users.searchUserByKey("13940000002", self).isEmpty());
        assertEquals(1010, self.error());

        // the new card reaches the server, comes back to the SDK's user table, and is what others get
        VCardEntity card = new VCardEntity();
        card.setUserId(a);
        card.setName("李四");
        card.setEmail("lisi@example.com");
        Cb<Object> updated = new Cb<>();
        users.updateUser(new YYUser(card), updated);
        updated.ok();
        // The name is awaited rather than asserted at once, because the local user table may be
        // filled after the update call returns.
        waitFor("the card stored", () -> "李四".equals(YZIMDBManager.user().queryUser(a).getOnlyName()));
        VCardPacket ask = new VCardPacket();
        ask.setTo(a);
        VCardPacket got = b.reply(ask);
        assertEquals("lisi@example.com", got.getVcard().getEmail());

        Cb<Object> tagged = new Cb<>();
        users.setUserTag(a, Collections.singletonList("设计"), tagged);
        tagged.ok();
        assertEquals(Collections.singletonList("设计"), YZIMDBManager.user().queryUser(a).getTags());
        // The server's card is read while holding the lock on its store, so the read is consistent
        // with threads that also lock it.
        synchronized (server.store()) {
            assertEquals(Collections.singletonList("设计"), server.im().store().card(a).getTags());
        }
        Cb<Object> untagged = new Cb<>();
        users.deleteUserTag(a, Collections.singletonList("设计"), untagged);
        untagged.ok();
        assertTrue(YZIMDBManager.user().queryUser(a).getTags().isEmpty());
    }
}
