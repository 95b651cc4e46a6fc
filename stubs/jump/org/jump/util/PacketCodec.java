/* Stand-in for the IM protocol client library (stubs/jump): the wire format, shared with the stand-in server.
 *
 * Wire protocol (TCP, UTF-8, one JSON object per line, '\n' terminated):
 *   {"type":"<packet class simple name>","packet":{<the packet's bean properties>}}
 * e.g. {"type":"MessagePacket","packet":{"id":"k3-9-1","from":"1.a.e@d/android-v2.8","to":"2.a.e@d","type":"chat",
 *       "contentType":2,"content":"{...}","dateline":1700000000000,"receipts":true,"sessionVersion":0}}
 * Every JumpPacket carries id, from, to, and for an error reply error (text) and errorCode. Enums are written
 * by name, java.util.Date as epoch ms, absent/null properties are left out. "type" may also be a fully
 * qualified class name (any JumpPacket subclass on the class path).
 *
 * Replies: a reply is any packet whose id equals the request's id; the client matches replies by id only.
 * An error reply (any class, e.g. org.jump.packet.ErrorPacket) sets error and/or errorCode: the waiting request
 * fails with JUMPException.JUMPErrorException(errorCode, error); error replies reach no packet listener.
 * Every other incoming packet (reply or push) also goes to the packet listeners whose filter takes its class.
 *
 * Control packets (org.jump.packet):
 *   client -> LoginPacket{username:"10086.<appKey>.<etpKey>", password:<IM token>, resource:"android-v2.8",
 *             anonymous:false}   (anonymous login: anonymous:true, resource "ANONYMOUS", no username/password)
 *   server <- LoginResultPacket{id:<same>, jid:"<username>@<serviceName>/<resource>"} on success, or an error
 *             reply (bad token: error "authentication error", errorCode 4010). Then the client sends an available
 *             PresencePacket (after its authenticated() listeners ran).
 *   either -> PingPacket{id}; the other side answers PongPacket{id:<same>}. The client pings every
 *             PingManager interval and expects the pong within the reply timeout.
 *   server -> ClosePacket{code, reason} then closes the socket. code 0: connectionClosed(); other codes
 *             (409 conflict = logged in elsewhere, 4010 kicked out, 4011 password changed):
 *             connectionClosedOnError(new JUMPException(code, reason)). A socket closed without a ClosePacket:
 *             connectionClosedOnError(JUMPException code 0). The client's disconnect() just closes the socket.
 *
 * Numbers in attribute maps (PresencePacket, *OnlineDeliverPacket): fastjson reads small integers as Integer,
 * so the packets' setAttributes pass the map through normalize(): integral numbers become Long (so "(long)"
 * casts work), decimals Double, JSON objects HashMap and arrays ArrayList.
 */
package org.jump.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.yonyou.uap.sns.protocol.packet.IQ.favoritedroster.FavoritedRosterPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.request.MUCItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.request.MUCMemberItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.request.PubaccountItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.request.RosterItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.result.MUCItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.result.MUCMemberItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.result.RosterItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.muc.MUCInfoRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.muc.MUCInfoResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.request.PubaccountSearchRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.result.PubaccountSearchResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.yonyou.uap.sns.protocol.packet.message.PubAccountMessagePacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCCollectPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCCreatePacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCDismissPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCFaceOperatePacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCInfoModifyPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCInviterPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCKickOutMemberPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCMemberExitPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCOperateResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCRoleConversionPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCRoleConversionResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.version.MUCVersionItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.muc.version.MUCVersionItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.presence.PresenceMUCPacket;
import com.yonyou.uap.sns.protocol.packet.presence.PresencePacket;
import com.yonyou.uap.sns.protocol.packet.support.CustomOnlineDeliverPacket;
import com.yonyou.uap.sns.protocol.packet.support.MucOnlineDeliverPacket;
import com.yonyou.uap.sns.protocol.packet.support.UserOnlineDeliverPacket;
import com.yonyou.uap.sns.protocol.packet.support.UserProfileOnlineDeliverPacket;

import org.jump.packet.ClosePacket;
import org.jump.packet.ErrorPacket;
import org.jump.packet.LoginPacket;
import org.jump.packet.LoginResultPacket;
import org.jump.packet.PingPacket;
import org.jump.packet.PongPacket;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PacketCodec {
    private static final Map<String, Class<? extends JumpPacket>> TYPES = new HashMap<String, Class<? extends JumpPacket>>();

    static {
        register(LoginPacket.class, LoginResultPacket.class, PingPacket.class, PongPacket.class, ClosePacket.class,
                ErrorPacket.class,
                MessagePacket.class, MUCMessagePacket.class, PubAccountMessagePacket.class, MessageCarbonPacket.class,
                MessageReceiptsPacket.class, PresencePacket.class, PresenceMUCPacket.class,
                UserOnlineDeliverPacket.class, UserProfileOnlineDeliverPacket.class, MucOnlineDeliverPacket.class,
                CustomOnlineDeliverPacket.class,
                MUCCreatePacket.class, MUCDetailInfoResultPacket.class, MUCDismissPacket.class, MUCInfoModifyPacket.class,
                MUCInviterPacket.class, MUCKickOutMemberPacket.class, MUCMemberExitPacket.class,
                MUCOperateResultPacket.class, MUCRoleConversionPacket.class, MUCRoleConversionResultPacket.class,
                MUCCollectPacket.class, MUCFaceOperatePacket.class, MUCFaceNotifyPacket.class,
                MUCVersionItemsRequestPacket.class, MUCVersionItemsResultPacket.class,
                FavoritedRosterPacket.class, RosterPacket.class,
                MUCItemsRequestPacket.class, MUCMemberItemsRequestPacket.class, PubaccountItemsRequestPacket.class,
                RosterItemsRequestPacket.class, MUCItemsResultPacket.class, MUCMemberItemsResultPacket.class,
                PubaccountItemsResultPacket.class, RosterItemsResultPacket.class,
                MUCInfoRequestPacket.class, MUCInfoResultPacket.class,
                MUCSearchRequestPacket.class, PubaccountSearchRequestPacket.class, UserSearchRequestPacket.class,
                MUCSearchResultPacket.class, PubaccountSearchResultPacket.class, UserSearchResultPacket.class,
                MUCIncrementalSyncPacket.class, RosterIncrementalSyncPacket.class,
                VCardPacket.class, RosterVCardsPacket.class);
    }

    private PacketCodec() {
    }

    @SafeVarargs
    private static void register(Class<? extends JumpPacket>... classes) {
        for (Class<? extends JumpPacket> c : classes) {
            TYPES.put(c.getSimpleName(), c);
        }
    }

    /** One line of the wire, without the trailing '\n'. */
    public static String encode(JumpPacket packet) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("type", packet.getClass().getSimpleName());
        envelope.put("packet", packet);
        return JSON.toJSONString(envelope, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** @throws RuntimeException when the line is not a packet */
    public static JumpPacket decode(String line) {
        JSONObject envelope = JSON.parseObject(line);
        String type = envelope.getString("type");
        Class<? extends JumpPacket> c = typeOf(type);
        if (c == null) {
            throw new IllegalArgumentException("unknown packet type " + type);
        }
        JSONObject body = envelope.getJSONObject("packet");
        return (body == null ? new JSONObject() : body).toJavaObject(c);
    }

    private static Class<? extends JumpPacket> typeOf(String type) {
        if (type == null) {
            return null;
        }
        Class<? extends JumpPacket> c = TYPES.get(type);
        if (c == null && type.indexOf('.') > 0) {
            try {
                Class<?> named = Class.forName(type, false, PacketCodec.class.getClassLoader());
                if (JumpPacket.class.isAssignableFrom(named)) {
                    c = named.asSubclass(JumpPacket.class);
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        return c;
    }

    /** A copy as a HashMap: integral numbers Long, decimals Double, nested maps HashMap, arrays ArrayList. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> normalize(Map<String, ?> map) {
        return map == null ? null : (Map<String, Object>) normalizeValue(map);
    }

    private static Object normalizeValue(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(e.getKey()), normalizeValue(e.getValue()));
            }
            return copy;
        }
        if (value instanceof Collection) {
            List<Object> copy = new ArrayList<Object>();
            for (Object o : (Collection<?>) value) {
                copy.add(normalizeValue(o));
            }
            return copy;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof BigDecimal || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
