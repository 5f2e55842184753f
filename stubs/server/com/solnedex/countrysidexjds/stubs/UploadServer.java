/*
 * Stand-in for the web app's picture upload endpoint (APP_URL + "/home/pictureUpload"), whose
 * server can't be had here: an HTTP server on 127.0.0.1:8090 that reads the file out of the
 * multipart body, keeps it, and answers with the file's name and size.
 */
package com.solnedex.countrysidexjds.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer implements HttpHandler {
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/xjdscountrysideapp/home/pictureUpload", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bytes kept under a received file's name, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int status = 400;
        String answer = "no file";
        int boundary = type == null ? -1 : type.indexOf("boundary=");
        if ("POST".equals(exchange.getRequestMethod()) && boundary >= 0) {
            for (String part : body.split(Pattern.quote("--" + type.substring(boundary + 9)))) {
                int headEnd = part.indexOf("\r\n\r\n");
                Matcher name = FILENAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
                if (name.find() && part.endsWith("\r\n")) {
                    byte[] data = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    files.put(name.group(1), data);
                    status = 200;
                    answer = "{\"name\":\"" + name.group(1) + "\",\"size\":" + data.length + "}";
                }
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
