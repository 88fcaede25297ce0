// Stands in for the app's company server (Socket.IO on 12551, HTTP on 80), which can't be had.
package fakeserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * The app's server: accounts, login, message store with server ids, the instant-row acks
 * ("upd"), files for "F", photo uploads over HTTP, index.html and APK downloads, and pushes to
 * logged-in apps. Every received event is recorded for tests: received(event), waitFor(..).
 */
public class FakeServer {

    /** Events the app emits (network/SocketService.java and its sendInstantMessage callers). */
    private static final String[] EVENTS = {"login", "message", "MR", "F", "FR", "tblr", "tbl2r",
            "mapR", "r_fl", "log", "internet_usage", "gsm_signal", "X", "logout"};
    /** Upload form fields that are not the photo (network/sendImagesToServerF.java). */
    private static final Set<String> UPLOAD_FIELDS = new HashSet<>(Arrays.asList("dbName", "number",
            "password", "version", "msg_id", "length", "andr_img_id", "is_last_image"));
    private static final String STRUCT_START = "<structured_message[", STRUCT_END = "]>";

    /** A message the app sent, with its server id and the parsed structured JSON (or null). */
    public static final class Message {
        public final String user; public final Object id; public final int serverId;
        public final String txt; public final Map<String, Object> fields; public final Object structured;
        Message(String user, int serverId, Map<String, Object> fields, Object structured) {
            this.user = user; this.id = fields.get("id"); this.serverId = serverId;
            this.txt = (String) fields.get("txt"); this.fields = fields; this.structured = structured;
        }
    }

    private final ObjectMapper json = new ObjectMapper();
    private final Set<String> accounts = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    private final Map<String, Integer> serverIds = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Integer, Object[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();
    private final Map<String, Map<String, byte[]>> photos = new ConcurrentHashMap<>();
    private final Set<String> fileReceipts = ConcurrentHashMap.newKeySet();
    private final Map<String, List<Object[]>> received = new HashMap<>();
    private final Set<String> updWithheld = ConcurrentHashMap.newKeySet();
    private volatile byte[] indexHtml;
    private SocketIOServer io;
    private HttpServer http;

    // ---- set-up ----

    public void addAccount(String database, String phone, String password) {
        accounts.add(key(database, phone) + "|" + password);
    }

    public void addFile(int id, String name, byte[] bytes) { files.put(id, new Object[]{name, bytes}); }

    public void addApk(String name, byte[] bytes) { apks.put(name, bytes); }

    /** The next instant row of this event gets no "upd", as if the answer were lost. */
    public void withholdNextUpd(String event) { updWithheld.add(event); }

    public void setIndexHtml(String html) { indexHtml = html.getBytes(StandardCharsets.UTF_8); }

    /** Phone numbers are compared as the app's dataFixer.telNumb leaves them. */
    static String cleanPhone(String phone) { return phone == null ? "" : phone.replaceAll("[ \\-().]", ""); }

    private static String key(Object database, Object phone) {
        return database + "|" + cleanPhone(phone == null ? null : phone.toString());
    }

    public FakeServer start() throws IOException { return start("127.0.0.1", 12551, 80); }

    public FakeServer start(String host, int socketPort, int httpPort) throws IOException {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        for (final String event : EVENTS) {
            io.addMultiTypeEventListener(event, (client, args, ack) -> onEvent(client, event, args.getArgs()),
                    Object.class, Object.class, Object.class, Object.class);
        }
        io.start();
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/saveOneImageToServer.php", this::upload);
        http.createContext("/index.html", ex -> reply(ex, indexHtml, "text/html"));
        http.createContext("/apps/", ex -> reply(ex,
                apks.get(ex.getRequestURI().getPath().substring(6)), "application/vnd.android.package-archive"));
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (io != null) io.stop();
        http = null; io = null;
    }

    // ---- Socket.IO ----

    private void onEvent(SocketIOClient client, String event, List<Object> args) {
        String user = client.get("user");
        int n = args.size();
        Object last = n > 0 ? args.get(n - 1) : null;
        if (event.equals("login")) {
            login(client, asMap(args.get(0)));
        } else if (event.equals("message") && user != null) {
            Map<String, Object> m = asMap(args.get(0));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("id", m.get("id"));
            answer.put("server_id", store(user, m));
            client.sendEvent("msgSended", answer);
        } else if (event.equals("logout")) {
            client.del("user");
        }
        // A trailing number after the payload is the app's instant-row id, answered with "upd";
        // FR(fileId, serverId) after a pushed F is the app's receipt, which carries none.
        boolean receipt = event.equals("FR") && n == 2 && args.get(0).equals(last)
                && fileReceipts.remove(client.getSessionId() + "|" + last);
        if (n >= 2 && last instanceof Number && !receipt) {
            Object payload = args.get(0);
            if (event.equals("F") && payload instanceof Number) sendFile(client, ((Number) payload).intValue());
            if (event.equals("tblr")) client.sendEvent("tblr", payload);
            if (event.equals("tbl2r")) client.sendEvent("Impr", ((Number) payload).intValue());
            if (!updWithheld.remove(event)) client.sendEvent("upd", ((Number) last).intValue());
        }
        record(event, args.toArray());
    }

    private void login(SocketIOClient client, Map<String, Object> m) {
        String user = key(m.get("database"), m.get("phone"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (Boolean.TRUE.equals(m.get("firstLogin"))) answer.put("firstLogin", true);
        if (accounts.contains(user + "|" + m.get("pass"))) {
            client.set("user", user);
        } else {
            client.del("user");
            answer.put("error", "bad login data");
        }
        client.sendEvent("loginConf", answer);
    }

    /**
     * Stores a message once per (user, app id, date) and gives its server id: a re-send carries the
     * same id and date, while an app whose data was wiped starts its ids again with new dates.
     */
    private synchronized int store(String user, Map<String, Object> m) {
        String dedupe = user + "|" + m.get("id") + "|" + m.get("date");
        Integer serverId = serverIds.get(dedupe);
        if (serverId == null) {
            serverId = nextMessageId.getAndIncrement();
            serverIds.put(dedupe, serverId);
            messages.add(new Message(user, serverId, m, structured((String) m.get("txt"))));
        }
        return serverId;
    }

    /** The JSON of "<structured_message[\n{..}\n]>", parsed as-is or after un-escaping \" (or null). */
    private Object structured(String txt) {
        if (txt == null || !txt.startsWith(STRUCT_START) || !txt.endsWith(STRUCT_END)) return null;
        String body = txt.substring(STRUCT_START.length(), txt.length() - STRUCT_END.length()).trim();
        try {
            return json.readValue(body, Object.class);
        } catch (IOException e) {
            try {
                return json.readValue(body.replace("\\\"", "\""), Object.class);
            } catch (IOException e2) {
                return null;
            }
        }
    }

    private void sendFile(SocketIOClient client, int fileId) {
        Object[] file = files.get(fileId);
        if (file == null) return;
        fileReceipts.add(client.getSessionId() + "|" + fileId);
        client.sendEvent("F", fileId, file[1], fileId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
    }

    // ---- pushes ----

    /** Sends an event to every logged-in app. */
    public void push(String event, Object... args) { pushTo(null, event, args); }

    /** Sends an event to the apps logged in with this phone (all logged-in apps when null). */
    public void pushTo(String phone, String event, Object... args) {
        for (SocketIOClient client : io.getAllClients()) {
            String user = client.get("user");
            if (user != null && (phone == null || user.endsWith("|" + cleanPhone(phone)))) client.sendEvent(event, args);
        }
    }

    /** Pushes msgRec {id, bd, tm, us} with a fresh id; extra key/value pairs are added or replace. */
    public int pushMessage(String body, Object... extra) {
        Map<String, Object> m = new LinkedHashMap<>();
        int id = nextMessageId.getAndIncrement();
        m.put("id", id);
        m.put("bd", body);
        m.put("tm", (int) (System.currentTimeMillis() / 1000));
        m.put("us", "Dispatcher");
        for (int i = 0; i + 1 < extra.length; i += 2) m.put((String) extra[i], extra[i + 1]);
        push("msgRec", m);
        return id;
    }

    /** Pushes a structured message: bd is "<structured_message[\n" + json + "\n]>". */
    public int pushStructured(String jsonText) {
        return pushMessage(STRUCT_START + "\n" + jsonText + "\n" + STRUCT_END);
    }

    /** Pushes a message with attachments from the file store ("f":"[{"i":id,"f":name}]"). */
    public int pushFiles(String body, int... fileIds) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : fileIds) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("i", id);
            f.put("f", files.get(id)[0]);
            list.add(f);
        }
        return pushMessage(body, "f", json.writeValueAsString(list));
    }

    // ---- what tests read ----

    private synchronized void record(String event, Object[] args) {
        received.computeIfAbsent(event, e -> new ArrayList<>()).add(args);
        notifyAll();
    }

    public synchronized List<Object[]> received(String event) {
        return new ArrayList<>(received.getOrDefault(event, new ArrayList<Object[]>()));
    }

    /** Waits for a received event whose arguments match; AssertionError on timeout. */
    public synchronized Object[] waitFor(String event, Predicate<Object[]> match, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Object[] args : received.getOrDefault(event, new ArrayList<Object[]>())) {
                if (match.test(args)) return args;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) throw new AssertionError("no " + event + " within " + timeoutMs + " ms");
            wait(left);
        }
    }

    public synchronized List<Message> messages() { return new ArrayList<>(messages); }

    /** Photos uploaded for a server message id: form field name (the file name) → bytes. */
    public Map<String, byte[]> photos(int msgId) {
        return photos.getOrDefault(String.valueOf(msgId), new HashMap<String, byte[]>());
    }

    // ---- HTTP ----

    private void upload(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String answer = "{\"no_image\":1}";
        if (!accounts.contains(key(form.get("dbName"), form.get("number")) + "|" + form.get("password"))) {
            answer = "{\"bad_db\":1}";
        } else {
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (UPLOAD_FIELDS.contains(field.getKey())) continue;
                photos.computeIfAbsent(form.get("msg_id"), k -> new ConcurrentHashMap<>())
                        .put(field.getKey(), Base64.getMimeDecoder().decode(field.getValue()));
                answer = "{\"ok\":1}";
                break;
            }
        }
        reply(ex, answer.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void reply(HttpExchange ex, byte[] body, String type) throws IOException {
        readAll(ex.getRequestBody());
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        return out.toByteArray();
    }

    // ---- running alone ----

    /**
     * Args (or -Ddatabase -Dphone -Dpassword -Dwww): database phone password [folder holding
     * index.html and apps/*.apk]; -Dhost (default 127.0.0.1). Each stdin line pushes to the logged-in
     * apps: "text BODY", "struct JSON", or "EVENT [JSON args]", e.g. "HaveUpdated" or "Impr [5]".
     */
    public static void main(String[] a) throws Exception {
        String[] v = new String[4], names = {"database", "phone", "password", "www"};
        for (int i = 0; i < 4; i++) v[i] = a.length > i ? a[i] : System.getProperty(names[i]);
        FakeServer server = new FakeServer();
        server.addAccount(v[0], v[1], v[2]);
        if (v[3] != null) {
            File index = new File(v[3], "index.html");
            if (index.isFile()) server.setIndexHtml(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
            File[] apps = new File(v[3], "apps").listFiles();
            for (File apk : apps == null ? new File[0] : apps) server.addApk(apk.getName(), Files.readAllBytes(apk.toPath()));
        }
        server.start(System.getProperty("host", "127.0.0.1"), 12551, 80);
        System.out.println("Server running: Socket.IO on 12551, HTTP on 80");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] part = line.trim().split(" ", 2);
            if (part[0].isEmpty()) continue;
            try {
                if (part[0].equals("text")) server.pushMessage(part.length > 1 ? part[1] : "");
                else if (part[0].equals("struct")) server.pushStructured(part.length > 1 ? part[1] : "{}");
                else server.push(part[0], part.length > 1 ? server.json.readValue(part[1], Object[].class) : new Object[0]);
            } catch (IOException e) {
                System.out.println("Not pushed: " + e.getMessage());
            }
        }
        Thread.currentThread().join();
    }
}
