/* Stand-in for the IM server's REST API (/sysadmin/rest, ref/app-http-api.md part 2): server time, recent-chat
   digests and message history from the stored messages, revoke, file upload and download, chat settings, tags,
   groups (list, members, announcement, safe mode, admins, read states, shared files), public accounts and
   their menus, web page titles (loopback pages only), password and device token. Mounted on the stand-in's
   HttpServer next to the app server's API; state in the ImTcpServer's ImStore, changes pushed to the sessions. */
package com.lantano.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantano.stub.server.ImStore.Conv;
import com.lantano.stub.server.ImStore.Member;
import com.lantano.stub.server.ImStore.Msg;
import com.lantano.stub.server.ImStore.Room;
import com.lantano.stub.server.ImStore.Upload;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;
import com.yonyou.uap.sns.protocol.packet.support.MucOnlineDeliverPacket;
import com.yonyou.uap.sns.protocol.packet.support.UserOnlineDeliverPacket;
import com.yonyou.uap.sns.protocol.packet.support.UserProfileOnlineDeliverPacket;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImRestApi implements HttpHandler {
    public static final String PREFIX = "/sysadmin/rest";
    private static final String USER = "user/[^/]+/[^/]+/", SEGMENT = "([^/]+)";

    interface Handler {
        /** A JSONObject or String answer, or null when the handler sent the answer itself. */
        Object handle(HttpCall c, Matcher m, String user) throws IOException;
    }

    /** userGroup: -1 no token needed, 0 token needed, n > 0: group n is the user id and must be the token's user. */
    private record Route(String method, Pattern path, int userGroup, boolean locked, Handler handler) {}

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final ImTcpServer im;
    private final ImStore store;
    private final List<Route> routes = new ArrayList<>();

    public ImRestApi(ImTcpServer im) {
        this.im = im;
        this.store = im.store();
        route("GET", "system/time", -1, (c, m, u) -> String.valueOf(System.currentTimeMillis()));
        route("GET", "resource/.*/uploaded", -1, (c, m, u) -> "0");
        route("POST", "resource/[^/]+/[^/]+/upload", 0, this::upload);
        route("GET", "resource/[^/]+/[^/]+/download", -1, this::download);
        route("GET", USER + SEGMENT + "/contactsmessage/digests?", 1, (c, m, u) -> digests(c, u));
        route("GET", USER + SEGMENT + "/msghistory/(user|groupchat|pubaccount)/" + SEGMENT + "/version/(-?\\d+)/(-?\\d+)", 1, this::history);
        route("DELETE", USER + SEGMENT + "/contacts(?:/(user|room|pub)/" + SEGMENT + ")?", 1, this::removeRecent);
        route("PUT", USER + "revokeservice/(personalmessage|groupmessage)/" + SEGMENT, 0, this::revoke);
        route("GET", USER + SEGMENT + "/profile", 1, (c, m, u) -> store.profile(u));
        route("POST|DELETE", USER + SEGMENT + "/profile/(mute|stick|groupassistant)", 1, this::profileItem);
        route("PUT", USER + SEGMENT + "/profile/push", 1, (c, m, u) -> {
            store.profile(u).put("noPushStatus", parseInt(c.param("noPushStatus"), 0));
            return changed(u, "setNoPushStatus", Map.of("noPushStatus", parseInt(c.param("noPushStatus"), 0)));
        });
        route("POST|DELETE", USER + SEGMENT + "/profile/silencemode", 1, (c, m, u) -> {
            boolean on = c.method.equals("POST");
            store.profile(u).getJSONObject("profile").put("silenceModeSwitch", on ? "on" : "off");
            return changed(u, on ? "setSilenceMode" : "cancelSilenceMode", Map.of());
        });
        route("POST|PUT", USER + SEGMENT + "/profile/nodisturbance", 1, this::noDisturb);
        route("POST", USER + SEGMENT + "/userprofile", 1, (c, m, u) -> {
            JSONObject s = store.profile(u).getJSONObject("profile");
            c.json().forEach((k, v) -> {
                if (s.containsKey(k) && s.get(k) instanceof Boolean) s.put(k, Boolean.parseBoolean(String.valueOf(v)));
            });
            return ok();
        });
        route("PUT", USER + SEGMENT + "/password", 1, (c, m, u) -> {
            if (c.param("password") == null || c.param("password").isEmpty()) throw new Fail(400, "password missing");
            store.passwords.put(u, c.param("password"));
            return ok();
        });
        route("POST|DELETE", USER + SEGMENT + "/android/huawei", 1, (c, m, u) -> {
            if (c.method.equals("DELETE")) store.deviceTokens.remove(u);
            else store.deviceTokens.put(u, new JSONObject(Map.of("deviceToken", String.valueOf(c.param("deviceToken")),
                    "huaweiPushAppId", String.valueOf(c.param("huaweiPushAppId")))));
            return ok();
        });
        routes.add(new Route("GET", Pattern.compile(USER + "assistant/webpage/information"), 0, false, (c, m, u) -> webPage(c)));
        route("POST|DELETE", USER + SEGMENT + "/vcard/tag", 1, (c, m, u) -> tag(c, "user:" + u, null));
        route("POST|DELETE", USER + SEGMENT + "/" + SEGMENT + "/roster/tag", 1, (c, m, u) -> tag(c, "roster:" + u + ":" + ImStore.bare(m.group(2)),
                store.roster(u).get(ImStore.bare(m.group(2)))));
        route("POST|DELETE", "remote/[^/]+/[^/]+/pubaccount/" + SEGMENT + "/tag", 0, (c, m, u) -> tag(c, "pub:" + u + ":" + ImStore.bare(m.group(1)), null));
        route("GET", USER + SEGMENT + "/room/increment", 1, this::roomIncrement);
        route("GET", USER + SEGMENT + "/rooms/activeRooms", 1, (c, m, u) -> {
            JSONObject rooms = new JSONObject(true);
            for (Room r : store.roomsOf(u)) {
                List<Msg> msgs = store.conv("groupchat", r.id, "").msgs;
                rooms.put(r.id, msgs.isEmpty() ? r.ts : msgs.get(msgs.size() - 1).ts);
            }
            return new JSONObject(Map.of("rooms", rooms));
        });
        route("GET", "user/[^/]+/[^/]+/rooms/" + SEGMENT + "/" + SEGMENT + "/version/members", 2, (c, m, u) -> {
            long ts = parseLong(c.param("ts"), 0);
            JSONArray list = new JSONArray();
            for (Member mb : room(m.group(1), u).members.values()) {
                if (mb.ts > ts) list.add(restMember(mb));
            }
            return new JSONObject(Map.of("list", list));
        });
        route("GET", USER + SEGMENT + "/rooms/msgStatRead/" + SEGMENT, 1, this::readStates);
        route("GET", USER + SEGMENT + "/rooms/msgStatRead/" + SEGMENT + "/readMem/" + SEGMENT, 1, (c, m, u) -> {
            Msg msg = store.msgs.get(m.group(3));
            if (msg == null || !msg.kind.equals("groupchat")) throw new Fail(404, "no such message");
            JSONObject o = new JSONObject(true);
            o.put("packetId", msg.id);
            List<String> read = new ArrayList<>(), unread = new ArrayList<>();
            for (String x : msg.occupants) (msg.readers.contains(x) ? read : unread).add(store.userJid(x));
            o.put("readList", read);
            o.put("unreadList", unread);
            return o;
        });
        route("PUT", USER + SEGMENT + "/rooms/" + SEGMENT + "/announcement", 1, this::announcement);
        route("PUT|DELETE", USER + SEGMENT + "/rooms/" + SEGMENT + "/safeModel", 1, this::safeMode);
        route("PUT", USER + SEGMENT + "/rooms/" + SEGMENT + "/administrator/(assignment|cancel)", 1, this::admins);
        route("GET", USER + "shareattachment/room/attachment/(?:searching/)?" + SEGMENT + "/" + SEGMENT, 2, (c, m, u) -> {
            room(m.group(1), u);
            return medias(c, store.conv("groupchat", ImStore.bare(m.group(1)), ""));
        });
        route("GET", USER + "shareattachment/persional/attachment/(?:searching/)?" + SEGMENT + "/" + SEGMENT, 1,
                (c, m, u) -> medias(c, store.conv("chat", u, ImStore.bare(m.group(2)))));
        route("GET", USER + "pubaccount/" + SEGMENT + "/contacts/items", 1, this::pubAccounts);
        route("GET", USER + SEGMENT + "/" + SEGMENT + "/pubaccount/info", 2, (c, m, u) -> new JSONObject(Map.of("data", pub(m.group(1), u))));
        route("GET", USER + SEGMENT + "/" + SEGMENT + "/pubaccountmenu/menu", 2, (c, m, u) -> {
            pub(m.group(1), u);
            JSONObject menu = store.pubMenu(ImStore.bare(m.group(1)));
            if (menu == null || menu.getLongValue("ts") <= parseLong(c.param("ts"), 0)) {
                c.send(304, "application/json", new byte[0]);
                return null;
            }
            return menu;
        });
        route("POST", USER + SEGMENT + "/" + SEGMENT + "/pubaccountmenu/event", 2, (c, m, u) -> {
            pub(m.group(1), u);
            JSONObject e = c.json();
            e.put("user", u);
            e.put("pubaccount", ImStore.bare(m.group(1)));
            e.put("ts", store.now());
            store.menuEvents.add(e);
            return ok();
        });
    }

    /** Registers the API on server under /sysadmin/rest. */
    public static ImRestApi mount(HttpServer server, ImTcpServer im) {
        ImRestApi api = new ImRestApi(im);
        server.createContext(PREFIX, api);
        return api;
    }

    private void route(String method, String path, int userGroup, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), userGroup, true, handler));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (ex) {
            HttpCall c = new HttpCall(ex, PREFIX);
            String path = String.join("/", c.segs);
            try {
                for (Route route : routes) {
                    Matcher m = route.path.matcher(path);
                    if (!m.matches()) continue;
                    if (!c.method.matches(route.method)) throw new Fail(405, "method not allowed");
                    Object answer;
                    if (route.locked) {
                        synchronized (store) {
                            answer = route.handler.handle(c, m, user(c, m, route.userGroup));
                        }
                    } else {
                        answer = route.handler.handle(c, m, user(c, m, route.userGroup));
                    }
                    if (answer instanceof String s) c.send(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
                    else if (answer != null) c.sendJson(answer);
                    return;
                }
                throw new Fail(404, "no such resource: " + path);
            } catch (Fail f) {
                JSONObject e = new JSONObject(true);
                e.put("code", f.status);
                e.put("message", f.getMessage());
                c.send(f.status, "application/json; charset=utf-8", e.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The token's user (?token= or Authorization), checked against the path's user id. */
    private String user(HttpCall c, Matcher m, int userGroup) {
        if (userGroup < 0) return null;
        String token = c.param("token") != null ? c.param("token") : c.header("Authorization");
        String user = token == null ? null : store.directory.userOfToken(token.trim());
        if (user == null) throw new Fail(401, "token error");
        if (userGroup > 0 && !user.equals(ImStore.bare(m.group(userGroup)))) throw new Fail(403, "not your resource");
        if (store.suffix == null && c.segs.get(0).equals("user") && !c.segs.get(3).equals("rooms")) {
            store.setKeys(c.segs.get(2), c.segs.get(1));
        }
        return user;
    }

    private static JSONObject ok() {
        return new JSONObject(Map.of("result", "success"));
    }

    private static long parseLong(String s, long dflt) {
        try {
            return s == null ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static int parseInt(String s, int dflt) {
        return (int) parseLong(s, dflt);
    }

    // ---- messages

    private JSONObject digests(HttpCall c, String u) {
        long since = parseLong(c.param("startDate"), 0);
        int size = parseInt(c.param("size"), 0);
        JSONArray list = new JSONArray();
        List<Conv> convs = store.convsOf(u);
        convs.sort(Comparator.comparingLong((Conv v) -> v.changed).reversed());
        for (Conv v : convs) {
            Long removed = v.removed.get(u);
            Msg last = v.msgs.isEmpty() ? null : v.msgs.get(v.msgs.size() - 1);
            if (Math.max(v.changed, removed == null ? 0 : removed) <= since || last == null && removed == null) continue;
            if (size > 0 && list.size() >= size) break;
            JSONObject o = new JSONObject(true);
            o.put("jid", store.peerJid(v, u));
            if (removed != null && (last == null || removed >= last.ts)) {
                o.put("state", "remove");
            } else {
                o.put("lastMessage", store.item(last).toJSONString());
            }
            o.put("readedVersion", v.read.getOrDefault(u, 0L));
            o.put("sessionVersion", v.version);
            o.put("contactReadedVersion", v.kind.equals("chat") ? v.read.getOrDefault(v.a.equals(u) ? v.b : v.a, 0L) : 0L);
            list.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("list", list);
        d.put("ts", store.now());
        d.put("personalVersion", 0);
        return d;
    }

    private JSONObject history(HttpCall c, Matcher m, String u) {
        String kind = m.group(2), id = ImStore.bare(m.group(3));
        long from = Long.parseLong(m.group(4)), to = Long.parseLong(m.group(5));
        Conv v = switch (kind) {
            case "groupchat" -> store.conv("groupchat", room(id, u).id, "");
            case "pubaccount" -> store.conv("pubaccount", id, u);
            default -> store.conv("chat", u, id);
        };
        List<Msg> window = new ArrayList<>();
        for (Msg msg : v.msgs) {
            if (msg.version > from && (to <= 0 || msg.version <= to)) window.add(msg);
        }
        int start = Math.max(0, parseInt(c.param("start"), 0)), size = parseInt(c.param("size"), 0);
        int end = Math.max(0, window.size() - start), begin = size > 0 ? Math.max(0, end - size) : 0;
        JSONArray list = new JSONArray();
        for (Msg msg : window.subList(begin, end)) list.add(store.item(msg));
        JSONObject h = new JSONObject(true);
        h.put("list", list);
        h.put("contactReadVersion", v.kind.equals("chat") ? v.read.getOrDefault(id, 0L) : 0L);
        return h;
    }

    private JSONObject removeRecent(HttpCall c, Matcher m, String u) {
        List<String> jids = m.group(2) == null ? ImStore.list(c.param("bareJids")) : List.of(m.group(3));
        for (String jid : jids) {
            String id = ImStore.bare(jid);
            String type = m.group(2) != null ? m.group(2) : ImStore.isRoomJid(jid) ? "room" : ImStore.isPubJid(jid) ? "pub" : "user";
            Conv v = switch (type) {
                case "room" -> store.conv("groupchat", id, "");
                case "pub" -> store.conv("pubaccount", id, u);
                default -> store.conv("chat", u, id);
            };
            v.removed.put(u, store.now());
        }
        return ok();
    }

    private JSONObject revoke(HttpCall c, Matcher m, String u) {
        Msg msg = store.msgs.get(m.group(2));
        boolean group = m.group(1).equals("groupmessage");
        if (msg == null || group != msg.kind.equals("groupchat")) throw new Fail(404, "no such message");
        Room r = group ? store.room(msg.target) : null;
        Member me = r == null ? null : r.members.get(u);
        boolean manager = me != null && me.affiliation != MucMemberItem.Affiliation.member;
        if (!msg.sender.equals(u) && !manager) throw new Fail(403, "not your message");
        msg.revoked = true;
        msg.conv.changed = store.now();
        if (group) {
            MucOnlineDeliverPacket d = new MucOnlineDeliverPacket("revoke", Map.of("packetId", msg.id));
            d.setFrom(store.roomJid(r.id) + "/" + u);
            im.push(r.members.keySet(), d);
        } else {
            UserOnlineDeliverPacket d = new UserOnlineDeliverPacket("revoke", Map.of("packetId", msg.id));
            d.setFrom(store.userJid(u));
            im.push(msg.kind.equals("chat") ? List.of(msg.sender, msg.target) : List.of(u), d);
        }
        return ok();
    }

    // ---- files

    private JSONObject upload(HttpCall c, Matcher m, String u) throws IOException {
        String name = c.param("name");
        String raw = c.ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith("name=")) name = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        byte[] data = c.body;
        String type = c.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) { // multipart: the first part with a file name
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String s = new String(c.body, StandardCharsets.ISO_8859_1);
            data = null;
            for (int at = s.indexOf(boundary); at >= 0 && data == null; at = s.indexOf(boundary, at + boundary.length())) {
                int head = s.indexOf("\r\n\r\n", at), next = s.indexOf("\r\n" + boundary, head + 4);
                if (head < 0 || next < 0) break;
                String headers = s.substring(at, head);
                if (headers.contains("filename=")) {
                    data = Arrays.copyOfRange(c.body, head + 4, next);
                    if (name == null) name = headers.replaceAll("(?s).*filename=\"?([^\"\\r\\n]*).*", "$1");
                }
            }
            if (data == null) throw new Fail(400, "no file part");
        }
        Upload up = store.addUpload(data, name, c.param("creator") == null ? u : c.param("creator"),
                parseInt(c.param("mediaType"), 0), parseInt(c.param("original"), 1));
        return new JSONObject(Map.of("attachId", up.id()));
    }

    private Object download(HttpCall c, Matcher m, String u) throws IOException {
        String id = String.valueOf(c.param("attachId"));
        boolean thumb = id.endsWith(".thumb.jpg");
        id = id.replaceFirst("\\.(thumb|compress)\\.jpg$", "");
        Upload up = store.uploads.get(id);
        if (up == null) throw new Fail(404, "no such file");
        byte[] data = thumb ? thumbnail(up.data()) : up.data();
        String range = c.header("Content-Range") != null ? c.header("Content-Range") : c.header("Range");
        long from = range == null ? 0 : parseLong(range.replaceAll("[^0-9-]", "").split("-")[0], 0);
        String type = up.mediaType() == 1 || thumb ? "image/jpeg" : "application/octet-stream";
        if (from <= 0) {
            c.send(200, type, data);
        } else {
            int start = (int) Math.min(from, data.length);
            c.ex.getResponseHeaders().set("Content-Range", start < data.length
                    ? "bytes " + start + "-" + (data.length - 1) + "/" + data.length : "bytes */" + data.length);
            c.send(206, type, Arrays.copyOfRange(data, start, data.length));
        }
        return null;
    }

    /** A JPEG at most 200 px wide and high; the bytes as they are when they are no image. */
    private static byte[] thumbnail(byte[] data) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) return data;
        double scale = Math.min(1, 200.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }

    private JSONObject medias(HttpCall c, Conv v) {
        String type = c.param("fileType"), key = c.param("fileName");
        List<JSONObject> found = new ArrayList<>();
        for (Msg msg : v.msgs) {
            String t = switch (msg.contentType) {
                case 4 -> "file";
                case 8 -> "image";
                case 10 -> "microvideo";
                default -> null;
            };
            if (t == null || msg.revoked || type != null && !type.equalsIgnoreCase(t)) continue;
            JSONObject content;
            try {
                content = JSON.parseObject(msg.content);
            } catch (RuntimeException e) {
                continue;
            }
            if (content == null) continue;
            Upload up = store.uploads.get(content.getString("attachId"));
            String name = content.getString("fileName") != null ? content.getString("fileName") : up == null ? null : up.name();
            if (key != null && !key.isEmpty() && (name == null || !name.toLowerCase().contains(key.toLowerCase()))) continue;
            JSONObject o = new JSONObject(true);
            o.put("attachId", content.getString("attachId"));
            o.put("fileName", name);
            o.put("fileSize", content.getLongValue("fileSize") > 0 || up == null ? content.getLongValue("fileSize") : up.data().length);
            o.put("fileType", t);
            o.put("creator", store.userJid(msg.sender));
            o.put("createTime", msg.ts);
            found.add(0, o);
        }
        int start = Math.max(0, parseInt(c.param("start"), 0)), size = parseInt(c.param("size"), 0);
        int end = size > 0 ? Math.min(found.size(), start + size) : found.size();
        JSONObject r = new JSONObject(true);
        r.put("total", found.size());
        r.put("list", start < end ? found.subList(start, end) : List.of());
        return r;
    }

    // ---- settings and tags

    /** Pushes a chat-setting change to the user's devices. */
    private JSONObject changed(String u, String category, Map<String, Object> attributes) {
        JumpPacket p = new UserProfileOnlineDeliverPacket(category, attributes);
        p.setFrom(store.userJid(u));
        im.push(u, p);
        return ok();
    }

    private JSONObject profileItem(HttpCall c, Matcher m, String u) {
        String what = m.group(2);
        boolean on = c.method.equals("POST");
        String jid = on ? c.json().getString("bareJID") : c.param("bareJID");
        if (jid == null || jid.isEmpty()) throw new Fail(400, "bareJID missing");
        JSONArray items = store.profile(u).getJSONArray(what.equals("groupassistant") ? "groupAssistantItems" : what + "Items");
        items.remove(jid);
        if (on) items.add(jid);
        String category = switch (what) {
            case "mute" -> on ? "setMute" : "cancelMute";
            case "stick" -> on ? "setStick" : "cancelStick";
            default -> on ? "setIntoGroupAssistant" : "cancelFromGroupAssistant";
        };
        return changed(u, category, Map.of("bareJID", jid));
    }

    private JSONObject noDisturb(HttpCall c, Matcher m, String u) {
        JSONObject s = store.profile(u).getJSONObject("profile");
        boolean on = c.method.equals("POST");
        s.put("noDisturbSwitch", on ? "on" : "off");
        Map<String, Object> times = new HashMap<>();
        for (String part : new String[]{"BeginTimeHour", "BeginTimeMinute", "EndTimeHour", "EndTimeMinute"}) {
            Object v = c.json().get(Character.toLowerCase(part.charAt(0)) + part.substring(1));
            if (on && v == null) throw new Fail(400, "no-disturb time missing");
            if (on) s.put("noDisturb" + part, String.valueOf(v));
            times.put("noDisturb" + part, s.getString("noDisturb" + part) == null ? "0" : s.getString("noDisturb" + part));
        }
        return changed(u, on ? "setNoDisturb" : "cancelNoDisturb", times);
    }

    /** POST {tag:[..]} adds tags, DELETE ?tag=[..] removes them; a roster item also shows them as its groups. */
    private JSONObject tag(HttpCall c, String key, RosterItem item) {
        List<String> given = c.method.equals("POST") ? c.json().getJSONArray("tag") == null ? List.of()
                : c.json().getJSONArray("tag").toJavaList(String.class) : ImStore.list(c.param("tag"));
        Set<String> tags = new LinkedHashSet<>(store.tags.getOrDefault(key, List.of()));
        if (c.method.equals("POST")) tags.addAll(given);
        else given.forEach(tags::remove);
        store.tags.put(key, new ArrayList<>(tags));
        if (item != null) item.setGroups(new ArrayList<>(tags));
        return ok();
    }

    // ---- groups

    private Room room(String id, String u) {
        Room r = store.room(id);
        if (r == null) throw new Fail(404, "no such group");
        if (!r.members.containsKey(u)) throw new Fail(403, "not a member of the group");
        return r;
    }

    private Member manager(Room r, String u, boolean ownerOnly) {
        Member me = r.members.get(u);
        if (me.affiliation == MucMemberItem.Affiliation.member || ownerOnly && me.affiliation != MucMemberItem.Affiliation.owner) {
            throw new Fail(403, "not allowed");
        }
        return me;
    }

    private JSONObject restMember(Member mb) {
        JSONObject o = (JSONObject) JSON.toJSON(store.memberItem(mb));
        o.put("affiliation", mb.affiliation.getValue());
        return o;
    }

    private JSONObject roomIncrement(HttpCall c, Matcher m, String u) {
        long since = parseLong(c.param("timestamp"), 0);
        int limit = parseInt(c.param("membersLimit"), 0);
        JSONArray items = new JSONArray();
        for (Room r : store.roomsOf(u)) {
            if (r.ts <= since) continue;
            JSONObject o = (JSONObject) JSON.toJSON(store.mucItem(r, u, 0));
            JSONArray members = new JSONArray();
            for (Member mb : r.members.values()) {
                if (limit <= 0 || members.size() < limit) members.add(restMember(mb));
            }
            o.put("members", members);
            items.add(o);
        }
        return new JSONObject(Map.of("roomItems", items));
    }

    private JSONObject readStates(HttpCall c, Matcher m, String u) {
        Room r = room(m.group(2), u);
        long from = parseLong(c.param("startVersion"), 0), to = parseLong(c.param("endVersion"), 0);
        JSONArray list = new JSONArray();
        for (Msg msg : store.conv("groupchat", r.id, "").msgs) {
            if (msg.sender.equals(u) && msg.statRead > 0 && msg.version > from && (to <= 0 || msg.version <= to)) {
                JSONObject o = new JSONObject(true);
                o.put("packetId", msg.id);
                o.put("statRead", msg.statRead);
                o.put("readCount", msg.readers.size());
                o.put("occupantCount", msg.occupants.size());
                list.add(o);
            }
        }
        return new JSONObject(Map.of("list", list));
    }

    private JSONObject announcement(HttpCall c, Matcher m, String u) {
        Room r = room(m.group(2), u);
        manager(r, u, false);
        AnnouncementEntity a = new AnnouncementEntity();
        a.setContent(c.json().getString("content"));
        a.setCreator(u);
        a.setTs(r.ts = store.now());
        r.announcement = a;
        im.fanOut(im.detail(r, MUCDetailInfoResultPacket.Type.announcement, u, List.of()), null, null, r.members.keySet());
        return ok();
    }

    private JSONObject safeMode(HttpCall c, Matcher m, String u) {
        Room r = room(m.group(2), u);
        manager(r, u, false);
        r.safeModel = c.method.equals("PUT");
        r.ts = store.now();
        MucOnlineDeliverPacket d = new MucOnlineDeliverPacket("setSafeModel", Map.of("safeModel", r.safeModel));
        d.setFrom(store.roomJid(r.id) + "/" + u);
        im.push(r.members.keySet(), d);
        return ok();
    }

    private JSONObject admins(HttpCall c, Matcher m, String u) {
        Room r = room(m.group(2), u);
        manager(r, u, true);
        boolean assign = m.group(3).equals("assignment");
        JSONArray ids = c.json().getJSONArray("adminIds");
        List<String> jids = new ArrayList<>();
        long now = store.now();
        for (Object id : ids == null ? List.of() : ids) {
            Member mb = r.members.get(ImStore.bare(String.valueOf(id)));
            if (mb == null || mb.affiliation == MucMemberItem.Affiliation.owner) continue;
            mb.affiliation = assign ? MucMemberItem.Affiliation.admin : MucMemberItem.Affiliation.member;
            mb.assignAdminTime = assign ? now : 0;
            mb.ts = r.ts = now;
            jids.add(store.userJid(mb.id));
        }
        Map<String, Object> attrs = new HashMap<>(Map.of("userJids", jids));
        if (assign) attrs.put("assignAdminTime", now);
        MucOnlineDeliverPacket d = new MucOnlineDeliverPacket(assign ? "assignAdmin" : "cancelAdmin", attrs);
        d.setFrom(store.roomJid(r.id) + "/" + u);
        im.push(r.members.keySet(), d);
        return ok();
    }

    // ---- public accounts

    private JSONObject pub(String id, String u) {
        if (!store.pubAccounts.containsKey(ImStore.bare(id))) throw new Fail(404, "no such public account");
        return store.pubBean(ImStore.bare(id), u);
    }

    private JSONObject pubAccounts(HttpCall c, Matcher m, String u) {
        long since = parseLong(c.param("ts"), 0), ts = since;
        List<String> ids = c.param("pubIds") != null ? ImStore.list(c.param("pubIds")) : new ArrayList<>(store.follows(u));
        JSONArray list = new JSONArray();
        for (String id : ids) {
            JSONObject a = store.pubAccounts.get(ImStore.bare(id));
            if (a == null || c.param("pubIds") == null && a.getLongValue("ts") <= since) continue;
            list.add(store.pubBean(ImStore.bare(id), u));
            ts = Math.max(ts, a.getLongValue("ts"));
        }
        JSONObject r = new JSONObject(true);
        r.put("list", list);
        r.put("ts", ts);
        return r;
    }

    // ---- web pages

    /** The title of a page on this machine; pages elsewhere are not fetched. */
    private JSONObject webPage(HttpCall c) {
        String url = c.param("pageUrl") == null ? "" : c.param("pageUrl");
        if (url.contains("%")) url = URLDecoder.decode(url, StandardCharsets.UTF_8);
        JSONObject r = new JSONObject(true);
        r.put("url", url);
        try {
            URI uri = URI.create(url);
            String host = uri.getHost() == null ? "" : uri.getHost().replaceAll("[\\[\\]]", "");
            boolean local = host.equals("localhost") || (host.matches("[0-9.]+") || host.contains(":")) && InetAddress.getByName(host).isLoopbackAddress();
            if (!local || !uri.getScheme().startsWith("http")) {
                r.put("result", "fail");
                r.put("errorMsg", "只能解析本机的网页");
                return r;
            }
            HttpURLConnection con = (HttpURLConnection) uri.toURL().openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            String html;
            try (InputStream in = con.getInputStream()) {
                html = new String(in.readNBytes(1 << 20), StandardCharsets.UTF_8);
            }
            Matcher t = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
            Matcher d = Pattern.compile("(?is)<meta[^>]+name=[\"']description[\"'][^>]+content=[\"']([^\"']*)").matcher(html);
            r.put("result", "success");
            r.put("title", t.find() ? t.group(1).trim() : "");
            r.put("description", d.find() ? d.group(1).trim() : "");
        } catch (IOException | RuntimeException e) {
            r.put("result", "fail");
            r.put("errorMsg", "网页解析失败: " + e.getMessage());
        }
        return r;
    }
}
