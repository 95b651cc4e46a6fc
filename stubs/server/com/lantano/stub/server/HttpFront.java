/* Stand-in server plumbing (for the app server's and the IM server's HTTP port): the app puts query values in its
   URLs unencoded (quotes, brackets, spaces, non-ASCII), which the JDK HttpServer refuses with 400 before any handler
   runs. This front takes each connection on the public port, percent-encodes such bytes in the request line and
   pipes one request and its answer (both marked "Connection: close") to the HttpServer on an internal port. */
package com.lantano.stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

class HttpFront {
    private static final String KEEP = "!$&'()*+,-./:;=?@_~";

    private final ServerSocket server;
    private final int backPort;
    private final ExecutorService pool;

    HttpFront(int port, int backPort, ExecutorService pool) throws IOException {
        this.server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.backPort = backPort;
        this.pool = pool;
        pool.execute(this::acceptLoop);
    }

    int port() {
        return server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (client; Socket back = new Socket(InetAddress.getLoopbackAddress(), backPort)) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String head = closing(readHead(in), true);
            if (head == null) return;
            OutputStream up = back.getOutputStream();
            up.write(head.getBytes(StandardCharsets.ISO_8859_1));
            up.flush();
            pool.execute(() -> {
                try {
                    in.transferTo(up);
                } catch (IOException e) {
                    // either side closed
                }
            });
            InputStream down = new BufferedInputStream(back.getInputStream());
            String answer = closing(readHead(down), false);
            if (answer == null) return;
            client.getOutputStream().write(answer.getBytes(StandardCharsets.ISO_8859_1));
            down.transferTo(client.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, last4 = 0;
        while (last4 != 0x0D0A0D0A && (b = in.read()) >= 0) {
            head.write(b);
            last4 = last4 << 8 | b;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    /** The head with "Connection: close" in place of any Connection header (and the request line fixed). */
    private static String closing(String head, boolean request) {
        String[] lines = head.split("\r\n");
        if (lines.length == 0 || lines[0].isEmpty()) return null;
        StringBuilder out = new StringBuilder(request ? fixRequestLine(lines[0]) : lines[0]).append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) out.append(lines[i]).append("\r\n");
        }
        return out.append("Connection: close\r\n\r\n").toString();
    }

    /** "GET <target> HTTP/1.1": the target may hold spaces, so it runs from the first to the last space. */
    static String fixRequestLine(String line) {
        int a = line.indexOf(' '), z = line.lastIndexOf(' ');
        if (a < 0 || z <= a) return line;
        String target = line.substring(a + 1, z);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean escape = c == '%' && i + 2 < target.length() && Character.digit(target.charAt(i + 1), 16) >= 0
                    && Character.digit(target.charAt(i + 2), 16) >= 0;
            if (escape || Character.isLetterOrDigit(c) && c < 128 || KEEP.indexOf(c) >= 0) sb.append(c);
            else sb.append('%').append(String.format("%02X", (int) c & 0xFF));
        }
        return line.substring(0, a + 1) + sb + line.substring(z);
    }
}
