/*
 * Stand-in for the Tuia ad exchange, which is not served: see README.md.
 * A JDK HttpServer on 127.0.0.1 at a free port. A test gives it a creative per slot (put) or an
 * error per slot (fail); it answers each bid request (POST /bid, the request bean as JSON) with a
 * bid built from that request's slot and request tid and the slot's creative (a slot without one
 * gets a bid without adm), serves the creative's image (/img/<slot>), video (/video/<slot>) and
 * app (/app/<slot>.apk), a landing page (/landing), the SDK settings (/config) and app infos
 * (/gg/info?orderId=), and records every request it receives, reports (/log, /win, /click)
 * included.
 */
package stubs.adx;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdxServer {

    /** What a slot serves. An image creative needs image; a video creative needs video too. */
    public static class Creative {
        public byte[] image;
        public byte[] video;
        public int videoDuration;
        /** An app file, served at /app/<slot>.apk (for an app link durl). */
        public byte[] app;
        public String title;
        public String content;
        public String buttonText;
        /** The landing link; null gives this server's landing page. */
        public String durl;
        public int slotStyle;
        public int price;
    }

    /** One request the server received. */
    public static class Hit {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Hit(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<Integer, Creative> creatives = new ConcurrentHashMap<>();
    private final Map<Integer, String> errors = new ConcurrentHashMap<>();
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final List<Hit> hits = new ArrayList<>();
    private volatile boolean supportClose;

    private AdxServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static AdxServer start() throws IOException {
        return new AdxServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void put(int slotId, Creative creative) {
        creatives.put(slotId, creative);
    }

    /** Bid requests for the slot are answered with this HTTP status and message. */
    public void fail(int slotId, int status, String message) {
        errors.put(slotId, status + " " + message);
    }

    /** /gg/info?orderId= answers this app info (packageName, applicationName, ...) as JSON. */
    public void putApp(String orderId, Map<String, Object> app) {
        apps.put(orderId, new Gson().toJson(app));
    }

    /** The SDK settings (/config) allow closing the landing page. */
    public void setSupportClose(boolean supportClose) {
        this.supportClose = supportClose;
    }

    /** The requests received so far on the path. */
    public synchronized List<Hit> hits(String path) {
        List<Hit> found = new ArrayList<>();
        for (Hit hit : hits) {
            if (hit.path.equals(path)) {
                found.add(hit);
            }
        }
        return found;
    }

    /** Waits up to timeoutMs for count requests on the path, then returns those received. */
    public synchronized List<Hit> await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (hits(path).size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return hits(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            hits.add(new Hit(exchange.getRequestMethod(), path, query, body));
            notifyAll();
        }
        Creative creative = path.matches("/(img|video|app)/\\d+(\\.apk)?")
                ? creatives.get(Integer.parseInt(path.replaceAll("\\D", ""))) : null;
        if (path.equals("/bid")) {
            bid(exchange, body);
        } else if (path.startsWith("/img/") && creative != null && creative.image != null) {
            send(exchange, 200, "image/png", creative.image);
        } else if (path.startsWith("/video/") && creative != null && creative.video != null) {
            send(exchange, 200, "video/mp4", creative.video);
        } else if (path.startsWith("/app/") && creative != null && creative.app != null) {
            send(exchange, 200, "application/vnd.android.package-archive", creative.app);
        } else if (path.equals("/landing")) {
            String page = "<html><body><h1>slot " + param(query, "slot") + "</h1></body></html>";
            send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/config")) {
            sendText(exchange, 200, "{\"supportClose\":" + supportClose + "}");
        } else if (path.equals("/gg/info") && apps.containsKey(param(query, "orderId"))) {
            sendText(exchange, 200, apps.get(param(query, "orderId")));
        } else if (path.equals("/log") || path.equals("/win") || path.equals("/click")) {
            sendText(exchange, 200, "ok");
        } else {
            sendText(exchange, 404, "not found");
        }
    }

    private void bid(HttpExchange exchange, String body) throws IOException {
        JsonObject request = new Gson().fromJson(body, JsonObject.class);
        int slotId = request.get("adSlotId").getAsInt();
        String tid = request.has("requestTid") ? request.get("requestTid").getAsString() : "";
        String error = errors.get(slotId);
        if (error != null) {
            int space = error.indexOf(' ');
            sendText(exchange, Integer.parseInt(error.substring(0, space)), error.substring(space + 1));
            return;
        }
        JsonObject bid = new JsonObject();
        bid.addProperty("impid", String.valueOf(slotId));
        Creative creative = creatives.get(slotId);
        if (creative != null) {
            String base = url();
            JsonObject adm = new JsonObject();
            adm.addProperty("title", creative.title);
            adm.addProperty("content", creative.content);
            adm.addProperty("buttonText", creative.buttonText);
            JsonArray images = new JsonArray();
            images.add(base + "/img/" + slotId);
            adm.add("imgurl", images);
            adm.addProperty("cover", base + "/img/" + slotId);
            if (creative.video != null) {
                adm.addProperty("videourl", base + "/video/" + slotId);
                adm.addProperty("videoduration", creative.videoDuration);
            }
            bid.addProperty("adm", adm.toString());
            bid.addProperty("price", creative.price);
            bid.addProperty("ad_type", creative.video != null ? 2 : 1);
            bid.addProperty("durl", creative.durl != null ? creative.durl : base + "/landing?slot=" + slotId);
            bid.addProperty("slot_style_type", creative.slotStyle);
            JsonArray nurl = new JsonArray();
            nurl.add(base + "/win?slot=" + slotId + "&tid=" + tid + "&price=${AUCTION_PRICE}");
            bid.add("nurl", nurl);
            JsonArray curl = new JsonArray();
            curl.add(base + "/click?slot=" + slotId + "&tid=" + tid);
            bid.add("curl", curl);
        }
        JsonArray bids = new JsonArray();
        bids.add(bid);
        JsonObject seat = new JsonObject();
        seat.add("bid", bids);
        JsonArray seats = new JsonArray();
        seats.add(seat);
        JsonObject response = new JsonObject();
        response.addProperty("id", tid);
        response.add("seatbid", seats);
        sendText(exchange, 200, response.toString());
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
