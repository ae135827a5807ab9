package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own server (the host behind ApiUrls), part 1: an HTTP server on
 * 127.0.0.1 that hands each path ("/bannerList", "/zdmList", ...) with its query and form
 * params to Store. A client without the ASP.NET_SessionId cookie gets a new session id in the
 * JSON field "s".
 */
public class ApiServer {

    private final Store store;
    private HttpServer http;
    private ExecutorService pool;

    public ApiServer(Store store) {
        this.store = store;
    }

    /** A server on the data file, listening on 127.0.0.1:port; port 0 takes a free port. */
    public static ApiServer start(int port) {
        ApiServer server = new ApiServer(Store.load());
        try {
            server.listen(port);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return server;
    }

    public void listen(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base address to give the app, e.g. "http://127.0.0.1:5678". */
    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdown();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String session = cookie != null && cookie.contains("ASP.NET_SessionId=")
                    ? cookie.substring(cookie.indexOf("ASP.NET_SessionId=") + 18).split(";")[0] : null;
            boolean newSession = session == null;
            if (newSession) {
                session = UUID.randomUUID().toString().replace("-", "");
            }
            p.put("_session", session);
            p.put("_ip", ex.getRemoteAddress().getAddress().getHostAddress());
            p.put("_host", getHost());
            String name = ex.getRequestURI().getPath().substring(1);
            if ("captcha".equals(name)) {
                send(ex, 200, "image/png", store.captcha(session));
                return;
            }
            if (name.startsWith("img/")) {
                send(ex, 200, "image/png", Store.picture(name));
                return;
            }
            if (name.startsWith("apk/")) {
                send(ex, 200, "application/vnd.android.package-archive", Store.apk(name));
                return;
            }
            if ("adCallback".equals(name)) {
                // an award object, or an empty list when there is none
                send(ex, 200, "application/json; charset=UTF-8", store.wallTask(p).toString().getBytes("UTF-8"));
                return;
            }
            String html = store.page(name, p);
            if (html != null) {
                send(ex, 200, "text/html; charset=UTF-8", html.replace("{host}", getHost()).getBytes("UTF-8"));
                return;
            }
            JsonObject json = store.call(name, p);
            if (newSession) {
                json.addProperty("s", session);
            }
            // the data file names the server's own address as {host}
            send(ex, "404".equals(json.get("error_code").getAsString()) ? 404 : 200,
                    "application/json; charset=UTF-8", json.toString().replace("{host}", getHost()).getBytes("UTF-8"));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // a raw '%' that is not an escape stays as sent
            }
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
