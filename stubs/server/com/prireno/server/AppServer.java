/*
 * Stand-in for the app's own HTTP server, which can't be had: the JDK's built-in HTTP server on
 * 127.0.0.1 and a free port, with in-memory data, answering the paths the app calls. Each part of
 * the app registers its routes in a *Routes class below; the app is pointed here by the
 * ServerConfig.SERVER_SETTING system property.
 */
package com.prireno.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    private static AppServer running;

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    public final Store store = new Store();

    /** Starts the server once per JVM and points the app at it; returns its address. */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new AppServer();
        }
        System.setProperty("wedding.server", running.url());
        return running.url();
    }

    public static AppServer get() {
        return running;
    }

    private AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        StartRoutes.register(this);
        AccountRoutes.register(this);
        ToolRoutes.register(this);
        TimeRoutes.register(this);
        ShopRoutes.register(this);
        CircleRoutes.register(this);
        PhotoRoutes.register(this);
        InvitationRoutes.register(this);
        CommunityRoutes.register(this);
        UploadRoutes.register(this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a route; the pattern is a path with {name} parts, e.g. /customer/mobileStatus/{mobile}. */
    public void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getRawPath();
        parseQuery(exchange.getRequestURI().getRawQuery(), request);
        request.raw = readAll(exchange.getRequestBody());
        request.body = new String(request.raw, StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        request.contentType = contentType;
        if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
            parseQuery(request.body, request);
        }
        Response response = null;
        try {
            for (Route route : routes) {
                Matcher m = route.regex.matcher(request.path);
                if ((route.method.equals("*") || route.method.equals(request.method)) && m.matches()) {
                    for (int i = 0; i < route.names.size(); i++) {
                        request.pathParams.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                    }
                    // One request at a time: handlers change the stored rows they answer with.
                    synchronized (this) {
                        response = route.handler.handle(request);
                    }
                    break;
                }
            }
            if (response == null) {
                response = Response.status(404, "no route for " + request.method + " " + request.path);
            }
        } catch (RuntimeException e) {
            response = Response.status(400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = response.body.getBytes(response.contentType.endsWith("utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseQuery(String query, Request request) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            request.params.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public interface Handler {
        Response handle(Request request);
    }

    private static class Route {
        final String method;
        final Pattern regex;
        final List<String> names = new ArrayList<>();

        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pattern);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]+)");
            }
            m.appendTail(sb);
            this.regex = Pattern.compile(sb.toString());
        }
    }
}
