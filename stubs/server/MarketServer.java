/*
 * Stand-in for the market's servers (not the real ones, which can't be had here): one small program that
 * answers the requests the client makes, from the data file beside it (data.json), on this machine.
 * The client's host names reach it through stubs/hosts (-Djdk.net.hosts.file), so the client's URLs stay.
 * It checks each request's sign as the client computes it (query/SignUtil), un-gzips and form-decodes
 * the POST bodies, pages lists by listOffset/listCnt, and serves the files its data names: APKs built
 * with aapt from a manifest, zip = bzip2 of the APK, patch = a BSDIFF40 patch (bsdiff) from the older APK.
 *
 * Run: java stubs/server/MarketServer.java [workDir]   (listens on ports 80 and 9001; needs root for 80)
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
    static final String KEY = hex(md5("YOUR_SIGN_KEY".getBytes(StandardCharsets.UTF_8)));
    static Map<String, Object> data;
    static Path work;
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());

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

    // ---- files: APK per app version, bzip2 zip, bsdiff patch, icons ----
    static void buildFiles() throws Exception {
        for (Map<String, Object> app : list(data.get("apps"))) {
            String pkg = (String) app.get("packageName");
            Path apk = apk(pkg, str(app.get("version")), num(app.get("versionCode")));
            if (app.containsKey("oldVersionCode")) {
                Path old = apk(pkg, str(app.get("oldVersion")), num(app.get("oldVersionCode")));
                Path patch = work.resolve(pkg + ".patch");
                if (!Files.exists(patch)) run("bsdiff", old.toString(), apk.toString(), patch.toString());
            }
            Path zip = work.resolve(pkg + ".zip");
            if (!Files.exists(zip)) {
                run("bash", "-c", "bzip2 -c '" + apk + "' > '" + zip + "'");
            }
        }
    }

    static Path apk(String pkg, String version, long code) throws Exception {
        Path apk = work.resolve(pkg + "-" + code + ".apk");
        if (Files.exists(apk)) return apk;
        Path dir = Files.createDirectories(work.resolve("m-" + pkg + "-" + code));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + code + "\" android:versionName=\"" + version + "\"><application android:label=\""
                + pkg + "\"/></manifest>");
        run("aapt", "package", "-f", "-M", dir.resolve("AndroidManifest.xml").toString(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString());
        return apk;
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd));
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
            byte[] out = (answer instanceof String ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
            String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bo)) { gz.write(out); }
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                out = bo.toByteArray();
            }
            send(ex, 200, answer instanceof String && ((String) answer).startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8", out);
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
        if (path.startsWith("/files/")) { sendFile(ex, work.resolve(path.substring(7))); return null; }
        if (path.startsWith("/icons/")) { sendFile(ex, icon(path.substring(7))); return null; }
        if (path.equals("/cgi-bin/pgv_batch")) { received.add(body); return Map.of("rtn", 0); }
        if (path.equals("/received")) return Json.write(received); // what the stat and comment posts brought
        if (host.startsWith("api.comments")) {
            received.add(body);
            Map<String, String> f = form(body);
            return Map.of("rtn", f.getOrDefault("content", "").isEmpty() ? 1 : 0);
        }
        if (host.endsWith("video-service.example")) return video(host, path, q);
        if (host.startsWith("api2.i.") || host.startsWith("dypay.") || host.startsWith("i.account.")) {
            return 403; // sign-in, register and pay are not rebuilt: refused, unpaid
        }
        if (path.endsWith(".html") || path.startsWith("/html/") || path.startsWith("/detail/")) return page(path, q);
        if (path.equals("/queryUpdateApp") || path.equals("/queryUninstallApp")) {
            Map<String, Object> req = (Map<String, Object>) new Json(URLDecoder.decode(body, "UTF-8")).value();
            StringBuilder names = new StringBuilder();
            for (Map<String, Object> c : list(req.get("clientAppInfoList"))) names.append(c.get("packageName"));
            if (!hex(md5((names + KEY).getBytes(StandardCharsets.UTF_8))).equals(req.get("sign"))) return envelope(1, null);
            return path.equals("/queryUpdateApp") ? updates(req) : uninstalls(req);
        }
        if (!signed(query)) return envelope(1, null);
        switch (path) {
            case "/queryAppList": case "/queryExternalList": case "/queryMuzhiwanList": case "/queryKeywordApp":
                return appList(path, q);
            case "/queryClassify": return envelope(0, data.get("classify"));
            case "/queryKeyword": return keywords(q);
            case "/queryRecommend": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("bar", num(q.getOrDefault("bar", "11")));
                d.put("recommendInfoList", data.get("banners"));
                return envelope(0, d);
            }
            case "/queryTopicDetail": case "/topic/detail": return topic(q);
            case "/queryUpdateVersion": return version(q);
            case "/queryMessage": return message(q);
            case "/queryClientStartFigure": return envelope(0, data.get("startFigure"));
            case "/queryKankan": {
                Map<String, Object> k = new LinkedHashMap<>((Map<String, Object>) data.get("kankan"));
                Path apk = apk((String) k.remove("packageName"), str(k.get("kankanVersion")), num(k.get("kankanVersionCode")));
                k.put("kankanSize", Files.size(apk));
                k.put("kankanUrl", "http://a.appmarket.example/files/" + apk.getFileName());
                return envelope(0, k);
            }
            case "/queryAppResidue": case "/queryAppWhitelist": {
                Map<String, Object> r = new LinkedHashMap<>();
                String name = path.equals("/queryAppResidue") ? "appResidue" : "appWhitelist";
                r.put("rtn", 0);
                r.put("fileName", name + "-" + data.getOrDefault("dbVersion", 1) + ".db");
                r.put("dbDownloadUrl", "http://a.appmarket.example/files/" + name + ".db");
                return r;
            }
        }
        return 404;
    }

    static boolean signed(String query) {
        if (query == null) return false;
        int at = query.lastIndexOf("&sign=");
        if (at < 0) return false;
        String sign = query.substring(at + 6);
        return hex(md5((query.substring(0, at) + KEY).getBytes(StandardCharsets.UTF_8))).equals(sign);
    }

    static Map<String, Object> envelope(int rtn, Object d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rtn", rtn);
        if (d != null) m.put("data", d);
        return m;
    }

    // an app as the client parses it (classify/model/AppJsonParser)
    static Map<String, Object> appInfo(Map<String, Object> app, long clientCode) throws Exception {
        Map<String, Object> a = new LinkedHashMap<>();
        String pkg = (String) app.get("packageName");
        for (String k : new String[] {"appid", "title", "packageName", "version", "versionCode", "feature", "publishedTime",
                "downloadCount", "grade", "type", "tag", "updateReason", "reason", "isCommonApp", "minSdkVersion", "isGpk", "cid"}) {
            if (app.containsKey(k)) a.put(k, app.get(k));
        }
        Path apk = apk(pkg, str(app.get("version")), num(app.get("versionCode")));
        a.put("size", Files.size(apk));
        a.put("iconUrl", "http://a.appmarket.example/icons/" + pkg + ".png");
        a.put("fileUrl", "http://a.appmarket.example/files/" + apk.getFileName());
        a.put("detailUrl", "http://a.appmarket.example/detail/" + pkg + ".html");
        a.put("gcid", hex(md5(Files.readAllBytes(apk))));
        Path zip = work.resolve(pkg + ".zip");
        a.put("zipInfo", Map.of("zipSize", Files.size(zip), "zipUrl", "http://a.appmarket.example/files/" + zip.getFileName()));
        if (app.containsKey("oldVersionCode") && clientCode == num(app.get("oldVersionCode"))) {
            Path patch = work.resolve(pkg + ".patch");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("patchSize", Files.size(patch));
            p.put("patchUrl", "http://a.appmarket.example/files/" + patch.getFileName());
            p.put("clientVersion", app.get("oldVersion"));
            p.put("clientVersionCode", app.get("oldVersionCode"));
            a.put("patchInfo", p);
        }
        return a;
    }

    static Object appList(String path, Map<String, String> q) throws Exception {
        String category = q.getOrDefault("category", q.getOrDefault("cateid", q.getOrDefault("type", "default")));
        String tab = q.getOrDefault("tab", "default");
        String keyword = q.get("keyword");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> app : list(data.get("apps"))) {
            if (keyword != null) {
                if (String.valueOf(app.get("title")).contains(keyword) || String.valueOf(app.get("packageName")).contains(keyword)) all.add(app);
            } else if (list(app.get("lists")).contains(category + "/" + tab) || list(app.get("lists")).contains(category)) {
                all.add(app);
            }
        }
        int offset = (int) num(q.getOrDefault("listOffset", "0"));
        int cnt = (int) num(q.getOrDefault("listCnt", "20"));
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + cnt); i++) page.add(appInfo(all.get(i), -1));
        Map<String, Object> d = new LinkedHashMap<>();
        if (keyword != null) { d.put("keyword", keyword); d.put("isRecommend", 0); }
        d.put("category", category);
        d.put("tab", tab);
        d.put("listOffset", offset);
        d.put("listCnt", page.size());
        d.put("isEnd", offset + cnt >= all.size() ? 1 : 0);
        d.put("appInfoList", page);
        return envelope(0, d);
    }

    static Object keywords(Map<String, String> q) {
        String key = q.getOrDefault("keyword", "");
        List<Object> words = new ArrayList<>();
        for (Map<String, Object> app : list(data.get("apps"))) {
            String t = String.valueOf(app.get("title"));
            if (!key.isEmpty() && t.contains(key)) words.add(t);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("keyword", key);
        d.put("listCnt", words.size());
        d.put("keywordList", words);
        return envelope(0, d);
    }

    static Object topic(Map<String, String> q) throws Exception {
        for (Map<String, Object> t : list(data.get("topics"))) {
            if (String.valueOf(t.get("topicId")).equals(q.get("topicId")) || q.get("topicId") == null) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("topicId", t.get("topicId"));
                d.put("topicAttr", t.get("topicAttr"));
                List<Object> apps = new ArrayList<>();
                for (Map<String, Object> app : list(data.get("apps"))) {
                    if (list(t.get("apps")).contains(app.get("packageName"))) apps.add(appInfo(app, -1));
                }
                d.put("appInfoList", apps);
                return envelope(0, d);
            }
        }
        return envelope(2, null);
    }

    static Object updates(Map<String, Object> req) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(req.get("clientAppInfoList"))) {
            for (Map<String, Object> app : list(data.get("apps"))) {
                if (app.get("packageName").equals(c.get("packageName")) && num(app.get("versionCode")) > num(c.get("versionCode"))) {
                    out.add(appInfo(app, num(c.get("versionCode"))));
                }
            }
        }
        return envelope(0, Map.of("appInfoList", out));
    }

    static Object uninstalls(Map<String, Object> req) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(req.get("clientAppInfoList"))) {
            for (Map<String, Object> u : list(data.get("uninstallSuggestions"))) {
                if (u.get("packageName").equals(c.get("packageName"))) {
                    Map<String, Object> m = new LinkedHashMap<>(u);
                    m.put("version", c.get("version"));
                    m.put("versionCode", c.get("versionCode"));
                    m.put("gcid", c.get("gcid"));
                    out.add(m);
                }
            }
        }
        return envelope(0, Map.of("uninstallAppInfoList", out));
    }

    static Object version(Map<String, String> q) throws Exception {
        Map<String, Object> self = (Map<String, Object>) data.get("client");
        long code = num(q.getOrDefault("versionCode", "0"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("version", q.get("version"));
        d.put("versionCode", code);
        boolean newer = num(self.get("versionCode")) > code;
        d.put("hasUpdate", newer ? 1 : 0);
        if (newer) {
            Path apk = apk("com.cyvolio.appmarket", str(self.get("version")), num(self.get("versionCode")));
            d.put("updateVersion", self.get("version"));
            d.put("updateVersionCode", self.get("versionCode"));
            d.put("updateSize", Files.size(apk));
            d.put("updateUrl", "http://a.appmarket.example/files/" + apk.getFileName());
            d.put("updateMsg", self.get("updateMsg"));
            d.put("isForbidden", self.getOrDefault("isForbidden", 0));
        }
        return envelope(0, d);
    }

    static Object message(Map<String, String> q) {
        long last = num(q.getOrDefault("lastMessageID", "0"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("messageID", 0);
        for (Map<String, Object> m : list(data.get("messages"))) {
            if (num(m.get("messageID")) > last) {
                d.putAll(m);
                d.put("messageData", Json.write(m.get("messageData")));
                break;
            }
        }
        d.put("nextQueryInterval", data.getOrDefault("nextQueryInterval", 600));
        return envelope(0, d);
    }

    static Object video(String host, String path, Map<String, String> q) {
        Map<String, Object> v = (Map<String, Object>) data.get("video");
        if (host.startsWith("home.")) return Json.write(v.get("home"));
        if (host.startsWith("suggest.")) {
            String k = q.getOrDefault("k", "");
            List<Object> out = new ArrayList<>();
            for (Object s : list(v.get("suggestions"))) if (String.valueOf(s).contains(k)) out.add(s);
            return Json.write(Map.of("data", out));
        }
        if (host.startsWith("detail.")) {
            String id = path.replaceAll(".*/(\\d+)\\.json$", "$1");
            for (Map<String, Object> d : list(v.get("details"))) if (String.valueOf(d.get("id")).equals(id)) return Json.write(d);
        }
        return 404;
    }

    static Object page(String path, Map<String, String> q) throws Exception {
        if (path.startsWith("/detail/")) {
            String pkg = path.substring(8).replace(".html", "");
            for (Map<String, Object> app : list(data.get("apps"))) {
                if (app.get("packageName").equals(pkg)) {
                    String info = Json.write(appInfo(app, -1)).replace("\\", "\\\\").replace("'", "\\'");
                    return "<html><body><h3>" + app.get("title") + "</h3><p>" + app.getOrDefault("feature", "")
                            + "</p><script>window.external&&external.onAppDetailInfoCallback('" + info + "', location.href);</script></body></html>";
                }
            }
            return 404;
        }
        return "<html><body><p>" + path + "</p></body></html>";
    }

    static void sendFile(HttpExchange ex, Path f) throws IOException {
        if (!Files.exists(f)) { send(ex, 404, "text/plain", new byte[0]); return; }
        long len = Files.size(f), from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) from = Long.parseLong(range.substring(6).replaceAll("-.*", ""));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, len - from);
        try (InputStream in = Files.newInputStream(f); OutputStream os = ex.getResponseBody()) {
            in.skip(from);
            in.transferTo(os);
        }
        ex.close();
    }

    // a plain solid square per name, so icons show and tell apps apart
    static Path icon(String name) throws Exception {
        Path p = work.resolve("icon-" + name);
        if (!Files.exists(p)) {
            byte[] h = md5(name.getBytes(StandardCharsets.UTF_8));
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(72, 72, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new java.awt.Color(h[0] & 0xff, h[1] & 0xff, h[2] & 0xff));
            g.fillRect(0, 0, 72, 72);
            javax.imageio.ImageIO.write(img, "png", p.toFile());
        }
        return p;
    }

    // ---- helpers ----
    static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static List<Map<String, Object>> list(Object o) { return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o; }
    static long num(Object o) { return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim()); }
    static String str(Object o) { return String.valueOf(o); }

    static byte[] md5(byte[] b) {
        try { return MessageDigest.getInstance("MD5").digest(b); } catch (Exception e) { throw new RuntimeException(e); }
    }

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
                        else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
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
            return t.contains(".") ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t);
        }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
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
