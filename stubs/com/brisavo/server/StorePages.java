/*
 * Part of the stand-in for the app's server, which can't be had: the store's pages on its HTTP
 * side (FileServer). GET /store/ is the store page; its order link goes to /mobile/orderdis, where
 * the store screen posts USER (PP number) and PWD (the password digest the app keeps). The answer
 * is that user's order page, or 403 for a wrong number or password. The stand-in sells nothing, so
 * the order list is empty.
 */
package com.brisavo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class StorePages {
    private StorePages() {
    }

    static void serve(HttpServer http, ServerState state) {
        http.createContext("/store/", exchange -> page(exchange, 200, "商城",
                "<p><a href=\"/mobile/orderdis\">我的订单</a></p>"));
        http.createContext("/mobile/orderdis", exchange -> {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            String body = null;
            synchronized (state) {
                ServerState.User u = form.containsKey("USER") && form.get("USER").matches("\\d+")
                        ? state.userByPpNum(Integer.parseInt(form.get("USER"))) : null;
                if (u != null && u.password.equals(form.get("PWD"))) {
                    body = "<p>" + u.name + "（碰碰号 " + u.ppNum + "）</p><p>金币余额：" + u.money + "</p><p>暂无订单</p>";
                }
            }
            if (body == null) {
                page(exchange, 403, "我的订单", "<p>用户名或密码错误</p>");
            } else {
                page(exchange, 200, "我的订单", body);
            }
        });
    }

    private static void page(HttpExchange exchange, int status, String title, String body) throws IOException {
        byte[] html = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, html.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(html);
        }
        exchange.close();
    }
}
