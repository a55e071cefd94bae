/*
 * Stand-in for the YouTube Data API v3 server and for the MP3 download service, on the JDK's
 * HttpServer on loopback. It answers from a playlists data file:
 *   {"<playlistId>": [{"id": "...", "title": "...", "thumbnail": "<url>", "duration": "PT3M5S"}, ...]}
 * and serves GET /mp3/<videoId> from the file <videoId>.mp3 beside that data file.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class YouTubeStandIn {
    private final HttpServer mServer;
    private final JsonObject mPlaylists;
    private final File mDataFolder;

    public YouTubeStandIn(File playlistsFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(playlistsFile.toPath())) {
            mPlaylists = JsonParser.parseReader(reader).getAsJsonObject();
        }
        mDataFolder = playlistsFile.getAbsoluteFile().getParentFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/youtube/v3/playlistItems", this::playlistItems);
        mServer.createContext("/youtube/v3/videos", this::videos);
        mServer.createContext("/mp3/", this::mp3);
        mServer.start();
    }

    /** The API's root URL, for the youtube_api_url setting. */
    public String rootUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort() + "/";
    }

    /** The MP3 service's address, for the mp3_api setting. */
    public String mp3Url() {
        return rootUrl() + "mp3/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** playlistId, maxResults (default 5) and pageToken (the index of the page's first item). */
    private void playlistItems(HttpExchange exchange) throws IOException {
        List<String> playlistId = query(exchange, "playlistId");
        JsonArray videos = playlistId.isEmpty() ? null : mPlaylists.getAsJsonArray(playlistId.get(0));
        if (videos == null) {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"playlistNotFound\"}}");
            return;
        }
        List<String> max = query(exchange, "maxResults");
        List<String> token = query(exchange, "pageToken");
        // Here a page token is the decimal index of the page's first item, and the next token is
        // the end index, whereas the real API's tokens are opaque strings.
        int first = token.isEmpty() ? 0 : Integer.parseInt(token.get(0));
        // maxResults has no upper bound here, while the real API accepts only 0 to 50.
        int end = Math.min(videos.size(), first + (max.isEmpty() ? 5 : Integer.parseInt(max.get(0))));
        JsonArray items = new JsonArray();
        for (int i = first; i < end; i++) {
            JsonObject details = new JsonObject();
            details.addProperty("videoId", videos.get(i).getAsJsonObject().get("id").getAsString());
            JsonObject item = new JsonObject();
            item.add("contentDetails", details);
            items.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("items", items);
        if (end < videos.size()) response.addProperty("nextPageToken", String.valueOf(end));
        send(exchange, 200, response.toString());
    }

    /** id, repeated or comma-separated: the videos of any playlist that have those IDs. */
    private void videos(HttpExchange exchange) throws IOException {
        List<String> ids = new ArrayList<>();
        for (String value : query(exchange, "id")) ids.addAll(List.of(value.split(",")));
        JsonArray items = new JsonArray();
        for (String id : ids) {
            JsonObject video = find(id);
            if (video == null) continue;
            JsonObject high = new JsonObject();
            // A high thumbnail carries only url here, whereas the real API also gives its width
            // and height.
            if (video.has("thumbnail")) high.add("url", video.get("thumbnail"));
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("high", high);
            JsonObject snippet = new JsonObject();
            snippet.add("title", video.get("title"));
            snippet.add("thumbnails", thumbnails);
            JsonObject details = new JsonObject();
            details.add("duration", video.get("duration"));
            JsonObject statistics = new JsonObject();
            // Every view count is "0", unlike the real API, which reports each video's actual
            // views.
            statistics.addProperty("viewCount", "0");
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.add("snippet", snippet);
            item.add("contentDetails", details);
            item.add("statistics", statistics);
            items.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("items", items);
        send(exchange, 200, response.toString());
    }

    private void mp3(HttpExchange exchange) throws IOException {
        String videoId = exchange.getRequestURI().getPath().substring("/mp3/".length());
        File file = new File(mDataFolder, videoId + ".mp3");
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream body = exchange.getResponseBody()) {
            Files.copy(file.toPath(), body);
        }
    }

    private JsonObject find(String id) {
        for (String playlistId : mPlaylists.keySet()) {
            for (JsonElement video : mPlaylists.getAsJsonArray(playlistId)) {
                if (video.getAsJsonObject().get("id").getAsString().equals(id)) return video.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> query(HttpExchange exchange, String name) {
        List<String> values = new ArrayList<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
                values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
