/*
 * Stand-in for the market's servers (not the real ones, which can't be had here): one small program that
 * answers the requests the client makes, from the data file beside it (data.json), on this machine.
 * The client's host names reach it through stubs/hosts (-Djdk.net.hosts.file), so the client's URLs stay.
 *
 * What it answers (the envelope and field names the client's parsers read, see query/ and the notes):
 *  - the market API on a.appmarket.example / so.a.appmarket.example / a.appstore.example: queryAppList,
 *    category lists (<queryUrl>&...), GPK lists (queryExternalList / queryMuzhiwanList), queryClassify,
 *    queryKeyword, queryKeywordApp, queryRecommend, topic detail (/topic/detail/<id>?...), queryUpdateApp and
 *    queryUninstallApp (POST: gunzip, form-decode, JSON), queryUpdateVersion, queryMessage,
 *    queryClientStartFigure, queryKankan, queryAppResidue, queryAppWhitelist. Every GET must carry the
 *    client's sign (query/SignUtil: MD5 of the text after '?' plus the key), every POST the content sign
 *    (MD5 of the package names plus the key); a wrong sign is answered rtn=1. Lists are paged by
 *    listOffset/listCnt (listCnt 0 = the whole list). 200 answers carry Xl-Content-Hash and a request
 *    sending the same hash back gets 304, as HttpRequestThread's cache expects.
 *  - files: /files/* (APKs built with aapt from a manifest, a .gpk zip holding the APK for GPK apps,
 *    zip = bzip2 of that file, patch = bsdiff BSDIFF40
 *    from the older APK, the residue and white-list SQLite databases made with python3's sqlite3), any
 *    *.png / gallery picture (a solid square per name); Range requests are honoured (download resume).
 *  - web pages: app detail (/toDetail/<pkg>/<versionCode>/<n>, calls external.onAppDetailInfoCallback),
 *    topic lists (call TopicJsInterface.enterTopic), evaluations, the music page (m.ttpod.com: its songs, data.json
 *    "songs", go to external.downloadMusic(json), files /files/song-*.mp3) and plain pages.
 *  - video pages' JSON (home/suggest/detail.video-service.example), the stat upload (:9001/cgi-bin/pgv_batch),
 *    comment submit (api.comments.example), and sign-in/register/pay hosts as stand-ins that refuse / unpaid.
 *  - /received lists what the stat and comment posts brought (for tests).
 *
 * Run (from the project root): java -Djava.awt.headless=true stubs/server/MarketServer.java [workDir]
 *   listens on 127.0.0.1 ports 80 and 9001 (80 needs root or CAP_NET_BIND_SERVICE); needs aapt
 *   (with /usr/share/android-framework-res/framework-res.apk), bsdiff, bzip2 and python3 on the PATH.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MarketServer {
    static final String KEY = hex(digest("MD5", "YOUR_SIGN_KEY".getBytes(StandardCharsets.UTF_8)));
    static final String API = "http://a.appmarket.example";
    static Map<String, Object> data;
    static Path work;
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, Long> lastComment = new HashMap<>();
    static final Map<Path, String> gcids = new java.util.concurrent.ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Path here = Paths.get(System.getProperty("market.data", "stubs/server"));
        work = Paths.get(args.length > 0 ? args[0] : "target/server");
        Files.createDirectories(work);
        data = (Map<String, Object>) new Json(new String(Files.readAllBytes(here.resolve("data.json")), StandardCharsets.UTF_8)).value();
        buildFiles();
        for (int port : new int[] {80, 9001}) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.createContext("/", MarketServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("market server ready");
    }

    // ---- files: APK per app version, bzip2 zip, bsdiff patch, the two databases ----
    static void buildFiles() throws Exception {
        for (Map<String, Object> app : list(data.get("apps"))) {
            String pkg = (String) app.get("packageName");
            Path apk = apk(pkg, str(app.get("version")), num(app.get("versionCode")));
            if (app.containsKey("oldVersionCode")) {
                Path old = apk(pkg, str(app.get("oldVersion")), num(app.get("oldVersionCode")));
                Path patch = work.resolve(pkg + ".patch");
                if (!Files.exists(patch)) run(null, "bsdiff", old.toString(), apk.toString(), patch.toString());
            }
            Path file = file(app), zip = work.resolve(pkg + ".zip");
            if (!Files.exists(zip)) run(null, "bash", "-c", "bzip2 -c '" + file + "' > '" + zip + "'");
        }
        database(dbName("appResidue"), "CREATE TABLE uninstall_residue (seqid INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT,"
                + " name TEXT, versionName TEXT, versionCode INTEGER, residueDir TEXT)",
                "INSERT INTO uninstall_residue (packagename, name, versionName, versionCode, residueDir) VALUES (?, ?, ?, ?, ?)",
                list(data.get("residue")), "packagename", "name", "versionName", "versionCode", "residueDir");
        database(dbName("appWhitelist"), "CREATE TABLE whitelist_app (seqid INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT,"
                + " versionName TEXT, versionCode INTEGER)",
                "INSERT INTO whitelist_app (packagename, versionName, versionCode) VALUES (?, ?, ?)",
                list(data.get("whitelist")), "packagename", "versionName", "versionCode");
    }

    static Path apk(String pkg, String version, long code) throws Exception {
        Path apk = work.resolve(pkg + "-" + code + ".apk");
        if (Files.exists(apk)) return apk;
        Path dir = Files.createDirectories(work.resolve("m-" + pkg + "-" + code));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + code + "\" android:versionName=\"" + version + "\"><application android:label=\""
                + pkg + "\"/></manifest>");
        run(null, "aapt", "package", "-f", "-M", dir.resolve("AndroidManifest.xml").toString(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString());
        return apk;
    }

    // the file an app's fileUrl names: its APK, or for a GPK app (isGpk) a .gpk, a zip holding the APK
    static Path file(Map<String, Object> app) throws Exception {
        String pkg = (String) app.get("packageName");
        Path apk = apk(pkg, str(app.get("version")), num(app.get("versionCode")));
        if (!Boolean.TRUE.equals(app.get("isGpk"))) return apk;
        Path gpk = work.resolve(pkg + "-" + app.get("versionCode") + ".gpk");
        if (!Files.exists(gpk)) {
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(Files.newOutputStream(gpk))) {
                z.putNextEntry(new java.util.zip.ZipEntry(pkg + ".apk"));
                z.write(Files.readAllBytes(apk));
                z.closeEntry();
            }
        }
        return gpk;
    }

    // the file name carries the data's version after '-', which MobileOptimizeDBUtil compares with its own
    static String dbName(String base) { return base + "-" + num(data.getOrDefault("dbVersion", 1)) + ".db"; }

    // a real SQLite file with the table the client queries, rows from data.json passed as parameters
    static void database(String name, String create, String insert, List<Map<String, Object>> rows, String... cols) throws Exception {
        Path db = work.resolve(name);
        if (Files.exists(db)) return;
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            List<Object> v = new ArrayList<>();
            for (String c : cols) v.add(r.get(c));
            values.add(v);
        }
        Map<String, Object> job = new LinkedHashMap<>();
        job.put("create", create);
        job.put("insert", insert);
        job.put("rows", values);
        run(Json.write(job), "python3", "-c", "import json, sqlite3, sys\n"
                + "job = json.load(sys.stdin)\n"
                + "db = sqlite3.connect(sys.argv[1])\n"
                + "db.execute('CREATE TABLE android_metadata (locale TEXT)')\n"
                + "db.execute('INSERT INTO android_metadata VALUES (?)', ('en_US',))\n"
                + "db.execute(job['create'])\n"
                + "db.executemany(job['insert'], job['rows'])\n"
                + "db.commit()\n", db.toString());
    }

    static void run(String stdin, String... cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
        Process p = pb.start();
        try (OutputStream os = p.getOutputStream()) { if (stdin != null) os.write(stdin.getBytes(StandardCharsets.UTF_8)); }
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd));
    }

    // the client's GCID (native getfilegcid): SHA-1 over the SHA-1s of the file's blocks, upper-case hex;
    // blocks are 256 KB, doubled while the file has more than 512 of them, up to 2 MB
    static String gcid(Path f) throws IOException {
        String known = gcids.get(f);
        if (known != null) return known;
        long size = Files.size(f), block = 0x40000;
        while (size / block > 0x200 && block < 0x200000) block <<= 1;
        MessageDigest all = md("SHA-1");
        try (InputStream in = Files.newInputStream(f)) {
            for (long off = 0; off < size; off += block) {
                all.update(digest("SHA-1", in.readNBytes((int) Math.min(block, size - off))));
            }
        }
        String g = hex(all.digest());
        gcids.put(f, g); // the served files never change once made
        return g;
    }

    // ---- requests ----
    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            Object answer = route(host, path, query, new String(body, StandardCharsets.UTF_8), ex);
            if (answer == null) return; // already answered
            if (answer instanceof Integer) { send(ex, (Integer) answer, "text/plain", new byte[0]); return; }
            String text = answer instanceof String ? (String) answer : Json.write(answer);
            byte[] out = text.getBytes(StandardCharsets.UTF_8);
            String type = text.startsWith("<?xml") ? "text/xml; charset=utf-8" : text.startsWith("<") ? "text/html; charset=utf-8"
                    : "application/json; charset=utf-8";
            if (answer instanceof Map) { // API answers: the content hash HttpRequestThread caches by
                String hash = hex(digest("MD5", out));
                if (hash.equals(ex.getRequestHeaders().getFirst("Xl-Content-Hash"))) { send(ex, 304, type, new byte[0]); return; }
                ex.getResponseHeaders().set("Xl-Content-Hash", hash);
            }
            String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bo)) { gz.write(out); }
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                out = bo.toByteArray();
            }
            send(ex, 200, type, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    static Object route(String host, String path, String query, String body, HttpExchange ex) throws Exception {
        Map<String, String> q = form(query);
        if (path.startsWith("/files/")) { sendFile(ex, work.resolve(path.substring(7).replace("/", ""))); return null; }
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.startsWith("/gallery/") || path.equals("/image")) { sendFile(ex, picture(host + path)); return null; }
        if (path.equals("/received")) return Json.write(received);
        if (path.equals("/control")) { // tests: stat stand-in's answer status, a key the video home leaves out
            statStatus = Integer.parseInt(q.getOrDefault("stat", "200"));
            videoHomeDrop = q.getOrDefault("videoHomeDrop", "");
            return Map.of("rtn", 0);
        }
        if (path.equals("/cgi-bin/pgv_batch")) return stat(body);
        if (host.startsWith("api.comments.")) return comment(path, body);
        if (host.endsWith("video-service.example")) return video(host, path, q);
        if (host.startsWith("api2.i.")) return Map.of("result", 2); // register: "no service", refused
        if (host.startsWith("dypay.")) { // pay: JSONP, always unpaid
            return q.getOrDefault("callback", "cb") + "(" + Json.write(Map.of("ret", 1, "msg", "未支付", "userid", q.getOrDefault("userid", ""),
                    "orderid", "", "ext", "")) + ")";
        }
        if (host.startsWith("i.account.")) return "<?xml version=\"1.0\" encoding=\"utf-8\"?><union_login></union_login>"; // no partners
        if (path.equals("/queryUpdateApp") || path.equals("/queryUninstallApp")) {
            Map<String, Object> req = (Map<String, Object>) new Json(URLDecoder.decode(body, "UTF-8")).value();
            StringBuilder names = new StringBuilder();
            for (Map<String, Object> c : list(req.get("clientAppInfoList"))) names.append(c.get("packageName"));
            if (!hex(digest("MD5", (names + KEY).getBytes(StandardCharsets.UTF_8))).equals(req.get("sign"))) return envelope(1, null);
            return path.equals("/queryUpdateApp") ? updates(req) : uninstalls(req);
        }
        if (path.startsWith("/toDetail/")) return detailPage(path.split("/")[2]);
        if (path.endsWith("/topic/list") || path.endsWith("/topic/list.html")) return topicListPage();
        if (path.equals("/html/evaluate.html")) return evaluatePage();
        if (host.startsWith("m.ttpod.")) return musicPage(); // the music page (TtpodMusicActivity): songs handed over as external.downloadMusic(json)
        if (!path.startsWith("/query") && !path.startsWith("/topic/detail/")) return page(host, path); // other web pages
        if (query == null || !signed(query)) return envelope(1, null);
        if (path.startsWith("/topic/detail/")) return topic(path.substring(14));
        switch (path) {
            case "/queryAppList": case "/queryExternalList": case "/queryMuzhiwanList": case "/queryKeywordApp":
                return appList(q);
            case "/queryClassify": return envelope(0, data.get("classify"));
            case "/queryKeyword": return keywords(q);
            case "/queryRecommend": return recommend(q);
            case "/queryUpdateVersion": return version(q);
            case "/queryMessage": return message(q);
            case "/queryClientStartFigure": return envelope(0, data.get("startFigure"));
            case "/queryKankan": {
                Map<String, Object> k = (Map<String, Object>) data.get("kankan");
                Path apk = apk((String) k.get("packageName"), str(k.get("kankanVersion")), num(k.get("kankanVersionCode")));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("kankanVersion", k.get("kankanVersion"));
                d.put("kankanVersionCode", k.get("kankanVersionCode"));
                d.put("kankanSize", Files.size(apk));
                d.put("kankanUrl", API + "/files/" + apk.getFileName());
                return envelope(0, d);
            }
            case "/queryAppResidue": case "/queryAppWhitelist": { // no data wrapper here
                String name = dbName(path.equals("/queryAppResidue") ? "appResidue" : "appWhitelist");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("rtn", 0);
                r.put("fileName", name);
                r.put("dbDownloadUrl", API + "/files/" + name);
                return r;
            }
        }
        return 404;
    }

    static boolean signed(String query) {
        int at = query.lastIndexOf("&sign=");
        if (at < 0) return false;
        return hex(digest("MD5", (query.substring(0, at) + KEY).getBytes(StandardCharsets.UTF_8))).equals(query.substring(at + 6));
    }

    static Map<String, Object> envelope(int rtn, Object d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rtn", rtn);
        if (d != null) m.put("data", d);
        return m;
    }

    static Map<String, Object> app(String pkg) {
        for (Map<String, Object> a : list(data.get("apps"))) if (a.get("packageName").equals(pkg)) return a;
        return null;
    }

    static String detailUrl(Map<String, Object> app) {
        return API + "/toDetail/" + app.get("packageName") + "/" + app.get("versionCode") + "/" + app.get("appid");
    }

    // an app as the client parses it (classify/model/AppJsonParser.parseAppInfo); zip and patch only when asked
    // for (f_zipInfo / f_patchInfo = 1), the patch only for a client holding exactly the older APK
    static Map<String, Object> appInfo(Map<String, Object> app, boolean zip, boolean patch, Map<String, Object> client) throws Exception {
        Map<String, Object> a = new LinkedHashMap<>();
        String pkg = (String) app.get("packageName");
        for (String k : new String[] {"appid", "title", "packageName", "version", "versionCode", "feature", "publishedTime",
                "downloadCount", "grade", "type", "cid", "tag", "updateReason", "reason", "isCommonApp", "minSdkVersion", "isGpk", "signatureMD5"}) {
            if (app.containsKey(k)) a.put(k, app.get(k));
        }
        Path file = file(app);
        a.put("size", Files.size(file));
        a.put("iconUrl", API + "/icons/" + pkg + ".png");
        a.put("fileUrl", API + "/files/" + file.getFileName());
        a.put("detailUrl", detailUrl(app));
        a.put("gcid", gcid(file));
        if (zip) {
            Path z = work.resolve(pkg + ".zip");
            a.put("zipInfo", Map.of("zipSize", Files.size(z), "zipUrl", API + "/files/" + z.getFileName()));
        }
        if (patch && client != null && app.containsKey("oldVersionCode") && num(client.get("versionCode")) == num(app.get("oldVersionCode"))) {
            Path old = apk(pkg, str(app.get("oldVersion")), num(app.get("oldVersionCode")));
            String theirs = str(client.getOrDefault("gcid", ""));
            if (theirs.isEmpty() || theirs.equalsIgnoreCase(gcid(old))) {
                Path p = work.resolve(pkg + ".patch");
                Map<String, Object> pi = new LinkedHashMap<>();
                pi.put("patchSize", Files.size(p));
                pi.put("patchUrl", API + "/files/" + p.getFileName());
                pi.put("clientVersion", app.get("oldVersion"));
                pi.put("clientVersionCode", app.get("oldVersionCode"));
                a.put("patchInfo", pi);
            }
        }
        return a;
    }

    // the apps of one list: "category/tab" or the whole "category" in the app's lists; hot = most downloaded,
    // new = latest published, rank = best graded first, other tabs keep the data's order
    static List<Map<String, Object>> members(String category, String tab) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : list(data.get("apps"))) {
            List<Object> lists = (List<Object>) a.get("lists");
            if (lists.contains(category + "/" + tab) || lists.contains(category)) all.add(a);
        }
        Comparator<Map<String, Object>> order = tab.equals("hot") ? Comparator.comparingLong(a -> -num(a.get("downloadCount")))
                : tab.equals("new") ? Comparator.comparing(a -> str(a.get("publishedTime")), Comparator.reverseOrder())
                : tab.equals("rank") ? Comparator.comparingDouble(a -> -((Number) a.get("grade")).doubleValue()) : null;
        if (order != null) all.sort(order);
        return all;
    }

    static boolean matches(Map<String, Object> app, String keyword) {
        String k = keyword.toLowerCase();
        return str(app.get("title")).toLowerCase().contains(k) || str(app.get("packageName")).contains(k) || str(app.get("feature")).contains(keyword);
    }

    // queryAppList (category, tab), a category's queryUrl (cateid), GPK lists (type) and queryKeywordApp (keyword)
    static Object appList(Map<String, String> q) throws Exception {
        String category = q.containsKey("cateid") ? q.get("cateid") : q.containsKey("type") ? q.get("type") : q.getOrDefault("category", "default");
        String tab = q.getOrDefault("tab", "default");
        String keyword = q.get("keyword");
        List<Map<String, Object>> all;
        int recommend = 0;
        if (keyword != null) {
            all = new ArrayList<>();
            for (Map<String, Object> a : list(data.get("apps"))) if (!keyword.isEmpty() && matches(a, keyword)) all.add(a);
            if (all.isEmpty()) { all = members("default", "default"); recommend = 1; } // nothing found: recommended apps instead
        } else {
            all = members(category, tab);
        }
        int offset = (int) num(q.getOrDefault("listOffset", "0"));
        int cnt = (int) num(q.getOrDefault("listCnt", "0"));
        int end = cnt <= 0 ? all.size() : Math.min(all.size(), offset + cnt);
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < end; i++) {
            Map<String, Object> a = appInfo(all.get(i), "1".equals(q.get("f_zipInfo")), false, null);
            if (!"1".equals(q.get("f_type"))) a.remove("type"); // the section key only when asked for (f_type=1: essentials)
            page.add(a);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        if (keyword != null) d.put("keyword", keyword);
        d.put("category", keyword != null ? q.getOrDefault("category", "all") : category);
        d.put("tab", tab);
        d.put("listOffset", offset);
        d.put("listCnt", page.size());
        d.put("isEnd", end >= all.size() ? 1 : 0);
        if (keyword != null) d.put("isRecommend", recommend);
        d.put("appInfoList", page);
        return envelope(0, d);
    }

    static Object keywords(Map<String, String> q) {
        String key = q.getOrDefault("keyword", "");
        int cnt = (int) num(q.getOrDefault("listCnt", "0"));
        List<Object> words = new ArrayList<>();
        for (Map<String, Object> app : list(data.get("apps"))) {
            if (!key.isEmpty() && matches(app, key) && (cnt <= 0 || words.size() < cnt)) words.add(app.get("title"));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("keyword", key); // the client checks the echo
        d.put("listCnt", words.size());
        d.put("keywordList", words);
        return envelope(0, d);
    }

    // banners: a data entry names the app, topic or movie it opens; pageUrl / pageData are built from it
    static Object recommend(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : list(data.get("banners"))) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("title", b.get("title"));
            p.put("picUrl", b.get("picUrl"));
            String url = str(b.getOrDefault("pageUrl", "")), pageData = "";
            if (b.containsKey("app")) url = detailUrl(app(str(b.get("app"))));
            if (b.containsKey("topic")) url = API + "/topic/detail/" + b.get("topic");
            if (b.containsKey("movie")) {
                for (Map<String, Object> m : list(((Map<String, Object>) data.get("video")).get("movies"))) {
                    if (num(m.get("id")) == num(b.get("movie"))) {
                        pageData = Json.write(Map.of("id", m.get("id"), "type", m.get("type"), "productId", m.getOrDefault("productId", 0), "title", m.get("title")));
                    }
                }
            }
            p.put("pageUrl", url);
            p.put("pageType", b.get("pageType"));
            p.put("pageData", pageData);
            out.add(p);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("bar", q.getOrDefault("bar", ""));
        d.put("recommendInfoList", out);
        return envelope(0, d);
    }

    // topic detail: the client builds <topicUrl>?from=...&f_zipInfo&f_patchInfo&sign, topicUrl = /topic/detail/<id>
    static Object topic(String id) throws Exception {
        for (Map<String, Object> t : list(data.get("topics"))) {
            if (!str(t.get("topicId")).equals(id)) continue;
            List<Object> apps = new ArrayList<>();
            long downloads = 0;
            for (Object pkg : (List<Object>) t.get("apps")) {
                Map<String, Object> a = app(str(pkg));
                apps.add(appInfo(a, true, false, null));
                downloads += num(a.get("downloadCount"));
            }
            Map<String, Object> attr = new LinkedHashMap<>();
            attr.put("logo", t.get("logo"));
            attr.put("description", t.get("description"));
            attr.put("apkCount", apps.size());
            attr.put("viewCount", t.get("viewCount"));
            attr.put("downloadCount", downloads);
            attr.put("publishedTime", t.get("publishedTime"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("topicId", t.get("topicId"));
            d.put("topicAttr", attr);
            d.put("appInfoList", apps);
            return envelope(0, d);
        }
        return envelope(2, null);
    }

    // an update for each installed app older than the data's version
    static Object updates(Map<String, Object> req) throws Exception {
        boolean zip = num(req.getOrDefault("f_zipInfo", 0)) == 1, patch = num(req.getOrDefault("f_patchInfo", 0)) == 1;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(req.get("clientAppInfoList"))) {
            Map<String, Object> a = app(str(c.get("packageName")));
            if (a != null && num(a.get("versionCode")) > num(c.getOrDefault("versionCode", 0))) out.add(appInfo(a, zip, patch, c));
        }
        return envelope(0, Map.of("appInfoList", out));
    }

    // the data's suggestions for installed apps; the client matches them by the gcid it sent, so apps sent
    // without a gcid are not answered
    static Object uninstalls(Map<String, Object> req) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(req.get("clientAppInfoList"))) {
            String gcid = str(c.getOrDefault("gcid", ""));
            for (Map<String, Object> u : list(data.get("uninstallSuggestions"))) {
                if (u.get("packageName").equals(c.get("packageName")) && !gcid.isEmpty()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("packageName", c.get("packageName"));
                    m.put("version", c.getOrDefault("version", ""));
                    m.put("versionCode", c.getOrDefault("versionCode", 0));
                    m.put("gcid", gcid);
                    m.put("uninstallReason", u.get("uninstallReason"));
                    out.add(m);
                }
            }
        }
        return envelope(0, Map.of("uninstallAppInfoList", out));
    }

    // the client's self-update: a real APK of the client's package when the data's version is newer
    static Object version(Map<String, String> q) throws Exception {
        Map<String, Object> self = (Map<String, Object>) data.get("client");
        long code = num(q.getOrDefault("versionCode", "0"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("version", q.getOrDefault("version", ""));
        d.put("versionCode", code);
        boolean newer = num(self.get("versionCode")) > code;
        d.put("hasUpdate", newer ? 1 : 0);
        if (newer) {
            Path apk = apk(str(self.get("packageName")), str(self.get("version")), num(self.get("versionCode")));
            d.put("updateVersion", self.get("version"));
            d.put("updateVersionCode", self.get("versionCode"));
            d.put("updateSize", Files.size(apk));
            d.put("updateUrl", API + "/files/" + apk.getFileName());
            d.put("updateMsg", self.get("updateMsg"));
            d.put("isForbidden", self.getOrDefault("isForbidden", 0));
        }
        return envelope(0, d);
    }

    // the first message after lastMessageID; messageData is a JSON string whose shape depends on the type
    static Object message(Map<String, String> q) {
        long last = num(q.getOrDefault("lastMessageID", "0"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("messageID", 0);
        for (Map<String, Object> m : list(data.get("messages"))) {
            if (num(m.get("messageID")) <= last) continue;
            String type = str(m.get("messageType"));
            Map<String, Object> md = new LinkedHashMap<>();
            md.put("title", m.get("title"));
            d.put("messageID", m.get("messageID"));
            d.put("messageType", type);
            d.put("title", m.get("title"));
            d.put("content", m.get("content"));
            if (m.containsKey("app")) {
                Map<String, Object> a = app(str(m.get("app")));
                md.put("title", a.get("title"));
                md.put("packageName", a.get("packageName"));
                md.put("version", a.get("version"));
                md.put("versionCode", a.get("versionCode"));
                d.put("iconUrl", API + "/icons/" + a.get("packageName") + ".png");
                d.put("detailUrl", detailUrl(a));
            } else {
                d.put("iconUrl", API + "/icons/message-" + m.get("messageID") + ".png");
                d.put("detailUrl", m.containsKey("page") ? API + m.get("page") : "");
            }
            if (type.equals("openTab")) {
                md.put("tabID", m.get("tabID"));
                md.put("param", m.getOrDefault("param", ""));
            }
            d.put("messageData", Json.write(md));
            break;
        }
        d.put("nextQueryInterval", data.getOrDefault("nextQueryInterval", 600000)); // milliseconds
        return envelope(0, d);
    }

    // stat upload {"stat":[{"content":...}]}: recorded; UploadThread deletes its rows on 200
    static volatile int statStatus = 200;
    static volatile String videoHomeDrop = "";

    static Object stat(String body) {
        if (statStatus != 200) return statStatus;
        try {
            Map<String, Object> m = (Map<String, Object>) new Json(body).value();
            for (Map<String, Object> s : list(m.get("stat"))) if (!(s.get("content") instanceof String)) return 400;
        } catch (RuntimeException e) {
            return 400;
        }
        received.add(body);
        return Map.of("rtn", 0);
    }

    // comment submit: 0 ok, 5 = one comment per minute per peerid, 1 = no content, 2 = unknown app / evaluation
    static Object comment(String path, String body) throws Exception {
        Map<String, String> f = form(body);
        String content = f.getOrDefault("content", "").trim(), peer = f.getOrDefault("peerid", "");
        boolean known = false;
        if (path.startsWith("/evalComment/")) {
            for (Map<String, Object> e : list(data.get("evaluations"))) known |= e.get("evalid").equals(f.get("evalid"));
        } else {
            for (Map<String, Object> a : list(data.get("apps"))) known |= a.get("appid").equals(f.get("appid"));
        }
        int rtn;
        synchronized (lastComment) {
            long now = System.currentTimeMillis();
            Long last = lastComment.get(peer);
            rtn = content.isEmpty() ? 1 : !known ? 2 : last != null && now - last < 60000 ? 5 : 0;
            if (rtn == 0) { lastComment.put(peer, now); received.add(path + "?" + body); }
        }
        return Map.of("rtn", rtn);
    }

    // ---- video pages (app/kankanVideo/protocol/MessageDecodeUtil) ----
    static Object video(String host, String path, Map<String, String> q) {
        Map<String, Object> v = (Map<String, Object>) data.get("video");
        List<Map<String, Object>> movies = list(v.get("movies"));
        if (host.startsWith("home.") && path.equals("/json1_0/index_android.json")) {
            List<Object> banner = new ArrayList<>(), channels = new ArrayList<>();
            for (Map<String, Object> m : movies) {
                if (Boolean.TRUE.equals(m.get("banner"))) { // the banner's poster is a whole URL
                    Map<String, Object> b = movie(m, false);
                    b.put("poster", "http://images.video-service.example/gallery/poster/" + m.get("id") + ".png");
                    banner.add(b);
                }
            }
            for (Map<String, Object> c : list(v.get("channels"))) {
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> m : movies) if (m.get("channel").equals(c.get("type"))) items.add(movie(m, true));
                channels.add(Map.of("title", c.get("title"), "type", c.get("type"), "movies", items));
            }
            Map<String, Object> page = new LinkedHashMap<>(Map.of("apiVersion", "1.0", "data", Map.of("movies", banner, "channels", channels)));
            page.remove(videoHomeDrop);
            return Json.write(page);
        }
        if (host.startsWith("suggest.") && path.equals("/ac4phone.php")) {
            String k = q.getOrDefault("k", "");
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> m : movies) {
                if (!k.isEmpty() && str(m.get("title")).contains(k)) items.add(Map.of("id", m.get("id"), "type", m.get("type"), "title", m.get("title")));
            }
            return Json.write(Map.of("apiVersion", "1.0", "data", Map.of("items", items)));
        }
        if (host.startsWith("detail.")) { // /mobile/detail/<id/1000>/<id>.json
            for (Map<String, Object> m : movies) {
                long id = num(m.get("id"));
                if (!path.equals("/mobile/detail/" + id / 1000 + "/" + id + ".json")) continue;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("id", id);
                d.put("tags", m.get("tags"));
                d.put("title", m.get("title"));
                d.put("directorName", "导演");
                d.put("directors", m.get("directors"));
                d.put("actorName", "主演");
                d.put("actors", m.get("actors"));
                d.put("year", m.get("year"));
                d.put("score", m.get("score"));
                d.put("intro", m.get("intro"));
                d.put("poster", "/poster/" + id + ".png"); // the client puts its image host before it
                return Json.write(d);
            }
        }
        return 404;
    }

    static Map<String, Object> movie(Map<String, Object> m, boolean inChannel) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", m.get("id"));
        o.put("type", m.get("type"));
        o.put("title", m.get("title"));
        o.put("poster", "/poster/" + m.get("id") + ".png"); // channel items: the client adds its gallery host
        if (inChannel) {
            o.put("score", m.get("score"));
            o.put("label", m.get("label"));
        }
        if (m.containsKey("productId")) { o.put("productId", m.get("productId")); o.put("price", m.get("price")); }
        return o;
    }

    // ---- web pages ----
    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>"
                + body + "</body></html>";
    }

    static String esc(Object o) { return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String js(String s) { return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/") + "'"; }

    // the app detail page: hands the app to the client (external.onAppDetailInfoCallback) and offers its pictures
    static Object detailPage(String pkg) throws Exception {
        Map<String, Object> a = app(pkg);
        if (a == null) return 404;
        StringBuilder imgs = new StringBuilder();
        int n = (int) num(a.getOrDefault("screenshots", 0));
        for (int i = 0; i < n; i++) {
            String url = API + "/icons/shot-" + pkg + "-" + i + ".png";
            imgs.append("<img src=\"").append(url).append("\" width=\"120\" onclick=\"pics(").append(i).append(")\">");
        }
        String info = Json.write(appInfo(a, true, false, null));
        return html(str(a.get("title")), "<p>" + esc(a.get("feature")) + "</p><p>" + esc(a.get("version")) + "</p>" + imgs
                + "<p><a href=\"javascript:external.comment()\">评论</a></p><script>"
                + "var n = " + n + ", base = " + js(API + "/icons/shot-" + pkg + "-") + ";"
                + "function pics(sel) { var l = []; for (var i = 0; i < n; i++) l.push({url: base + i + '.png', selected: i == sel ? 1 : 0});"
                + " external.onAppDetailImagesClick(JSON.stringify(l)); }"
                + "if (window.external && external.onAppDetailInfoCallback) {"
                + " external.onTitleChanged(" + js(str(a.get("title"))) + ");"
                + " external.onAppDetailInfoCallback(" + js(info) + ", location.href); external.stopLoading(); external.showDownloadBtn(); }"
                + "</script>");
    }

    static Object topicListPage() {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> t : list(data.get("topics"))) {
            String url = API + "/topic/detail/" + t.get("topicId");
            b.append("<li><a href=\"javascript:TopicJsInterface.enterTopic(").append(esc(js(str(t.get("title"))))).append(", ")
                    .append(esc(js(url))).append(")\">").append(esc(t.get("title"))).append("</a> ").append(esc(t.get("description"))).append("</li>");
        }
        return html("专题", b + "</ul>");
    }

    static Object evaluatePage() {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> e : list(data.get("evaluations"))) {
            b.append("<li><a href=\"").append(esc(detailUrl(app(str(e.get("app")))))).append("\">").append(esc(e.get("title")))
                    .append("</a> <a href=\"javascript:external.onCommentidCallback(").append(esc(js(str(e.get("evalid"))))).append(")\">评论</a></li>");
        }
        return html("评测", b + "</ul>");
    }

    static Object musicPage() throws Exception {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> m : list(data.get("songs"))) {
            Map<String, Object> j = new LinkedHashMap<>(m);
            j.put("from", "ttpod");
            j.put("url", API + "/files/" + song(m).getFileName());
            j.put("songSize", Files.size(song(m)));
            b.append("<li><a href=\"javascript:external.downloadMusic(").append(esc(js(Json.write(j)))).append(")\">")
                    .append(esc(m.get("songName"))).append("</a> ").append(esc(m.get("singer"))).append("</li>");
        }
        return html("天天音乐", b + "</ul>");
    }

    // a song file: a made-up MP3 (ID3 header, then bytes from its name), a few tens of KB
    static Path song(Map<String, Object> m) throws Exception {
        Path p = work.resolve("song-" + hex(digest("MD5", str(m.get("songName")).getBytes(StandardCharsets.UTF_8))).substring(0, 8) + ".mp3");
        if (!Files.exists(p)) {
            byte[] b = new byte[40000 + (int) num(m.get("songDuration")) * 100];
            byte[] h = digest("MD5", str(m.get("songName")).getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < b.length; i++) b[i] = (byte) (h[i % h.length] + i);
            System.arraycopy("ID3".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 3);
            Files.write(p, b);
        }
        return p;
    }

    static Object page(String host, String path) {
        return html(host + path, "");
    }

    // ---- binary files ----
    static void sendFile(HttpExchange ex, Path f) throws IOException {
        if (!Files.exists(f)) { send(ex, 404, "text/plain", new byte[0]); return; }
        long len = Files.size(f), from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) from = Long.parseLong(range.substring(6).replaceAll("-.*", ""));
        if (from >= len && len > 0) { ex.getResponseHeaders().set("Content-Range", "bytes */" + len); send(ex, 416, "text/plain", new byte[0]); return; }
        ex.getResponseHeaders().set("Content-Type", f.toString().endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, len - from == 0 ? -1 : len - from);
        try (InputStream in = Files.newInputStream(f); OutputStream os = ex.getResponseBody()) {
            in.skipNBytes(from);
            in.transferTo(os);
        }
        ex.close();
    }

    // a plain solid square per name, so icons and pictures show and tell things apart
    static Path picture(String name) throws Exception {
        byte[] h = digest("MD5", name.getBytes(StandardCharsets.UTF_8));
        Path p = work.resolve("pic-" + hex(h) + ".png");
        if (!Files.exists(p)) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(72, 72, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new java.awt.Color(h[0] & 0xff, h[1] & 0xff, h[2] & 0xff));
            g.fillRect(0, 0, 72, 72);
            javax.imageio.ImageIO.write(img, "png", p.toFile());
        }
        return p;
    }

    // ---- helpers ----
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String v = i < 0 ? "" : kv.substring(i + 1);
            try { v = URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { /* left as sent (device fields are not encoded) */ }
            m.put(i < 0 ? kv : kv.substring(0, i), v);
        }
        return m;
    }

    static List<Map<String, Object>> list(Object o) { return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o; }
    static long num(Object o) { return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim()); }
    static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    static MessageDigest md(String alg) {
        try { return MessageDigest.getInstance(alg); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static byte[] digest(String alg, byte[] b) { return md(alg).digest(b); }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    // a small JSON reader and writer (the JDK has none)
    static class Json {
        final String s; int i;
        Json(String s) { this.s = s; }
        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>(); i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) { ws(); String k = (String) value(); ws(); i++; m.put(k, value()); ws(); if (s.charAt(i++) == '}') return m; }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>(); i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) { l.add(value()); ws(); if (s.charAt(i++) == ']') return l; }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder(); i++;
                while (s.charAt(i) != '"') {
                    char d = s.charAt(i++);
                    if (d == '\\') {
                        char e = s.charAt(i++);
                        if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                        else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    } else sb.append(d);
                }
                i++;
                return sb.toString();
            }
            int st = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(st, i);
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            return t.contains(".") || t.contains("e") || t.contains("E") ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t);
        }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c)); // ASCII only: the client reads with its default charset
                    else sb.append(c);
                }
                return sb.append('"').toString();
            }
            if (o instanceof Map) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(write(String.valueOf(e.getKey())) + ":" + write(e.getValue()));
                return j.toString();
            }
            if (o instanceof Collection) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                for (Object x : (Collection<?>) o) j.add(write(x));
                return j.toString();
            }
            return String.valueOf(o);
        }
    }
}
