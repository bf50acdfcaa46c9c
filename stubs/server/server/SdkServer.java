// Stand-in for the SDK maker's servers (the meta API, on the code's dev host and api.example, the HLS
// playback-info API at metadata.example and the media CDN), which can't be had here. It serves the
// sample videos of stubs/server/media (see README.txt there) on 127.0.0.1 and a free port:
//   POST /api/videos/<videoId>/otp                  {"otp","playbackInfo"}, as customers' servers get them
//   GET  /api/meta/<videoId>[/player/<playerId>]    the meta JSON; header "Authorization: <otp>" (or, for
//                                                   a pre-cache, Base64 of the video id)
//   GET  /a/?p=hls&o=<playbackInfo>                 Base64 of {url,id,title,duration,description}
//                                                   and a Set-Cookie the "hlse" key needs
//   GET  /media/<videoId>/<file>                    playlists, segments, key, captions, poster, MP4
//   POST /api/license/<videoId>                     the Widevine licence server: always 403 {code, message}
//   POST /api/usage  {packageName, usage:[{method,class,count}]}       the SDK's API usage counts
//   POST /api/crashes {packageName, crashes:[{createdAt,trace,info,handled}]}  its crash logs
//   POST /api/analytics {analytics:[{sessionId,mediaId,kind,snapshot,events}]}  playback analytics
//        each answers {"received": <entries in the upload>} and stores the entries;
//   GET  /api/usage, /api/crashes, /api/analytics   everything stored so far, as {"entries":[...]}
//   POST /api/feedback {feedback:[report]}          the player's feedback reports, stored the same way
// It is written on a plain ServerSocket rather than com.sun.net.httpserver: that one sends header
// names as "Set-cookie", and the JVM's HttpURLConnection (the one Robolectric runs) looks names up
// case-sensitively, where HlsPlayer asks for "Set-Cookie".
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {

    public static final String COOKIE = "hls_key_session";

    private final Path media = Paths.get("stubs/server/media").toAbsolutePath().normalize();
    private final Map<String, JSONObject> videos = new HashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();     // otp -> videoId
    private final Map<String, String> cookies = new ConcurrentHashMap<>();  // cookie value -> videoId
    private final Map<String, JSONArray> uploads = new ConcurrentHashMap<>(); // "usage"/"crashes"/"analytics" -> entries
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "SdkServer");
        thread.setDaemon(true);
        return thread;
    });
    private ServerSocket socket;

    public static SdkServer start() throws IOException {
        SdkServer server = new SdkServer();
        try (var dirs = Files.newDirectoryStream(server.media, Files::isDirectory)) {
            for (Path dir : dirs) {
                JSONObject video = new JSONObject(Files.readString(dir.resolve("video.json")));
                server.videos.put(video.getString("id"), video);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        server.workers.execute(server::accept);
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    public Map<String, String> issueOtp(String videoId) {
        if (!videos.containsKey(videoId)) {
            throw new IllegalArgumentException("No such video: " + videoId);
        }
        String otp = token();
        otps.put(otp, videoId);
        Map<String, String> answer = new HashMap<>();
        answer.put("otp", otp);
        answer.put("playbackInfo", Base64.getEncoder().encodeToString(
                ("{\"videoId\":\"" + videoId + "\"}").getBytes(StandardCharsets.UTF_8)));
        return answer;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                // Closed, or a connection that arrived while stopping.
                return;
            }
        }
    }

    // One request a connection ("Connection: close").
    private void serve(Socket client) {
        try (client; InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            // A body is read only by Content-Length, so a chunked request body, which HTTP/1.1
            // requires servers to parse, is taken as empty here.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = request[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            handle(request[0], path, query, headers, new String(body, StandardCharsets.UTF_8), out);
        } catch (Exception e) {
            // the client went away or sent garbage; nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private void handle(String method, String path, String query, Map<String, String> headers, String body,
            OutputStream out) throws IOException, JSONException {
        String[] parts = path.split("/");
        requests.merge(path, 1, Integer::sum);
        if (parts.length == 3 && "api".equals(parts[1]) && ("usage".equals(parts[2]) || "crashes".equals(parts[2])
                || "analytics".equals(parts[2]) || "feedback".equals(parts[2]))) {
            upload(method, parts[2], body, out);
            return;
        }
        if ("POST".equals(method) && parts.length == 5 && "api".equals(parts[1]) && "videos".equals(parts[2])
                && "otp".equals(parts[4])) {
            if (!videos.containsKey(parts[3])) {
                json(out, 404, error("VideoNotFound", "No video with id " + parts[3]));
            } else {
                json(out, 200, new JSONObject(issueOtp(parts[3])).toString());
            }
        } else if ("GET".equals(method) && parts.length >= 4 && "api".equals(parts[1]) && "meta".equals(parts[2])) {
            meta(parts, headers.get("authorization"), out);
        } else if ("POST".equals(method) && parts.length == 4 && "api".equals(parts[1]) && "license".equals(parts[2])) {
            // The licence server stands in only as far as refusing: it has no keys to give.
            json(out, 403, error("4031", "Licence refused: the licence server stand-in holds no keys"));
        } else if ("GET".equals(method) && "/a/".equals(path)) {
            playbackInfo(query, headers.get("host"), out);
        } else if ("GET".equals(method) && parts.length == 4 && "media".equals(parts[1])) {
            file(parts[2], parts[3], headers, out);
        } else {
            json(out, 404, error("NotFound", "No such resource"));
        }
    }

    // A pre-cache's meta request carries the media id as IdCodec encodes it (Base64 of the id) in place
    // of an OTP; the scheme of the real servers can't be known from the app's code.
    private static String encodedId(String videoId) {
        return Base64.getEncoder().encodeToString(videoId.getBytes(StandardCharsets.UTF_8));
    }

    /** How many requests each path got, for tests. */
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();

    private void meta(String[] parts, String otp, OutputStream out) throws IOException, JSONException {
        JSONObject video = videos.get(parts[3]);
        boolean withPlayer = parts.length == 6 && "player".equals(parts[4]);
        if (video == null || (parts.length != 4 && !withPlayer)) {
            json(out, 404, error("VideoNotFound", "No video with id " + parts[3]));
        } else if (otp == null || !(parts[3].equals(otps.get(otp)) || otp.equals(encodedId(parts[3])))) {
            json(out, 403, error("InvalidOtp", "The OTP is missing, unknown or issued for another video"));
        } else if (withPlayer && (!video.has("players") || !video.getJSONObject("players").has(parts[5]))) {
            json(out, 404, error("PlayerNotFound", "No player with id " + parts[5]));
        } else {
            JSONObject options = withPlayer ? video.getJSONObject("players").getJSONObject(parts[5])
                    : video.has("options") ? video.getJSONObject("options") : new JSONObject();
            json(out, 200, buildMeta(video, options).toString());
        }
    }

    // The meta in the shape JsonConfig, OfflineMetaLoader, PrepareTask, BasePlayer and HlsPlayer2 read.
    private JSONObject buildMeta(JSONObject video, JSONObject options) throws JSONException {
        String id = video.getString("id");
        String files = baseUrl() + "/media/" + id + "/";
        String type = video.getString("type");
        JSONObject meta = new JSONObject();
        meta.put("title", video.getString("title"));
        meta.put("description", video.optString("description"));
        meta.put("duration", String.valueOf(video.getInt("duration")));
        meta.put("aspectRatio", video.getDouble("aspectRatio"));
        meta.put("audioOnly", video.optBoolean("audioOnly", false));
        // An open URL is played from the URL the app gives, so it names no server-side tech.
        meta.put("tech", "url".equals(type) ? new JSONArray() : new JSONArray().put(type));
        if ("h6".equals(type) || "hlse".equals(type)) {
            meta.put(type, new JSONObject().put("manifest", files + video.getString("src")));
        }
        if ("dash".equals(type)) {
            JSONObject dash = new JSONObject().put("manifest", files + video.getString("src"));
            // Every DASH item names the licence stand-in (which refuses), as the SDK's downloads need a
            // licence URL; only a manifest that signals Widevine makes the code ask it.
            dash.put("licenseServers", new JSONObject().put("com.widevine.alpha", baseUrl() + "/api/license/" + id));
            if (video.has("errorCodesAL3")) {
                dash.put("errorCodesAL3", video.getJSONArray("errorCodesAL3"));
            }
            meta.put("dash", dash);
        }
        if (video.has("captions")) {
            JSONArray captions = new JSONArray();
            JSONArray given = video.getJSONArray("captions");
            for (int i = 0; i < given.length(); i++) {
                JSONObject caption = given.getJSONObject(i);
                captions.put(new JSONObject().put("url", files + caption.getString("file"))
                        .put("lang", caption.getString("lang")).put("label", caption.getString("label"))
                        .put("isDefault", caption.optBoolean("isDefault", false)));
            }
            meta.put("captions", captions);
        }
        if (video.has("posters")) {
            JSONArray posters = new JSONArray();
            JSONArray given = video.getJSONArray("posters");
            for (int i = 0; i < given.length(); i++) {
                JSONObject poster = given.getJSONObject(i);
                posters.put(new JSONObject().put("url", files + poster.getString("file")).put("height", poster.getInt("height")));
            }
            meta.put("posters", posters);
        }
        if (video.has("chapters")) {
            meta.put("chapters", video.getJSONArray("chapters"));
        }
        if (video.has("language")) {
            meta.put("language", video.getJSONObject("language"));
        }
        meta.put("playerConfig", new JSONObject().put("options", options));
        return meta;
    }

    // The uploads of the usage and crash workers: a POST stores its entries, a GET lists them.
    private void upload(String method, String kind, String body, OutputStream out) throws IOException {
        JSONArray stored = uploads.computeIfAbsent(kind, k -> new JSONArray());
        if ("GET".equals(method)) {
            synchronized (stored) {
                json(out, 200, "{\"entries\":" + stored + "}");
            }
            return;
        }
        JSONArray entries;
        try {
            entries = new JSONObject(body).getJSONArray(kind);
        } catch (JSONException e) {
            json(out, 400, "{\"code\":\"BadRequest\",\"message\":\"Expected {" + kind + ": [...]}\"}");
            return;
        }
        synchronized (stored) {
            for (int i = 0; i < entries.length(); i++) {
                stored.put(entries.opt(i));
            }
        }
        json(out, 200, "{\"received\":" + entries.length() + "}");
    }

    /** What was uploaded so far ("usage", "crashes" or "analytics"), for tests. */
    public JSONArray uploaded(String kind) {
        JSONArray stored = uploads.computeIfAbsent(kind, k -> new JSONArray());
        synchronized (stored) {
            try {
                return new JSONArray(stored.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // 4xx bodies here are Base64 JSON with a "message", as HlsPlayer.fetchMetadata reads them.
    private void playbackInfo(String query, String host, OutputStream out) throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // a raw Base64 '+' stays a '+'
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        String videoId;
        try {
            videoId = new JSONObject(new String(Base64.getDecoder().decode(params.get("o")), StandardCharsets.UTF_8))
                    .getString("videoId");
        } catch (RuntimeException | JSONException e) {
            videoId = null;
        }
        JSONObject video = videoId == null ? null : videos.get(videoId);
        if (!"hls".equals(params.get("p")) || videoId == null) {
            base64(out, 400, error("BadRequest", "Expected p=hls and o=<playbackInfo>"), null);
        } else if (video == null || !"hlse".equals(video.getString("type"))) {
            base64(out, 404, error("VideoNotFound", "No encrypted HLS video with id " + videoId), null);
        } else {
            String session = token();
            cookies.put(session, videoId);
            JSONObject info = new JSONObject()
                    .put("url", baseUrl() + "/media/" + videoId + "/" + video.getString("src"))
                    .put("id", videoId)
                    .put("title", video.getString("title"))
                    .put("duration", String.valueOf(video.getInt("duration")))
                    .put("description", video.optString("description"));
            // Domain and Path let a cookie the client files under no URI still be sent back for
            // /media/..; no HttpOnly, which the JVM's HttpURLConnection would hide from the client.
            String domain = host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", "");
            base64(out, 200, info.toString(), COOKIE + "=" + session + "; Domain=" + domain + "; Path=/");
        }
    }

    private void file(String videoId, String name, Map<String, String> headers, OutputStream out) throws IOException, JSONException {
        JSONObject video = videos.get(videoId);
        Path file = media.resolve(videoId).resolve(name).normalize();
        if (video == null || !file.startsWith(media.resolve(videoId)) || !Files.isRegularFile(file)) {
            json(out, 404, error("NotFound", "No such file"));
            return;
        }
        if (name.equals(video.optString("key")) && !videoId.equals(cookies.get(cookie(headers.get("cookie"))))) {
            json(out, 403, error("Forbidden", "The key needs the session cookie of the playback info"));
            return;
        }
        byte[] body = Files.readAllBytes(file);
        int status = 200;
        String range = null;
        String asked = headers.get("range");
        // Only one bytes=from- or bytes=from-to range is honoured; a suffix range such as
        // bytes=-500, several ranges, or a start at or past the end (bytes=50- on a 50-byte file)
        // get the whole file with 200, where HTTP answers an unsatisfiable range with 416.
        if (asked != null && asked.matches("bytes=\\d+-\\d*")) {
            String[] ends = asked.substring(6).split("-", -1);
            int from = Integer.parseInt(ends[0]);
            int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
            if (from < body.length) {
                range = "Content-Range: bytes " + from + "-" + to + "/" + body.length;
                body = Arrays.copyOfRange(body, from, to + 1);
                status = 206;
            }
        }
        respond(out, status, type(name), body, range);
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split("[;,]")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && COOKIE.equals(pair[0])) {
                    return pair[1].replace("\"", "");
                }
            }
        }
        return "";
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "ts": return "video/mp2t";
            case "mp4": return "video/mp4";
            case "vtt": return "text/vtt";
            case "png": return "image/png";
            case "json": return "application/json";
            default: return "application/octet-stream";
        }
    }

    private static String error(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    private static void json(OutputStream out, int status, String body) throws IOException {
        respond(out, status, "application/json", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void base64(OutputStream out, int status, String json, String cookie) throws IOException {
        byte[] body = Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
        respond(out, status, "text/plain", body, cookie == null ? null : "Set-Cookie: " + cookie);
    }

    private static void respond(OutputStream out, int status, String type, byte[] body, String extraHeader) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status < 300 ? " OK" : " Error").append("\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n")
                .append("Connection: close\r\n");
        if (extraHeader != null) {
            head.append(extraHeader).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
