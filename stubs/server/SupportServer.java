/*
 * Stand-in for the support server that the SDK talks to: HTTP on 127.0.0.1 (JDK HttpServer) for
 * every ApiUrls path, plus the MQTT channel (SupportChannel). It records what it is sent, answers
 * from stubs/server/data.json and from per-user state (messages, history, unread counts, uploads),
 * and lets a test or the example act as the human agent.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SupportServer {
    static final String HOST = "127.0.0.1";
    static final String PAGE = "/sdk_faq/src/index.html";
    static final String CUSTOM_INFO = "/elva/api/custominfo";

    /** One request as received: an HTTP path or a channel command, its user (channel) and its fields. */
    public static final class Request {
        public final String path;
        public final String uid;
        public final JSONObject data;

        Request(String path, String uid, JSONObject data) {
            this.path = path;
            this.uid = uid;
            this.data = data;
        }

        @Override public String toString() {
            return path + (uid != null ? " [" + uid + "] " : " ") + data;
        }
    }

    static final class Msg {
        final long time;
        final String agent;
        final String text;
        boolean archived;

        Msg(long time, String agent, String text) {
            this.time = time;
            this.agent = agent;
            this.text = text;
        }
    }

    static final class User {
        final List<Msg> msgs = new ArrayList<>();
        boolean closed;
    }

    final SupportData data = new SupportData();
    final Map<String, User> users = new ConcurrentHashMap<>();
    private final List<Request> received = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SupportChannel channel = new SupportChannel(this);
    private HttpServer http;
    private ExecutorService executor;
    private volatile boolean refuseInit;
    private volatile String lastUser;

    public synchronized SupportServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        channel.start();
        return this;
    }

    public synchronized void stop() {
        channel.stop();
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** host:port, what the SDK takes as ApiUrls.domain. */
    public String domain() {
        return HOST + ":" + http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + domain();
    }

    public int mqttPort() {
        return channel.port();
    }

    /** While set, initget answers with a refusal (resolved false). */
    public void refuseInit(boolean refuse) {
        refuseInit = refuse;
    }

    /** Everything received on an HTTP path or as a channel command (null: on all), oldest first. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (path == null || request.path.equals(path)) list.add(request);
            }
        }
        return list;
    }

    /** Waits until something arrived on the path or command, and returns the latest; null on timeout. */
    public Request await(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                List<Request> list = received(path);
                if (!list.isEmpty()) return list.get(list.size() - 1);
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    /** The user id that last reached the server (HTTP uid fields or the channel). */
    public String lastUser() {
        return lastUser;
    }

    /** The agent writes to the user: text, an image URL, or both. Returns the message's time key. */
    public long agentSays(String uid, String text) throws Exception {
        Msg msg = addMessage(uid, data.root.optJSONObject("agent").optString("username"), text, 0);
        channel.push(uid, "chat.private", new JSONObject().put("time", msg.time).put("msg", text)
                .put("nickname", data.root.optJSONObject("agent").optString("nickname")));
        return msg.time;
    }

    /** The agent sends an image (stored like an upload), with optional text before its URL. */
    public long agentSends(String uid, String text, String imageName, byte[] image) throws Exception {
        String url = store(imageName, image);
        return agentSays(uid, text == null || text.isEmpty() ? url : text + " " + url);
    }

    /** The agent withdraws a message; the user is told with its time as "withdrawkey". */
    public boolean withdraw(String uid, long time) throws Exception {
        User user = user(uid);
        synchronized (user) {
            if (!user.msgs.removeIf(m -> m.time == time && m.agent != null)) return false;
        }
        channel.push(uid, "chat.withdraw", new JSONObject().put("withdrawkey", time));
        return true;
    }

    /** The agent closes the ticket: the user is asked to rate it (chat_private.flag). */
    public void closeTicket(String uid) throws Exception {
        User user = user(uid);
        synchronized (user) {
            user.closed = true;
        }
        channel.push(uid, "chat.close", new JSONObject().put("chat_private", new JSONObject().put("flag", 1)));
    }

    User user(String uid) {
        if (uid != null && !uid.isEmpty()) lastUser = uid;
        return users.computeIfAbsent(String.valueOf(uid), k -> new User());
    }

    /** Adds a message under the given time (now when 0), moved on until its key is unique. */
    Msg addMessage(String uid, String agent, String text, long at) {
        User user = user(uid);
        synchronized (user) {
            long time = at > 0 ? at : System.currentTimeMillis();
            for (Msg m : user.msgs) {
                if (m.time >= time) time = m.time + 1;
            }
            Msg msg = new Msg(time, agent, text);
            user.msgs.add(msg);
            return msg;
        }
    }

    /** Messages in the chat_private / history format that ReplyParser reads. */
    JSONObject chatPrivate(List<Msg> msgs, boolean closed) throws Exception {
        JSONObject object = new JSONObject();
        for (Msg m : msgs) {
            object.put(m.agent == null ? String.valueOf(m.time) : m.time + "|" + m.agent, m.text);
        }
        if (!msgs.isEmpty()) {
            object.put("assigneeinfo", new JSONArray().put(data.root.optJSONObject("agent")).toString());
            object.put("chatTimestamp", String.valueOf(msgs.get(0).time));
        }
        if (closed) object.put("flag", 1);
        return object;
    }

    List<Msg> messages(User user, boolean archived) {
        List<Msg> list = new ArrayList<>();
        synchronized (user) {
            for (Msg m : user.msgs) {
                if (m.archived == archived) list.add(m);
            }
        }
        return list;
    }

    void record(String path, String uid, JSONObject fields) {
        synchronized (received) {
            received.add(new Request(path, uid, fields));
            received.notifyAll();
        }
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        JSONObject fields = new JSONObject();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        byte[] file = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes(), fields);
        record(path, null, fields);
        String uid = fields.optString("uid", fields.optString("userId", fields.optString("uId")));
        String route = path.startsWith("/cdn/") ? path.substring(4) : path;
        Object answer;
        if (route.equals("/elva/api/initget")) {
            answer = refuseInit ? new JSONObject().put("resolved", false).put("errorCode", 403).put("msg", "init refused")
                    : initResponse();
        } else if (route.equals("/elva/api/faqs") || route.equals("/elva/api/faqs1")) {
            answer = new JSONObject().put("faqlist", data.faqList());
        } else if (route.equals("/elva/api/faqs2")) {
            JSONArray operation = new JSONArray(data.root.optJSONArray("operation").toString());
            for (int i = 0; i < operation.length(); i++) {
                JSONArray faqs = operation.optJSONObject(i).optJSONArray("faqs");
                for (int j = 0; j < faqs.length(); j++) {
                    faqs.optJSONObject(j).put("imgUrl", baseUrl() + faqs.optJSONObject(j).optString("imgUrl"));
                }
            }
            answer = new JSONObject().put("faqlist", operation);
        } else if (route.equals(CUSTOM_INFO)) {
            JSONObject skin = new JSONObject(data.root.optJSONObject("skin").toString());
            JSONArray items = skin.optJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                items.optJSONObject(i).put("label", baseUrl() + items.optJSONObject(i).optString("label"));
            }
            answer = skin;
        } else if (route.equals(PAGE)) {
            String faq = fields.has("id") ? fields.optString("id") : fields.optString("faqid", null);
            String page = data.page(faq, fields.optString("sectionid", null), baseUrl() + PAGE);
            reply(exchange, page != null ? 200 : 404, "text/html; charset=utf-8",
                    (page != null ? page : "<html><body><p>Not found</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        } else if (route.equals("/elva/api/message/fetch")) {
            User user = user(uid);
            int count = 0;
            synchronized (user) {
                for (Msg m : user.msgs) {
                    if (m.agent != null) count++;
                }
            }
            answer = new JSONObject().put("cs_message_count", count).put("isHaveChat", !user.msgs.isEmpty());
        } else if (route.equals("/elva/api/sdk/history")) {
            List<Msg> past = messages(user(uid), true);
            int index = Math.max(1, fields.optInt("index", 1));
            int to = Math.max(0, past.size() - (index - 1) * 10);
            answer = chatPrivate(past.subList(Math.max(0, to - 10), to), false);
        } else if (route.equals("/FileService/api/upload") && file != null) {
            answer = new JSONObject().put("url", store(fields.optString("filename"), file))
                    .put("fileName", fields.optString("filename")).put("time", System.currentTimeMillis());
        } else if (route.startsWith("/elva/api/uploadapi/") && file != null) {
            answer = new JSONObject().put("code", 0).put("msg", "ok").put("data", store(fields.optString("filename"), file));
        } else if (route.startsWith("/files/") && files.containsKey(route.substring(7))) {
            reply(exchange, 200, contentType(route), files.get(route.substring(7)));
            return;
        } else if (route.startsWith("/skin/")) {
            reply(exchange, 200, "image/png", skinImage(route));
            return;
        } else if (route.startsWith("/elva/api/")) {
            if (!uid.isEmpty()) user(uid);
            answer = new JSONObject().put("code", 0).put("msg", "ok");
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject initResponse() throws Exception {
        String port = String.valueOf(mqttPort());
        return new JSONObject().put("resolved", true).put("version", 5)
                .put("subject", baseUrl() + "/cdn")
                .put("answer", "/elva/api/faqs").put("summary", "/elva/api/faqs1").put("extra", "/elva/api/faqs2")
                .put("phone", "/FileService/api/upload").put("avatarUrl", "/elva/api/uploadapi/video")
                .put("imageUrl", "/elva/api/uploadapi/file").put("content", "/elva/api/point")
                .put("ticketNumber2", PAGE).put("title2", CUSTOM_INFO)
                .put("createdAt", HOST).put("updatedAt", port).put("author", HOST + ":" + port)
                .put("contactEmail", data.text("topic"));
    }

    private String store(String name, byte[] bytes) {
        String key = files.size() + 1 + "-" + (name == null || name.isEmpty() ? "file.bin" : name.replaceAll("[^\\w.-]", "_"));
        files.put(key, bytes);
        return baseUrl() + "/files/" + key;
    }

    private byte[] skinImage(String route) throws IOException {
        String color = "#CCCCCC";
        JSONArray items = data.root.optJSONObject("skin").optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (route.equals(items.optJSONObject(i).optString("label"))) color = items.optJSONObject(i).optString("color");
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") ? "image/png" : lower.matches(".*\\.jpe?g") ? "image/jpeg"
                : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static void parseForm(String raw, JSONObject fields) throws Exception {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Reads form, JSON or multipart fields into fields; returns the multipart file's bytes, if any. */
    private static byte[] parseBody(String type, byte[] body, JSONObject fields) throws Exception {
        if (body.length == 0) return null;
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            byte[] file = null;
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=\"")) {
                    fields.put("filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            return file;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.get(key));
            }
        } else {
            parseForm(text, fields);
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
