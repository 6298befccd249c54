// Stand-in for the game's servers, which are not rebuilt: the score server (game-scores.example)
// and the stats server (stats.example). It keeps what it is sent and answers from it, on loopback
// port 80; stubs/hosts points both names at this machine. Start it on its own with
//   java stubs/server/GameServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    /** The latest uploaded entry of each user_id, as the JSON it was sent in. */
    public final Map<String, String> scores = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Each posted round's stats, as the JSON it was sent in. */
    public final List<String> stats = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer http;

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/scoresWS/BobsMemoryHighscoresWS.php", exchange -> {
            String entry = body(exchange);
            scores.put(field(entry, "user_id"), entry);
            reply(exchange, "OK");
        });
        http.createContext("/scoresWS/BobsMemoryHighscoresGetWS.php", exchange -> reply(exchange, ranking()));
        http.createContext("/ws/stats.php", exchange -> {
            String round = body(exchange);
            reply(exchange, "OK");
            stats.add(round);
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** {"posts":[{"post":"<entry>"}, ...]}, best first: hard level, then easy level. */
    private String ranking() {
        List<String> entries;
        synchronized (scores) {
            entries = new ArrayList<>(scores.values());
        }
        entries.sort(Comparator.comparingInt((String e) -> Integer.parseInt(field(e, "level_hard")))
                .thenComparingInt(e -> Integer.parseInt(field(e, "level_easy"))).reversed());
        StringBuilder posts = new StringBuilder();
        for (String entry : entries) {
            if (posts.length() > 0)
                posts.append(',');
            posts.append("{\"post\":\"").append(entry.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
        }
        return "{\"posts\":[" + posts + "]}";
    }

    /** A top-level string or number field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        if (!m.find())
            return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new GameServer(80);
        System.out.println("Score and stats stand-in listening on 127.0.0.1:80");
    }
}
