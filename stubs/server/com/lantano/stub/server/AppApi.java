/* Stand-in for the app server's HTTP API under /appsrv/rest: accounts, SMS codes, logins and tokens, user info,
   friends, blocks, topics, talks ("comments"), replies, likes, recent replies, invitations, reports and the version
   check. Answers are {code,msg,data} with HTTP 200; the token is the raw Authorization header. */
package com.lantano.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static com.lantano.stub.server.Store.*;

class AppApi implements HttpHandler {
    static final String PREFIX = "/appsrv/rest";

    /** A refusal the client reads from the envelope's code and msg. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Op {
        Object run(HttpCall c);
    }

    record Route(String method, String[] pattern, boolean auth, Op op) {}

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    AppApi(Store store) {
        this.store = store;
        on("POST register", false, this::register);
        on("GET verifycode/mobile", false, c -> {
            store.sendSmsCode(need(c.param("mobile"), "mobile"));
            return null;
        });
        on("POST verifycode/mobile/validation", false, c -> {
            JSONObject b = c.json();
            return obj("validation", store.smsCodeMatches(need(b.getString("mobile"), "mobile"), b.getString("vcode")));
        });
        on("POST login/upwd", false, this::loginByPwd);
        on("POST login/mobile", false, this::loginByMobile);
        on("POST login/im", false, c -> {
            String token = c.json().getString("appToken");
            if (token == null || !store.appTokens.containsKey(token)) throw new ApiError(401, "登录已失效，请重新登录");
            return store.loginByToken(token);
        });
        on("POST login/exit", false, c -> {
            String token = c.json().getString("appToken");
            if (token != null) store.logout(token);
            return null;
        });
        on("GET user/*/info/phonebook", true, this::phoneBook);
        on("GET user/*/info", true, this::userInfo);
        on("POST user/*/info", true, this::updateUserInfo);
        on("POST user/*/upwd", true, this::updatePwd);
        on("POST user/*/mobile", true, this::updateMobile);
        on("GET user/*/blacklist", true, this::blockList);
        on("POST user/*/*/blacklist", true, c -> block(c, true));
        on("DELETE user/*/*/blacklist", true, c -> block(c, false));
        on("GET friend/*/friends", true, this::friendList);
        on("POST friend/*/*/process", true, this::processRequest);
        on("POST friend/*/*", true, this::addFriend);
        on("DELETE friend/*/*", true, this::deleteFriend);
        on("POST topic/*/publish", true, this::publish);
        on("POST topic/*/update", true, this::updateTopic);
        on("POST topic/*/comment", true, this::postTalk);
        on("POST topic/*/reply", true, this::postReply);
        on("POST topic/*/reply/clearUnRead", true, this::clearUnread);
        on("GET topic/*/recent/reply", true, this::recentReplies);
        on("GET topic/*/recent/topicAndComments", true, this::friendTopics);
        on("GET topic/*/topics/tag", true, c -> {
            String tag = need(c.param("tag"), "tag");
            return topicList(c.user, t -> tag.equals(t.tag), 0, 0, 0, BY_TS);
        });
        on("GET topic/*/topics/search", true, c -> {
            String key = need(c.param("keyword"), "keyword").toLowerCase();
            return topicList(c.user, t -> listed(t) && (has(t.title, key) || has(t.content, key)), 0, 0, 0, BY_TS);
        });
        on("GET topic/*/hot/topics", true, c -> topicList(c.user, AppApi::listed, 0, 0,
                (int) optLong(c.param("size"), 10), Comparator.comparingInt((Topic t) -> activity(t)).reversed().thenComparing(BY_TS)));
        on("GET topic/*/invitation/topics", true, this::invitedTopics);
        on("GET topic/*/*/details", true, c -> obj("topic", topicJson(visibleTopic(c.user, seg(c, 2)))));
        on("GET topic/*/*/commentsWithoutReply", true, c -> talks(c, false));
        on("GET topic/*/*/commentsWithReply", true, c -> talks(c, true));
        on("POST topic/*/*/comment/like", true, this::like);
        on("GET topic/*/*/group/topics", true, this::groupTopics);
        on("GET topic/*/*/recently/topics", true, this::userTopics);
        on("POST topic/*/*/*/invitation", true, this::invite);
        on("POST report/*/create", true, this::report);
        on("GET version/*/check", false, c -> {
            long client = optLong(c.param("clientVersion"), 0);
            JSONObject data = obj("appVersion", String.valueOf(client));
            data.put("lastVersion", String.valueOf(store.latestVersion != null ? store.latestVersion : client));
            data.put("downloadUrl", store.downloadUrl);
            return data;
        });
    }

    private void on(String route, boolean auth, Op op) {
        String[] mp = route.split(" ");
        routes.add(new Route(mp[0], mp[1].split("/"), auth, op));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            HttpCall c = new HttpCall(ex, PREFIX);
            Route route = routes.stream().filter(r -> matches(r, c)).findFirst().orElse(null);
            if (route == null) {
                c.sendText(404, "no such api: " + c.method + " " + ex.getRequestURI());
                return;
            }
            JSONObject env = new JSONObject(true);
            try {
                Object data;
                synchronized (store) {
                    if (route.auth) auth(c);
                    data = route.op.run(c);
                }
                env.put("code", 200);
                env.put("msg", "成功");
                env.put("data", data == null ? new JSONObject() : data);
            } catch (ApiError e) {
                env.put("code", e.code);
                env.put("msg", e.getMessage());
            }
            c.sendJson(env);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] msg = String.valueOf(e).getBytes();
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
        } finally {
            ex.close();
        }
    }

    private static boolean matches(Route r, HttpCall c) {
        if (!r.method.equals(c.method) || r.pattern.length != c.segs.size()) return false;
        for (int i = 0; i < r.pattern.length; i++) {
            if (!r.pattern[i].equals("*") && !r.pattern[i].equals(c.segs.get(i))) return false;
        }
        return true;
    }

    /** The raw token names a user, and that user is the {uid} of the path. */
    private void auth(HttpCall c) {
        String token = c.header("Authorization");
        Long uid = token == null ? null : store.appTokens.get(token.trim());
        if (uid == null || !String.valueOf(uid).equals(c.segs.get(1))) throw new ApiError(401, "token无效，请重新登录");
        c.user = uid;
    }

    // ---- accounts

    /** Also the password reset: a known mobile with a right code gets the new password. */
    private Object register(HttpCall c) {
        JSONObject b = c.json();
        String mobile = need(b.getString("mobile"), "mobile"), pwd = need(b.getString("upwd"), "upwd");
        if (!store.useSmsCode(mobile, need(b.getString("vcode"), "vcode"))) throw new ApiError(3002, "短信验证码错误");
        User u = store.userByMobile(mobile);
        if (u == null) u = store.addUser(mobile);
        u.pwd = pwd;
        return store.login(u.id);
    }

    private Object loginByPwd(HttpCall c) {
        JSONObject b = c.json();
        User u = knownMobile(need(b.getString("mobile"), "mobile"));
        if (!Objects.equals(u.pwd, need(b.getString("pwd"), "pwd"))) throw new ApiError(3003, "密码错误");
        return store.login(u.id);
    }

    private Object loginByMobile(HttpCall c) {
        JSONObject b = c.json();
        User u = knownMobile(need(b.getString("mobile"), "mobile"));
        if (!store.useSmsCode(u.mobile, need(b.getString("vcode"), "vcode"))) throw new ApiError(3002, "短信验证码错误");
        return store.login(u.id);
    }

    private User knownMobile(String mobile) {
        User u = store.userByMobile(mobile);
        if (u == null) throw new ApiError(3004, "用户不存在");
        return u;
    }

    private User knownUser(long id) {
        User u = store.users.get(id);
        if (u == null) throw new ApiError(3004, "用户不存在");
        return u;
    }

    private Object userInfo(HttpCall c) {
        String target = need(c.param("targetuser"), "targetuser");
        String type = need(c.param("type"), "type");
        User u = switch (type) {
            case "1" -> knownUser(parse(target, "targetuser"));
            case "2" -> knownMobile(target);
            default -> throw new ApiError(2003, "type参数错误");
        };
        return obj("user", userJson(u));
    }

    private Object updateUserInfo(HttpCall c) {
        JSONObject b = c.json();
        User u = store.users.get(c.user);
        if (b.containsKey("nickname")) u.nickname = b.getString("nickname");
        if (b.containsKey("sex")) u.sex = b.getString("sex");
        if (b.containsKey("address")) u.address = b.getString("address");
        if (b.containsKey("signature")) u.signature = b.getString("signature");
        if (b.containsKey("avatar")) u.avatar = b.getString("avatar");
        if (b.containsKey("backgroundImage")) u.backgroundImage = b.getString("backgroundImage");
        return obj("user", userJson(u));
    }

    /** telephones = a JSON array text; a bare comma list is taken too. */
    private Object phoneBook(HttpCall c) {
        String raw = need(c.param("telephones"), "telephones").trim();
        List<String> phones = new ArrayList<>();
        try {
            for (Object o : JSON.parseArray(raw)) phones.add(String.valueOf(o).trim());
        } catch (RuntimeException e) {
            for (String s : raw.replaceAll("[\\[\\]\"]", "").split(",")) phones.add(s.trim());
        }
        JSONArray list = new JSONArray();
        for (User u : store.users.values()) {
            if (u.mobile != null && phones.contains(u.mobile)) list.add(userJson(u));
        }
        return obj("userlist", list);
    }

    private Object updatePwd(HttpCall c) {
        JSONObject b = c.json();
        User u = store.users.get(c.user);
        String pwd = need(b.getString("newUpwd"), "newUpwd");
        if (!Objects.equals(u.pwd, b.getString("oldUpwd"))) throw new ApiError(400, "原密码错误");
        u.pwd = pwd;
        return null;
    }

    private Object updateMobile(HttpCall c) {
        JSONObject b = c.json();
        String mobile = need(b.getString("mobile"), "mobile");
        User other = store.userByMobile(mobile);
        if (other != null && other.id != c.user) throw new ApiError(400, "该手机号已被注册");
        if (!store.useSmsCode(mobile, b.getString("vcode"))) throw new ApiError(400, "验证码错误");
        store.users.get(c.user).mobile = mobile;
        return null;
    }

    // ---- blocks

    private Object blockList(HttpCall c) {
        JSONObject data = new JSONObject(true);
        String[] keys = {"blackList", "noAccessTopicList", "noDisplayTopicList"};
        for (int type = 0; type < 3; type++) {
            JSONArray ids = new JSONArray();
            for (Block b : store.blocks) {
                if (b.owner() == c.user && b.type() == type) ids.add(b.target());
            }
            data.put(keys[type], ids);
        }
        return data;
    }

    private Object block(HttpCall c, boolean add) {
        long target = knownUser(seg(c, 2)).id;
        int type = (int) parse(need(c.param("type"), "type"), "type");
        if (type < 0 || type > 2) throw new ApiError(2003, "type参数错误");
        Block b = new Block(c.user, target, type);
        if (add) store.blocks.add(b);
        else store.blocks.remove(b);
        return null;
    }

    // ---- friends

    private Object addFriend(HttpCall c) {
        long target = knownUser(seg(c, 2)).id;
        if (target == c.user) throw new ApiError(4001, "不能添加自己为好友");
        if (store.blocked(target, c.user, 0)) throw new ApiError(4001, "对方拒绝添加好友");
        if (store.isFriend(c.user, target)) throw new ApiError(4001, "对方已是你的好友");
        String greeting = c.json().getString("greeting");
        store.friendRow(target, c.user, 2).greeting = greeting == null ? "" : greeting;
        return null;
    }

    private Object deleteFriend(HttpCall c) {
        long target = seg(c, 2);
        if (store.friendsOf(c.user).remove(target) == null) throw new ApiError(400, "对方不是你的好友");
        store.friendsOf(target).remove(c.user);
        return null;
    }

    private Object friendList(HttpCall c) {
        int state = (int) parse(need(c.param("state"), "state"), "state");
        JSONArray list = new JSONArray();
        store.friendsOf(c.user).values().stream().filter(f -> f.state == state)
                .skip(Math.max(0, optLong(c.param("start"), 0))).forEach(f -> list.add(friendJson(f)));
        return obj("friends", list);
    }

    /** type 0 agree (both become friends), 1 refuse. */
    private Object processRequest(HttpCall c) {
        long target = seg(c, 2);
        String type = need(c.param("type"), "type");
        Friend f = store.friendsOf(c.user).get(target);
        if (f == null || f.state != 2) throw new ApiError(400, "好友请求不存在");
        switch (type) {
            case "0" -> {
                f.state = 3;
                store.friendRow(target, c.user, 3);
            }
            case "1" -> f.state = 1;
            default -> throw new ApiError(2003, "type参数错误");
        }
        return null;
    }

    // ---- topics

    private Object publish(HttpCall c) {
        JSONObject b = c.json();
        Topic t = new Topic();
        t.title = b.getString("title");
        t.content = b.getString("content");
        if (blank(t.title) && blank(t.content)) throw new ApiError(2003, "标题和内容不能都为空");
        t.id = store.nextId();
        t.creator = c.user;
        t.ts = store.now();
        t.anonymous = b.getBooleanValue("anonymous");
        t.tag = blank(b.getString("tag")) ? "normal" : b.getString("tag");
        t.pictures = strings(b.getJSONArray("pictures"));
        t.linkCommentId = optLong(b.getString("linkCommentId"), 0);
        Talk linked = store.talks.get(t.linkCommentId);
        if (linked != null) linked.linkTopicId = t.id;
        store.topics.put(t.id, t);
        return obj("topicId", t.id);
    }

    private Object updateTopic(HttpCall c) {
        JSONObject b = c.json();
        Topic t = topic(parse(need(b.getString("topicId"), "topicId"), "topicId"));
        if (t.creator != c.user) throw new ApiError(400, "只有创建者可以修改话题");
        if (b.containsKey("title")) t.title = b.getString("title");
        if (b.containsKey("content")) t.content = b.getString("content");
        if (!blank(b.getString("tag"))) t.tag = b.getString("tag");
        return null;
    }

    private Object talks(HttpCall c, boolean withReplies) {
        Topic topic = visibleTopic(c.user, seg(c, 2));
        JSONArray list = new JSONArray();
        for (Talk t : store.talksOf(topic.id)) {
            JSONObject j = talkJson(t);
            if (withReplies) {
                JSONArray replies = new JSONArray();
                store.repliesOf(t.id).forEach(r -> replies.add(replyJson(r)));
                j.put("replies", replies);
            }
            list.add(j);
        }
        return obj("comments", list);
    }

    private Object postTalk(HttpCall c) {
        JSONObject b = c.json();
        Topic topic = visibleTopic(c.user, parse(need(b.getString("topicId"), "topicId"), "topicId"));
        Talk t = new Talk();
        t.content = b.getString("content") == null ? "" : b.getString("content");
        t.pictures = strings(b.getJSONArray("pictures"));
        if (t.content.isBlank() && t.pictures.isEmpty()) throw new ApiError(2003, "内容不能为空");
        t.id = store.nextId();
        t.topicId = topic.id;
        t.author = c.user;
        t.ts = store.now();
        store.talks.put(t.id, t);
        store.notifyOwner(topic, c.user, t.id, t.content, t.ts);
        return obj("comment", talkJson(t));
    }

    private Object postReply(HttpCall c) {
        JSONObject b = c.json();
        Talk talk = store.talks.get(parse(need(b.getString("commentId"), "commentId"), "commentId"));
        if (talk == null) throw new ApiError(400, "跟帖不存在");
        Topic topic = visibleTopic(c.user, talk.topicId);
        Reply r = new Reply();
        r.content = b.getString("content") == null ? "" : b.getString("content");
        r.pictures = strings(b.getJSONArray("pictures"));
        if (r.content.isBlank() && r.pictures.isEmpty()) throw new ApiError(2003, "内容不能为空");
        r.id = store.nextId();
        r.talkId = talk.id;
        r.topicId = topic.id;
        r.author = c.user;
        long target = optLong(b.getString("targetUsername"), 0);
        r.target = target > 0 ? target : talk.author;
        r.ts = store.now();
        store.replies.put(r.id, r);
        store.notifyOwner(topic, c.user, talk.id, r.content, r.ts);
        return obj("reply", replyJson(r));
    }

    /** Toggles the current user's like; answers the new state. */
    private Object like(HttpCall c) {
        Talk t = store.talks.get(seg(c, 2));
        if (t == null) throw new ApiError(400, "跟帖不存在");
        boolean liked = t.likers.remove(c.user) ? false : t.likers.add(c.user);
        return obj("liked", liked);
    }

    private Object recentReplies(HttpCall c) {
        long start = optLong(c.param("startTs"), 0), end = optLong(c.param("endTs"), 0), size = optLong(c.param("size"), 0);
        JSONArray list = new JSONArray();
        store.recentReplies.getOrDefault(c.user, Map.of()).values().stream()
                .filter(r -> inWindow(r.ts, start, end)).sorted(Comparator.comparingLong((RecentReply r) -> r.ts).reversed())
                .limit(size > 0 ? size : Long.MAX_VALUE).forEach(r -> list.add(recentJson(r)));
        return obj("replies", list);
    }

    private Object clearUnread(HttpCall c) {
        long topicId = parse(need(c.param("topicId"), "topicId"), "topicId");
        RecentReply r = store.recentReplies.getOrDefault(c.user, Map.of()).get(topicId);
        if (r != null) r.unread = 0;
        return null;
    }

    /** Topics by the user and friends (not activities, which come by tag, nor ones awaiting review). */
    private Object friendTopics(HttpCall c) {
        JSONObject data = topicList(c.user, t -> listed(t) && !"action".equals(t.tag)
                        && (t.creator == c.user || store.isFriend(c.user, t.creator)),
                optLong(c.param("startTs"), 0), optLong(c.param("endTs"), 0), (int) optLong(c.param("size"), 20), BY_TS);
        List<Long> ts = data.getJSONArray("topics").stream().map(o -> ((JSONObject) o).getLong("ts")).toList();
        data.put("minTs", ts.stream().min(Long::compare).orElse(0L));
        data.put("maxTs", ts.stream().max(Long::compare).orElse(0L));
        return data;
    }

    /** A group's topics: those created from a talk inside the group topic. */
    private Object groupTopics(HttpCall c) {
        long group = topic(seg(c, 2)).id;
        return topicList(c.user, t -> listed(t) && store.talks.containsKey(t.linkCommentId)
                        && store.talks.get(t.linkCommentId).topicId == group,
                optLong(c.param("startTs"), 0), optLong(c.param("endTs"), 0), (int) optLong(c.param("size"), 0), BY_TS);
    }

    /** The target's own topics, each with its latest talk as lastComment. */
    private Object userTopics(HttpCall c) {
        long target = knownUser(seg(c, 2)).id;
        JSONObject data = topicList(c.user, t -> listed(t) && t.creator == target,
                optLong(c.param("startTs"), 0), optLong(c.param("endTs"), 0), (int) optLong(c.param("size"), 0), BY_TS);
        for (Object o : data.getJSONArray("topics")) {
            List<Talk> talks = store.talksOf(((JSONObject) o).getLongValue("topicId"));
            if (!talks.isEmpty()) ((JSONObject) o).put("lastComment", talkJson(talks.get(talks.size() - 1)));
        }
        return data;
    }

    private Object invite(HttpCall c) {
        Topic t = topic(seg(c, 2));
        long invitee = knownUser(seg(c, 3)).id;
        store.invitations.add(new Invitation(t.id, c.user, invitee, store.now()));
        return null;
    }

    private Object invitedTopics(HttpCall c) {
        JSONArray list = new JSONArray();
        for (Invitation i : store.invitations) {
            Topic t = store.topics.get(i.topicId());
            if (i.invitee() != c.user || t == null) continue;
            JSONObject j = topicJson(t);
            j.put("inviter", i.inviter());
            j.put("invitationTs", i.ts());
            list.add(j);
        }
        return obj("invitations", list);
    }

    private Object report(HttpCall c) {
        JSONObject b = c.json();
        need(b.getString("content"), "content");
        JSONObject r = new JSONObject(true);
        r.putAll(b);
        r.put("reporter", c.user);
        r.put("ts", store.now());
        store.reports.add(r);
        return null;
    }

    // ---- topic helpers

    static final Comparator<Topic> BY_TS = Comparator.comparingLong((Topic t) -> t.ts).reversed();

    /** Topics under review (tags action_pre, group_pre) are in no list. */
    static boolean listed(Topic t) {
        return t.tag == null || !t.tag.endsWith("_pre");
    }

    private int activity(Topic t) {
        int n = 0;
        for (Talk talk : store.talksOf(t.id)) n += 1 + store.repliesOf(talk.id).size();
        return n;
    }

    private JSONObject topicList(long viewer, Predicate<Topic> filter, long start, long end, int size, Comparator<Topic> order) {
        JSONArray list = new JSONArray();
        store.topics.values().stream().filter(t -> filter.test(t) && store.canSee(viewer, t.creator) && inWindow(t.ts, start, end))
                .sorted(order).limit(size > 0 ? size : Long.MAX_VALUE).forEach(t -> list.add(topicJson(t)));
        return obj("topics", list);
    }

    private Topic topic(long id) {
        Topic t = store.topics.get(id);
        if (t == null) throw new ApiError(400, "话题不存在");
        return t;
    }

    private Topic visibleTopic(long viewer, long id) {
        Topic t = topic(id);
        if (!store.canSee(viewer, t.creator)) throw new ApiError(400, "无权查看该话题");
        return t;
    }

    static boolean inWindow(long ts, long start, long end) {
        return (start <= 0 || ts > start) && (end <= 0 || ts < end);
    }

    // ---- JSON shapes the client reads

    private JSONObject userJson(User u) {
        JSONObject j = obj("username", u.id);
        j.put("mobile", u.mobile);
        j.put("nickname", u.nickname);
        j.put("sex", u.sex);
        j.put("address", u.address);
        j.put("signature", u.signature);
        j.put("avatar", u.avatar);
        j.put("backgroundImage", u.backgroundImage);
        return j;
    }

    private JSONObject friendJson(Friend f) {
        JSONObject j = obj("username", f.owner);
        j.put("friendname", f.other);
        j.put("greeting", f.greeting);
        j.put("remarkname", f.remark);
        j.put("state", f.state);
        return j;
    }

    private JSONObject topicJson(Topic t) {
        JSONObject j = obj("topicId", t.id);
        j.put("username", t.creator);
        j.put("anonymous", t.anonymous);
        j.put("title", t.title);
        j.put("content", t.content);
        j.put("ts", t.ts);
        j.put("tag", t.tag);
        j.put("linkCommentId", t.linkCommentId);
        j.put("pictures", t.pictures);
        j.put("videoPath", t.videoPath);
        j.put("videoImage", t.videoImage);
        List<Talk> talks = store.talksOf(t.id);
        j.put("commentCount", talks.size());
        Set<Long> participants = new LinkedHashSet<>();
        Stream.concat(talks.stream().map(k -> new long[]{k.ts, k.author}),
                        store.replies.values().stream().filter(r -> r.topicId == t.id).map(r -> new long[]{r.ts, r.author}))
                .sorted(Comparator.comparingLong(a -> a[0])).forEach(a -> participants.add(a[1]));
        j.put("participants", participants);
        return j;
    }

    private JSONObject talkJson(Talk t) {
        JSONObject j = obj("commentId", t.id);
        j.put("username", t.author);
        j.put("topicId", t.topicId);
        j.put("content", t.content);
        j.put("ts", t.ts);
        j.put("linkTopicId", t.linkTopicId);
        j.put("likers", t.likers);
        j.put("pictures", t.pictures);
        return j;
    }

    private JSONObject replyJson(Reply r) {
        JSONObject j = obj("replyId", r.id);
        j.put("commentId", r.talkId);
        j.put("topicId", r.topicId);
        j.put("content", r.content);
        j.put("targetUsername", r.target);
        j.put("username", r.author);
        j.put("ts", r.ts);
        j.put("pictures", r.pictures);
        return j;
    }

    private JSONObject recentJson(RecentReply r) {
        Topic t = store.topics.get(r.topicId);
        JSONObject j = obj("commentId", r.commentId);
        j.put("topicId", r.topicId);
        j.put("unread", r.unread);
        j.put("topicName", t == null ? "" : blank(t.title) ? t.content : t.title);
        j.put("username", r.replier);
        j.put("ts", r.ts);
        j.put("content", r.content);
        return j;
    }

    // ---- parameters

    static JSONObject obj(String key, Object value) {
        JSONObject j = new JSONObject(true);
        j.put(key, value);
        return j;
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static boolean has(String s, String lowerKey) {
        return s != null && s.toLowerCase().contains(lowerKey);
    }

    static String need(String v, String name) {
        if (blank(v) || "null".equals(v)) throw new ApiError(2003, "缺少参数" + name);
        return v;
    }

    static long parse(String v, String name) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(2003, "参数" + name + "错误");
        }
    }

    static long optLong(String v, long def) {
        try {
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long seg(HttpCall c, int i) {
        return parse(c.segs.get(i), "path");
    }

    private static List<String> strings(JSONArray a) {
        List<String> list = new ArrayList<>();
        if (a != null) {
            for (Object o : a) {
                if (o != null && !String.valueOf(o).isBlank()) list.add(String.valueOf(o));
            }
        }
        return list;
    }
}
