/*
 * Part of the stand-in for the app's server, which can't be had: serves the stored pictures, voice
 * files and installers over HTTP on loopback (the client fetches the addresses the server gives
 * with HttpURLConnection / URL.openStream). GET /f/<id> answers the bytes, anything else 404.
 * POST /statistics/feedback keeps the feedback form the client sends.
 */
package com.brisavo.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

class FileServer {
    final HttpServer http;

    FileServer(int port, Map<String, byte[]> files, List<String> feedback) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HelpPage.register(http);
        http.createContext("/f/", exchange -> {
            byte[] data = files.get(exchange.getRequestURI().getPath().substring(3));
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
            exchange.close();
        });
        http.createContext("/statistics/feedback", exchange -> {
            feedback.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
    }

    void stop() {
        http.stop(0);
    }
}
