/* Stand-in for the app server's (and the IM server's) storage: every account, token, friend, topic, talk, reply,
   like, block, report and SMS code lives here in memory, created by the requests themselves. Callers lock on it. */
package com.lantano.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    public static class User {
        public long id;
        public String mobile, pwd, nickname, sex, address, signature, avatar, backgroundImage;
    }

    /** One row of owner's friend list: state 1 refused, 2 request waiting for owner, 3 friend. */
    public static class Friend {
        public long owner, other, ts;
        public String greeting = "", remark = "";
        public int state;
    }

    public static class Topic {
        public long id, creator, ts, linkCommentId;
        public boolean anonymous;
        public String title, content, tag, videoPath, videoImage;
        public List<String> pictures = new ArrayList<>();
    }

    /** A post on a topic (the server calls it "comment"). */
    public static class Talk {
        public long id, topicId, author, ts, linkTopicId;
        public String content;
        public List<String> pictures = new ArrayList<>();
        public Set<Long> likers = new LinkedHashSet<>();
    }

    /** A reply to a talk. */
    public static class Reply {
        public long id, talkId, topicId, author, target, ts;
        public String content;
        public List<String> pictures = new ArrayList<>();
    }

    /** Latest reply on one of owner's topics, with the count owner has not read. */
    public static class RecentReply {
        public long owner, topicId, commentId, replier, ts;
        public int unread;
        public String content;
    }

    /** type 0 blacklist, 1 target may not see owner's topics, 2 owner does not see target's topics. */
    public record Block(long owner, long target, int type) {}

    public record Invitation(long topicId, long inviter, long invitee, long ts) {}

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Long> appTokens = new HashMap<>();
    public final Map<String, Long> imTokens = new HashMap<>();
    private final Map<String, List<String>> imTokensOfApp = new HashMap<>();
    /** Codes sent and not yet used, and the last code sent, by mobile. */
    public final Map<String, String> smsCodes = new HashMap<>(), lastSmsCodes = new HashMap<>();
    /** owner → other → row */
    public final Map<Long, Map<Long, Friend>> friends = new HashMap<>();
    public final Map<Long, Topic> topics = new LinkedHashMap<>();
    public final Map<Long, Talk> talks = new LinkedHashMap<>();
    public final Map<Long, Reply> replies = new LinkedHashMap<>();
    /** owner → topic → entry */
    public final Map<Long, Map<Long, RecentReply>> recentReplies = new HashMap<>();
    public final Set<Block> blocks = new LinkedHashSet<>();
    public final List<Invitation> invitations = new ArrayList<>();
    /** Reports (type 1) and suggestions (type 0) as posted, plus reporter and ts. */
    public final List<JSONObject> reports = new ArrayList<>();
    /** Latest app version code offered by the version check; null: the client's own version is the latest. */
    public Long latestVersion;
    public String downloadUrl = "";

    private final SecureRandom random = new SecureRandom();
    private long userSeq = 10000, seq = 1000, lastTs;

    /** Milliseconds, strictly increasing, so time windows never split equal stamps. */
    public long now() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }

    public long nextId() {
        return ++seq;
    }

    public User addUser(String mobile) {
        User u = new User();
        u.id = ++userSeq;
        u.mobile = mobile;
        users.put(u.id, u);
        return u;
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    /** The SMS gateway: a new random code, printed on the console. */
    public String sendSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        lastSmsCodes.put(mobile, code);
        System.out.println("[SMS] 验证码 " + code + " → " + mobile);
        return code;
    }

    public boolean smsCodeMatches(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile));
    }

    /** Checks and spends a code. */
    public boolean useSmsCode(String mobile, String code) {
        return smsCodeMatches(mobile, code) && smsCodes.remove(mobile) != null;
    }

    /** Issues an app token and an IM token for uid; returns the login data the client stores. */
    public JSONObject login(long uid) {
        String appToken = UUID.randomUUID().toString().replace("-", "");
        appTokens.put(appToken, uid);
        return loginByToken(appToken);
    }

    /** A fresh IM token for an existing app token. */
    public JSONObject loginByToken(String appToken) {
        long uid = appTokens.get(appToken);
        String imToken = UUID.randomUUID().toString().replace("-", "");
        imTokens.put(imToken, uid);
        imTokensOfApp.computeIfAbsent(appToken, k -> new ArrayList<>()).add(imToken);
        JSONObject data = new JSONObject(true);
        data.put("appToken", appToken);
        data.put("imToken", imToken);
        data.put("username", uid);
        return data;
    }

    public void logout(String appToken) {
        appTokens.remove(appToken);
        List<String> im = imTokensOfApp.remove(appToken);
        if (im != null) im.forEach(imTokens::remove);
    }

    public Long userOfImToken(String imToken) {
        return imToken == null ? null : imTokens.get(imToken);
    }

    public Map<Long, Friend> friendsOf(long owner) {
        return friends.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    public Friend friendRow(long owner, long other, int state) {
        Friend f = friendsOf(owner).computeIfAbsent(other, k -> new Friend());
        f.owner = owner;
        f.other = other;
        f.state = state;
        f.ts = now();
        return f;
    }

    public boolean isFriend(long a, long b) {
        Friend f = friendsOf(a).get(b);
        return f != null && f.state == 3;
    }

    public boolean blocked(long owner, long target, int type) {
        return blocks.contains(new Block(owner, target, type));
    }

    /** Whether viewer may see author's topics under both users' blocks. */
    public boolean canSee(long viewer, long author) {
        return viewer == author || !(blocked(viewer, author, 0) || blocked(author, viewer, 0)
                || blocked(author, viewer, 1) || blocked(viewer, author, 2));
    }

    public List<Talk> talksOf(long topicId) {
        List<Talk> list = new ArrayList<>();
        for (Talk t : talks.values()) {
            if (t.topicId == topicId) list.add(t);
        }
        return list;
    }

    public List<Reply> repliesOf(long talkId) {
        List<Reply> list = new ArrayList<>();
        for (Reply r : replies.values()) {
            if (r.talkId == talkId) list.add(r);
        }
        return list;
    }

    /** A talk or reply by actor on a topic: the topic's owner gets a recent-reply entry with one more unread. */
    public void notifyOwner(Topic topic, long actor, long commentId, String content, long ts) {
        if (actor == topic.creator) return;
        Map<Long, RecentReply> mine = recentReplies.computeIfAbsent(topic.creator, k -> new HashMap<>());
        RecentReply r = mine.computeIfAbsent(topic.id, k -> new RecentReply());
        r.owner = topic.creator;
        r.topicId = topic.id;
        r.commentId = commentId;
        r.replier = actor;
        r.ts = ts;
        r.content = content;
        r.unread++;
    }
}
