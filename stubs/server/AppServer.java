/* Stand-in for the app's own servers, the *.example hosts in the code (auth, api, api.learning, portal, service,
 * reading-api, app-api, app, feedback, cdn, media, resupgrade), and a plain stand-in of WeChat's sign-in (code to
 * access_token/openid/unionid): one small HTTP server on the JDK's
 * com.sun.net.httpserver. It answers from its data files (stubs/server/data: books.json with the per-book databases
 * that build/sampledata.py makes, presses.json, listening.json and reading.json with their sentences, apps.json,
 * search.json with cover and page images, voice/ (named by word; voice.json says how the app signs the names), audio/,
 * img/, apk/, book/ (per-book media, written by build/sampledata.py)) and keeps users, SMS codes, access tokens,
 * sessions, portraits and reported words in a state folder.
 * The app sends its requests here when the system property yingyu100.server names it (AppConfig.serverUrl):
 * the path counts, the host is dropped. Sentence lists go out as the app decodes them: Base64 of
 * AES/ECB/PKCS5Padding(UTF-8 JSON), key = system property yingyu100.blobKey (as BlobCodec).
 * Start: java -cp target/classes:<gson jar> server.AppServer [PORT [DATA_DIR [STATE_DIR]]]; tests: AppServer.start.
 * Codes are "sent" by writing them to the log (stdout and STATE_DIR/server.log). Statuses: 200 ok; -400 bad input
 * or wrong password, -401 wrong/unverified code (set_password) or unknown token/session, -404 unknown phone or item,
 * -405 no code to send again, -600 wrong code, -601 no code pending, -801/-802 phone already registered. */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AppServer implements HttpHandler {
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    static final Pattern FILE_PATH = Pattern.compile("/(voice|audio|img|apk|book|package|portrait)/([\\w-][\\w.-]*(?:/[\\w-][\\w.-]*)?)");

    static class User {
        String userId, phone, password, nickname, portrait, birthday, city, mobile, third;
    }

    /** What is kept across restarts (STATE_DIR/state.json): users, one-use access tokens, sessions. */
    static class State {
        List<User> users = new ArrayList<>();
        Map<String, String> tokens = new HashMap<>(), sessions = new HashMap<>();
        int nextId = 10001;
    }

    static class Code {
        String value;
        long time;
        boolean verified;
    }

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final File data, stateDir;
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Map<String, Code> codes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    State state;

    AppServer(int port, File data, File stateDir) throws IOException {
        this.data = data.getCanonicalFile();
        this.stateDir = stateDir;
        new File(stateDir, "portrait").mkdirs();
        new File(stateDir, "package").mkdirs();
        File saved = new File(stateDir, "state.json");
        state = gson.fromJson(read(saved.exists() ? saved : new File(data, "users.json")), State.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
    }

    /** Starts a server on the loopback address (port 0: a free one); state goes to stateDir. */
    public static AppServer start(int port, File dataDir, File stateDir) throws IOException {
        AppServer server = new AppServer(port, dataDir, stateDir);
        server.http.start();
        server.log("listening on " + server.url() + ", data " + server.data);
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/server/data"),
                new File(args.length > 2 ? args[2] : System.getProperty("java.io.tmpdir") + "/yingyu100-server"));
    }

    /** The value for the app's setting yingyu100.server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    /** The last SMS code "sent" to phone (as the log shows it), or null. */
    public synchronized String sentCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.value;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String target = ex.getRequestURI().toString(); // as sent: the code's URLs may hold "//api/..."
        String path = target.replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
        try {
            Map<String, byte[]> parts = new HashMap<>();
            Map<String, String> p = params(ex, target.indexOf('?') < 0 ? null : target.substring(target.indexOf('?') + 1), parts);
            log(ex.getRequestMethod() + " " + path + " " + p.keySet());
            Matcher file = FILE_PATH.matcher(path.equals("/client/dispatch.do") ? "/apk/" + p.get("resource") + ".apk" : path);
            if (file.matches()) { // data files, and the companion apps' APKs; packages and portraits from the state
                File root = file.group(1).equals("package") || file.group(1).equals("portrait") ? stateDir : data;
                sendFile(ex, file.group(1).equals("voice") ? voice(file.group(2)) : new File(root, file.group(1) + "/" + file.group(2)));
                return;
            }
            Object reply;
            synchronized (this) {
                reply = answer(ex, path, p, parts);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("failed: " + path + " " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    Object answer(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> parts) throws Exception {
        String phone = p.get("phone");
        User user = phone == null ? null : userByPhone(phone);
        switch (path) {
            case "/oauth/auth.do": { // type 0: code for registration, 1: for a reset, none: send again
                String type = p.get("type");
                if (phone == null || !phone.matches("\\d{11}")) return reply(-400, "手机号码格式不正确", null);
                if ("0".equals(type) && user != null) return reply(-802, "该手机号已注册", null);
                if ("1".equals(type) && user == null) return reply(-404, "该手机号尚未注册", null);
                if (type == null && !codes.containsKey(phone)) return reply(-405, "请先获取验证码", null);
                Code code = new Code();
                code.value = String.format("%05d", random.nextInt(100000));
                code.time = System.currentTimeMillis();
                codes.put(phone, code);
                log("SMS to " + phone + ": verification code " + code.value);
                return reply(200, "", "true");
            }
            case "/oauth/auth_phone.do": {
                Code code = phone == null ? null : codes.get(phone);
                if (code == null || System.currentTimeMillis() - code.time > CODE_LIFETIME_MS)
                    return reply(-601, "验证码已失效，请重新获取", null);
                if (!code.value.equals(p.get("auth"))) return reply(-600, "验证码错误", null);
                code.verified = true;
                return reply(200, "", "true");
            }
            case "/oauth/set_password.do": { // type 0: register, 1: reset; the code must have been verified
                Code code = phone == null ? null : codes.get(phone);
                String password = p.get("password");
                if (code == null || !code.verified || !code.value.equals(p.get("auth"))
                        || System.currentTimeMillis() - code.time > CODE_LIFETIME_MS)
                    return reply(-401, "验证码无效，请重新获取", null);
                if (password == null || password.length() < 6) return reply(-400, "密码至少6位", null);
                boolean register = "0".equals(p.get("type"));
                if (register && user != null) return reply(-801, "该手机号已注册", null);
                if (!register && user == null) return reply(-404, "该手机号尚未注册", null);
                if (register) {
                    user = newUser("用户" + phone.substring(phone.length() - 4), null);
                    user.phone = user.mobile = phone;
                }
                user.password = hash(phone + ":" + password);
                codes.remove(phone);
                return reply(200, "", newToken(user));
            }
            case "/oauth/login.do": {
                if (user == null) return reply(-404, "该手机号尚未注册", null);
                if (!hash(phone + ":" + p.get("password")).equals(user.password)) return reply(-400, "密码错误", null);
                return reply(200, "", newToken(user));
            }
            case "/api/profile/loginByThird.do": { // kk: an access token of the auth server; others: the SDK's user
                String type = p.get("thirdType"), token = p.get("accessToken"), thirdId = p.get("thirdUserId");
                if ("kk".equals(type)) {
                    user = userById(state.tokens.remove(token));
                    if (user == null || !user.phone.equals(thirdId)) return save(reply(-401, "登录已失效，请重新登录", null));
                } else if (type != null && type.matches("qq|weixin|sina") && notEmpty(token) && notEmpty(thirdId)) {
                    for (User u : state.users) if ((type + ":" + thirdId).equals(u.third)) user = u;
                    if (user == null) user = newUser(type + "用户", type + ":" + thirdId);
                } else {
                    return reply(-400, "登录参数错误", null);
                }
                String session = UUID.randomUUID().toString().replace("-", "");
                state.sessions.put(session, user.userId);
                return save(reply(200, "", userInfo(user, session)));
            }
            case "/sns/oauth2/access_token": { // WeChat's sign-in (a plain stand-in): the SDK stand-in's code, one user each
                // WeChat answers a bad code with an errmsg beside errcode 40029 and also refuses a
                // code that was already used; here only errcode comes back, and the same code can
                // be sent any number of times.
                if (!notEmpty(p.get("code"))) return map("errcode", 40029);
                Map<String, Object> token = map("access_token", UUID.randomUUID().toString().replace("-", ""));
                // A real openid is fixed per user and app whatever the code, while here it is
                // derived from the code, so each distinct code yields its own openid and unionid
                // and thus its own user.
                token.put("openid", "o" + hash("weixin:" + p.get("code")).substring(0, 27));
                token.put("unionid", "u" + hash("union:" + p.get("code")).substring(0, 27));
                return token;
            }
            case "/api/profile/userInfo.do": {
                String session = p.get("kkyingyu_session_id");
                user = userById(state.sessions.get(session));
                return user == null ? reply(-401, "请重新登录", null) : reply(200, "", userInfo(user, session));
            }
            case "/api/profile/updateInfo.do": { // multipart: a portrait file, or text parts; "" leaves a field
                String session = p.get("kkyingyu_session_id");
                user = userById(state.sessions.get(session));
                if (user == null) return reply(-401, "请重新登录", null);
                byte[] portrait = parts.get("portrait");
                if (portrait != null && portrait.length > 0) {
                    if (ImageIO.read(new ByteArrayInputStream(portrait)) == null) return reply(-400, "头像不是图片", null);
                    Files.write(new File(stateDir, "portrait/" + user.userId + ".png").toPath(), portrait);
                    user.portrait = "https://portal.example/portrait/" + user.userId + ".png?t=" + System.currentTimeMillis();
                }
                if (notEmpty(p.get("nickname"))) user.nickname = p.get("nickname");
                if (notEmpty(p.get("birthday"))) user.birthday = p.get("birthday");
                if (notEmpty(p.get("city"))) user.city = p.get("city");
                if (notEmpty(p.get("mobile"))) user.mobile = p.get("mobile");
                return save(reply(200, "", userInfo(user, session)));
            }
            case "/api/press/ignored.do": { // presses hidden for the caller's address and for its channel
                JsonObject rules = json("presses.json").getAsJsonObject();
                Map<String, Object> lists = new LinkedHashMap<>();
                lists.put("ipIgnored", listFor(rules, "ip", ex.getRemoteAddress().getAddress().getHostAddress()));
                lists.put("channelIgnored", listFor(rules, "channel", p.get("channel")));
                return reply(200, "", lists);
            }
            case "/api/book/query.do": { // the newest package of each book
                JsonArray list = new JsonArray();
                for (JsonElement e : json("books.json").getAsJsonArray()) {
                    JsonObject book = e.getAsJsonObject(), info = new JsonObject();
                    if (!book.has("db") || !new File(data, book.get("db").getAsString()).isFile()) continue;
                    File db = new File(data, book.get("db").getAsString());
                    info.add("bookId", book.get("bookId"));
                    info.addProperty("size", db.length());
                    info.add("version", book.get("version"));
                    info.add("supportVersion", book.get("supportVersion"));
                    list.add(info);
                }
                return reply(200, "", map("list", list));
            }
            case "/client/resource.do": return resource(p.get("resName"));
            case "/api/listening/list.do": {
                int grade = num(p.get("grade"), 0), press = num(p.get("pressId"), 0);
                List<JsonObject> matches = new ArrayList<>();
                List<JsonObject> recommends = new ArrayList<>();
                for (JsonElement e : json("listening.json").getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    if (item.get("grade").getAsInt() != grade || item.get("pressId").getAsInt() != press) continue;
                    item.remove("sentences");
                    matches.add(item);
                    if (item.has("banner") && notEmpty(item.get("banner").getAsString())) recommends.add(item);
                }
                Map<String, Object> lists = new LinkedHashMap<>();
                lists.put("list", page(matches, p));
                lists.put("recommends", recommends);
                return reply(200, "", lists);
            }
            case "/api/listening/sentences.do": return sentences("listening.json", p.get("listeningId"));
            case "/api/reading/list.do": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement e : json("reading.json").getAsJsonArray()) {
                    e.getAsJsonObject().remove("sentences");
                    items.add(e.getAsJsonObject());
                }
                return reply(200, "", page(items, p));
            }
            case "/api/reading/sentences.do": return sentences("reading.json", p.get("readingId"));
            case "/api/feedback/add.do": { // a reported word
                if (!notEmpty(p.get("content")) || !notEmpty(p.get("sign")) || !String.valueOf(p.get("time")).matches("\\d+")) // a time in ms
                    return reply(-400, "参数错误", null);
                Files.write(new File(stateDir, "feedback.txt").toPath(), (p.get("time") + "\t" + p.get("platform") + "\t"
                        + p.get("content") + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return reply(200, "", null);
            }
            case "/appRecommend/list.do": {
                List<JsonObject> apps = new ArrayList<>();
                for (JsonElement e : json("apps.json").getAsJsonArray()) {
                    if (e.getAsJsonObject().get("type").getAsString().equals(p.get("type"))) apps.add(e.getAsJsonObject());
                }
                int from = Math.min(apps.size(), num(p.get("startIndex"), 0));
                return reply(200, "", apps.subList(from, Math.min(apps.size(), from + num(p.get("limit"), 10))));
            }
            case "/api/search/book.do":
            case "/api/search/page.do": return search(parts.get("img"), path.endsWith("page.do") ? p.get("bookId") : null);
            default: return null;
        }
    }

    /** Where a resource's package is (a zip of its database, built on demand) and what it holds. */
    Object resource(String name) throws Exception {
        for (JsonElement e : json("books.json").getAsJsonArray()) {
            JsonObject book = e.getAsJsonObject();
            if (!book.get("resource").getAsString().equals(name) || !book.has("db")) continue;
            File db = new File(data, book.get("db").getAsString());
            File zip = new File(stateDir, "package/" + name + "-" + book.get("version").getAsInt() + ".zip");
            if (!zip.isFile() || zip.lastModified() < db.lastModified()) {
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    out.putNextEntry(new ZipEntry(name + ".db"));
                    out.write(Files.readAllBytes(db.toPath()));
                }
            }
            String url = "https://resupgrade.example/package/" + zip.getName();
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("packageId", zip.getName());
            info.put("packageUrl", url);
            info.put("downloadUrl", url);
            info.put("packageSize", zip.length());
            info.put("packageMd5", md5(Files.readAllBytes(zip.toPath())));
            info.put("resourceName", name);
            info.put("serviceVersion", book.get("version"));
            info.put("serviceUserversion", book.get("version").getAsString());
            info.put("supportVersion", book.get("supportVersion"));
            info.put("updateContent", book.has("updateContent") ? book.get("updateContent").getAsString() : "");
            info.put("resourceSize", zip.length()); // the app counts a download finished when its bytes reach this
            info.put("resourceMd5", md5(Files.readAllBytes(db.toPath())));
            return reply(200, "", info);
        }
        return reply(-404, "没有这个资源", null);
    }

    /** The sentences of one listening or reading item, encoded as the app decodes them. */
    Object sentences(String file, String id) throws Exception {
        for (JsonElement e : json(file).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (!item.get("id").getAsString().equals(id)) continue;
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = System.getProperty("yingyu100.blobKey", "kk.yingyu100.key").getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = gson.toJson(item.get("sentences")).getBytes(StandardCharsets.UTF_8);
            return reply(200, "", map("list", Base64.getEncoder().encodeToString(cipher.doFinal(plain))));
        }
        return reply(-404, "没有这篇内容", null);
    }

    /** Books (or pages of one book) whose stored image is nearest in mean colour to the photo. */
    Object search(byte[] photo, String bookId) throws Exception {
        BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
        if (image == null) return reply(-400, "没有收到图片", null);
        int[] mean = meanColour(image);
        JsonArray list = new JsonArray();
        for (JsonElement e : json("search.json").getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            if ((bookId == null) == entry.has("pageId")) continue;
            if (bookId != null && !entry.get("bookId").getAsString().equals(bookId)) continue;
            int[] other = meanColour(ImageIO.read(new File(data, entry.get("img").getAsString())));
            if (Math.abs(mean[0] - other[0]) + Math.abs(mean[1] - other[1]) + Math.abs(mean[2] - other[2]) > 60) continue;
            JsonObject hit = entry.deepCopy();
            hit.remove("img");
            list.add(hit);
        }
        return reply(200, "", map("list", list));
    }

    static int[] meanColour(BufferedImage image) {
        long[] sum = new long[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                sum[0] += rgb >> 16 & 255;
                sum[1] += rgb >> 8 & 255;
                sum[2] += rgb & 255;
            }
        }
        long n = (long) image.getWidth() * image.getHeight();
        return new int[] {(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }

    /** The voice file whose name the app computes: md5(word + accent + key), as voice.json says. */
    File voice(String name) throws Exception {
        JsonObject rule = json("voice.json").getAsJsonObject();
        File[] files = new File(data, "voice").listFiles();
        for (File f : files == null ? new File[0] : files) {
            String word = f.getName().replaceFirst("\\.[^.]*$", "");
            for (JsonElement accent : rule.getAsJsonArray("accents")) {
                String signed = word + accent.getAsString() + rule.get("key").getAsString();
                if (md5(signed.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(name)) return f;
            }
        }
        return new File(data, "voice/" + name);
    }

    /** Page pageNo (from 1) of pageSize items. */
    static List<JsonObject> page(List<JsonObject> items, Map<String, String> p) {
        int size = Math.max(1, num(p.get("pageSize"), 15)), from = (Math.max(1, num(p.get("pageNo"), 1)) - 1) * size;
        return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
    }

    static JsonElement listFor(JsonObject rules, String kind, String key) {
        JsonObject byKey = rules.getAsJsonObject(kind);
        return key != null && byKey.has(key) ? byKey.get(key) : new JsonArray();
    }

    User newUser(String nickname, String third) {
        User user = new User();
        user.userId = String.valueOf(state.nextId++);
        user.nickname = nickname;
        user.third = third;
        user.portrait = user.birthday = user.city = user.mobile = "";
        state.users.add(user);
        return user;
    }

    String newToken(User user) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(token, user.userId);
        save(null);
        return token;
    }

    Map<String, Object> userInfo(User user, String session) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.userId);
        info.put("nickname", user.nickname);
        info.put("portrait", user.portrait);
        info.put("birthday", user.birthday);
        info.put("tokenId", session);
        info.put("mobile", user.mobile);
        info.put("city", user.city);
        return info;
    }

    User userByPhone(String phone) {
        for (User u : state.users) if (phone.equals(u.phone)) return u;
        return null;
    }

    User userById(String id) {
        for (User u : state.users) if (u.userId.equals(id)) return u;
        return null;
    }

    <T> T save(T reply) throws IOException {
        Files.write(new File(stateDir, "state.json").toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
        return reply;
    }

    static Map<String, Object> reply(int status, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    JsonElement json(String name) throws IOException {
        return JsonParser.parseString(read(new File(data, name)));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static String hash(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(byte[] bytes) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Query and form parameters; multipart parts also go to parts (as bytes), text parts to the parameters. */
    static Map<String, String> params(HttpExchange ex, String query, Map<String, byte[]> parts) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(query, p);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/form-data")) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (int at = all.indexOf(boundary), next; at >= 0; at = next) {
                next = all.indexOf(boundary, at + boundary.length());
                if (next < 0) break;
                String part = all.substring(at + boundary.length(), next);
                int head = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find()) continue;
                byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.group(1), value);
                p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static void decodeForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A data or state file, whole or from a "Range: bytes=N-" offset. */
    void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", ("no such file: " + file.getName()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length(), from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-.*")) from = Long.parseLong(range.substring(6, range.indexOf('-')));
        if (from >= length && length > 0) {
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(from > 0 ? 206 : 200, head ? -1 : length - from);
        if (head) {
            ex.close();
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized void log(String line) {
        String entry = new java.text.SimpleDateFormat("HH:mm:ss.SSS").format(new java.util.Date()) + " " + line;
        System.out.println("[server] " + entry);
        try {
            Files.write(new File(stateDir, "server.log").toPath(), (entry + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // the line went to stdout
        }
    }
}
