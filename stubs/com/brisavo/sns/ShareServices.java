/*
 * Stand-in for the share and QQ sign-in services (QQ, Sina Weibo, Tencent Weibo, Renren, Douban),
 * which can't be had here: one small HTTP server on loopback that answers the calls HttpService
 * sends. HttpService sends https://HOST/PATH?... here as /HOST/PATH?... (R.string.snsServer). It
 * issues a token for the authorization code it is given (the code stands for the user who signed
 * in on the service's page, which the host does not render), answers a QQ token's openid, and
 * accepts a post only with a token it issued for that service; each post is kept (posts).
 */
package com.brisavo.sns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareServices {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long EXPIRES_IN = 7776000;

    /** A token this stand-in issued: for which service, app and user. */
    private static class Grant {
        final String service, clientId, openId;

        Grant(String service, String clientId, String openId) {
            this.service = service;
            this.clientId = clientId;
            this.openId = openId;
        }
    }

    private final Map<String, Grant> tokens = new ConcurrentHashMap<String, Grant>();
    /** service + code -> the openid of the user the code stands for */
    private final Map<String, String> users = new ConcurrentHashMap<String, String>();
    /** the texts posted, by service ("sina", "tweibo", "renren", "douban"), in order */
    public final Map<String, List<String>> posts = new ConcurrentHashMap<String, List<String>>();
    private HttpServer http;

    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        Grant g;
        switch (exchange.getRequestURI().getPath()) {
        case "/openmobile.qq.com/oauth2.0/token":
            g = issue("qq", p);
            answer(exchange, g == null ? null : "access_token=" + token(g) + "&expires_in=" + EXPIRES_IN + "&refresh_token=" + hex(16));
            break;
        case "/openmobile.qq.com/oauth2.0/me":
            g = tokens.get(p.getOrDefault("access_token", ""));
            answer(exchange, g == null || !g.service.equals("qq") ? null
                : "callback( {\"client_id\":\"" + g.clientId + "\",\"openid\":\"" + g.openId + "\"} );");
            break;
        case "/api.weibo.com/oauth2/access_token":
            answer(exchange, tokenJson(issue("sina", p)));
            break;
        case "/api.weibo.com/2/statuses/update.json":
            answer(exchange, post("sina", p.get("access_token"), p.get("status")));
            break;
        case "/open.t.qq.com/cgi-bin/oauth2/access_token":
            g = issue("tweibo", p);
            answer(exchange, g == null ? null : "access_token=" + token(g) + "&expires_in=" + EXPIRES_IN + "&openid=" + g.openId);
            break;
        case "/open.t.qq.com/api/t/add":
            answer(exchange, post("tweibo", p.get("access_token"), p.get("content")) == null ? null : "{\"ret\":0}");
            break;
        case "/graph.renren.com/oauth/token":
            answer(exchange, tokenJson(issue("renren", p)));
            break;
        case "/api.renren.com/restserver.do":
            answer(exchange, !"status.set".equals(p.get("method")) || post("renren", p.get("access_token"), p.get("status")) == null
                ? null : "{\"result\":1}");
            break;
        case "/www.douban.com/service/auth2/token":
            answer(exchange, tokenJson(issue("douban", p)));
            break;
        case "/api.douban.com/shuo/v2/statuses/":
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            answer(exchange, post("douban", auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null, p.get("text")));
            break;
        default:
            exchange.sendResponseHeaders(404, -1);
        }
    }

    /** The grant for an authorization code, or null without one. */
    private Grant issue(String service, Map<String, String> p) {
        String code = p.get("code");
        if (code == null || code.isEmpty()) {
            return null;
        }
        String openId = users.computeIfAbsent(service + " " + code, k -> hex(16).toUpperCase());
        return new Grant(service, p.getOrDefault("client_id", ""), openId);
    }

    /** A new token for the grant. */
    private String token(Grant g) {
        String token = hex(16);
        tokens.put(token, g);
        return token;
    }

    private String tokenJson(Grant g) {
        return g == null ? null : "{\"access_token\":\"" + token(g) + "\",\"expires_in\":" + EXPIRES_IN + "}";
    }

    /** Keeps the text when the token is one issued for the service; the answer, or null. */
    private String post(String service, String token, String text) {
        Grant g = token == null ? null : tokens.get(token);
        if (g == null || !g.service.equals(service) || text == null) {
            return null;
        }
        List<String> list = posts.computeIfAbsent(service, k -> new CopyOnWriteArrayList<String>());
        list.add(text);
        return "{\"id\":" + list.size() + "}";
    }

    /** 200 with the body, or 400 when there is none. */
    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = (body == null ? "{\"error\":\"invalid_request\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query's and the form body's parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }
}
