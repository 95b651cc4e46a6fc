/* Stand-in for the IM server's storage (behind ImTcpServer and ImRestApi): every message with its conversation's
   session version and read marks, rosters, profile cards, groups, public accounts (seeded from
   stubs/server/pubaccounts.json), chat settings, tags and uploaded files, in memory. Users, groups and public
   accounts are held by bare id ("10086"); JIDs are "<id>.<appKey>.<etpKey>@<domain>" (groups @conference.<domain>,
   public accounts @pubaccount.<domain>), the key suffix learned from the first login. Callers lock on it. */
package com.lantano.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.yonyou.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ImStore {
    /** What the IM server asks of the app server. */
    public interface Directory {
        /** The user id an IM token belongs to; null: no such token. */
        String userOfToken(String token);

        /** The user's card (name, photo, mobile, ...); null: none known. */
        default VCardEntity card(String userId) {
            return null;
        }

        /** Every user id, for the user search. */
        default Collection<String> users() {
            return Collections.emptyList();
        }
    }

    /** One stored message. kind chat / groupchat / pubaccount; for pubaccount, fromPub: sent by the account. */
    public static class Msg {
        public String id, kind, sender, target, content;
        public int contentType, statRead;
        public long ts, version;
        public boolean revoked, fromPub;
        public Conv conv;
        /** Group messages with @: who is to read it, and who has. */
        public final Set<String> occupants = new LinkedHashSet<>(), readers = new LinkedHashSet<>();
    }

    /** A conversation: chat a,b = the two users; groupchat a = room; pubaccount a = account, b = user. */
    public static class Conv {
        public String kind, a, b;
        public long version, changed;
        public final List<Msg> msgs = new ArrayList<>();
        /** user → version read up to; user → time the user removed the chat from the recent list */
        public final Map<String, Long> read = new HashMap<>(), removed = new HashMap<>();
    }

    public static class Member {
        public String id;
        public MucMemberItem.Affiliation affiliation = MucMemberItem.Affiliation.member;
        public long joinDate, assignAdminTime, ts;
    }

    public static class Room {
        public String id, name, photo, cipher, qrCodeCreator;
        public long ts;
        public boolean safeModel;
        public AnnouncementEntity announcement;
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final Set<String> collectors = new LinkedHashSet<>();
    }

    public record Upload(String id, byte[] data, String name, String creator, int mediaType, int original, long ts) {}

    public final String domain;
    public final Directory directory;
    /** ".<appKey>.<etpKey>"; null until the first login or setKeys. */
    public String suffix;
    public final Map<String, Conv> convs = new LinkedHashMap<>();
    public final Map<String, Msg> msgs = new HashMap<>();
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    /** owner → contact → item */
    public final Map<String, Map<String, RosterItem>> rosters = new HashMap<>();
    public final Map<String, Map<String, FavoritedRosterItem>> favorites = new HashMap<>();
    /** Cards the users set themselves (VCardPacket set). */
    public final Map<String, VCardEntity> cards = new HashMap<>();
    /** YYUserProfile JSON by user. */
    public final Map<String, JSONObject> profiles = new HashMap<>();
    /** Public accounts as in pubaccounts.json, by id; followers' sets by user. */
    public final Map<String, JSONObject> pubAccounts = new LinkedHashMap<>();
    public final Map<String, Set<String>> follows = new HashMap<>();
    /** "user:<id>", "roster:<owner>:<id>", "pub:<owner>:<id>" → tags */
    public final Map<String, List<String>> tags = new HashMap<>();
    public final Map<String, Upload> uploads = new HashMap<>();
    /** Public account menu events, device tokens and passwords as posted. */
    public final List<JSONObject> menuEvents = new ArrayList<>();
    public final Map<String, JSONObject> deviceTokens = new HashMap<>();
    public final Map<String, String> passwords = new HashMap<>();
    /** Face-to-face gatherings: cipher → room id, and users gathered. */
    public final Map<String, String> faceRooms = new HashMap<>();
    public final Map<String, Set<String>> faceUsers = new HashMap<>();

    private long lastTs, seq;

    public ImStore(String domain, Directory directory) {
        this.domain = domain;
        this.directory = directory;
        loadPubAccounts();
    }

    public long now() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }

    public String newId() {
        return Long.toString(System.currentTimeMillis(), 36) + (++seq);
    }

    public void setKeys(String appKey, String etpKey) {
        suffix = ("." + appKey + "." + etpKey).toLowerCase(Locale.ROOT);
    }

    // ---- JIDs

    private String sfx() {
        return suffix == null ? "" : suffix;
    }

    public String userJid(String id) {
        return id + sfx() + "@" + domain;
    }

    public String roomJid(String id) {
        return id + sfx() + "@conference." + domain;
    }

    public String pubJid(String id) {
        return id + sfx() + "@pubaccount." + domain;
    }

    /** The id in any form the client sends: "10086.a.e@d/pc", "10086.a.e", "10086/pc", "10086" → "10086". */
    public static String bare(String jid) {
        if (jid == null) return null;
        int cut = jid.length();
        for (char c : new char[]{'.', '@', '/'}) {
            int i = jid.indexOf(c);
            if (i >= 0 && i < cut) cut = i;
        }
        return jid.substring(0, cut).toLowerCase(Locale.ROOT);
    }

    static String server(String jid) {
        int at = jid == null ? -1 : jid.indexOf('@');
        if (at < 0) return "";
        int slash = jid.indexOf('/', at);
        return jid.substring(at + 1, slash < 0 ? jid.length() : slash);
    }

    public static boolean isRoomJid(String jid) {
        return server(jid).startsWith("conference");
    }

    public static boolean isPubJid(String jid) {
        return server(jid).contains("pubaccount");
    }

    // ---- conversations and messages

    public Conv conv(String kind, String a, String b) {
        if (kind.equals("chat") && a.compareTo(b) > 0) return conv(kind, b, a);
        return convs.computeIfAbsent(kind + ":" + a + ":" + b, k -> {
            Conv c = new Conv();
            c.kind = kind;
            c.a = a;
            c.b = b;
            return c;
        });
    }

    /** Stores a message under the next version of its conversation; the sender has read up to it. */
    public Msg add(Conv c, String id, String sender, String target, int contentType, String content) {
        Msg m = new Msg();
        m.id = id == null || msgs.containsKey(id) ? newId() : id;
        m.kind = c.kind;
        m.conv = c;
        m.sender = sender;
        m.target = target;
        m.contentType = contentType;
        m.content = content;
        m.ts = c.changed = now();
        m.version = ++c.version;
        c.msgs.add(m);
        msgs.put(m.id, m);
        c.read.merge(sender, m.version, Math::max);
        return m;
    }

    /** The peer's JID as a user sees the conversation. */
    public String peerJid(Conv c, String user) {
        return switch (c.kind) {
            case "groupchat" -> roomJid(c.a);
            case "pubaccount" -> pubJid(c.a);
            default -> userJid(c.a.equals(user) ? c.b : c.a);
        };
    }

    /** A message as the REST API gives it (YYMessageHistroy.MessageHistoryItem). */
    public JSONObject item(Msg m) {
        JSONObject o = new JSONObject(true);
        o.put("packetId", m.id);
        switch (m.kind) {
            case "groupchat" -> {
                o.put("mucid", roomJid(m.target));
                o.put("sender", m.sender);
                o.put("receiver", roomJid(m.target));
            }
            case "pubaccount" -> {
                o.put("sender", m.fromPub ? pubJid(m.sender) : pubJid(m.target) + "/" + m.sender);
                o.put("receiver", m.fromPub ? userJid(m.target) : pubJid(m.target));
            }
            default -> {
                o.put("sender", userJid(m.sender));
                o.put("receiver", userJid(m.target));
            }
        }
        o.put("contentType", m.revoked ? 13 : m.contentType);
        o.put("content", m.content);
        o.put("ts", m.ts);
        o.put("sessionVersion", m.version);
        return o;
    }

    /** The conversations the user takes part in. */
    public List<Conv> convsOf(String user) {
        List<Conv> list = new ArrayList<>();
        for (Conv c : convs.values()) {
            boolean mine = switch (c.kind) {
                case "groupchat" -> rooms.containsKey(c.a) && rooms.get(c.a).members.containsKey(user);
                case "pubaccount" -> c.b.equals(user);
                default -> c.a.equals(user) || c.b.equals(user);
            };
            if (mine) list.add(c);
        }
        return list;
    }

    // ---- users

    /** The user's card: the app server's, overlaid with what the user set, plus the user's tags. */
    public VCardEntity card(String id) {
        JSONObject merged = new JSONObject();
        for (VCardEntity src : new VCardEntity[]{directory.card(id), cards.get(id)}) {
            if (src != null) ((JSONObject) JSON.toJSON(src)).forEach((k, v) -> {
                if (v != null) merged.put(k, v);
            });
        }
        VCardEntity c = merged.toJavaObject(VCardEntity.class);
        c.setUserId(userJid(id));
        List<String> t = tags.get("user:" + id);
        if (t != null) c.setTags(new ArrayList<>(t));
        return c;
    }

    public Map<String, RosterItem> roster(String owner) {
        return rosters.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    /** owner's item for other, made if missing. */
    public RosterItem rosterItem(String owner, String other) {
        return roster(owner).computeIfAbsent(other, k -> {
            RosterItem i = new RosterItem();
            i.setJid(userJid(other));
            i.setSubscription(RosterItem.Subscription.none.name());
            i.setName(card(other).getName());
            return i;
        });
    }

    /** Makes a and b contacts of each other (subscription both). */
    public void befriend(String a, String b) {
        for (String[] p : new String[][]{{a, b}, {b, a}}) {
            RosterItem i = rosterItem(p[0], p[1]);
            i.setSubscription(RosterItem.Subscription.both.name());
            i.setAsk(0);
            i.setRecv(0);
        }
    }

    public boolean isContact(String a, String b) {
        RosterItem i = roster(a).get(b);
        return i != null && RosterItem.Subscription.both.name().equals(i.getSubscription());
    }

    public JSONObject profile(String user) {
        return profiles.computeIfAbsent(user, k -> {
            JSONObject p = new JSONObject(true);
            p.put("userId", user);
            for (String list : new String[]{"muteItems", "stickItems", "groupAssistantItems", "intelligentableItems"}) {
                p.put(list, new JSONArray());
            }
            p.put("noPushStatus", 0);
            JSONObject s = new JSONObject(true);
            s.put("silenceModeSwitch", "off");
            s.put("noDisturbSwitch", "off");
            for (String flag : new String[]{"vibration", "sound", "preview", "remind"}) s.put(flag, true);
            p.put("profile", s);
            return p;
        });
    }

    // ---- groups

    public Room room(String id) {
        return id == null ? null : rooms.get(bare(id));
    }

    public Room newRoom(String id, String name, String owner) {
        Room r = new Room();
        r.id = id == null || rooms.containsKey(id) ? String.valueOf(1_000_000 + ++seq) : id;
        r.name = name;
        r.ts = now();
        rooms.put(r.id, r);
        addMember(r, owner).affiliation = MucMemberItem.Affiliation.owner;
        return r;
    }

    public Member addMember(Room r, String user) {
        Member m = r.members.get(user);
        if (m == null) {
            m = new Member();
            m.id = user;
            m.joinDate = now();
            r.members.put(user, m);
        }
        m.ts = r.ts = now();
        return m;
    }

    public MucMemberItem memberItem(Member m) {
        MucMemberItem i = new MucMemberItem();
        VCardEntity c = card(m.id);
        i.setJid(userJid(m.id));
        i.setName(c.getName());
        i.setPhoto(c.getPhoto());
        i.setAffiliation(m.affiliation);
        i.setJoinDate(m.joinDate);
        i.setAssignAdminTime(m.assignAdminTime);
        return i;
    }

    public List<MucMemberItem> memberItems(Room r, int limit) {
        List<MucMemberItem> list = new ArrayList<>();
        for (Member m : r.members.values()) {
            if (limit > 0 && list.size() >= limit) break;
            list.add(memberItem(m));
        }
        return list;
    }

    public MUCItem mucItem(Room r, String viewer, int membersLimit) {
        MUCItem i = new MUCItem();
        i.setJid(roomJid(r.id));
        i.setName(r.name);
        i.setPhoto(r.photo);
        i.setCollected(r.collectors.contains(viewer) ? 1 : 0);
        i.setNumberOfMembers(r.members.size());
        i.setTag(new String[0]);
        i.setAnnouncement(r.announcement);
        i.setSafeModel(r.safeModel);
        i.setTs(r.ts);
        i.setMembers(memberItems(r, membersLimit));
        return i;
    }

    public List<Room> roomsOf(String user) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.members.containsKey(user)) list.add(r);
        }
        return list;
    }

    // ---- public accounts

    /** Reads pubaccounts.json from the class path, else from stubs/server/ under the working directory. */
    private void loadPubAccounts() {
        try (InputStream in = ImStore.class.getResourceAsStream("/pubaccounts.json")) {
            Path file = Path.of("stubs", "server", "pubaccounts.json");
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.exists(file) ? Files.readString(file) : "[]";
            for (Object o : JSON.parseArray(text)) addPubAccount((JSONObject) o);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Adds or replaces an account: {id, name, photo, type, businessId, followAll, menu:{...}}. */
    public void addPubAccount(JSONObject account) {
        JSONObject a = account.clone();
        a.put("ts", now());
        pubAccounts.put(bare(a.getString("id")), a);
        if (a.getBooleanValue("followAll")) follows.values().forEach(s -> s.add(bare(a.getString("id"))));
    }

    /** The accounts the user follows; at first the followAll ones. */
    public Set<String> follows(String user) {
        return follows.computeIfAbsent(user, k -> {
            Set<String> s = new LinkedHashSet<>();
            pubAccounts.forEach((id, a) -> {
                if (a.getBooleanValue("followAll")) s.add(id);
            });
            return s;
        });
    }

    public PubaccountItem pubItem(String id) {
        JSONObject a = pubAccounts.get(id);
        PubaccountItem i = new PubaccountItem();
        i.setJid(pubJid(id));
        i.setName(a.getString("name"));
        i.setPhoto(a.getString("photo"));
        i.setType(a.getIntValue("type"));
        i.setBusinessId(a.getString("businessId"));
        return i;
    }

    /** The menu as the REST API gives it (YYPubAccountMenu), null when the account has none. */
    public JSONObject pubMenu(String id) {
        JSONObject a = pubAccounts.get(id), menu = a.getJSONObject("menu");
        if (menu == null) return null;
        JSONObject m = new JSONObject(true);
        m.put("menuInfo", menu.toJSONString());
        m.put("ts", a.getLongValue("ts"));
        m.put("messageModel", a.getIntValue("messageModel"));
        return m;
    }

    /** An account as the REST API lists it (YYLoadPubaccounts.ListBean). */
    public JSONObject pubBean(String id, String viewer) {
        JSONObject o = (JSONObject) JSON.toJSON(pubItem(id));
        List<String> t = tags.get("pub:" + viewer + ":" + id);
        o.put("tag", t == null ? new ArrayList<>() : t);
        o.put("menu", pubMenu(id));
        return o;
    }

    public static List<String> list(String raw) {
        List<String> out = new ArrayList<>();
        if (raw == null) return out;
        for (String s : raw.trim().replaceAll("^\\[|]$", "").split(",")) {
            s = s.trim().replaceAll("^['\"]|['\"]$", "");
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    public Upload addUpload(byte[] data, String name, String creator, int mediaType, int original) {
        Upload u = new Upload(UUID.randomUUID().toString().replace("-", ""), data, name, creator, mediaType, original, now());
        uploads.put(u.id(), u);
        return u;
    }
}
