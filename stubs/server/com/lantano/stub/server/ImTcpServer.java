/* Stand-in for the IM server's TCP endpoint (the JUMP protocol on stubs/jump's wire: one JSON packet a line, see
   org.jump.util.PacketCodec): login by IM token, ping, routing of chat / group / public-account messages (receipt
   to the sender first, per-conversation session versions, storage for history, delivery to offline users at their
   next login, carbons to the sender's other sessions), read receipts, rosters and presence, profile cards,
   searches, groups (create, invite, kick, exit, dismiss, rename, owner change, collect, face-to-face) and public
   accounts. Loopback only, one thread per client; the state is the ImStore, locked while a packet is handled. */
package com.lantano.stub.server;

import com.lantano.stub.server.ImStore.Conv;
import com.lantano.stub.server.ImStore.Member;
import com.lantano.stub.server.ImStore.Msg;
import com.lantano.stub.server.ImStore.Room;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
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
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.yonyou.uap.sns.protocol.packet.message.PubAccountMessagePacket;
import com.yonyou.uap.sns.protocol.packet.muc.AbstactMUCFacePacket.OperationType;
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
import com.yonyou.uap.sns.protocol.packet.support.MucOnlineDeliverPacket;
import com.yonyou.uap.sns.protocol.util.IDMaker;

import org.jump.packet.ClosePacket;
import org.jump.packet.ErrorPacket;
import org.jump.packet.LoginPacket;
import org.jump.packet.LoginResultPacket;
import org.jump.packet.PingPacket;
import org.jump.packet.PongPacket;
import org.jump.util.PacketCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves line-based packets on the loopback interface: an accept thread starts one daemon thread
 * per connection, and each Session decodes one packet per line and handles it while holding the
 * ImStore's lock, so handlers from all clients run one at a time. Until a login whose token the
 * Directory maps to the bare username succeeds, only ping and login are answered and other packets
 * get a 401 error. A message is stored through ImStore.add and acknowledged to its sender with a
 * receipt carrying the session version before it is routed. Packets for users with no session wait
 * in the offline map until that user's next login.
 */
public class ImTcpServer {
    private final ImStore store;
    private final ServerSocket server;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Packets for users who had no session, delivered at their next login. */
    private final Map<String, List<JumpPacket>> offline = new HashMap<>();

    private ImTcpServer(int port, ImStore store) throws IOException {
        this.store = store;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::acceptLoop, "stand-in-im-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Listens on 127.0.0.1:port (0: a free port). */
    public static ImTcpServer start(int port, ImStore store) {
        try {
            return new ImTcpServer(port, store);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public ImStore store() {
        return store;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        sessions.forEach(Session::close);
    }

    public boolean isOnline(String user) {
        return sessions.stream().anyMatch(s -> user.equals(s.user));
    }

    /** Sends p to every session of the users (e.g. a *OnlineDeliverPacket); no queueing. */
    public void push(Collection<String> users, JumpPacket p) {
        synchronized (store) {
            for (Session s : sessions) {
                if (users.contains(s.user)) s.send(p);
            }
        }
    }

    public void push(String user, JumpPacket p) {
        push(List.of(user), p);
    }

    /** Ends every session of the user with a ClosePacket (409 conflict, 4010 kicked out, 4011 password changed). */
    public void close(String user, int code, String reason) {
        for (Session s : sessions) {
            if (user.equals(s.user)) s.closeWith(code, reason);
        }
    }

    /** A message from public account pubId to user (stored, delivered now or at the next login); its id. */
    public String sendFromPubAccount(String pubId, String user, int contentType, String content) {
        synchronized (store) {
            Msg m = store.add(store.conv("pubaccount", pubId, user), null, pubId, user, contentType, content);
            m.fromPub = true;
            PubAccountMessagePacket p = new PubAccountMessagePacket(m.id, store.pubJid(pubId), store.userJid(user), null,
                    content, true, m.ts);
            p.setContentType(contentType);
            p.setSessionVersion(m.version);
            deliver(user, p, null);
            return m.id;
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Session s = new Session(server.accept());
                Thread t = new Thread(s, "stand-in-im-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** To every session of user but except; to the offline queue when the user has no session. */
    void deliver(String user, JumpPacket p, Session except) {
        boolean online = false;
        for (Session s : sessions) {
            if (user.equals(s.user)) {
                online = true;
                if (s != except) s.send(p);
            }
        }
        if (!online) offline.computeIfAbsent(user, k -> new ArrayList<>()).add(p);
    }

    /** The reply (request's id) to req, then the same packet with a new id to every other session of users. */
    void fanOut(JumpPacket p, Session req, String reqId, Collection<String> users) {
        if (req != null) {
            p.setId(reqId);
            req.send(p);
        }
        p.setId(IDMaker.makeId());
        for (Session s : sessions) {
            if (s != req && users.contains(s.user)) s.send(p);
        }
    }

    MUCDetailInfoResultPacket detail(Room r, MUCDetailInfoResultPacket.Type type, String operator, List<String> operhand) {
        MUCDetailInfoResultPacket d = new MUCDetailInfoResultPacket();
        d.setType(type);
        d.setFrom(store.roomJid(r.id));
        d.setMembers(store.memberItems(r, 0));
        List<String> hands = new ArrayList<>();
        for (String h : operhand) hands.add(store.userJid(h));
        d.setOperhand(hands);
        d.setOperator(operator == null ? null : store.userJid(operator));
        d.setCipher(r.cipher);
        d.setQrCodeCreator(r.qrCodeCreator);
        d.setCreationdate(new Date(store.now()));
        d.setNaturalLanguageName(r.name);
        d.setNumberOfMembers(r.members.size());
        d.setTag(new String[0]);
        d.setAnnouncement(r.announcement);
        d.setSafeModel(r.safeModel);
        d.setTs(r.ts);
        d.setPhoto(r.photo);
        return d;
    }

    final class Session implements Runnable {
        final Socket socket;
        final Writer out;
        String user, jid;
        boolean available;
        PresencePacket presence;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(JumpPacket p) {
            try {
                out.write(PacketCodec.encode(p));
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void error(JumpPacket req, int code, String text) {
            send(new ErrorPacket(req.getId(), code, text));
        }

        void closeWith(int code, String reason) {
            send(new ClosePacket(code, reason));
            close();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isBlank()) continue;
                    JumpPacket p;
                    try {
                        p = PacketCodec.decode(line);
                    } catch (RuntimeException e) {
                        System.out.println("[IM] undecodable line skipped: " + line);
                        continue;
                    }
                    synchronized (store) {
                        try {
                            handle(p);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            error(p, 500, String.valueOf(e));
                        }
                    }
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                close();
                synchronized (store) {
                    if (sessions.remove(this) && available) {
                        PresencePacket gone = new PresencePacket(null, PresencePacket.Type.unavailable);
                        gone.setFrom(jid);
                        toContacts(gone);
                    }
                }
            }
        }

        private void handle(JumpPacket p) {
            if (p instanceof PingPacket) {
                send(new PongPacket(p.getId()));
            } else if (p instanceof LoginPacket l) {
                login(l);
            } else if (user == null) {
                error(p, 401, "not authorized");
            } else if (p instanceof MessagePacket || p instanceof MUCMessagePacket || p instanceof PubAccountMessagePacket) {
                message((AbstractMessagePacket) p);
            } else if (p instanceof MessageReceiptsPacket r) {
                receipt(r);
            } else if (p instanceof PresencePacket pr) {
                presence(pr);
            } else if (p instanceof RosterItemsRequestPacket) {
                RosterItemsResultPacket r = new RosterItemsResultPacket();
                for (RosterItem i : store.roster(user).values()) {
                    if (!RosterItem.Subscription.none.name().equals(i.getSubscription()) || i.getAsk() == 1 || i.getRecv() == 1) {
                        r.getItems().add(i);
                    }
                }
                r.getFavoritedItems().addAll(store.favorites.getOrDefault(user, Map.of()).values());
                reply(p, r);
            } else if (p instanceof RosterPacket rp && rp.getItem() != null) {
                String other = ImStore.bare(rp.getItem().getJid());
                if (RosterItem.Subscription.remove.name().equals(rp.getItem().getSubscription())) {
                    unfriend(other);
                    reply(p, rp);
                } else {
                    RosterItem i = store.rosterItem(user, other);
                    if (rp.getItem().getName() != null) i.setName(rp.getItem().getName());
                    if (rp.getItem().getGroups() != null) i.setGroups(rp.getItem().getGroups());
                    rp.setItem(i);
                    fanOut(rp, this, rp.getId(), List.of(user));
                }
            } else if (p instanceof FavoritedRosterPacket fp && fp.getFavoritedRosterItem() != null) {
                FavoritedRosterItem item = fp.getFavoritedRosterItem();
                String other = ImStore.bare(item.getJid());
                Map<String, FavoritedRosterItem> mine = store.favorites.computeIfAbsent(user, k -> new HashMap<>());
                if (item.getSubscription() == FavoritedRosterItem.Subscription.remove) {
                    mine.remove(other);
                    item.setSubscription(FavoritedRosterItem.Subscription.none);
                } else {
                    item = favorite(other, item.getName());
                }
                fp.setFavoritedRosterItem(item);
                fanOut(fp, this, fp.getId(), List.of(user));
            } else if (p instanceof RosterIncrementalSyncPacket sp) {
                for (RosterSyncItem i : sp.getItems()) {
                    String other = ImStore.bare(i.getJid());
                    store.befriend(user, other);
                    if (i.getName() != null) store.rosterItem(user, other).setName(i.getName());
                }
                for (String jid : sp.getRemoves()) unfriend(ImStore.bare(jid));
            } else if (p instanceof VCardPacket v) {
                vcard(v);
            } else if (p instanceof UserSearchRequestPacket us) {
                UserSearchResultPacket r = new UserSearchResultPacket();
                Set<String> ids = new LinkedHashSet<>(store.directory.users());
                ids.addAll(store.cards.keySet());
                ids.addAll(store.rosters.keySet());
                sessions.forEach(s -> ids.add(s.user));
                String key = us.getKey() == null ? "" : us.getKey().trim();
                for (String id : ids) {
                    VCardEntity c = id == null ? null : store.card(id);
                    if (c != null && !key.isEmpty() && (id.equals(ImStore.bare(key)) || key.equals(c.getMobile())
                            || c.getName() != null && c.getName().contains(key))) {
                        UserItem u = new UserItem();
                        u.setJid(c.getUserId());
                        u.setName(c.getName());
                        u.setPhoto(c.getPhoto());
                        u.setEmail(c.getEmail());
                        u.setMobile(c.getMobile());
                        r.getItems().add(u);
                    }
                }
                reply(p, r);
            } else if (p instanceof PubaccountSearchRequestPacket ps) {
                PubaccountSearchResultPacket r = new PubaccountSearchResultPacket();
                String key = ps.getKey() == null ? "" : ps.getKey().trim();
                store.pubAccounts.forEach((id, a) -> {
                    if (!key.isEmpty() && (id.contains(ImStore.bare(key)) || a.getString("name").contains(key))) {
                        r.getItems().add(store.pubItem(id));
                    }
                });
                reply(p, r);
            } else if (p instanceof PubaccountItemsRequestPacket) {
                PubaccountItemsResultPacket r = new PubaccountItemsResultPacket();
                for (String id : store.follows(user)) {
                    if (store.pubAccounts.containsKey(id)) r.getItems().add(store.pubItem(id));
                }
                reply(p, r);
            } else if (p instanceof MUCItemsRequestPacket) {
                MUCItemsResultPacket r = new MUCItemsResultPacket();
                for (Room room : store.roomsOf(user)) r.getItems().add(store.mucItem(room, user, 0));
                reply(p, r);
            } else if (p instanceof MUCVersionItemsRequestPacket vr) {
                MUCVersionItemsResultPacket r = new MUCVersionItemsResultPacket();
                r.setTs(vr.getTs());
                for (Room room : store.roomsOf(user)) {
                    r.getRoomNames().add(store.roomJid(room.id));
                    if (room.ts > vr.getTs()) r.getRoomItems().add(store.mucItem(room, user, 0));
                    r.setTs(Math.max(r.getTs(), room.ts));
                }
                reply(p, r);
            } else if (p instanceof MUCSearchRequestPacket ms) {
                MUCSearchResultPacket r = new MUCSearchResultPacket();
                String key = ms.getKey() == null ? "" : ms.getKey().trim();
                for (Room room : store.rooms.values()) {
                    if (!key.isEmpty() && (room.id.equals(ImStore.bare(key)) || room.name != null && room.name.contains(key))) {
                        r.getItems().add(store.mucItem(room, user, 0));
                    }
                }
                reply(p, r);
            } else if (p instanceof MUCCreatePacket c) {
                Room r = store.newRoom(p.getTo() == null ? null : ImStore.bare(p.getTo()), c.getNaturalLanguageName(), user);
                List<String> invited = new ArrayList<>();
                for (String i : c.getInvitees()) {
                    if (!r.members.containsKey(ImStore.bare(i))) invited.add(ImStore.bare(i));
                    store.addMember(r, ImStore.bare(i));
                }
                fanOut(detail(r, MUCDetailInfoResultPacket.Type.create, user, invited), this, p.getId(), r.members.keySet());
            } else if (p instanceof MUCFaceOperatePacket f) {
                face(f);
            } else if (p instanceof MUCIncrementalSyncPacket sp) {
                for (MUCSyncItem i : sp.getItems()) { // id + name: rename a group of the user's, or make it
                    Room g = store.room(i.getId());
                    if (g == null) store.newRoom(ImStore.bare(i.getId()), i.getName(), user);
                    else if (g.members.containsKey(user) && i.getName() != null) g.name = i.getName();
                }
                for (String id : sp.getRemoves()) {
                    Room g = store.room(id);
                    if (g != null && g.members.containsKey(user)) muc(new MUCMemberExitPacket(), g, g.members.get(user));
                }
            } else {
                Room r = store.room(p.getTo());
                if (r == null) {
                    error(p, 404, "no such group: " + p.getTo());
                } else {
                    muc(p, r, r.members.get(user));
                }
            }
        }

        private void reply(JumpPacket req, JumpPacket result) {
            result.setId(req.getId());
            send(result);
        }

        private void login(LoginPacket l) {
            String id = l.getPassword() == null ? null : store.directory.userOfToken(l.getPassword());
            if (l.isAnonymous() || id == null || !id.equals(ImStore.bare(l.getUsername()))) {
                error(l, 4010, "authentication error");
                return;
            }
            if (user != null) {
                error(l, 409, "already logged in");
                return;
            }
            String name = l.getUsername().toLowerCase();
            if (store.suffix == null && name.indexOf('.') > 0) store.suffix = name.substring(name.indexOf('.'));
            String resource = l.getResource() == null || l.getResource().isEmpty() ? "android" : l.getResource();
            for (Session s : sessions) {
                if (id.equals(s.user) && s.jid.endsWith("/" + resource)) {
                    sessions.remove(s);
                    s.closeWith(409, "conflict");
                }
            }
            user = id;
            jid = store.userJid(id) + "/" + resource;
            sessions.add(this);
            send(new LoginResultPacket(l.getId(), jid));
            List<JumpPacket> waiting = offline.remove(id);
            if (waiting != null) waiting.forEach(this::send);
        }

        private void message(AbstractMessagePacket p) {
            Msg old = store.msgs.get(p.getId());
            if (old != null && old.sender.equals(user)) { // a resend: answered, not routed again
                send(new MessageReceiptsPacket(old.id, p.getTo(), jid, null, old.version));
                return;
            }
            String target = ImStore.bare(p.getTo());
            Conv c;
            Room room = null;
            if (p instanceof MUCMessagePacket) {
                room = store.room(target);
                if (room == null || !room.members.containsKey(user)) {
                    error(p, 403, "not a member of the group");
                    return;
                }
                c = store.conv("groupchat", target, "");
            } else if (p instanceof PubAccountMessagePacket) {
                if (!store.pubAccounts.containsKey(target)) {
                    error(p, 404, "no such public account");
                    return;
                }
                c = store.conv("pubaccount", target, user);
            } else {
                c = store.conv("chat", user, target);
            }
            Msg m = store.add(c, p.getId(), user, target, p.getContentType(), p.getContent());
            send(new MessageReceiptsPacket(m.id, p.getTo(), jid, null, m.version));
            p.setId(m.id);
            p.setDateline(m.ts);
            p.setSessionVersion(m.version);
            if (p instanceof MUCMessagePacket mp) {
                m.statRead = mp.getStatRead();
                if (m.statRead == 1) m.occupants.addAll(room.members.keySet());
                if (m.statRead == 2 && mp.getStatMem() != null) mp.getStatMem().forEach(x -> m.occupants.add(ImStore.bare(x)));
                m.occupants.remove(user);
                p.setFrom(store.roomJid(target) + "/" + user);
                p.setTo(store.roomJid(target));
                for (String member : room.members.keySet()) deliver(member, p, this);
            } else if (p instanceof PubAccountMessagePacket) {
                p.setFrom(store.pubJid(target) + "/" + user);
                p.setTo(store.pubJid(target));
                deliver(user, p, this);
            } else {
                p.setFrom(jid);
                p.setTo(store.userJid(target));
                MessageCarbonPacket carbon = new MessageCarbonPacket((MessagePacket) p);
                if (!target.equals(user)) deliver(target, p, null);
                for (Session s : sessions) {
                    if (s != this && user.equals(s.user)) s.send(carbon);
                }
            }
        }

        private void receipt(MessageReceiptsPacket r) {
            if (!MessageReceiptsPacket.STATE_READED.equals(r.getState())) return; // delivery acks
            String to = r.getTo(), target = ImStore.bare(to);
            Msg read = store.msgs.get(r.getId());
            long v = r.getSessionVersion() > 0 ? r.getSessionVersion() : read == null ? 0 : read.version;
            Conv c = ImStore.isRoomJid(to) ? store.conv("groupchat", target, "")
                    : ImStore.isPubJid(to) ? store.conv("pubaccount", target, user) : store.conv("chat", user, target);
            c.read.merge(user, Math.min(v, c.version), Math::max);
            c.changed = store.now();
            r.setFrom(jid);
            r.setSessionVersion(v);
            if (c.kind.equals("chat") && !target.equals(user)) {
                for (Session s : sessions) {
                    if (target.equals(s.user)) s.send(r);
                }
            }
            for (Session s : sessions) {
                if (s != this && user.equals(s.user)) s.send(r);
            }
            if (c.kind.equals("groupchat")) {
                for (Msg m : c.msgs) {
                    if (m.version <= v && m.occupants.contains(user) && m.readers.add(user)) {
                        MucOnlineDeliverPacket d = new MucOnlineDeliverPacket("statRead", Map.of("packetId", m.id,
                                "readCount", m.readers.size(), "statRead", m.statRead, "occupantCount", m.occupants.size()));
                        d.setFrom(store.roomJid(target) + "/" + user);
                        push(m.sender, d);
                    }
                }
            }
        }

        private void presence(PresencePacket p) {
            String to = p.getTo();
            p.setFrom(store.userJid(user));
            if (to == null || to.isEmpty()) { // own availability
                boolean was = available;
                available = p.getType() != PresencePacket.Type.unavailable;
                p.setFrom(jid);
                presence = p;
                toContacts(p);
                if (available && !was) {
                    for (Session s : sessions) {
                        if (s.available && store.isContact(user, s.user)) send(s.presence);
                    }
                }
                return;
            }
            String other = ImStore.bare(to);
            PresencePacket.Type type = p.getType();
            if (ImStore.isPubJid(to)) {
                if (!store.pubAccounts.containsKey(other)) {
                    error(p, 7001, "no such public account");
                    return;
                }
                PresencePacket r = new PresencePacket(jid, type == PresencePacket.Type.subscribe
                        ? PresencePacket.Type.subscribed : PresencePacket.Type.unsubscribed);
                r.setFrom(store.pubJid(other));
                reply(p, r);
                if (type == PresencePacket.Type.subscribe) {
                    store.follows(user).add(other);
                    PubaccountItemsResultPacket added = new PubaccountItemsResultPacket();
                    added.getItems().add(store.pubItem(other));
                    fanOut(added, null, null, List.of(user));
                } else {
                    store.follows(user).remove(other);
                    r.setId(IDMaker.makeId());
                    for (Session s : sessions) {
                        if (s != this && user.equals(s.user)) s.send(r);
                    }
                }
                return;
            }
            switch (type) {
                case subscribe -> {
                    RosterItem mine = store.rosterItem(user, other), theirs = store.rosterItem(other, user);
                    if (!store.isContact(user, other)) {
                        mine.setAsk(1);
                        theirs.setRecv(1);
                    }
                    Object remark = p.getAttributes() == null ? null : p.getAttributes().get("rosterRemark");
                    if (remark != null) mine.setName(remark.toString());
                    rosterPush(user, mine);
                    rosterPush(other, theirs);
                    deliver(other, p, null);
                }
                case subscribed -> {
                    store.befriend(user, other);
                    rosterPush(user, store.rosterItem(user, other));
                    rosterPush(other, store.rosterItem(other, user));
                    deliver(other, p, null);
                    showTo(other, user); // the two see each other online from now on
                    showTo(user, other);
                }
                case unsubscribe, unsubscribed -> {
                    unfriend(other);
                    deliver(other, p, null);
                }
                case collect -> favorite(other, null);
                default -> push(other, p);
            }
        }

        private FavoritedRosterItem favorite(String other, String name) {
            FavoritedRosterItem f = store.favorites.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(other, k -> {
                FavoritedRosterItem i = new FavoritedRosterItem();
                i.setJid(store.userJid(other));
                i.setName(store.card(other).getName());
                return i;
            });
            f.setSubscription(FavoritedRosterItem.Subscription.favorite);
            if (name != null) f.setName(name);
            FavoritedRosterPacket push = new FavoritedRosterPacket();
            push.setFavoritedRosterItem(f);
            fanOut(push, null, null, List.of(user));
            return f;
        }

        private void rosterPush(String owner, RosterItem item) {
            RosterPacket rp = new RosterPacket();
            rp.setItem(item);
            fanOut(rp, null, null, List.of(owner));
        }

        /** Removes the two users from each other's roster. */
        private void unfriend(String other) {
            for (String[] pair : new String[][]{{user, other}, {other, user}}) {
                RosterItem i = store.roster(pair[0]).remove(pair[1]);
                if (i != null) {
                    i.setSubscription(RosterItem.Subscription.remove.name());
                    i.setAsk(0);
                    i.setRecv(0);
                    rosterPush(pair[0], i);
                }
            }
        }

        /** The available sessions of from show themselves to every session of to. */
        private void showTo(String from, String to) {
            for (Session a : sessions) {
                if (a.user.equals(from) && a.available) {
                    for (Session b : sessions) {
                        if (b.user.equals(to)) b.send(a.presence);
                    }
                }
            }
        }

        private void toContacts(PresencePacket p) {
            for (Session s : sessions) {
                if (s.user != null && s != this && (s.user.equals(user) || store.isContact(user, s.user))) s.send(p);
            }
        }

        private void vcard(VCardPacket v) {
            if (v.getType() == VCardPacket.Type.roster) {
                RosterVCardsPacket r = new RosterVCardsPacket();
                Set<String> ids = new LinkedHashSet<>(store.roster(user).keySet());
                ids.addAll(store.favorites.getOrDefault(user, Map.of()).keySet());
                for (String id : ids) r.getVcards().add(store.card(id));
                reply(v, r);
            } else if (v.getType() == VCardPacket.Type.set && v.getVcard() != null) {
                store.cards.put(user, v.getVcard());
                VCardPacket push = new VCardPacket(store.card(user));
                push.setType(VCardPacket.Type.push);
                Set<String> to = new LinkedHashSet<>(List.of(user));
                store.roster(user).keySet().stream().filter(o -> store.isContact(user, o)).forEach(to::add);
                fanOut(push, null, null, to);
            } else {
                String id = v.getTo() != null ? ImStore.bare(v.getTo())
                        : v.getVcard() != null && v.getVcard().getUserId() != null ? ImStore.bare(v.getVcard().getUserId()) : user;
                VCardPacket r = new VCardPacket(store.card(id));
                r.setType(VCardPacket.Type.get);
                reply(v, r);
            }
        }

        private void face(MUCFaceOperatePacket f) {
            String cipher = f.getCipher();
            Set<String> gathered = store.faceUsers.computeIfAbsent(String.valueOf(cipher), k -> new LinkedHashSet<>());
            Room r = store.room(store.faceRooms.get(String.valueOf(cipher)));
            if (f.getOperationType() == OperationType.join) {
                r = store.room(f.getTo());
                if (r == null) {
                    error(f, 404, "no such group");
                    return;
                }
                List<String> names = new ArrayList<>();
                for (String u : gathered) names.add(store.card(u).getName() == null ? u : store.card(u).getName());
                if (r.name == null) r.name = String.join("、", names);
                store.addMember(r, user).affiliation = r.members.size() == 1
                        ? MucMemberItem.Affiliation.owner : MucMemberItem.Affiliation.member;
                fanOut(detail(r, MUCDetailInfoResultPacket.Type.join, user, List.of(user)), this, f.getId(), r.members.keySet());
                return;
            }
            if (f.getOperationType() == OperationType.participation) {
                gathered.add(user);
                if (r == null) {
                    r = new Room();
                    r.id = "f" + store.newId();
                    r.cipher = cipher;
                    r.ts = store.now();
                    store.rooms.put(r.id, r);
                    store.faceRooms.put(String.valueOf(cipher), r.id);
                }
            } else {
                gathered.remove(user);
            }
            MUCFaceNotifyPacket n = new MUCFaceNotifyPacket();
            n.setOperationType(f.getOperationType());
            n.setCipher(cipher);
            n.setFrom(r == null ? null : store.roomJid(r.id));
            for (String u : gathered) {
                Member m = new Member();
                m.id = u;
                n.getMembers().add(store.memberItem(m));
            }
            Set<String> others = new LinkedHashSet<>(gathered);
            others.remove(user);
            fanOut(n, this, f.getId(), others);
        }

        /** Group requests addressed to room r; me is the requester's membership (null: not a member). */
        private void muc(JumpPacket p, Room r, Member me) {
            boolean manager = me != null && me.affiliation != MucMemberItem.Affiliation.member;
            if (p instanceof MUCInfoRequestPacket) {
                MUCInfoResultPacket i = new MUCInfoResultPacket();
                i.setRoomname(r.name);
                i.setTag(new String[0]);
                i.setPhoto(r.photo);
                i.setNumberOfMembers(r.members.size());
                reply(p, i);
            } else if (p instanceof MUCMemberItemsRequestPacket) {
                MUCMemberItemsResultPacket i = new MUCMemberItemsResultPacket();
                i.setItems(store.memberItems(r, 0));
                reply(p, i);
            } else if (p instanceof PresenceMUCPacket j && !PresenceMUCPacket.TYPE_UNAVAILABLE.equals(j.getType())) {
                if (me == null) {
                    store.addMember(r, user);
                    if (j.getQrId() != null) r.qrCodeCreator = j.getQrId();
                }
                fanOut(detail(r, MUCDetailInfoResultPacket.Type.join, user, List.of(user)), this, p.getId(), r.members.keySet());
            } else if (me == null) {
                error(p, 403, "not a member of the group");
            } else if (p instanceof MUCInviterPacket inv) {
                List<String> added = new ArrayList<>();
                for (String i : inv.getInvitees()) {
                    String id = ImStore.bare(i);
                    if (!r.members.containsKey(id)) {
                        store.addMember(r, id);
                        added.add(id);
                    }
                }
                fanOut(detail(r, MUCDetailInfoResultPacket.Type.invite, user, added), this, p.getId(), r.members.keySet());
            } else if (p instanceof MUCKickOutMemberPacket k) {
                String id = ImStore.bare(k.getMember());
                Member target = r.members.get(id);
                if (!manager || target == null || target.affiliation.getValue() <= me.affiliation.getValue()) {
                    error(p, 403, "not allowed to remove this member");
                    return;
                }
                r.members.remove(id);
                r.ts = store.now();
                fanOut(detail(r, MUCDetailInfoResultPacket.Type.kickmember, user, List.of(id)), this, p.getId(), r.members.keySet());
                removed(r, List.of(id), "kickout", null, null);
            } else if (p instanceof MUCMemberExitPacket || p instanceof PresenceMUCPacket) {
                r.members.remove(user);
                r.ts = store.now();
                if (r.members.isEmpty()) {
                    store.rooms.remove(r.id);
                } else if (me.affiliation == MucMemberItem.Affiliation.owner) {
                    r.members.values().iterator().next().affiliation = MucMemberItem.Affiliation.owner;
                }
                removed(r, List.of(user), "exit", this, p.getId());
                fanOut(detail(r, MUCDetailInfoResultPacket.Type.exit, user, List.of(user)), null, null, r.members.keySet());
            } else if (p instanceof MUCDismissPacket) {
                if (me.affiliation != MucMemberItem.Affiliation.owner) {
                    error(p, 403, "only the owner may dismiss the group");
                    return;
                }
                store.rooms.remove(r.id);
                removed(r, r.members.keySet(), "dismiss", this, p.getId());
            } else if (p instanceof MUCInfoModifyPacket m) {
                r.name = m.getNaturalLanguageName();
                r.ts = store.now();
                fanOut(detail(r, MUCDetailInfoResultPacket.Type.modify, user, List.of()), this, p.getId(), r.members.keySet());
            } else if (p instanceof MUCRoleConversionPacket rc) {
                Member next = r.members.get(ImStore.bare(rc.getNewOwner()));
                if (me.affiliation != MucMemberItem.Affiliation.owner || next == null || next == me) {
                    error(p, 403, "not allowed to hand the group over");
                    return;
                }
                next.affiliation = MucMemberItem.Affiliation.owner;
                me.affiliation = MucMemberItem.Affiliation.member;
                next.ts = me.ts = r.ts = store.now();
                MUCRoleConversionResultPacket res = new MUCRoleConversionResultPacket();
                res.setFrom(store.roomJid(r.id));
                res.setMemberItems(List.of(store.memberItem(next), store.memberItem(me)));
                fanOut(res, this, p.getId(), r.members.keySet());
            } else if (p instanceof MUCCollectPacket cp) {
                if (cp.getType() == MUCCollectPacket.Type.remove) r.collectors.remove(user);
                else r.collectors.add(user);
                cp.setFrom(store.roomJid(r.id));
                reply(p, cp);
            } else {
                error(p, 501, "unsupported packet " + p.getClass().getSimpleName());
            }
        }

        /** Tells users the group is gone for them: the reply to req, a push to the others. */
        private void removed(Room r, Collection<String> users, String operation, Session req, String reqId) {
            MUCOperateResultPacket o = new MUCOperateResultPacket();
            o.setFrom(store.roomJid(r.id));
            o.setOperation(operation);
            fanOut(o, req, reqId, new ArrayList<>(users));
        }
    }
}
