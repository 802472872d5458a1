/*
 * Stand-in for the app store's API server, for tests and local runs. It answers every
 * http://api.appstore.example/index.php/<path> call the app makes, computed from
 * appstore-data.json (on the classpath) and from what the requests did while it runs (favourites,
 * likes, comments), and serves the images and APK files the replies point at
 * (http://api.appstore.example/files/...). The app keeps its host names and reaches it as an HTTP
 * proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package appstore.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStandIn {

    public static final String HOST = "http://api.appstore.example";
    public static final String FILES = HOST + "/files";
    static final String API_PREFIX = "/index.php";
    static final int COMMENT_PAGE_SIZE = 3;
    static final int MOST_USED_COUNT = 6;

    private static final String[] APP_FIELDS = {"app_icon", "app_name", "app_download", "app_bundleid",
            "app_version", "app_version_new", "app_filesize", "app_id", "app_rating", "genre_name",
            "app_description", "app_update_info"};
    private static final Pattern ICON = Pattern.compile("icon/(\\d+)\\.png");
    private static final Pattern SHOT = Pattern.compile("shot/(\\d+)_(\\d+)\\.png");
    private static final Pattern AVATAR = Pattern.compile("avatar/([0-9A-Za-z_-]+)\\.png");
    private static final Pattern APK = Pattern.compile("apk/([0-9A-Za-z_.-]+)\\.apk");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final ExecutorService executor;

    // data file
    private final Map<Integer, JSONObject> genres = new LinkedHashMap<>();
    private final Map<Long, JSONObject> apps = new LinkedHashMap<>();
    private final Map<String, JSONObject> appsByBundle = new HashMap<>();
    private final List<String> hotWords = new ArrayList<>();
    private JSONObject newVersion;
    private final Map<String, Integer> apkSizes = new HashMap<>();
    private final Map<String, byte[]> apkCache = new ConcurrentHashMap<>();
    private final Map<String, Params> lastParams = new ConcurrentHashMap<>();

    // state kept while it runs (guarded by this)
    private final Map<Long, List<JSONObject>> comments = new HashMap<>();
    private final Map<Long, JSONObject> commentsById = new HashMap<>();
    private final Map<Long, Set<String>> likedBy = new HashMap<>();
    private final Map<String, LinkedHashSet<Long>> favourites = new HashMap<>();
    private final Map<String, Integer> favChanges = new HashMap<>();
    private final Map<String, Integer> favSeen = new HashMap<>();
    private long nextCommentId = 900001;

    /** Starts the stand-in on 127.0.0.1 at the given port (0 = a free port). */
    public static ApiStandIn start(int port) {
        try {
            return new ApiStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApiStandIn(int port) throws IOException {
        try {
            load();
        } catch (JSONException e) {
            throw new IOException("bad appstore-data.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A parameter the last call to an API path (e.g. "/home/index") sent, or null. */
    public String lastParam(String apiPath, String name) {
        Params p = lastParams.get(apiPath);
        return p == null ? null : p.get(name);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiStandIn standIn = start(port);
        System.out.println("App store API stand-in listening on 127.0.0.1:" + standIn.port());
        System.out.println("Point a JVM at it: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + standIn.port());
        System.out.println("Try: curl -x http://127.0.0.1:" + standIn.port() + " '" + HOST + API_PREFIX + "/home/index'");
        System.out.println("Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    private void load() throws IOException, JSONException {
        String text;
        try (InputStream in = ApiStandIn.class.getResourceAsStream("/appstore-data.json")) {
            if (in == null) {
                throw new IOException("appstore-data.json is not on the classpath");
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject data = new JSONObject(text);
        JSONArray list = data.getJSONArray("genres");
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.getJSONObject(i);
            genres.put(g.getInt("genre_id"), g);
        }
        list = data.getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            long id = a.getLong("app_id");
            apps.put(id, a);
            appsByBundle.put(a.getString("app_bundleid"), a);
            comments.put(id, new ArrayList<>());
            String size = a.getString("app_filesize");
            apkSizes.put(String.valueOf(id),
                    (int) (Double.parseDouble(size.substring(0, size.length() - 1)) * 1024 * 1024));
        }
        list = data.getJSONArray("hot_words");
        for (int i = 0; i < list.length(); i++) {
            hotWords.add(list.getString(i));
        }
        JSONObject byApp = data.getJSONObject("comments");
        for (Iterator<String> it = byApp.keys(); it.hasNext();) {
            String appId = it.next();
            JSONArray cs = byApp.getJSONArray(appId);
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                c.put("avatar", avatarUrl(c.getString("author_name")));
                comments.get(Long.parseLong(appId)).add(c);
                commentsById.put(c.getLong("comment_id"), c);
            }
        }
        newVersion = data.getJSONObject("new_version");
        Matcher m = APK.matcher(newVersion.getString("downloadurl").substring(FILES.length() + 1));
        if (m.matches()) {
            apkSizes.put(m.group(1), 300 * 1024);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
                return;
            }
            Params params = new Params();
            params.parse(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                params.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONObject reply;
            try {
                if (!path.startsWith(API_PREFIX + "/")) {
                    throw new Fail("接口不存在：" + path);
                }
                lastParams.put(path.substring(API_PREFIX.length()), params);
                synchronized (this) {
                    reply = api(path.substring(API_PREFIX.length()), params);
                }
            } catch (Fail f) {
                reply = new JSONObject().put("result", 0).put("errormsg", f.getMessage());
            }
            ex.getResponseHeaders().set("Server-Time", String.valueOf(System.currentTimeMillis() / 1000));
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json; charset=utf-8", body, 0, body.length);
        } catch (Exception e) {
            byte[] body = ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8);
            send(ex, 500, "text/plain; charset=utf-8", body, 0, body.length);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, int off, int len)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (len == 0 || "HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, len);
        ex.getResponseBody().write(body, off, len);
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Matcher m;
        byte[] png = null;
        if ((m = ICON.matcher(name)).matches() && apps.containsKey(Long.parseLong(m.group(1)))) {
            png = StandInFiles.png(72, 72, StandInFiles.colour(Long.parseLong(m.group(1)), 0.85f));
        } else if ((m = SHOT.matcher(name)).matches() && apps.containsKey(Long.parseLong(m.group(1)))) {
            long id = Long.parseLong(m.group(1));
            int n = Integer.parseInt(m.group(2));
            if (n < apps.get(id).optInt("screenshots")) {
                png = StandInFiles.png(240, 400, StandInFiles.colour(id, 0.95f - 0.12f * n));
            }
        } else if ((m = AVATAR.matcher(name)).matches()) {
            png = StandInFiles.png(64, 64, StandInFiles.colour(m.group(1).hashCode(), 0.8f));
        } else if ((m = APK.matcher(name)).matches() && apkSizes.containsKey(m.group(1))) {
            String apk = m.group(1);
            apk(ex, apkCache.computeIfAbsent(apk, k -> StandInFiles.apk(k, apkSizes.get(k))));
            return;
        }
        if (png == null) {
            byte[] body = ("no such file: " + name).getBytes(StandardCharsets.UTF_8);
            send(ex, 404, "text/plain; charset=utf-8", body, 0, body.length);
        } else {
            send(ex, 200, "image/png", png, 0, png.length);
        }
    }

    /** Sends an APK, or its tail from N on for "Range: bytes=N-" (206), so a paused download resumes. */
    private static void apk(HttpExchange ex, byte[] apk) throws IOException {
        String type = "application/vnd.android.package-archive";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        // A suffix range such as bytes=-500, or a list of ranges, does not match, so the whole
        // file goes out with 200 instead of the part HTTP defines for it.
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, type, apk, 0, apk.length);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? apk.length - 1 : Math.min(Long.parseLong(m.group(2)), apk.length - 1);
        if (from >= apk.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
            send(ex, 416, type, apk, 0, 0);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        send(ex, 206, type, apk, (int) from, (int) (to - from + 1));
    }

    // ---- API ----

    private JSONObject api(String path, Params p) throws Fail, JSONException {
        switch (path) {
        case "/account/getWechatUserInfo": {
            String secret = secretOf(p.required("code"));
            return ok(new JSONObject().put("headimgurl", avatarUrl(secret)).put("nickname", nickname(secret))
                    .put("account_secret_info", secret));
        }
        case "/account/login": {
            String secret = p.get("account_secret_info");
            if (secret == null) {
                // the app refreshes the sign-in at every start: no stored sign-in is a logged-out user
                return ok(new JSONObject().put("islogin", false));
            }
            if (!isSecret(secret)) {
                throw new Fail("登录信息无效，请重新登录");
            }
            return ok(new JSONObject().put("headimgurl", avatarUrl(secret)).put("nickname", nickname(secret))
                    .put("account_id", accountIdOf(secret)).put("islogin", true));
        }
        case "/home/index": {
            JSONArray list = new JSONArray();
            for (JSONObject g : genres.values()) {
                list.put(genreSection(g.getInt("genre_id"), g.getString("genre_name")));
            }
            return ok(list);
        }
        case "/home/getGenreData": {
            JSONObject g = genres.get(p.requiredInt("genre_id"));
            if (g == null) {
                throw new Fail("分类不存在");
            }
            return ok(genreSection(g.getInt("genre_id"), g.getString("genre_name")));
        }
        case "/home/getTopApps": {
            List<JSONObject> top = new ArrayList<>(apps.values());
            top.sort(Comparator.comparingDouble((JSONObject a) -> -a.optDouble("app_rating"))
                    .thenComparingLong(a -> -a.optLong("downloads")));
            return ok(new JSONObject().put("genre_name", "排行榜").put("genre_id", 0).put("apps_info", appList(top)));
        }
        case "/home/getAllGenres": {
            JSONArray list = new JSONArray();
            for (JSONObject g : genres.values()) {
                list.put(new JSONObject().put("genre_id", g.getInt("genre_id")).put("genre_name", g.getString("genre_name")));
            }
            return ok(list);
        }
        case "/app/getAppInfo": {
            JSONObject app = app(p);
            JSONObject detail = appJson(app);
            JSONArray shots = new JSONArray();
            for (int i = 0; i < app.optInt("screenshots"); i++) {
                shots.put(new JSONObject().put("url", FILES + "/shot/" + app.getLong("app_id") + "_" + i + ".png"));
            }
            // an app without screenshots gets no app_sceenshot field
            return ok(detail.put("app_sceenshot", shots.length() > 0 ? shots : null));
        }
        case "/account/checkFavApp": {
            long id = app(p).getLong("app_id");
            String account = accountOf(p);
            boolean fav = account != null && favourites.containsKey(account) && favourites.get(account).contains(id);
            return ok(new JSONObject().put("isfav", fav ? 1 : 0));
        }
        case "/account/getMyFavApp": {
            String account = requiredAccount(p);
            favSeen.put(account, favChanges.getOrDefault(account, 0));
            List<JSONObject> list = new ArrayList<>();
            for (long id : favourites.getOrDefault(account, new LinkedHashSet<>())) {
                list.add(0, apps.get(id));
            }
            return ok(appList(list));
        }
        case "/account/addFav":
        case "/account/delFav": {
            String account = requiredAccount(p);
            long id = app(p).getLong("app_id");
            Set<Long> favs = favourites.computeIfAbsent(account, k -> new LinkedHashSet<>());
            boolean changed = path.equals("/account/addFav") ? favs.add(id) : favs.remove(id);
            if (changed) {
                favChanges.merge(account, 1, Integer::sum);
            }
            return ok(null);
        }
        case "/account/checkMyFavUpdate": {
            String account = accountOf(p);
            boolean update = account != null
                    && !favChanges.getOrDefault(account, 0).equals(favSeen.getOrDefault(account, 0));
            return ok(new JSONObject().put("update", update));
        }
        case "/home/checkNewVersion":
            return ok(new JSONObject(newVersion.toString()));
        case "/search/getSearchWord":
            return ok(words(hotWords));
        case "/search/getSearchRelateWord": {
            String word = p.required("search_word").toLowerCase(Locale.ROOT);
            Set<String> found = new LinkedHashSet<>();
            for (JSONObject a : apps.values()) {
                if (a.getString("app_name").toLowerCase(Locale.ROOT).contains(word)) {
                    found.add(a.getString("app_name"));
                }
            }
            for (String w : hotWords) {
                if (w.toLowerCase(Locale.ROOT).contains(word)) {
                    found.add(w);
                }
            }
            return ok(words(found));
        }
        case "/search/getSearchApp": {
            String word = p.required("search_word").toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject a : apps.values()) {
                if (a.getString("app_name").toLowerCase(Locale.ROOT).contains(word)) {
                    found.add(a);
                }
            }
            return ok(appList(found));
        }
        case "/home/getMostUsedApps": {
            List<JSONObject> list = new ArrayList<>(apps.values());
            list.sort(Comparator.comparingLong((JSONObject a) -> -a.optLong("downloads")));
            return ok(appList(list.subList(0, Math.min(MOST_USED_COUNT, list.size()))));
        }
        case "/comment/index": {
            long appId = app(p).getLong("app_id");
            int page = p.get("page") == null ? 0 : p.requiredInt("page");
            if (page < 0) {
                throw new Fail("参数错误：page");
            }
            String account = accountOf(p);
            List<JSONObject> all = comments.get(appId);
            JSONArray list = new JSONArray();
            for (int i = page * COMMENT_PAGE_SIZE; i < Math.min(all.size(), (page + 1) * COMMENT_PAGE_SIZE); i++) {
                JSONObject c = all.get(i);
                long id = c.getLong("comment_id");
                list.put(new JSONObject().put("content", c.getString("content"))
                        .put("author_name", c.getString("author_name")).put("date", c.getString("date"))
                        .put("page", page).put("like_num", c.getLong("like_num")).put("comment_id", id)
                        .put("avatar", c.getString("avatar"))
                        .put("like", account != null && likedBy.getOrDefault(id, new HashSet<>()).contains(account)));
            }
            return ok(list).put("page", page);
        }
        case "/comment/like": {
            long id = p.requiredLong("comment_id");
            JSONObject c = commentsById.get(id);
            if (c == null) {
                throw new Fail("评论不存在");
            }
            String account = accountOf(p);
            if (account == null || likedBy.computeIfAbsent(id, k -> new HashSet<>()).add(account)) {
                c.put("like_num", c.getLong("like_num") + 1);
            }
            return ok(null);
        }
        case "/comment/add": {
            long appId = app(p).getLong("app_id");
            String content = p.required("content").trim();
            if (content.isEmpty()) {
                throw new Fail("评论内容不能为空");
            }
            String secret = p.get("account_secret_info");
            boolean known = isSecret(secret);
            JSONObject c = new JSONObject().put("comment_id", nextCommentId++)
                    .put("author_name", known ? nickname(secret) : "匿名用户").put("content", content)
                    .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()))
                    .put("like_num", 0).put("avatar", avatarUrl(known ? secret : "anonymous"));
            comments.get(appId).add(0, c);
            commentsById.put(c.getLong("comment_id"), c);
            return ok(null);
        }
        case "/app/getAppUpdateInfo": {
            JSONArray installed;
            try {
                installed = new JSONArray(p.required("apps_json"));
            } catch (JSONException e) {
                throw new Fail("参数错误：apps_json");
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < installed.length(); i++) {
                JSONObject o = installed.optJSONObject(i);
                JSONObject app = o == null ? null : appsByBundle.get(o.optString("package_name"));
                String version = o == null ? "" : o.optString("version_name", "");
                if (app != null && !version.isEmpty()
                        && compareVersions(version, app.getString("app_version")) < 0) {
                    list.put(appJson(app).put("app_version", version)
                            .put("app_version_new", app.getString("app_version")));
                }
            }
            return ok(list);
        }
        default:
            throw new Fail("接口不存在：" + path);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("result", 1).put("errormsg", "");
        return data == null ? reply : reply.put("data", data);
    }

    private JSONObject app(Params p) throws Fail {
        JSONObject app = apps.get(p.requiredLong("app_id"));
        if (app == null) {
            throw new Fail("应用不存在");
        }
        return app;
    }

    private static JSONObject appJson(JSONObject app) throws JSONException {
        JSONObject out = new JSONObject();
        for (String field : APP_FIELDS) {
            out.put(field, app.get(field));
        }
        return out;
    }

    private static JSONArray appList(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : list) {
            out.put(appJson(a));
        }
        return out;
    }

    private JSONObject genreSection(int genreId, String name) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : apps.values()) {
            if (a.getInt("genre_id") == genreId) {
                list.add(a);
            }
        }
        return new JSONObject().put("genre_name", name).put("genre_id", genreId).put("apps_info", appList(list));
    }

    private static JSONArray words(Iterable<String> words) throws JSONException {
        JSONArray out = new JSONArray();
        for (String w : words) {
            out.put(new JSONObject().put("word", w));
        }
        return out;
    }

    /** Negative when dotted version a is older than b ("1.9" < "1.10", missing parts count as 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        Matcher m = Pattern.compile("^\\d{1,18}").matcher(parts[i].trim());
        return m.find() ? Long.parseLong(m.group()) : 0;
    }

    // ---- users: everything follows from the sign-in code, so nothing is lost on a restart ----

    static String secretOf(String code) {
        return hash("code:" + code).substring(0, 24);
    }

    static String accountIdOf(String secret) {
        return Long.toString(Long.parseLong(hash("account:" + secret).substring(0, 12), 16));
    }

    private static boolean isSecret(String s) {
        return s != null && s.matches("[0-9a-f]{24}");
    }

    private static String nickname(String secret) {
        return "微信用户" + secret.substring(0, 4).toUpperCase(Locale.ROOT);
    }

    private static String avatarUrl(String key) {
        return FILES + "/avatar/" + hash("avatar:" + key).substring(0, 12) + ".png";
    }

    /** The signed-in account, from the account_secret_info every request carries, or null. */
    private static String accountOf(Params p) {
        String secret = p.get("account_secret_info");
        return isSecret(secret) ? accountIdOf(secret) : null;
    }

    private static String requiredAccount(Params p) throws Fail {
        String account = p.get("account_id");
        if (account == null) {
            account = accountOf(p);
        }
        if (account == null) {
            throw new Fail("请先登录");
        }
        return account;
    }

    private static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request it can't answer: sent as result 0 with this errormsg. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    /** Query and form parameters; a repeated name gives its last non-empty value. */
    static final class Params {
        private final Map<String, List<String>> values = new HashMap<>();

        void parse(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        String get(String name) {
            List<String> list = values.get(name);
            String found = null;
            if (list != null) {
                for (String v : list) {
                    if (!v.isEmpty()) {
                        found = v;
                    }
                }
            }
            return found;
        }

        String required(String name) throws Fail {
            String v = get(name);
            if (v == null) {
                throw new Fail("缺少参数：" + name);
            }
            return v;
        }

        long requiredLong(String name) throws Fail {
            try {
                return Long.parseLong(required(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数错误：" + name);
            }
        }

        int requiredInt(String name) throws Fail {
            try {
                return Integer.parseInt(required(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数错误：" + name);
            }
        }
    }
}
