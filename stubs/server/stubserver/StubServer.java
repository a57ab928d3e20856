/*
 * Stub of the school service and the download/update server, for tests, the README's start and
 * runs by hand. The app reaches it through the JVM's http.proxyHost/http.proxyPort, so it answers
 * proxy requests for any host. /interface/... works from a JSON data file (messages by type,
 * homework by subject, resources) and checks each request's hashcode; any other path is a plain
 * download of the file of that name from a folder (update info, APKs, resources, images).
 *
 * Run by hand: java -cp <test class path> stubserver.StubServer PORT DATA_FILE FILES_DIR
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request goes through handle: interface calls have their form body parsed, checked by signed
 * and answered by answer, whose withRead copies each stored item and adds a read flag of "1" or
 * "0" from the shared read set that setmessagestatus fills; a null answer gives 403 and a thrown
 * exception 500. Files are looked up by the last path segment only, so folders in the URL are
 * ignored, and read marks live only in memory.
 */
public class StubServer {
    private final HttpServer server;
    private final JSONObject data;
    private final File filesDir;
    /** "userid|type|infoid" of what each user has marked read */
    private final Set<String> read = ConcurrentHashMap.newKeySet();

    public StubServer(int port, File dataFile, File filesDir) throws Exception {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points the JVM's HTTP proxy at this server, so the app's unchanged URLs reach it. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/interface/")) {
                Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                JSONArray answer = answer(path.substring("/interface/".length()), form);
                if (answer == null) {
                    send(exchange, 403, "bad hashcode or request".getBytes(StandardCharsets.UTF_8), "text/plain");
                } else {
                    send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                }
            } else {
                File file = new File(filesDir, path.substring(path.lastIndexOf('/') + 1));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The answer of one interface call, or null when it is unknown or its hashcode is wrong. */
    private JSONArray answer(String call, Map<String, String> f) throws Exception {
        String user = f.get("userid");
        switch (call) {
            case "findhavenotrecived":
                if (!signed(f, "userid", "type", "timestamp")) return null;
                return withRead(data.optJSONObject("messages").optJSONArray(f.get("type")), user, f.get("type"), "infoid");
            case "setmessagestatus":
                if (!signed(f, "userid", "type", "infoid", "timestamp")) return null;
                read.add(user + "|" + f.get("type") + "|" + f.get("infoid"));
                return new JSONArray();
            case "getzyinfo":
                if (!signed(f, "userid", "kemu", "timestamp")) return null;
                return withRead(data.optJSONObject("homework").optJSONArray(f.get("kemu")), user, "10", "zid");
            case "getxbzyinfo":
                if (!signed(f, "userid", "timestamp")) return null;
                return data.optJSONArray("resources");
            default:
                return null;
        }
    }

    private JSONArray withRead(JSONArray items, String user, String type, String idKey) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            item.put("read", read.contains(user + "|" + type + "|" + item.optString(idKey)) ? "1" : "0");
            out.put(item);
        }
        return out;
    }

    /** The request signature: MD5 (lower-case hex) of the named values joined in that order. */
    private static boolean signed(Map<String, String> form, String... keys) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (form.get(key) == null) return false;
            sb.append(form.get(key));
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
        return hex.toString().equals(form.get("hashcode"));
    }

    private static Map<String, String> parseForm(byte[] body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2])).start();
        System.out.println("stub server on 127.0.0.1:" + stub.port());
    }
}
