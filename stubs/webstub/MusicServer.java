// Stand-in for the SoundCloud and iTunes web APIs, which can't be reached here: a server on
// 127.0.0.1 that answers from music.json, art.png and media.wav beside this file. start() points
// this JVM's http proxy at it.
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class MusicServer {

    public static HttpServer start() throws Exception {
        JSONObject data = new JSONObject(new String(read("music.json"), "UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data);
            } catch (Exception e) {
                send(exchange, 500, new byte[0]);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static void answer(HttpExchange exchange, JSONObject data) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue[nameValue.length - 1], "UTF-8"));
        }
        JSONArray tracks = data.getJSONArray("tracks");
        JSONArray found = new JSONArray();
        boolean charts = path.equals("/charts");
        if (charts || path.equals("/tracks.json")) {
            String genre = charts ? query.get("genre").replace("soundcloud:genres:", "") : query.get("genres");
            String q = query.get("q");
            int skip = Integer.parseInt(query.get("offset"));
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                String words = track.getString("title") + "\n" + track.getJSONObject("user").getString("username");
                if ((q != null ? words.toLowerCase().contains(q.toLowerCase())
                        : genre.equalsIgnoreCase(track.getString("genre")) || charts && genre.equals("all-music"))
                        && skip-- <= 0 && found.length() < Integer.parseInt(query.get("limit"))) {
                    found.put(charts ? new JSONObject().put("track", track) : track);
                }
            }
            send(exchange, 200, (charts ? new JSONObject().put("collection", found) : found).toString().getBytes("UTF-8"));
        } else if (path.matches("/tracks/\\d+/stream")) {
            String id = path.split("/")[2];
            int status = 404;
            for (int i = 0; i < tracks.length(); i++) {
                if (tracks.getJSONObject(i).getString("id").equals(id)) {
                    status = 302;
                    exchange.getResponseHeaders().set("Location",
                            "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/" + id + ".wav");
                }
            }
            send(exchange, status, new byte[0]);
        } else if (path.matches("/\\w*/rss/topsongs/limit=\\d+/json")) {
            JSONArray songs = data.getJSONArray("songs");
            for (int i = 0; i < Math.min(Integer.parseInt(path.replaceAll("\\D", "")), songs.length()); i++) {
                found.put(songs.get(i));
            }
            send(exchange, 200, new JSONObject().put("feed", new JSONObject().put("entry", found)).toString().getBytes("UTF-8"));
        } else {
            String file = path.startsWith("/media/") ? "media.wav" : path.endsWith(".png") ? "art.png" : null;
            send(exchange, file != null ? 200 : 404, file != null ? read(file) : new byte[0]);
        }
    }

    private static byte[] read(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/webstub", name));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
