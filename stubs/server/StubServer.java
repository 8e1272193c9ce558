// Stand-in for the services the app reaches over HTTP, none of which can be had here: the app's own
// server (device/*, subscriptions/*, session/*, payment/* and the R.string.*_url settings), S3
// (path-style /<bucket>/<key>), the word-translation service and the dictionary pages. One JDK
// HttpServer; the state lives in AppService, the content comes from the seed file (seed.json).
// Run: java -cp <classes> server.StubServer <port> [seed file]. Tests call start(port) / stop() and
// the admin calls below, also served over HTTP under /_admin/.
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class StubServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static AppService service;
    static Consumer<Map<String, Object>> liveChatListener;
    private static final Map<String, Headers> lastHeaders = new ConcurrentHashMap<>();

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
        System.out.println("Stub server listening on port " + server.getAddress().getPort());
    }

    public static void start(int port) {
        start(port, null);
    }

    /**
     * Starts with the state read fresh from the seed: the given file, else the system property
     * stub.seed, else stubs/server/seed.json under the working directory.
     */
    public static synchronized void start(int port, String seedPath) {
        stop();
        String path = seedPath != null ? seedPath : System.getProperty("stub.seed", "stubs/server/seed.json");
        try {
            service = new AppService(new File(path));
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- test-only admin calls: nothing is paid or valid unless a test registers it ----

    /** The next payment by this user for this plan (app purchase or carrier billing) succeeds. */
    public static void registerPayment(String userName, String planId) {
        running().registerPayment(userName, planId);
    }

    /** A one-time coupon code that grants this plan (device/unlockCourse, device/subscribecatalogue). */
    public static void registerCoupon(String code, String planId) {
        running().registerCoupon(code, planId);
    }

    /** An institution code that moves the user who applies it into this group. */
    public static void registerPromoCode(String code, int groupId) {
        running().registerPromoCode(code, groupId);
    }

    /** This user's subscription to this plan runs out now (its end moves to the past). */
    public static void expireSubscription(String userName, String planId) {
        running().expireSubscription(userName, planId);
    }

    /** The number a carrier's header look-up (partner/<id>/he) reports for this device. */
    public static void setCarrierNumber(int partnerId, String msisdn, int subsType) {
        running().setCarrierNumber(partnerId, msisdn, subsType);
    }

    /** The one-time code last "sent by SMS" to this number, or null. */
    public static String sentOtp(String contactNo) {
        return running().sentOtp(contactNo);
    }

    /** The headers of the last request to this path (no leading slash, no query), or null. */
    public static Headers lastHeaders(String path) {
        return lastHeaders.get(path);
    }

    /**
     * Hears each live chat the server creates (the chat document, with "learnerId" and
     * "initialMessage"), to write it where the chat's clients read it.
     */
    public static void setLiveChatListener(Consumer<Map<String, Object>> listener) {
        liveChatListener = listener;
    }

    private static synchronized AppService running() {
        if (server == null) {
            throw new IllegalStateException("StubServer is not running");
        }
        return service;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            // Leading slashes are stripped and runs of slashes collapse to one, so "a//b" and
            // "a/b" name the same object here, unlike S3, where an object key may hold consecutive
            // slashes and those two keys are distinct.
            String rawPath = exchange.getRequestURI().getRawPath().replaceAll("^/+", "").replaceAll("/+", "/");
            String[] segments = rawPath.split("/", -1);
            for (int i = 0; i < segments.length; i++) {
                segments[i] = decode(segments[i]);
            }
            Map<String, String> query = new LinkedHashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            lastHeaders.put(rawPath, exchange.getRequestHeaders());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + server.getAddress().getPort()) + "/";
            AppService app = service;
            AppService.Reply reply = segments[0].equals("_admin") ? admin(app, segments, query, AppService.body(text))
                    : app.api(method, segments, query, text, base);
            if (reply == null) {
                reply = app.s3(method, String.join("/", segments), exchange.getRequestHeaders(), body);
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any failure becomes a plain-text 500 with the exception's text, for S3 paths too,
            // unlike S3, which answers errors with an XML error document.
            send(exchange, new AppService.Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    private static AppService.Reply admin(AppService app, String[] p, Map<String, String> query, Map<String, Object> in) {
        String what = p.length > 1 ? p[1] : "";
        switch (what) {
            case "payment":
                app.registerPayment(AppService.str(in, "userName"), AppService.str(in, "planId"));
                break;
            case "coupon":
                app.registerCoupon(AppService.str(in, "code"), AppService.str(in, "planId"));
                break;
            case "promocode":
                app.registerPromoCode(AppService.str(in, "code"), (int) AppService.num(in, "groupId"));
                break;
            case "expire":
                app.expireSubscription(AppService.str(in, "userName"), AppService.str(in, "planId"));
                break;
            case "carrier":
                app.setCarrierNumber((int) AppService.num(in, "partnerId"), AppService.str(in, "contactNumber"), (int) AppService.num(in, "subsType"));
                break;
            case "otp": {
                String otp = app.sentOtp(query.get("contactNo"));
                return new AppService.Reply(otp == null ? 404 : 200, "application/json",
                        Json.write(AppService.obj("contactNo", query.get("contactNo"), "otp", otp)).getBytes(StandardCharsets.UTF_8));
            }
            default:
                return new AppService.Reply(404, "text/plain", ("No admin call " + what).getBytes(StandardCharsets.UTF_8));
        }
        return new AppService.Reply(200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, AppService.Reply reply) throws IOException {
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        }
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    /** Percent-decoding of one path segment ("+" stays a plus). */
    private static String decode(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return segment;
        }
    }
}
