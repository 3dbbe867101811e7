// A small stand-in for the app's server, which can't be had, written from the app's calls.
// This file is the HTTP side: it listens on loopback only, routes each call
// of the contract to the Store, answers JSON (200, or 4xx with {"error": ...}) and serves the
// uploaded photos at /photos/ID[/small|medium|large] as image/jpeg.
package apiserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    /** The port main() uses when the system property apiserver.port is not set. */
    public static final int DEFAULT_PORT = 8421;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;

    private ApiServer(HttpServer http) {
        this.http = http;
        this.store = new Store("http://127.0.0.1:" + port());
        this.executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer server = new ApiServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer server = start(Integer.getInteger("apiserver.port", DEFAULT_PORT));
        System.out.println("apiserver listening on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] s = path.replaceAll("^/+|/+$", "").split("/");
            if (s[0].equals("photos") && (s.length == 2 || s.length == 3)) {
                byte[] bytes;
                synchronized (store) {
                    bytes = s[1].matches("\\d{1,9}") ? store.photoBytes(Integer.parseInt(s[1])) : null;
                }
                if (bytes == null) {
                    sendJson(ex, 404, Store.obj("error", "No such photo."));
                } else {
                    send(ex, 200, "image/jpeg", bytes);
                }
                return;
            }
            Params p = Params.read(ex);
            JsonElement body;
            int status = 200;
            try {
                synchronized (store) {
                    body = route(ex.getRequestMethod(), s, p);
                }
            } catch (Store.Refusal r) {
                status = r.status;
                body = Store.obj("error", r.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                body = Store.obj("error", "Server error: " + e);
            }
            sendJson(ex, status, body);
        } finally {
            ex.close();
        }
    }

    /** One branch per call of the app. */
    private JsonElement route(String method, String[] s, Params p) {
        if (s.length == 1 && s[0].equals("configurations")) return store.configurations();
        if (s.length == 1 && s[0].equals("users") && method.equals("POST")) return store.signUp(p);
        if (s.length == 2 && s[0].equals("users") && s[1].equals("login")) return store.login(p);
        if (s.length == 2 && s[0].equals("users") && s[1].equals("card")) return store.initialCards(p);
        if (s.length == 4 && s[0].equals("v2") && s[1].equals("users") && s[3].equals("cards")) {
            return store.cards(store.user(s[2]));
        }
        if (s.length < 3 || !s[0].equals("users")) throw new Store.Refusal(404, "No such call.");
        Store.User u = store.user(s[1]);
        if (s.length == 4 && s[2].equals("unlock_activity")) return store.unlockActivity(u, s[3]);
        if (s.length != 3) throw new Store.Refusal(404, "No such call.");
        switch (s[2]) {
            case "profile": return store.profile(u);
            case "update": return store.update(u, p);
            case "swipe": return store.swipe(u, p);
            case "matches": return store.matches(u);
            case "unmatch": return store.unmatch(u, p);
            case "report": return store.report(u, p);
            case "conversations": return store.conversations(u);
            case "conversation": return store.conversation(u, p);
            case "message": return store.message(u, p);
            case "has_unread_messages": return store.hasUnreadMessages(u);
            case "activity": return store.activity(u);
            case "read_notifications": return store.readNotifications(u);
            case "like_list": return store.likeList(u);
            case "likes_counter": return store.likesCounter(u);
            case "register_task": return store.registerTask(u, p);
            case "upgrade_premium": return store.upgradePremium(u, p);
            case "verify": return store.verify(u, p);
            case "destroy": return store.destroy(u);
            case "upload_photo": return store.uploadPhoto(u, p);
            case "delete_photo": return store.deletePhoto(u, p);
            default: throw new Store.Refusal(404, "No such call.");
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
