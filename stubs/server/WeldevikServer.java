// Stand-in for the maker's HTTP API server (smartphone auth, printer registration, network print with its blobs, short URLs, notification tokens, analytics status, AR data): a localhost server that keeps what it is sent and answers from it.
package server;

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
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves on 127.0.0.1 at a free port. API under /api/ (bearer token from /api/smartphone/auth,
 * HTTP 401 when missing, unknown or older than a day), upload/download of blobs under /blob/, the
 * web page of a print and its reactions under /np/, and short links at /?sc=code.
 * Statuses: 0 ok, 1001 invalid input, 1002 not allowed for this smartphone, 1003 images missing,
 * 31004 not found (or expired). Prints expire 30 days after upload.
 * For tests: {@link #failNext}, {@link #expireTokens}, {@link #advanceTime}.
 */
public final class WeldevikServer {
    public static final int OK = 0;
    public static final int INVALID_INPUT = 1001;
    public static final int FORBIDDEN = 1002;
    public static final int NOT_UPLOADED = 1003;
    public static final int NOT_FOUND = 31004;
    static final long DAY = 86_400_000L;
    static final long PRINT_LIFETIME = 30 * DAY;

    /** Key of the content image's address in the details of an AR type (1 bubble, 3 doodle, 5 sketch). */
    private static final Map<Integer, String> IMAGE_KEYS = Map.of(1, "bubbleImageUrl", 3, "doodleImageUrl", 5, "mideNiaIconUrl");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9-]+");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private volatile long clockOffset;

    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();         // token -> {smartphoneId, issuedAt}
    public final Map<String, Map<String, Object>> printers = new ConcurrentHashMap<>();     // printerId -> registration
    public final Map<String, byte[]> blobs = new ConcurrentHashMap<>();                     // "<uid>/<imageUid>" -> bytes
    public final Map<String, Print> prints = new ConcurrentHashMap<>();
    public final Map<String, String[]> shortCodes = new ConcurrentHashMap<>();             // code -> {longUrl, expiresAt}
    public final Map<String, List<Map<String, Object>>> notificationTokens = new ConcurrentHashMap<>(); // smartphoneId -> tokens
    public final Map<String, Map<String, Object>> analyticsStatus = new ConcurrentHashMap<>();
    public final Map<String, Map<String, Object>> arPrints = new ConcurrentHashMap<>();
    private final Map<String, int[]> faults = new ConcurrentHashMap<>();             // path -> {status, times}
    private final List<String> requestLog = new ArrayList<>();

    /** One network print: its upload slots, published images, reactions and recipients. */
    public static final class Print {
        public final String uid;
        public final String owner;
        public final String printerId;
        public final List<String> slots = new ArrayList<>();
        public List<Object> images = new ArrayList<>();
        public final List<Object> reactions = new ArrayList<>();
        public String templateName = "";
        public String password;
        public long uploadDate = -1;
        public long lastUpdated = -1;
        public final Set<String> recipients = new HashSet<>();
        public int downloadCount;

        Print(String uid, String owner, String printerId) {
            this.uid = uid;
            this.owner = owner;
            this.printerId = printerId;
        }
    }

    public WeldevikServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    public WeldevikServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** The next {@code times} requests to {@code path} answer {@code status} instead of being served. */
    public void failNext(String path, int status, int times) {
        faults.put(path, new int[]{status, times});
    }

    /** Every issued token stops being accepted, as after a day. */
    public void expireTokens() {
        tokens.clear();
    }

    public void advanceTime(long millis) {
        clockOffset += millis;
    }

    /** "METHOD path" of each request served so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    public Print print(String uid) {
        return prints.get(uid);
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ---- HTTP plumbing ----

    private static final class Reply {
        final int http;
        final String type;
        final byte[] body;
        final String location;

        Reply(int http, String type, byte[] body, String location) {
            this.http = http;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    private static Reply json(Map<String, Object> body) {
        return new Reply(200, "application/json; charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply status(int status, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", status == OK ? "" : "error " + status);
        m.put("data", data);
        return json(m);
    }

    private static Reply http(int code) {
        return new Reply(code, "text/plain", ("HTTP " + code).getBytes(StandardCharsets.UTF_8), null);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        synchronized (this) {
            requestLog.add(ex.getRequestMethod() + " " + path);
        }
        Reply reply;
        try {
            int[] fault = faults.get(path);
            if (fault != null && fault[1] > 0) {
                fault[1]--;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("status", fault[0]);
                m.put("statusCode", fault[0]);
                m.put("message", "error " + fault[0]);
                reply = json(m);
            } else {
                reply = route(ex, path);
            }
        } catch (RuntimeException e) {
            reply = status(INVALID_INPUT, null);
        }
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.http, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonBody(HttpExchange ex) throws IOException {
        Object v = Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        if (!(v instanceof Map)) throw new IllegalArgumentException("object expected");
        return (Map<String, Object>) v;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The smartphone a valid bearer token belongs to, or null. */
    private String caller(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        Object[] t = tokens.get(auth.substring(7));
        if (t == null) return null;
        if (now() - (Long) t[1] >= DAY) {
            tokens.remove(auth.substring(7));
            return null;
        }
        return (String) t[0];
    }

    // ---- routes ----

    private Reply route(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        String[] seg = path.substring(1).split("/", -1);
        for (String s : seg) {
            if (s.equals("..") || s.equals(".") || s.contains("%")) return http(400);
        }
        purgeExpired();
        if (seg[0].equals("blob")) return blob(ex, method, seg);
        if (seg[0].equals("np")) return page(ex, method, seg);
        if (path.equals("/") && method.equals("GET")) {
            String[] target = shortCodes.get(String.valueOf(query(ex).get("sc")));
            if (target == null || Long.parseLong(target[1]) < now()) return http(404);
            return new Reply(302, "text/plain", new byte[0], target[0]);
        }
        if (!seg[0].equals("api") || seg.length < 2) return http(404);
        String route = method + " " + path.substring(5);
        if (route.equals("POST smartphone/auth")) {
            return authenticate(jsonBody(ex));
        }
        String phone = caller(ex);
        if (phone == null) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", 401);
            m.put("message", "TokenExpired");
            return new Reply(401, "application/json; charset=UTF-8", Json.write(m).getBytes(StandardCharsets.UTF_8), null);
        }
        Matcher np = Pattern.compile("(\\w+) networkprint/([A-Za-z0-9-]+)(/download|/status)?").matcher(route);
        if (np.matches() && !np.group(2).equals("uploadurl")) {
            return networkPrint(ex, np.group(1), np.group(2), np.group(3), phone);
        }
        Matcher ar = Pattern.compile("(GET|DELETE) ar/([A-Za-z0-9-]+)").matcher(route);
        if (ar.matches() && !ar.group(2).equals("urls")) return arPrint(ar.group(1), ar.group(2));
        switch (route) {
            case "POST printer/register": return registerPrinter(jsonBody(ex), phone);
            case "POST networkprint/uploadurl": return uploadUrls(jsonBody(ex), phone);
            case "POST notification/register": return registerNotification(jsonBody(ex), phone, true);
            case "POST notification/unregister": return registerNotification(jsonBody(ex), phone, false);
            case "POST analytics/status": return analytics(jsonBody(ex), phone);
            case "POST shorturl": return shortUrl(jsonBody(ex));
            case "POST shortlink": return shortLink(jsonBody(ex));
            case "GET url": return resolve(query(ex).get("sc"));
            case "POST ar/uid": return createArPrint(jsonBody(ex), phone);
            case "POST ar/urls": return arUrls(phone, query(ex).get("uid"));
            default: return http(404);
        }
    }

    private Reply authenticate(Map<String, Object> body) {
        String phone = str(body, "smartPhoneId");
        if (blank(phone) || blank(str(body, "productId"))) return status(INVALID_INPUT, null);
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Object[]{phone, now()});
        return status(OK, token);
    }

    private Reply registerPrinter(Map<String, Object> body, String phone) {
        String printerId = str(body, "cameraId");
        if (blank(printerId) || blank(str(body, "cameraColor"))) return status(INVALID_INPUT, null);
        Map<String, Object> reg = new LinkedHashMap<>(body);
        reg.put("smartphoneId", phone);
        reg.put("registeredOn", format(now()));
        printers.put(printerId, reg);
        return status(OK, null);
    }

    private Reply uploadUrls(Map<String, Object> body, String phone) {
        Object n = body.get("numberOfImages");
        int count = n instanceof Number ? ((Number) n).intValue() : 0;
        if (count < 1 || count > 4) return status(INVALID_INPUT, null);
        Print print = new Print(UUID.randomUUID().toString(), phone, str(body, "cameraId"));
        List<Object> slots = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            String imageUid = UUID.randomUUID().toString();
            print.slots.add(imageUid);
            Map<String, Object> slot = new LinkedHashMap<>();
            slot.put("imageUid", imageUid);
            slot.put("imageUploadUrl", baseUrl() + "/blob/" + print.uid + "/" + imageUid);
            slots.add(slot);
        }
        prints.put(print.uid, print);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", print.uid);
        data.put("imageUploadUrlAndUid", slots);
        return status(OK, data);
    }

    /** PUT to an issued slot stores the image; GET serves a stored one. */
    private Reply blob(HttpExchange ex, String method, String[] seg) throws IOException {
        if (seg.length != 3 || !NAME.matcher(seg[1]).matches() || !NAME.matcher(seg[2]).matches()) return http(400);
        String key = seg[1] + "/" + seg[2];
        if (method.equals("PUT")) {
            Print print = prints.get(seg[1]);
            if (print == null || !print.slots.contains(seg[2])) return http(404);
            blobs.put(key, readBody(ex));
            return new Reply(201, "text/plain", new byte[0], null);
        }
        byte[] data = blobs.get(key);
        if (!method.equals("GET") || data == null) return http(404);
        return new Reply(200, "application/octet-stream", data, null);
    }

    @SuppressWarnings("unchecked")
    private Reply networkPrint(HttpExchange ex, String method, String uid, String sub, String phone) throws IOException {
        Print print = prints.get(uid);
        if (print == null || (print.uploadDate < 0 && !print.owner.equals(phone))) return status(NOT_FOUND, null);
        if (sub == null && method.equals("PUT")) {
            if (!print.owner.equals(phone)) return status(FORBIDDEN, null);
            Map<String, Object> body = jsonBody(ex);
            Object images = body.get("imageDetailArray");
            if (!(images instanceof List) || ((List<Object>) images).isEmpty()) return status(INVALID_INPUT, null);
            for (Object o : (List<Object>) images) {
                String imageUid = str((Map<String, Object>) o, "imageUid");
                if (!print.slots.contains(imageUid)) return status(INVALID_INPUT, null);
                if (!blobs.containsKey(uid + "/" + imageUid)) return status(NOT_UPLOADED, null);
            }
            print.images = (List<Object>) images;
            Object reactions = body.get("reactionDetailArray");
            if (reactions instanceof List) {
                print.reactions.clear();
                for (Object r : (List<Object>) reactions) {
                    Map<String, Object> reaction = new LinkedHashMap<>((Map<String, Object>) r);
                    reaction.put("reactionFromApp", true);
                    print.reactions.add(reaction);
                }
            }
            print.templateName = String.valueOf(body.getOrDefault("templateName", ""));
            print.password = str(body, "password");
            if (print.uploadDate < 0) print.uploadDate = now();
            print.lastUpdated = now();
            return status(OK, baseUrl() + "/np/" + uid);
        }
        if (sub == null && method.equals("GET")) return status(OK, downloadData(print));
        if (sub == null && method.equals("DELETE")) {
            if (!print.owner.equals(phone)) return status(FORBIDDEN, null);
            prints.remove(uid);
            blobs.keySet().removeIf(k -> k.startsWith(uid + "/"));
            return status(OK, null);
        }
        if ("/download".equals(sub) && method.equals("POST")) {
            boolean forced = "true".equals(query(ex).get("forced"));
            boolean counted = !print.owner.equals(phone) && (print.recipients.add(phone) || forced);
            if (counted) print.downloadCount++;
            return status(OK, counted);
        }
        if ("/download".equals(sub) && method.equals("DELETE")) {
            return status(print.recipients.remove(phone) ? OK : NOT_FOUND, null);
        }
        if ("/status".equals(sub) && method.equals("GET")) return status(OK, null);
        return http(404);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> downloadData(Print print) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("uid", print.uid);
        d.put("reactionDetailArray", new ArrayList<>(print.reactions));
        d.put("productId", "sq");
        d.put("uploadDate", print.uploadDate < 0 ? null : format(print.uploadDate));
        List<Object> images = new ArrayList<>();
        String collage = null;
        for (Object o : print.images) {
            Map<String, Object> in = (Map<String, Object>) o;
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("imageUploadedBy", str(in, "imageUploadedBy"));
            image.put("imageUid", str(in, "imageUid"));
            image.put("imageUrl", baseUrl() + "/blob/" + print.uid + "/" + str(in, "imageUid"));
            image.put("id", str(in, "imageUid"));
            Object pos = in.get("positionInTemplate");
            image.put("positionInTemplate", pos instanceof Number ? ((Number) pos).intValue() : 0);
            if (collage == null || Integer.valueOf(0).equals(image.get("positionInTemplate"))) collage = (String) image.get("imageUrl");
            images.add(image);
        }
        d.put("imageDetailArray", images);
        d.put("templateName", print.templateName);
        d.put("lastUpdatedOn", print.lastUpdated < 0 ? null : format(print.lastUpdated));
        d.put("reactionImageUrl", null);
        d.put("collageImageUrl", collage);
        d.put("downloadCount", print.downloadCount);
        return d;
    }

    /** The web page of a print (GET) and reactions left on it by web visitors (POST .../reactions). */
    @SuppressWarnings("unchecked")
    private Reply page(HttpExchange ex, String method, String[] seg) throws IOException {
        Print print = seg.length >= 2 ? prints.get(seg[1]) : null;
        if (print == null || print.uploadDate < 0) return http(404);
        if (seg.length == 3 && seg[2].equals("reactions") && method.equals("POST")) {
            Map<String, Object> reaction = jsonBody(ex);
            if (blank(str(reaction, "content"))) return status(INVALID_INPUT, null);
            reaction.put("id", UUID.randomUUID().toString());
            reaction.put("reactionFromApp", false);
            print.reactions.add(reaction);
            print.lastUpdated = now();
            return status(OK, print.reactions.size());
        }
        if (seg.length != 2 || !method.equals("GET")) return http(404);
        boolean edit = "true".equals(query(ex).get("edit"));
        StringBuilder html = new StringBuilder("<html><body><h1>").append(edit ? "Reply to " : "Print ")
                .append(print.uid).append("</h1>");
        for (Object o : print.images) {
            html.append("<img src=\"/blob/").append(print.uid).append('/').append(str((Map<String, Object>) o, "imageUid")).append("\"/>");
        }
        html.append("<p>").append(print.reactions.size()).append(" reactions</p></body></html>");
        return new Reply(200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private void purgeExpired() {
        long now = now();
        prints.values().removeIf(p -> p.uploadDate >= 0 && now - p.uploadDate >= PRINT_LIFETIME);
        blobs.keySet().removeIf(k -> !prints.containsKey(k.substring(0, k.indexOf('/')))
                && !arPrints.containsKey(k.substring(0, k.indexOf('/'))));
    }

    private Reply registerNotification(Map<String, Object> body, String phone, boolean register) {
        String platform = str(body, "osPlatform");
        String token = str(body, "token");
        boolean android = "android".equals(platform);
        if (!android && !"baidu".equals(platform)) return status(INVALID_INPUT, null);
        if (android ? blank(token) : blank(str(body, "baiduUserId")) || blank(str(body, "channelId"))) {
            return status(INVALID_INPUT, null);
        }
        List<Map<String, Object>> list = notificationTokens.computeIfAbsent(phone, k -> new ArrayList<>());
        synchronized (list) {
            boolean removed = list.removeIf(e -> platform.equals(e.get("osPlatform")) && (android
                    ? token.equals(e.get("token")) : str(body, "channelId").equals(e.get("channelId"))));
            if (!register) return status(removed ? OK : NOT_FOUND, null);
            list.add(new LinkedHashMap<>(body));
        }
        return status(OK, null);
    }

    private Reply analytics(Map<String, Object> body, String phone) {
        if (!(body.get("analyticsStatus") instanceof Boolean)) return status(INVALID_INPUT, null);
        analyticsStatus.put(phone, new LinkedHashMap<>(body));
        return status(OK, null);
    }

    private String newCode(int length) {
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int k = 0; k < length; k++) b.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            if (!shortCodes.containsKey(b.toString())) return b.toString();
        }
    }

    private Reply shortUrl(Map<String, Object> body) {
        String longUrl = str(body, "redirectUrl");
        Object len = body.get("shortCodeLength");
        int length = len instanceof Number ? ((Number) len).intValue() : 6;
        Map<String, Object> m = new LinkedHashMap<>();
        if (blank(longUrl) || length < 4 || length > 16) {
            m.put("statusCode", INVALID_INPUT);
            m.put("responseMessage", "invalid input");
            return json(m);
        }
        String code = newCode(length);
        shortCodes.put(code, new String[]{longUrl, String.valueOf(Long.MAX_VALUE)});
        String link = baseUrl() + "/?sc=" + code;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shortlink", link);
        data.put("deeplink", link);
        m.put("responseData", data);
        m.put("statusCode", OK);
        m.put("responseMessage", link);
        return json(m);
    }

    private Reply shortLink(Map<String, Object> body) {
        String longUrl = str(body, "LongUrl");
        Map<String, Object> m = new LinkedHashMap<>();
        long days;
        try {
            days = Long.parseLong(String.valueOf(body.get("TermOfValidity")));
        } catch (NumberFormatException e) {
            days = -1;
        }
        if (blank(longUrl) || days < 1) {
            m.put("Code", INVALID_INPUT);
            m.put("ErrMsg", "invalid input");
            return json(m);
        }
        String code = newCode(8);
        shortCodes.put(code, new String[]{longUrl, String.valueOf(now() + days * DAY)});
        Map<String, Object> url = new LinkedHashMap<>();
        url.put("ShortUrl", baseUrl() + "/?sc=" + code);
        url.put("LongUrl", longUrl);
        List<Object> urls = new ArrayList<>();
        urls.add(url);
        m.put("Code", OK);
        m.put("ShortUrls", urls);
        return json(m);
    }

    private Reply resolve(String code) {
        String[] target = code == null ? null : shortCodes.get(code);
        Map<String, Object> m = new LinkedHashMap<>();
        boolean found = target != null && Long.parseLong(target[1]) >= now();
        m.put("responseData", found ? target[0] : null);
        m.put("statusCode", found ? OK : NOT_FOUND);
        m.put("responseMessage", found ? "" : "not found");
        return json(m);
    }

    /**
     * A new AR print: its uid (and the printer it is made on, as deviceId), kept with its type and
     * the details of its content ("arDetails", the fields the scanner reads) until its images come.
     */
    private Reply createArPrint(Map<String, Object> body, String phone) {
        Object arType = body.get("arType");
        if (!(arType instanceof Number)) return http(400);
        String uid = UUID.randomUUID().toString();
        Map<String, Object> ar = new LinkedHashMap<>();
        ar.put("owner", phone);
        ar.put("arType", ((Number) arType).intValue());
        ar.put("created", now());
        if (body.get("arDetails") instanceof Map) ar.put("details", body.get("arDetails"));
        Print slots = new Print(uid, phone, str(body, "cameraId"));
        slots.slots.add("ref");
        slots.slots.add("artype");
        prints.put(uid, slots);
        arPrints.put(uid, ar);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("deviceId", str(body, "cameraId"));
        return json(m);
    }

    /** Where the two images of this phone's AR print [uid] go: its printed photo and its content's image. */
    private Reply arUrls(String phone, String uid) {
        Map<String, Object> ar = uid == null ? null : arPrints.get(uid);
        if (ar == null || !phone.equals(ar.get("owner"))) return status(NOT_FOUND, null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("arTypeImageUploadUrl", baseUrl() + "/blob/" + uid + "/artype");
        data.put("refImageUploadUrl", baseUrl() + "/blob/" + uid + "/ref");
        return status(OK, data);
    }

    private Reply arPrint(String method, String uid) {
        Map<String, Object> ar = arPrints.get(uid);
        if (ar == null) return status(NOT_FOUND, null);
        if (method.equals("DELETE")) {
            arPrints.remove(uid);
            prints.remove(uid);
            blobs.keySet().removeIf(k -> k.startsWith(uid + "/"));
            return status(OK, null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("refImageUrl", baseUrl() + "/blob/" + uid + "/ref");
        data.put("arType", ar.get("arType"));
        data.put("expirationDate", format((Long) ar.get("created") + PRINT_LIFETIME));
        String image = baseUrl() + "/blob/" + uid + "/artype";
        @SuppressWarnings("unchecked")
        Map<String, Object> details = (Map<String, Object>) ar.get("details");
        if (details == null) {
            data.put("arDetails", image);
        } else {
            // The content's image, once uploaded, under the key its type's details name it.
            Map<String, Object> served = new LinkedHashMap<>(details);
            String key = IMAGE_KEYS.get((Integer) ar.get("arType"));
            if (key != null) served.put(key, blobs.containsKey(uid + "/artype") ? image : "");
            data.put("arDetails", served);
        }
        return status(OK, data);
    }
}
