/*
 * Part of the stand-in for the app's server, which can't be had: the help page the app's help
 * screen (HelpActivity, R.string.help_url) loads, GET /help.html on the HTTP side. A plain page
 * that names the app's sections and what each does.
 */
package com.brisavo.server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class HelpPage {
    static final String HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>帮助中心</title></head><body>"
            + "<h1>帮助中心</h1><dl>"
            + "<dt>广场</dt><dd>看大家发的消息，花金币发自己的消息，可以@好友。</dd>"
            + "<dt>搜索</dt><dd>按碰碰号找人，看附近的人和在线的人。</dd>"
            + "<dt>聊天</dt><dd>和好友发文字、表情、语音和图片，离线时的消息上线后收到。</dd>"
            + "<dt>好友墙</dt><dd>关注和粉丝列表，好友圈里看好友的动态、评论和回复。</dd>"
            + "<dt>趣味</dt><dd>猜拳、心有灵犀、点蜡烛、排行榜和每日任务。</dd>"
            + "<dt>设置</dt><dd>个人信息（头像、昵称、性别、生日、地区、签名、邮箱）、修改密码、消息提醒、"
            + "拒绝未关注人消息、意见反馈、检查更新和退出登录。</dd>"
            + "</dl></body></html>";

    private HelpPage() {
    }

    static void register(HttpServer http) {
        http.createContext("/help.html", exchange -> {
            byte[] page = HTML.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            exchange.close();
        });
    }
}
