/* Stand-in server plumbing (for the app server's and the IM server's HTTP APIs): one request, with its path
   segments, its parameters from the query string and a form body, its JSON body, and the answer. The app does not
   URL-encode query values, so values are decoded leniently: valid %XX escapes are decoded, anything else is kept. */
package com.lantano.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpCall {
    public final HttpExchange ex;
    public final String method;
    /** Decoded path segments after the context prefix. */
    public final List<String> segs = new ArrayList<>();
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;
    /** The user the request's token names, once checked. */
    public long user;
    private JSONObject json;

    public HttpCall(HttpExchange ex, String prefix) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        for (String s : path.substring(Math.min(prefix.length(), path.length())).split("/")) {
            if (!s.isEmpty()) segs.add(decode(s, false));
        }
        body = ex.getRequestBody().readAllBytes();
        parse(ex.getRequestURI().getRawQuery(), false);
        String type = header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.ISO_8859_1), true);
        }
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The body as a JSON object; empty when the body is none or not JSON. */
    public JSONObject json() {
        if (json == null) {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            try {
                json = s.startsWith("{") ? JSON.parseObject(s) : null;
            } catch (RuntimeException e) {
                json = null;
            }
            if (json == null) json = new JSONObject();
        }
        return json;
    }

    public void send(int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    public void sendJson(Object o) throws IOException {
        send(200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    public void sendText(int status, String text) throws IOException {
        send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void parse(String raw, boolean form) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), form);
            params.putIfAbsent(k, eq < 0 ? "" : decode(pair.substring(eq + 1), form));
        }
    }

    /** Chars below 256 are the request's bytes (the server reads them as ISO-8859-1); the bytes are UTF-8. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (c == '%' && hi >= 0 && lo >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else if (c < 256) {
                out.write(c);
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
