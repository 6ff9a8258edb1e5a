package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's cloud API (the server behind zalnolia.api.ApiClient, paths api/...),
 * which can't be reached here. It serves every path ApiClient calls and does the work with state
 * kept in memory while it runs: accounts with passwords (phone, or WeChat by the user an auth code names), SMS codes
 * that it prints to its console instead of sending, a token per sign-in checked on each call,
 * member profiles with avatar images, uploaded temperatures for remote monitoring, feedback
 * (type 3 also carries the account-closing request, which people handle) and a version record. It listens on loopback only.
 * <p>
 * Start by hand: {@code java -cp target/classes:<gson jar> stubs.cloud.CloudServer [port]}
 * (default 8080); tests use {@link #start(int)} with 0 for a free port.
 */
public class CloudServer {
    private static final Pattern PHONE = Pattern.compile("\\d{5,15}");
    private static final long CODE_LIFETIME = 5 * 60 * 1000L;
    private static final long RESEND_PAUSE = 60 * 1000L;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final PrintStream console;
    private HttpServer server;

    private final Map<Integer, JsonObject> accounts = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> wechatAccounts = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final Map<Integer, JsonObject> profiles = new LinkedHashMap<>();
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    private final Map<Integer, TreeMap<Long, JsonObject>> temperatures = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private JsonObject version = new JsonObject();
    private int nextAccountId = 1;
    private int nextProfileId = 1;

    private static class SmsCode {
        String code;
        int type;
        long sentAt;
    }

    /** Thrown by a handler to answer with an error. */
    private static class Reply extends RuntimeException {
        final int status;
        final int code;

        Reply(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public CloudServer(PrintStream console) {
        this.console = console;
        setVersion(1, "1.0", "https://shop.example/app.apk");
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = new CloudServer(System.out);
        cloud.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("cloud stand-in on " + cloud.getBaseUrl());
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops without holding the lock, which a request being handled may still wait for. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void setVersion(int versionCode, String versionName, String downUrl) {
        version = new JsonObject();
        version.addProperty("versionCode", versionCode);
        version.addProperty("versionName", versionName);
        version.addProperty("downUrl", downUrl);
    }

    /** Forgets every token, as when they expire on the server. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized List<JsonObject> getFeedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        try {
            Object result;
            synchronized (this) {
                result = route(exchange);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "image/png";
            } else {
                out = gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Reply reply) {
            status = reply.status;
            JsonObject body = new JsonObject();
            body.addProperty("code", reply.code);
            body.addProperty("message", reply.getMessage());
            out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            JsonObject body = new JsonObject();
            body.addProperty("code", 400);
            body.addProperty("message", "bad request: " + e);
            out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] raw = readAll(ex.getRequestBody());
        Matcher m;
        switch (method + " " + path) {
            case "POST /api/v2/verification_code/send":
                return sendCode(json(raw));
            case "POST /api/v2/change_password/offline/phone/check_phone_vcode":
                return checkCode(json(raw));
            case "POST /api/v2/change_password/offline/phone":
                return resetPassword(json(raw));
            case "POST /api/v2/change_password/online/phone":
                return changePassword(v2Account(ex), json(raw));
            case "POST /api/v2/signin/phone_password":
                return signIn(ex, json(raw));
            case "POST /api/v2/signin":
                throw new Reply(200, 30101, "no account with this e-mail");
            case "POST /api/v2/signin/wechat":
                return signInWeChat(ex, json(raw));
            case "POST /api/v2/user/phone":
                return register(ex, json(raw));
            case "POST /api/v2/user_auth/bind/phone":
                return bindPhone(v2Account(ex), json(raw));
            case "POST /api/v2/feedback":
                return feedback(account(ex), json(raw));
            case "POST /api/signout":
                tokens.remove(ex.getRequestHeaders().getFirst("Authorization"));
                return ok(new JsonObject());
            case "POST /api/profile":
                return addProfile(account(ex), json(raw));
            default:
                break;
        }
        if (method.equals("GET") && path.startsWith("/api/v2/app/version/")) {
            return data(version.deepCopy());
        }
        if ((m = Pattern.compile("/api/user/(\\d+)/profile").matcher(path)).matches() && method.equals("GET")) {
            int accountId = account(ex);
            if (accountId != Integer.parseInt(m.group(1))) {
                throw new Reply(403, 403, "not your account");
            }
            JsonArray list = new JsonArray();
            for (JsonObject profile : profiles.values()) {
                if (accountOf(profile) == accountId) {
                    list.add(profile.deepCopy());
                }
            }
            return list;
        }
        if ((m = Pattern.compile("/api/profile/(\\d+)(/\\w+)?").matcher(path)).matches()) {
            JsonObject profile = ownProfile(account(ex), Integer.parseInt(m.group(1)));
            int profileId = Integer.parseInt(m.group(1));
            String action = m.group(2) == null ? "" : m.group(2);
            switch (method + " " + action) {
                case "PUT ":
                    return updateProfile(profile, json(raw));
                case "DELETE ":
                    profiles.remove(profileId);
                    avatars.remove(profileId);
                    temperatures.remove(profileId);
                    return ok(new JsonObject());
                case "POST /profilePic":
                    avatars.put(profileId, filePart(ex, raw, "profilePic"));
                    profile.addProperty("photoSyncTime", Long.parseLong(query.getOrDefault("syncTime", "" + System.currentTimeMillis())));
                    return ok(profile.deepCopy());
                case "GET /profilePic":
                    byte[] image = avatars.get(profileId);
                    if (image == null) {
                        throw new Reply(404, 404, "no avatar");
                    }
                    return image;
                case "POST /uploadData":
                    storeTemperature(profileId, JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject());
                    return ok(new JsonObject());
                case "POST /uploadBatchData":
                    for (JsonElement item : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonArray()) {
                        storeTemperature(profileId, item.getAsJsonObject());
                    }
                    return ok(new JsonObject());
                case "GET /remoteMonitor2":
                    long since = Long.parseLong(query.getOrDefault("timestamp", "0"));
                    JsonArray list = new JsonArray();
                    TreeMap<Long, JsonObject> readings = temperatures.get(profileId);
                    if (readings != null) {
                        for (JsonObject t : readings.tailMap(since, false).values()) {
                            list.add(t.deepCopy());
                        }
                    }
                    return list;
                default:
                    break;
            }
        }
        throw new Reply(404, 404, "no such path: " + method + " " + path);
    }

    // ---- accounts and SMS codes ----

    private JsonObject sendCode(JsonObject body) {
        String phone = str(body, "phone");
        String region = str(body, "regionCode");
        int type = body.has("id") ? body.get("id").getAsInt() : 0;
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new Reply(200, 10001, "invalid phone number");
        }
        Integer owner = accountByPhone(phone);
        if (type == 1 && owner != null) {
            throw new Reply(200, 10101, "phone already registered");
        } else if ((type == 2 || type == 3) && owner == null) {
            throw new Reply(200, 10102, "phone not registered");
        } else if (type == 4 && owner != null) {
            throw new Reply(200, 10103, "phone bound to another account");
        } else if (type < 1 || type > 4) {
            throw new Reply(200, 10104, "unknown code type");
        }
        String key = key(region, phone);
        SmsCode last = codes.get(key);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < RESEND_PAUSE) {
            throw new Reply(200, 10003, "wait before asking again");
        }
        SmsCode code = new SmsCode();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.type = type;
        code.sentAt = now;
        codes.put(key, code);
        console.println("SMS to +" + (region == null ? "" : region) + " " + phone + ": your code is " + code.code + " (type " + type + ")");
        return data(1);
    }

    /** The latest code sent to this phone, as printed on the console. */
    public synchronized String lastCode(String regionCode, String phone) {
        SmsCode code = codes.get(key(regionCode, phone));
        return code == null ? null : code.code;
    }

    private void checkCode(String region, String phone, String given, int wrong, int expired, int missing) {
        if (given == null || given.isEmpty()) {
            throw new Reply(200, missing, "code missing");
        }
        SmsCode code = codes.get(key(region, phone));
        if (code == null || !code.code.equals(given)) {
            throw new Reply(200, wrong, "wrong code");
        }
        if (System.currentTimeMillis() - code.sentAt > CODE_LIFETIME) {
            throw new Reply(200, expired, "code expired");
        }
    }

    private JsonObject checkCode(JsonObject body) {
        String phone = str(body, "phone");
        if (accountByPhone(phone) == null) {
            throw new Reply(200, 50201, "phone not registered");
        }
        checkCode(str(body, "regionCode"), phone, str(body, "vcode"), 50202, 50203, 50207);
        return data(1);
    }

    private JsonObject resetPassword(JsonObject body) {
        String phone = str(body, "phone");
        Integer id = accountByPhone(phone);
        if (id == null) {
            throw new Reply(200, 50201, "phone not registered");
        }
        checkCode(str(body, "regionCode"), phone, str(body, "vcode"), 50202, 50203, 50207);
        String password = str(body, "newPassword");
        if (password == null || !password.equals(str(body, "confirmedPassword"))) {
            throw new Reply(200, 50204, "passwords differ");
        }
        if (password.length() < 6) {
            throw new Reply(200, 50205, "password too short");
        }
        passwords.put(id, password);
        codes.remove(key(str(body, "regionCode"), phone));
        return data(1);
    }

    private JsonObject changePassword(int id, JsonObject body) {
        String newPassword = str(body, "newPassword");
        if (!passwords.containsKey(id) || !passwords.get(id).equals(str(body, "oldPassword"))) {
            throw new Reply(200, 50102, "old password wrong");
        }
        if (newPassword == null || !newPassword.equals(str(body, "confirmedPassword"))) {
            throw new Reply(200, 50103, "passwords differ");
        }
        if (newPassword.length() < 6) {
            throw new Reply(200, 50104, "password too short");
        }
        if (newPassword.equals(passwords.get(id))) {
            throw new Reply(200, 50105, "same password");
        }
        passwords.put(id, newPassword);
        return data(1);
    }

    private JsonObject signIn(HttpExchange ex, JsonObject body) {
        String phone = str(body, "phone");
        String password = str(body, "password");
        if (phone == null || password == null) {
            throw new Reply(200, 30104, "phone and password needed");
        }
        Integer id = accountByPhone(phone);
        if (id == null) {
            throw new Reply(200, 30101, "no such account");
        }
        if (!password.equals(passwords.get(id))) {
            throw new Reply(200, 30102, "wrong password");
        }
        return signedIn(ex, id);
    }

    private JsonObject signInWeChat(HttpExchange ex, JsonObject body) {
        String code = str(body, "code");
        if (code == null || !code.matches("[A-Za-z0-9_-]{4,}")) {
            throw new Reply(200, 30201, "invalid WeChat authorization");
        }
        // as WeChat's server: a code names its user before the first '-' (stubs.wechat.WeChatApp
        // gives "<openid>-<nonce>")
        String user = code.split("-", 2)[0];
        Integer id = wechatAccounts.get(user);
        if (id == null) {
            id = newAccount(null, null);
            accounts.get(id).addProperty("nickName", "WeChat user " + id);
            wechatAccounts.put(user, id);
        }
        return signedIn(ex, id);
    }

    private JsonObject register(HttpExchange ex, JsonObject body) {
        String phone = str(body, "phone");
        String password = str(body, "password");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new Reply(200, 20105, "invalid phone number");
        }
        if (accountByPhone(phone) != null) {
            throw new Reply(200, 20101, "phone already registered");
        }
        if (password == null || password.length() < 6) {
            throw new Reply(200, 20104, "password too short");
        }
        checkCode(str(body, "regionCode"), phone, str(body, "code"), 20102, 20103, 20102);
        codes.remove(key(str(body, "regionCode"), phone));
        int id = newAccount(phone, str(body, "regionCode"));
        passwords.put(id, password);
        return signedIn(ex, id);
    }

    private JsonObject bindPhone(int id, JsonObject body) {
        String phone = str(body, "phone");
        String password = str(body, "password");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new Reply(200, 80006, "invalid phone number");
        }
        if (accounts.get(id).has("phone")) {
            throw new Reply(200, 80007, "account has a phone");
        }
        if (accountByPhone(phone) != null) {
            throw new Reply(200, 80004, "phone bound to another account");
        }
        if (password == null || password.length() < 6) {
            throw new Reply(200, 80005, "password too short");
        }
        checkCode(str(body, "regionCode"), phone, str(body, "vcode"), 80002, 80003, 80002);
        codes.remove(key(str(body, "regionCode"), phone));
        accounts.get(id).addProperty("phone", phone);
        accounts.get(id).addProperty("phoneCode", str(body, "regionCode"));
        passwords.put(id, password);
        return data(1);
    }

    private JsonObject feedback(int id, JsonObject body) {
        int type = body.has("feedbackTypeId") && !body.get("feedbackTypeId").isJsonNull() ? body.get("feedbackTypeId").getAsInt() : 0;
        String content = str(body, "contentText");
        if (content == null || content.isEmpty()) {
            throw new Reply(200, 90001, "content empty");
        }
        if (content.length() > 2000) {
            throw new Reply(200, 90002, "content too long");
        }
        if (type < 1 || type > 3) {
            throw new Reply(200, 90003, "unknown feedback type");
        }
        JsonObject entry = body.deepCopy();
        entry.addProperty("accountId", id);
        feedback.add(entry);
        return ok(new JsonObject());
    }

    private int newAccount(String phone, String region) {
        int id = nextAccountId++;
        JsonObject account = new JsonObject();
        account.addProperty("accountId", id);
        if (phone != null) {
            account.addProperty("phone", phone);
            account.addProperty("phoneCode", region);
        }
        account.addProperty("gender", "Male");
        accounts.put(id, account);
        return id;
    }

    private JsonObject signedIn(HttpExchange ex, int id) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, id);
        ex.getResponseHeaders().set("Authorization", token);
        return data(accounts.get(id).deepCopy());
    }

    private Integer accountByPhone(String phone) {
        for (Map.Entry<Integer, JsonObject> e : accounts.entrySet()) {
            if (phone != null && phone.equals(str(e.getValue(), "phone"))) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The account of the Authorization token, or 401. */
    private int account(HttpExchange ex) {
        Integer id = tokens.get(ex.getRequestHeaders().getFirst("Authorization"));
        if (id == null) {
            throw new Reply(401, 401, "token missing or expired");
        }
        return id;
    }

    private int v2Account(HttpExchange ex) {
        return account(ex);
    }

    // ---- profiles and temperatures ----

    private JsonObject addProfile(int accountId, JsonObject body) {
        if (body.has("account") && body.get("account").isJsonObject()
                && !body.getAsJsonObject("account").get("accountId").isJsonNull()
                && body.getAsJsonObject("account").get("accountId").getAsInt() != accountId) {
            throw new Reply(403, 403, "not your account");
        }
        String name = str(body, "profileName");
        for (JsonObject p : profiles.values()) {
            if (accountOf(p) == accountId && name != null && name.equals(str(p, "profileName"))) {
                throw new Reply(409, 409, "a profile with this name exists");
            }
        }
        int id = nextProfileId++;
        JsonObject profile = new JsonObject();
        profile.addProperty("profileId", id);
        profile.addProperty("accountId", accountId);
        copy(body, profile, "profileName", "gender", "ageRange", "photoSyncTime");
        if (body.has("alertThreshold")) {
            profile.add("alertThresholdMax", body.get("alertThreshold"));
        }
        String image = str(body, "headImageBase64");
        if (image != null && !image.isEmpty()) {
            avatars.put(id, Base64.getMimeDecoder().decode(image));
            if (!profile.has("photoSyncTime") || profile.get("photoSyncTime").isJsonNull()) {
                profile.addProperty("photoSyncTime", System.currentTimeMillis());
            }
        }
        profiles.put(id, profile);
        return ok(profile.deepCopy());
    }

    private JsonObject updateProfile(JsonObject profile, JsonObject body) {
        copy(body, profile, "profileName", "gender", "ageRange", "photoSyncTime", "syncTime");
        if (body.has("alertThreshold")) {
            profile.add("alertThresholdMax", body.get("alertThreshold"));
        }
        return ok(profile.deepCopy());
    }

    private JsonObject ownProfile(int accountId, int profileId) {
        JsonObject profile = profiles.get(profileId);
        if (profile == null) {
            throw new Reply(404, 404, "no such profile");
        }
        if (accountOf(profile) != accountId) {
            throw new Reply(403, 403, "not your profile");
        }
        return profile;
    }

    private void storeTemperature(int profileId, JsonObject t) {
        t.addProperty("profileId", profileId);
        long time = t.has("recordTime") ? t.get("recordTime").getAsLong() : System.currentTimeMillis();
        temperatures.computeIfAbsent(profileId, k -> new TreeMap<>()).put(time, t);
    }

    private static int accountOf(JsonObject profile) {
        return profile.get("accountId").getAsInt();
    }

    // ---- helpers ----

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key));
            }
        }
    }

    private static String key(String region, String phone) {
        return (region == null ? "" : region) + "-" + phone;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    private static JsonObject data(Object value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("message", "ok");
        reply.add("data", value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return reply;
    }

    private static JsonObject ok(JsonObject model) {
        model.addProperty("code", 200);
        model.addProperty("message", "ok");
        return model;
    }

    private static JsonObject json(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The bytes of one form field of a multipart/form-data body. */
    private static byte[] filePart(HttpExchange ex, byte[] raw, String field) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            throw new Reply(400, 400, "not multipart");
        }
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).contains("name=\"" + field + "\"")) {
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new Reply(400, 400, "no field " + field);
    }
}
