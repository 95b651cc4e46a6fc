package com.lantano.chat.ui.activity;


import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.AppTest;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.stub.server.ImStore;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;

import org.jump.ConnectionConfiguration;
import org.jump.tcp.JUMPTCPConnection;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat tests between two users on the stand-in: "me" is the app (logged in to the app server and the IM), the
 * peer is a second IM client of stubs/jump that uploads files through the IM REST API like any client.
 */
public abstract class ChatPeerTest extends AppTest {

    protected String me, peerId;
    protected JUMPTCPConnection peer;
    /** Message packets the peer's client received. */
    protected final List<AbstractMessagePacket> peerGot = new CopyOnWriteArrayList<>();

    @After
    public void releaseClients() {
        JUMPManager.getInstance().release();
        if (peer != null) {
            peer.disconnect();
        }
    }

    protected static String newUser() {
        return String.valueOf(registerAndLogin(newMobile(), "pw123456"));
    }

    protected static String fullId(String id) {
        return (id + "." + YZIMSettings.getInstance().getAppKey() + "." + YZIMSettings.getInstance().getEtpKey()).toLowerCase();
    }

    protected static String imToken(String id) {
        synchronized (server.store()) {
            for (Map.Entry<String, Long> e : server.store().imTokens.entrySet()) {
                if (String.valueOf(e.getValue()).equals(id)) {
                    return e.getKey();
                }
            }
        }
        throw new AssertionError("no IM token for " + id);
    }

    /** The peer (own IM client) and me (the app, logged in to the IM). */
    protected void twoUsers() throws Exception {
        peerId = newUser();
        meAndPeer();
    }

    /** Me (a new user, logged in to the IM) and the peer's IM client. */
    protected void meAndPeer() throws Exception {
        me = newUser();
        startImLogin(me).ok();
        peer = connect(peerId, peerGot);
    }

    protected static JUMPTCPConnection connect(String id, List<AbstractMessagePacket> got) throws Exception {
        JUMPTCPConnection c = new JUMPTCPConnection(new ConnectionConfiguration("127.0.0.1", server.im().port(),
                server.im().store().domain));
        c.addPacketListener(p -> {
            if (p instanceof AbstractMessagePacket) {
                got.add((AbstractMessagePacket) p);
            }
        }, null);
        c.connect();
        c.login(fullId(id), imToken(id), "android");
        return c;
    }

    /** The 1:1 chat with the peer, opened as UserMainActivity opens it. */
    protected ChatActivity openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", peerId);
        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "chat");
        intent.putExtra("EXTRA_CHAT_USER_NAME", "peer");
        return start(ChatActivity.class, intent);
    }

    /** The peer uploads a file to the IM REST API; its attachId. */
    protected String peerUpload(byte[] data, String name, int mediaType) throws Exception {
        String url = "http://" + server.address() + "/sysadmin/rest/resource/" + YZIMSettings.getInstance().getEtpKey() + "/"
                + YZIMSettings.getInstance().getAppKey() + "/upload?token=" + imToken(peerId) + "&mediaType=" + mediaType
                + "&name=" + URLEncoder.encode(name, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)).getString("attachId");
        }
    }

    /** The peer sends me a message of the given content type; its id. */
    protected String peerSends(int type, JSONObject content) throws Exception {
        content.put("type", type);
        MessagePacket p = new MessagePacket(fullId(peerId) + "@" + server.im().store().domain,
                fullId(me) + "@" + server.im().store().domain, AbstractMessagePacket.ContentType.valueOf(type),
                content.toJSONString(), true);
        peer.createPacketCollectorAndSend(p).nextResultOrThrow();
        return p.getId();
    }

    protected static ImStore.Upload upload(String attachId) {
        synchronized (server.im().store()) {
            return server.im().store().uploads.get(attachId);
        }
    }

    protected static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
