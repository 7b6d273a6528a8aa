/*
 * Stand-in for the app's real backend, which is not here (the server behind callback/BuildingApi.java).
 * A small HTTP server on JDK com.sun.net.httpserver plus Gson: it loads data.json (beside this file,
 * a class-path resource) into memory and answers every endpoint the screens call, in the envelope the
 * beans read: error "0" = success, "1" = no data, "2" = token invalid (the app logs out), "3" = refused;
 * msg; row; myCount for lists. Endpoints are in Api.java, the tables in Store.java. In data.json,
 * "{base}" stands for this server's URL; files listed under "files" (and uploads) are served at upload/NAME,
 * the app's web pages at html/NAME.html (Pages.java) and its instructions image (instructions.png).
 * Accounts: users table; login wants password = lowercase hex MD5 of the plain password (what
 * PasswordEncryptor.encrypt sends); forget_password and update_password send it plain.
 *
 * Run:   java -cp <classes>:stubs/server/java:<gson.jar> stubserver.BuildingServer [port]
 * Tests: BuildingServer s = BuildingServer.start(0); ... s.url() ... s.reset() between tests ... s.stop()
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BuildingServer {

    /** Everything the server received, oldest first: "path" plus the form fields (a file part as its file name). */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "building-server");
        t.setDaemon(true);
        return t;
    });
    private final Api api = new Api(this);
    private final Pages pages = new Pages(this);
    Store store;
    /** Verification codes issued by login_phone/getPhoneCode (reset) and getPhoneCodeForBind (bind), by phone. */
    final Map<String, String> resetCodes = new HashMap<>();
    final Map<String, String> bindCodes = new HashMap<>();
    /** Uploaded (and seeded) files, served back under upload/NAME. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();

    private BuildingServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the data file loaded. */
    public static BuildingServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BuildingServer server = new BuildingServer(http);
            http.createContext("/", server::serve);
            http.setExecutor(server.workers);
            server.reset();
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server on port " + port, e);
        }
    }

    /** The base URL, ending with "/", e.g. http://127.0.0.1:18080/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Reloads data.json and forgets codes, uploads and the log of received requests. */
    public synchronized void reset() {
        String text;
        try (InputStream in = BuildingServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IllegalStateException("data.json is not on the class path beside stubserver.BuildingServer");
            text = new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Absolute links in the data (file_url, <img src> in HTML) point back at this server.
        store = new Store(GSON.fromJson(text.replace("{base}", url()), JsonObject.class));
        resetCodes.clear();
        bindCodes.clear();
        files.clear();
        fileTypes.clear();
        received.clear();
        for (JsonObject f : store.rows("files")) {
            String name = f.get("name").getAsString();
            byte[] body = f.has("text") ? f.get("text").getAsString().getBytes(StandardCharsets.UTF_8) : TINY_PNG;
            files.put(name, body);
            fileTypes.put(name, f.has("type") ? f.get("type").getAsString() : "image/png");
        }
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** The last request received on a path (e.g. "login_phone"), or null. */
    public Map<String, String> lastRequest(String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (path.equals(received.get(i).get("path"))) return received.get(i);
            }
        }
        return null;
    }

    /** The code that getPhoneCode last issued for a phone (what the user would read in the SMS), or null. */
    public synchronized String phoneCode(String phone) {
        return resetCodes.get(phone);
    }

    /** A copy of one data table as it stands now (users, articles, work_notices, ...). */
    public synchronized JsonArray table(String name) {
        return store.table(name).deepCopy();
    }

    /** Sets `field` to `value` in every row of a table (tests: e.g. raise app_version's j_version). */
    public synchronized void set(String table, String field, String value) {
        for (com.google.gson.JsonElement row : store.table(table)) row.getAsJsonObject().addProperty(field, value);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BuildingServer server = start(port);
        System.out.println("Building stand-in server at " + server.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("upload/") && "GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path.substring("upload/".length()));
                return;
            }
            if (path.equals("instructions.png") && "GET".equals(ex.getRequestMethod())) {
                try (InputStream in = BuildingServer.class.getResourceAsStream("instructions.png")) {
                    send(ex, 200, "image/png", readAll(in));
                }
                return;
            }
            if (path.startsWith("html/") && path.endsWith(".html") && "GET".equals(ex.getRequestMethod())) {
                Map<String, String> query = new HashMap<>();
                parseQuery(ex.getRequestURI().getRawQuery(), query);
                String page;
                synchronized (this) {
                    page = pages.render(path.substring("html/".length(), path.length() - ".html".length()), query);
                }
                if (page == null) send(ex, 404, "text/plain", "not found");
                else send(ex, 200, "text/html; charset=UTF-8", page);
                return;
            }
            if (!api.has(path)) {
                send(ex, 404, "application/json", "{\"error\":\"404\",\"msg\":\"no such endpoint: " + path + "\"}");
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "application/json", "{\"error\":\"405\",\"msg\":\"POST only\"}");
                return;
            }
            Req req = new Req(path);
            parseQuery(ex.getRequestURI().getRawQuery(), req.fields);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(type, body, req);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.fields);
            }
            Map<String, String> logged = new LinkedHashMap<>();
            logged.put("path", path);
            logged.putAll(req.fields);
            for (Map.Entry<String, Upload> f : req.files.entrySet()) logged.put(f.getKey(), f.getValue().name);
            received.add(logged);
            JsonObject answer;
            synchronized (this) {
                answer = api.handle(req);
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private synchronized void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] body = files.get(name);
        if (body == null) {
            send(ex, 404, "text/plain", "not found");
        } else {
            send(ex, 200, fileTypes.get(name), body);
        }
        ex.close();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One request: its path, its text fields and its file parts. */
    static final class Req {
        final String path;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        String str(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int fallback) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    static final class Upload {
        final String name;
        final String type;
        final byte[] body;

        Upload(String name, String type, byte[] body) {
            this.name = name;
            this.type = type;
            this.body = body;
        }
    }

    private static void parseQuery(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** multipart/form-data: text parts become fields, parts with a filename become uploads. */
    private static void parseMultipart(String type, byte[] body, Req req) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            String partType = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) partType = line.substring(13).trim();
            }
            if (name != null) {
                if (fileName != null) req.files.put(name, new Upload(fileName, partType, data));
                else req.fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 1x1 PNG, the body of the seeded images named in data.json "files" without a text. */
    static final byte[] TINY_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
}
