// Stand-in for the forum server (stubs/, a plain JDK HTTP server on 127.0.0.1 at a free port): one
// forum's config flags and its users in memory. GET /forum/<id>/config; POST /forum/<id>/signin and
// /forum/<id>/signout with {"name", "password"}, refused with 403 unless they match a user;
// GET /avatar/<name>, the user's avatar as a PNG.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Answers from the public config, users and signedIn fields, which callers may change directly.
 * The constructor starts serving at once, and stop() shuts down with no delay. url() is the base
 * address for requests and for the avatarUrl in a sign-in reply. A body that is not JSON gets 400,
 * a matching user on any other path gets 404, and an unknown avatar name gets 404.
 */
public final class ForumServer {
    public final Map<String, String> config = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Set<String> signedIn = ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    public ForumServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/forum/", this::forum);
        http.createContext("/avatar/", this::avatar);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a user whose avatar is a square of the colour rgb. */
    public User addUser(String name, String password, long id, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int pixel = 0; pixel < 32 * 32; pixel++) {
            image.setRGB(pixel % 32, pixel / 32, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        User user = new User(name, password, id, png.toByteArray());
        users.put(name, user);
        return user;
    }

    private void forum(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/config")) {
                reply(exchange, 200, new JSONObject(config).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            User user = users.get(body.optString("name"));
            if (user == null || !user.password.equals(body.optString("password"))) {
                reply(exchange, 403, new byte[0]);
            } else if (path.endsWith("/signin")) {
                signedIn.add(user.name);
                JSONObject json = new JSONObject().put("userId", user.id).put("userName", user.name)
                        .put("avatarUrl", url() + "/avatar/" + user.name).put("restricted", user.restricted);
                reply(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/signout")) {
                signedIn.remove(user.name);
                reply(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } catch (JSONException e) {
            reply(exchange, 400, new byte[0]);
        }
    }

    private void avatar(HttpExchange exchange) throws IOException {
        User user = users.get(exchange.getRequestURI().getPath().substring("/avatar/".length()));
        reply(exchange, user == null ? 404 : 200, user == null ? new byte[0] : user.avatar);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static final class User {
        public final String name;
        public final String password;
        public final long id;
        public final byte[] avatar;
        public boolean restricted;

        User(String name, String password, long id, byte[] avatar) {
            this.name = name;
            this.password = password;
            this.id = id;
            this.avatar = avatar;
        }
    }
}
