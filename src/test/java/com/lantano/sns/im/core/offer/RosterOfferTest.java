/*
 * Exercises RosterOffer for the logged-in app user a against peer clients b, c and d, which answer
 * with presence packets of their own. The helper roster treats a row without a roster id as
 * absent, and contacts lists the stored ids sorted. Each wait polls the local database until the
 * asynchronous handlers have written. The first test walks through an outgoing request, incoming
 * invites, a rename, tags, a reload from the server and deletion, with each step relying on the
 * state the previous one left. The second switches settings to one-way relationships and restores
 * the setting in finally.
 */
package com.lantano.sns.im.core.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.handler.RosterHandler;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYRoster;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.yonyou.uap.sns.protocol.packet.presence.PresencePacket;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The IM roster through RosterOffer: requests both ways, names, tags, the list and cards, one-way favourites. */
public class RosterOfferTest extends SdkTest {

    /** The stored contact, null when there is none. */
    private static YYRoster roster(String id) {
        // A null result and a result with no roster id both count as no contact.
        YYRoster r = YZIMDBManager.roster().queryRosterById(id);
        return r == null || r.getRosterId() == null ? null : r;
    }

    private static List<String> contacts() {
        List<String> ids = new ArrayList<>();
        for (YYRoster r : YZIMDBManager.roster().queryRosterItems()) ids.add(r.getRosterId());
        Collections.sort(ids);
        return ids;
    }

    /**
     * The target id goes through JUMPHelper.processUserId before the packet is built.
     */
    private static PresencePacket presence(String to, PresencePacket.Type type) {
        return new PresencePacket(JUMPHelper.processUserId(to), type);
    }

    @Test
    public void requestsAcceptRefuseRenameTagsListAndDelete() throws Exception {
        Peer b = peer(register("13920000001"));
        Peer c = peer(register("13920000002"));
        Peer d = peer(register("13920000003"));
        // b sets its card name before a logs in, so that the later card load has a name to find
        // for b.
        VCardEntity card = new VCardEntity();
        card.setName("张三");
        VCardPacket setCard = new VCardPacket(card);
        setCard.setType(VCardPacket.Type.set);
        b.conn.sendPacket(setCard);
        String a = imLogin("13920000004");
        RosterOffer rosters = RosterOffer.getInstance();

        Cb<Object> asked = new Cb<>();
        // addRosterItem returns -1 here, and the outcome arrives through the callback.
        assertEquals(-1, rosters.addRosterItem(b.id, "小B", asked));
        asked.ok();
        waitFor("the request stored", () -> roster(b.id) != null);
        // While b has not answered, the stored entry has type 1.
        assertEquals(1, roster(b.id).getType());
        assertEquals(PresencePacket.Type.subscribe, b.await(PresencePacket.class).getType());
        // b's subscribed presence turns the pending request into a contact that keeps the alias a
        // chose.
        b.conn.sendPacket(presence(a, PresencePacket.Type.subscribed));
        waitFor("b a contact", () -> contacts().contains(b.id));
        assertEquals("小B", roster(b.id).getName());
        // After the acceptance a message from b is stored locally, and the test waits for it
        // before going on.
        waitFor("b's greeting", () -> !YZIMDBManager.message().getMessageByUser(b.id).isEmpty());

        // c and d ask a: a loads the stranger d's card, accepts c and refuses d
        card.setName("李四");
        // The same card object and packet are reused for d, with a new name.
        setCard.setVcard(card);
        d.conn.sendPacket(setCard);
        c.conn.sendPacket(presence(a, PresencePacket.Type.subscribe));
        d.conn.sendPacket(presence(a, PresencePacket.Type.subscribe));
        // Both subscribe presences must be stored as invites before either one is answered.
        waitFor("two invites", () -> YZIMDBManager.roster().getInvites().size() == 2);
        // d is not a contact, yet its card is loaded and stored while its invite is pending.
        waitFor("d's card", () -> YZIMDBManager.user().queryUser(d.id) != null
                && "李四".equals(YZIMDBManager.user().queryUser(d.id).getOnlyName()));
        Cb<Object> accepted = new Cb<>();
        rosters.acceptRosterInvite(c.id, accepted);
        accepted.ok();
        Cb<Object> refused = new Cb<>();
        rosters.refuseRosterInvite(d.id, refused);
        refused.ok();
        // The server side is checked too: c and a are contacts there, and d's server roster has no
        // entry for a.
        waitFor("c a contact, d gone", () -> contacts().contains(c.id) && roster(d.id) == null);
        synchronized (server.store()) {
            assertTrue(server.im().store().isContact(c.id, a));
            assertFalse(server.im().store().roster(d.id).containsKey(a));
        }

        Cb<Object> renamed = new Cb<>();
        rosters.renameRoster(b.id, "老B", renamed);
        renamed.ok();
        waitFor("the new name", () -> "老B".equals(roster(b.id).getName()));

        Cb<Object> tagged = new Cb<>();
        rosters.setRosterTag(b.id, Collections.singletonList("同事"), tagged);
        tagged.ok();
        // Tags are checked right after the callback, with no wait, unlike the rename.
        assertEquals(Collections.singletonList("同事"), roster(b.id).getTags());
        Cb<Object> untagged = new Cb<>();
        rosters.delRotserTag(b.id, Collections.singletonList("同事"), untagged);
        untagged.ok();
        assertTrue(roster(b.id).getTags().isEmpty());

        // the list from the server replaces the stored one
        YZIMDBManager.roster().deleteRosters(Collections.singletonList(c.id));
        // With c removed locally, getRosterItems returns 2 items and rewrites the local list from
        // the server, which brings c back.
        assertEquals(2, rosters.getRosterItems().size());
        assertEquals(sorted(b.id, c.id), contacts());
        // Cards are fetched for the contacts, and the name b set at the start must reach the user
        // table.
        RosterHandler.getInstance().getRosterVcard();
        waitFor("the contacts' cards", () -> "张三".equals(YZIMDBManager.user().queryUser(b.id).getOnlyName()));

        // Deleting contact c returns -1 and its row disappears later. Deleting d, which was
        // refused and is no contact, returns 1007.
        assertEquals(-1, rosters.deleteRosterItem(c.id));
        waitFor("c gone", () -> roster(c.id) == null);
        assertEquals(1007, rosters.deleteRosterItem(d.id));

        // A sync with a null first list and b in the second list makes the server drop b from a's
        // contacts.
        rosters.sendSyncRosterPacket(null, Collections.singletonList(roster(b.id)));
        waitFor("b removed on the server", () -> {
            synchronized (server.store()) {
                return !server.im().store().isContact(a, b.id);
            }
        });
    }

    @Test
    public void oneWayFavourites() throws Exception {
        Peer b = peer(register("13920000011"));
        // The switch is set before the login and reset in finally, so later tests see it turned
        // off again.
        YZIMSettings.getInstance().setIsOneWayRosterRelationship(true);
        try {
            String a = imLogin("13920000012");
            RosterOffer rosters = RosterOffer.getInstance();
            Cb<Object> added = new Cb<>();
            // With a null alias and no answer from b, the favourite is still stored.
            rosters.addRosterItem(b.id, null, added);
            added.ok();
            waitFor("the favourite stored", () -> contacts().equals(Collections.singletonList(b.id)));

            Cb<Object> renamed = new Cb<>();
            rosters.renameRoster(b.id, "收藏的B", renamed);
            renamed.ok();
            waitFor("the new name", () -> "收藏的B".equals(roster(b.id).getName()));

            YZIMDBManager.roster().deleteRosters(Collections.singletonList(b.id));
            // The reload from the server restores b with the local rename, which shows the server
            // kept the new name.
            assertEquals(1, rosters.getRosterItems().size());
            assertEquals("收藏的B", roster(b.id).getName());

            assertEquals(-1, rosters.deleteRosterItem(b.id));
            waitFor("the favourite gone", () -> roster(b.id) == null);
            synchronized (server.store()) {
                // On the server, a's favourites no longer hold an entry for b.
                assertNull(server.im().store().favorites.get(a).get(b.id));
            }
        } finally {
            YZIMSettings.getInstance().setIsOneWayRosterRelationship(false);
        }
    }
}
