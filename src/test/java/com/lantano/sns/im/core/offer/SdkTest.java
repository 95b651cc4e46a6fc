package com.lantano.sns.im.core.offer;


import com.lantano.chat.AppTest;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import org.jump.ConnectionConfiguration;
import org.jump.JUMPConnection;
import org.jump.tcp.JUMPTCPConnection;
import org.junit.After;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** The IM SDK's calls against the stand-in: the app's user logged in to IM, peers on their own IM clients. */
public abstract class SdkTest extends AppTest {
    private final List<JUMPConnection> peers = new ArrayList<>();

    /** The app's session goes first, so that no peer's leaving reaches it while the test ends. */
    @After
    public void release() {
        JUMPManager.getInstance().release();
        peers.forEach(JUMPConnection::disconnect);
    }

    /** Waits for the database writes the SDK queued so far. */
    protected static void flushDb() {
        boolean[] done = new boolean[1];
        YZIMDBHandler.getInstance().executeTransaction(() -> done[0] = true);
        waitFor("queued database writes", () -> done[0]);
    }

    protected static List<String> sorted(String... ids) {
        List<String> list = new ArrayList<>(Arrays.asList(ids));
        Collections.sort(list);
        return list;
    }

    /** Registers a user (the app stays logged in as the last one registered); its id. */
    protected static String register(String mobile) {
        return String.valueOf(registerAndLogin(mobile, "pw123456"));
    }

    /** Registers a user and logs the app's IM session in as that user; its id. */
    protected static String imLogin(String mobile) {
        String uid = register(mobile);
        startImLogin(uid).ok();
        return uid;
    }

    /** An IM client of its own for user uid (registered before), logged in with the user's IM token. */
    protected Peer peer(String uid) throws Exception {
        String token = null;
        synchronized (server.store()) {
            for (Map.Entry<String, Long> e : server.store().imTokens.entrySet()) {
                if (String.valueOf(e.getValue()).equals(uid)) token = e.getKey();
            }
        }
        Peer p = new Peer();
        p.id = uid;
        p.conn = new JUMPTCPConnection(new ConnectionConfiguration("127.0.0.1", server.im().port(), server.im().store().domain));
        p.conn.addPacketListener(p.got::add, null);
        p.conn.connect();
        p.conn.login(JUMPHelper.getFullId(uid), token, "pc");
        peers.add(p.conn);
        return p;
    }

    protected static class Peer {
        String id;
        JUMPConnection conn;
        final List<JumpPacket> got = new CopyOnWriteArrayList<>();

        /** The first packet of the type received. */
        <T extends JumpPacket> T await(Class<T> type) {
            return await(type, p -> true);
        }

        /** The first packet of the type received that passes the test. */
        <T extends JumpPacket> T await(Class<T> type, Predicate<T> test) {
            waitFor(type.getSimpleName(), () -> got.stream().anyMatch(p -> type.isInstance(p) && test.test(type.cast(p))));
            return got.stream().filter(type::isInstance).map(type::cast).filter(test).findFirst().get();
        }

        <T extends JumpPacket> T reply(JumpPacket request) throws Exception {
            return conn.createPacketCollectorAndSend(request).nextResultOrThrow(5000);
        }
    }
}
