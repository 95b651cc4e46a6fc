/* Stand-in for the app's servers, on loopback and in memory: the app server's HTTP API (/appsrv/rest, AppApi) and
   its static privacy pages (/yzappserver/privacy/…), behind HttpFront on the public port. Tests start it in-process
   with start(0); main() runs it alone. */
package com.lantano.stub.server;

import com.sun.net.httpserver.HttpServer;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int DEFAULT_PORT = 8080;
    public static final int DEFAULT_IM_PORT = 5222;

    private final Store store = new Store();
    private final HttpServer http;
    private final HttpFront front;
    private final ImTcpServer im;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-http");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(int httpPort, int imPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(AppApi.PREFIX, new AppApi(store));
        http.createContext("/yzappserver/privacy/", ex -> {
            HttpCall c = new HttpCall(ex, "/yzappserver/privacy");
            String name = c.segs.isEmpty() ? "" : c.segs.get(0);
            String title = name.equals("permission.html") ? "许可协议" : name.equals("privacy.html") ? "隐私保护指引" : null;
            if (title == null) {
                c.sendText(404, "not found");
            } else {
                c.send(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>本页由测试用服务器提供。</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            ex.close();
        });
        im = ImTcpServer.start(imPort, new ImStore("localhost", new ImStore.Directory() {
            @Override
            public String userOfToken(String token) {
                synchronized (store) {
                    Long uid = store.userOfImToken(token);
                    return uid == null ? null : String.valueOf(uid);
                }
            }

            @Override
            public VCardEntity card(String userId) {
                synchronized (store) {
                    Store.User u = userId.matches("\\d+") ? store.users.get(Long.valueOf(userId)) : null;
                    if (u == null) return null;
                    VCardEntity c = new VCardEntity();
                    c.setName(u.nickname);
                    c.setPhoto(u.avatar);
                    c.setMobile(u.mobile);
                    c.setGender(u.sex);
                    c.setLocation(u.address);
                    c.setRemarks(u.signature);
                    return c;
                }
            }

            @Override
            public Collection<String> users() {
                synchronized (store) {
                    return store.users.keySet().stream().map(String::valueOf).toList();
                }
            }
        }));
        ImRestApi.mount(http, im);
        http.setExecutor(pool);
        http.start();
        try {
            front = new HttpFront(httpPort, http.getAddress().getPort(), pool);
        } catch (IOException e) {
            http.stop(0);
            pool.shutdownNow();
            throw e;
        }
    }

    /** Starts on 127.0.0.1, HTTP and the IM server's TCP endpoint; port 0 takes a free port. */
    public static StandInServer start(int httpPort, int imPort) {
        try {
            return new StandInServer(httpPort, imPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return front.port();
    }

    /** host:port, the value for the app's APP_SERVER_URL setting (scheme http). */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public ImTcpServer im() {
        return im;
    }

    public void stop() {
        im.stop();
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** All state; lock on it while reading it from a test. */
    public Store store() {
        return store;
    }

    /** The code last sent to mobile by the SMS gateway stand-in (null if none). */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.lastSmsCodes.get(mobile);
        }
    }

    /** Makes the version check offer versionCode (null: no newer version) from downloadUrl. */
    public void setLatestVersion(Long versionCode, String downloadUrl) {
        synchronized (store) {
            store.latestVersion = versionCode;
            store.downloadUrl = downloadUrl == null ? "" : downloadUrl;
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_IM_PORT);
        System.out.println("Stand-in app server listening on http://" + server.address() + AppApi.PREFIX);
        System.out.println("Stand-in IM server: REST http://" + server.address() + ImRestApi.PREFIX + ", TCP 127.0.0.1:"
                + server.im().port() + ", domain " + server.im().store().domain);
    }
}
