/*
 * Tests a group chat's @-message read count end to end. Two new users join me, and meAndPeer
 * connects the peer's raw IM client. A second raw client is connected for the third member. A
 * group with both is created through a callback, and a draft naming only the peer is stored as the
 * chat's cache. The chat screen then sends that draft. Once both members have received the
 * message, the count starts at 0 and rises to 1 only from the named peer's read receipt. The third
 * member's connection is kept in a field so the @After method can close it.
 */
package com.lantano.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.jump.tcp.JUMPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** A group chat in the chat screen, and the read count of its @-messages. */
public class GroupChatTest extends ChatPeerTest {
    /**
     * Kept in a field rather than a local so releaseThird can disconnect it even when an assertion
     * fails mid-test.
     */
    private JUMPTCPConnection third;

    @After
    public void releaseThird() {
        // Null when the test failed before connecting the third member.
        if (third != null) {
            third.disconnect();
        }
    }

    /** A member's client reads the group message up to its version. */
    private static void reads(JUMPTCPConnection member, AbstractMessagePacket p) throws Exception {
        // The receipt goes to the sender's id with everything from the first '/' cut off, so
        // "u1/res" becomes "u1". A sender without '/' makes substring(0, -1) throw. The session
        // version marks how far the member has read.
        member.sendPacket(new MessageReceiptsPacket(p.getId(), null, p.getFrom().substring(0, p.getFrom().indexOf('/')),
                MessageReceiptsPacket.STATE_READED, p.getSessionVersion()));
    }

    @Test
    public void anAtMessageShowsHowManyOfTheNamedHaveReadIt() throws Exception {
        peerId = newUser();
        String thirdId = newUser();
        meAndPeer();
        // A copy-on-write list, because the connection's thread appends packets while the test
        // thread streams over them in waitFor.
        List<AbstractMessagePacket> thirdGot = new CopyOnWriteArrayList<>();
        third = connect(thirdId, thirdGot);
        // Holds the group id on success or the Integer error code on failure. An error therefore
        // makes the String cast below throw and fail the test.
        AtomicReference<Object> room = new AtomicReference<>();
        YZIMChatServer.chatGroup().createChatGroup(null, "周末爬山", Arrays.asList(peerId, thirdId), new YYIMCallBack() {
            @Override
            public void onSuccess(Object id) {
                room.set(id);
            }

            @Override
            public void onError(int code, String msg) {
                room.set(code);
            }

            @Override
            public void onProgress(int progress, String msg) {
            }
        });
        // Returns once either callback has run, since both set a non-null value.
        waitFor("the group", () -> room.get() != null);
        String roomId = (String) room.get();

        // the draft of this chat names the peer, as ChatActivity keeps it
        IMHelper.setChatContentCache(roomId, "{\"text\":\"@小林 周六去吗\",\"atuser\":{\"小林\":\"" + peerId + "\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", roomId);
        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "groupchat");
        intent.putExtra("EXTRA_CHAT_USER_NAME", "周末爬山");
        ChatActivity chat = start(ChatActivity.class, intent);
        // Nothing is typed: the send button sends the draft loaded from the chat content cache.
        chat.findViewById(R.id.chat_send_btn).performClick();
        // Both members must have a packet of content type 2 before any receipt is sent, so each
        // receipt refers to the group message.
        waitFor("the message at both members", () -> peerGot.stream().anyMatch(p -> p.getContentType() == 2)
                && thirdGot.stream().anyMatch(p -> p.getContentType() == 2));
        TextView readNum = (TextView) chat.findViewById(R.id.chatgroup_item_read_num);
        // The view may not exist or be shown at first, so the condition checks for null and
        // visibility before reading the text.
        waitFor("0人已读", () -> readNum != null && readNum.isShown() && "0人已读".equals(readNum.getText().toString()));

        reads(third, thirdGot.get(thirdGot.size() - 1)); // not named: not counted
        reads(peer, peerGot.get(peerGot.size() - 1));
        // The third member's receipt came first, yet the count reads 1 and not 2, because only
        // members in the draft's atuser map are counted.
        waitFor("1人已读", () -> "1人已读".equals(((TextView) chat.findViewById(R.id.chatgroup_item_read_num)).getText().toString()));
        assertTrue(visibleTexts(chat).contains("@小林 周六去吗"));
        // After sending, the input field is empty and the cached draft text has not been put back
        // into it.
        assertEquals("", chat.<TextView>findViewById(R.id.chat_edit_text).getText().toString());
    }
}
