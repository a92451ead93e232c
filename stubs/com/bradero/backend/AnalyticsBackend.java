package com.bradero.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the analytics backend, which can't be had here; it does the backend's work on
 * 127.0.0.1 and a port it is given.
 * Settings, GET /settings: a JSON object of var name to string value, from the settings it is
 * started with; trackURL points at its own /track unless they set one.
 * Tracking, POST /track/gameId/appId[/userId]?token=...: answers 403 unless the token is the one it
 * was started with; else it decodes the JSON array of URL-encoded event strings, and the ext
 * encoded again inside each, and prints every event it took.
 * Run alone: AnalyticsBackend PORT TOKEN [name=value ...]
 */
public class AnalyticsBackend {

    public static class Event {
        public final String path;
        public final Map<String, String> fields;
        public final Map<String, String> ext;

        Event(String path, Map<String, String> fields, Map<String, String> ext) {
            this.path = path;
            this.fields = fields;
            this.ext = ext;
        }

        public String name() {
            return fields.get("e");
        }

        @Override
        public String toString() {
            return name() + " se1=" + fields.get("se1") + " se2=" + fields.get("se2") + " se3=" + fields.get("se3")
                    + " ext=" + ext;
        }
    }

    private final HttpServer server;
    private final String token;
    private final Map<String, String> settings;

    /** Every event taken, in order. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** The query of every settings request, in order. */
    public final List<Map<String, String>> settingsRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public AnalyticsBackend(int port, String token, Map<String, String> settings) throws IOException {
        this.token = token;
        this.settings = new LinkedHashMap<String, String>(settings);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.settings.putIfAbsent("trackURL", baseURL() + "/track");
        server.createContext("/settings", this::handleSettings);
        server.createContext("/track", this::handleTracking);
        server.start();
    }

    public String baseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL the SDK's baseURL var is to hold. */
    public String settingsURL() {
        return baseURL() + "/settings";
    }

    public void stop() {
        server.stop(0);
    }

    private void handleSettings(HttpExchange exchange) throws IOException {
        settingsRequests.add(decodePairs(exchange.getRequestURI().getRawQuery()));
        respond(exchange, 200, new JSONObject(settings).toString());
    }

    private void handleTracking(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || path.split("/").length < 4) {
            respond(exchange, 400, "bad request");
            return;
        }
        if (!token.equals(decodePairs(exchange.getRequestURI().getRawQuery()).get("token"))) {
            System.out.println("backend refused a batch: wrong token");
            respond(exchange, 403, "forbidden");
            return;
        }

        try {
            JSONArray batch = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < batch.length(); i++) {
                Map<String, String> fields = decodePairs(batch.getString(i));
                Event event = new Event(path, fields, decodePairs(fields.get("ext")));
                events.add(event);
                System.out.println("backend took: " + event);
            }
        } catch (Exception e) {
            respond(exchange, 400, e.toString());
            return;
        }
        respond(exchange, 200, "{}");
    }

    /** "a=1&b=x%20y" gives {a=1, b=x y}; null gives an empty map. */
    private static Map<String, String> decodePairs(String encoded) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) return result;
        for (String pair : encoded.split("&")) {
            int delim = pair.indexOf('=');
            String key = delim == -1 ? pair : pair.substring(0, delim);
            String value = delim == -1 ? "" : pair.substring(delim + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: AnalyticsBackend PORT TOKEN [name=value ...]");
            System.exit(2);
        }
        Map<String, String> settings = new LinkedHashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            settings.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        AnalyticsBackend backend = new AnalyticsBackend(Integer.parseInt(args[0]), args[1], settings);
        System.out.println("backend listening: settings at " + backend.settingsURL());
    }
}
