// Stand-in for the game's backend (HTTPS API on the fixed backend host names) and, through QueryPort, for
// the game servers' UDP query port. Runs in-process on 127.0.0.1:443 with the certificate made at build
// time (target/stubnet/stub.p12); the hosts file stubs/hosts points the host names here. All hosts serve
// the same API; the data lives in StubStore.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public final class StubBackend {
    /** Host used in the absolute URLs this backend hands out (pictures, avatars, files, APK). */
    static final String BASE = "https://backend.example";

    private static final Pattern SKIN_PREVIEW = Pattern.compile("/api/skins/(\\d+)/preview");
    private static final Pattern VEHICLE_IMAGE = Pattern.compile("/api/vehicles/(\\d+)/image");
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z]{2,16}_[A-Za-z]{2,16}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private StubBackend() {}

    /** Where the stand-ins listen: the address stubs/hosts gives the backend's names (127.0.0.1). */
    static InetAddress address() throws java.net.UnknownHostException {
        return InetAddress.getByName("backend.example");
    }

    /**
     * Starts the HTTPS server and the query port once per JVM. Robolectric loads this class once per
     * sandbox, so the guard is a System property, not a static field.
     */
    public static void ensureStarted() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty("stubnet.started") != null) return;
            StubStore.get();
            startHttps();
            QueryPort.start();
            System.setProperty("stubnet.started", "true");
        }
    }

    private static void startHttps() throws Exception {
        // One PKCS12 holds the key and the certificate: the server's key store and the JVM's trust store.
        File p12 = StubStore.file("stubnet.keystore", "target/stubnet/stub.p12");
        if (System.getProperty("stubnet.keystore") == null && System.getProperty("javax.net.ssl.trustStore") != null) {
            p12 = new File(System.getProperty("javax.net.ssl.trustStore"));
        }
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        // Server TLS on Conscrypt: under Robolectric Conscrypt is the first security provider and the
        // JDK's own server-side TLS then fails for good in that JVM.
        SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(address(), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubBackend::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-https");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ---------------------------------------------------------------- plumbing

    /** One request: its form/query parameters, body and the way to answer. */
    static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        Call(HttpExchange ex) throws Exception {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(k, v);
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        void json(int status, Map<String, Object> body) throws Exception {
            send(status, "application/json; charset=utf-8", new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String type, byte[] data) throws Exception {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }

        /** A whole file, or the part a "Range: bytes=N-[M]" header asks for (206, or 416 past the end). */
        void file(String type, byte[] data) throws Exception {
            String range = header("Range");
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (m == null || !m.matches()) {
                send(200, type, data);
                return;
            }
            long start = Long.parseLong(m.group(1));
            long end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
            if (start >= data.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(data, (int) start, part, 0, part.length);
            send(206, type, part);
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> fail(String error, Object... kv) {
        Map<String, Object> m = obj("success", false, "error", error);
        m.putAll(obj(kv));
        return m;
    }

    static int num(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static void handle(HttpExchange ex) {
        try {
            Call c = new Call(ex);
            Map<String, Object> store = StubStore.get();
            synchronized (store) {
                route(c);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                byte[] out = "{\"success\":false,\"error\":\"Internal error\"}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void route(Call c) throws Exception {
        boolean post = "POST".equals(c.method);
        switch (c.path) {
            case "/api/auth/check": if (post) { check(c); return; } break;
            case "/api/auth/session": if (post) { session(c); return; } break;
            case "/api/auth/login": if (post) { login(c); return; } break;
            case "/api/auth/register": if (post) { register(c); return; } break;
            case "/api/notifications": notifications(c); return;
            case "/api/user/character": if (post) skin(c); else character(c); return;
            case "/api/user/inventory": inventory(c); return;
            case "/api/user/profile": if (post) { profile(c); return; } break;
            case "/api/user/avatar": if (post) { avatarUpload(c); return; } break;
            case "/api/suggestions": if (post) suggest(c); else suggestions(c); return;
            case "/api/config/social": c.json(200, obj("success", true, "links", StubStore.map("social"))); return;
            case "/api/launcher/client": c.json(200, obj("success", true, "client_config", StubStore.map("clientConfig"))); return;
            case "/api/launcher/controls": c.json(200, StubStore.map("controls")); return;
            case "/api/launcher/apk": apk(c); return;
            case "/api/launcher/files": manifest(c); return;
            case "/api/crashes": if (post) { crash(c); return; } break;
            case "/api/crashes/force": if (post) { forcedCrash(c); return; } break;
            case "/api/user/fcm-token": if (post) { pushToken(c); return; } break;
            case "/api/servers": servers(c); return;
            case "/api/launcher/join": if (post) { join(c); return; } break;
            default: break;
        }
        Matcher m;
        if (c.path.startsWith("/api/launcher/files/")) {
            gameFile(c, c.path.substring("/api/launcher/files/".length()));
        } else if (c.path.startsWith("/api/user/avatar/")) {
            byte[] img = (byte[]) StubStore.map("avatars").get(c.path.substring("/api/user/avatar/".length()));
            if (img == null) c.json(404, fail("Not found"));
            else c.send(200, "image/jpeg", img);
        } else if ((m = SKIN_PREVIEW.matcher(c.path)).matches()) {
            c.send(200, "image/png", Blobs.skinPng(Integer.parseInt(m.group(1))));
        } else if ((m = VEHICLE_IMAGE.matcher(c.path)).matches()) {
            c.send(200, "image/png", Blobs.vehiclePng(Integer.parseInt(m.group(1))));
        } else {
            c.json(404, fail("Not found"));
        }
    }

    // ---------------------------------------------------------------- accounts and sessions

    /** The device's id from the fingerprint fields the app sends with auth requests. */
    static String device(Call c) {
        String d = c.param("fingerprintHash");
        return d.isEmpty() ? c.param("androidId") : d;
    }

    static Map<String, Object> userById(Object id) {
        for (Map<String, Object> u : StubStore.list("users")) {
            if (num(u.get("id")) == num(id)) return u;
        }
        return null;
    }

    static String deviceBanReason(String device) {
        if (device.isEmpty()) return null;
        for (Map<String, Object> b : StubStore.list("bannedDevices")) {
            if (device.equals(b.get("device"))) return str(b.get("reason"));
        }
        return null;
    }

    static Map<String, Object> accountBan(Map<String, Object> user) {
        return fail(str(user.get("banReason")).isEmpty() ? "Banned by admin" : str(user.get("banReason")),
                "code", "banned", "banned", true);
    }

    static Map<String, Object> deviceBan(String reason) {
        return fail(reason, "code", "banned", "deviceBanned", true);
    }

    static Map<String, Object> otherDevice() {
        return fail("This account is open on another phone", "code", "other_device", "otherDevice", true);
    }

    static Map<String, Object> findSession(String token) {
        if (token.isEmpty()) return null;
        for (Map<String, Object> s : StubStore.sessions()) {
            if (token.equals(s.get("token"))) return s;
        }
        return null;
    }

    /** Bearer token from the Authorization header, else the "token" form field. */
    static String token(Call c) {
        String auth = c.header("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && !auth.substring(7).trim().isEmpty()) {
            return auth.substring(7).trim();
        }
        return c.param("token");
    }

    /** The signed-in user, or null after answering 401 (no or stale session) or 403 (banned). */
    static Map<String, Object> auth(Call c) throws Exception {
        Map<String, Object> s = findSession(token(c));
        if (s == null || Boolean.TRUE.equals(s.get("revoked"))) {
            c.json(401, fail("Not logged in"));
            return null;
        }
        Map<String, Object> user = userById(s.get("userId"));
        if (user == null) {
            c.json(401, fail("Not logged in"));
            return null;
        }
        if (Boolean.TRUE.equals(user.get("banned"))) {
            c.json(403, accountBan(user));
            return null;
        }
        return user;
    }

    static String skinImage(int skin) {
        return BASE + "/api/skins/" + skin + "/preview";
    }

    static Map<String, Object> stats(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        int skin = num(u.get("skin"));
        String image = str(u.get("image")).isEmpty() ? skinImage(skin) : str(u.get("image"));
        m.put("username", u.get("username"));
        m.put("level", num(u.get("level")));
        m.put("skin", skin);
        m.put("skin_id", skin);
        m.put("image", image);
        m.put("image_url", image);
        m.put("avatarUrl", str(u.get("avatarUrl")));
        for (String k : new String[] {"hours", "minutes", "kills", "deaths", "cash", "bank"}) m.put(k, num(u.get(k)));
        return m;
    }

    /** The body of a successful login or registration. */
    static Map<String, Object> signedIn(Map<String, Object> u, String token, boolean rememberMe) {
        Map<String, Object> body = obj("success", true, "message", "success", "token", token, "rememberMe", rememberMe,
                "user", obj("id", num(u.get("id")), "username", u.get("username"), "email", str(u.get("email")),
                        "discordTag", u.containsKey("discordTag") ? str(u.get("discordTag")) : "None",
                        "discordName", u.containsKey("discordName") ? str(u.get("discordName")) : "None",
                        "avatarUrl", str(u.get("avatarUrl"))));
        body.putAll(stats(u));
        body.remove("username");
        return body;
    }

    static Map<String, Object> newSession(Map<String, Object> u, String device, boolean rememberMe) {
        Map<String, Object> s = obj("token", "tok-" + UUID.randomUUID().toString().replace("-", ""),
                "userId", num(u.get("id")), "device", device, "rememberMe", rememberMe, "revoked", false);
        StubStore.sessions().add(s);
        Map<String, Object> remembered = StubStore.map("rememberedDevices");
        if (rememberMe) remembered.put(device, num(u.get("id")));
        else remembered.remove(device);
        return s;
    }

    /** POST /api/auth/check (device fields): the account remembered on this device, or a device ban. */
    private static void check(Call c) throws Exception {
        String device = device(c);
        String ban = deviceBanReason(device);
        if (ban != null) {
            c.json(403, deviceBan(ban));
            return;
        }
        Map<String, Object> body = obj("success", true);
        Object id = device.isEmpty() ? null : StubStore.map("rememberedDevices").get(device);
        Map<String, Object> user = id == null ? null : userById(id);
        if (user != null) {
            if (Boolean.TRUE.equals(user.get("banned"))) {
                c.json(403, accountBan(user));
                return;
            }
            body.put("username", user.get("username"));
            body.put("password", user.get("password"));
        }
        c.json(200, body);
    }

    /** POST /api/auth/session (token, device fields): is the stored token still good. */
    private static void session(Call c) throws Exception {
        String ban = deviceBanReason(device(c));
        if (ban != null) {
            c.json(403, deviceBan(ban));
            return;
        }
        Map<String, Object> s = findSession(c.param("token"));
        Map<String, Object> user = s == null ? null : userById(s.get("userId"));
        if (user == null) {
            c.json(401, fail("Session expired", "code", "invalid_token"));
        } else if (Boolean.TRUE.equals(user.get("banned"))) {
            c.json(403, accountBan(user));
        } else if (Boolean.TRUE.equals(s.get("revoked"))) {
            c.json(409, otherDevice());
        } else {
            c.json(200, obj("success", true, "username", user.get("username")));
        }
    }

    /** POST /api/auth/login (username, password, rememberMe, forceLogin, device fields). */
    private static void login(Call c) throws Exception {
        String device = device(c);
        String ban = deviceBanReason(device);
        if (ban != null) {
            c.json(403, deviceBan(ban));
            return;
        }
        String username = c.param("username").trim();
        String password = c.param("password");
        if (username.isEmpty() || password.isEmpty()) {
            c.json(400, fail("Username and password are required"));
            return;
        }
        Map<String, Object> user = StubStore.user(username);
        if (user == null || !password.equals(user.get("password"))) {
            c.json(401, fail("Invalid username or password"));
            return;
        }
        if (Boolean.TRUE.equals(user.get("banned"))) {
            c.json(403, accountBan(user));
            return;
        }
        List<Map<String, Object>> elsewhere = new ArrayList<>();
        for (Map<String, Object> s : StubStore.sessions()) {
            if (num(s.get("userId")) == num(user.get("id")) && !Boolean.TRUE.equals(s.get("revoked"))
                    && !device.equals(s.get("device"))) {
                elsewhere.add(s);
            }
        }
        if (!elsewhere.isEmpty()) {
            if (!"true".equals(c.param("forceLogin"))) {
                c.json(409, otherDevice());
                return;
            }
            for (Map<String, Object> s : elsewhere) s.put("revoked", true);
        }
        boolean rememberMe = "true".equals(c.param("rememberMe"));
        Map<String, Object> s = newSession(user, device, rememberMe);
        c.json(200, signedIn(user, str(s.get("token")), rememberMe));
    }

    /** POST /api/auth/register (username, password, email, age, gender, discord*, rememberMe, device fields). */
    private static void register(Call c) throws Exception {
        String device = device(c);
        String ban = deviceBanReason(device);
        if (ban != null) {
            c.json(403, deviceBan(ban));
            return;
        }
        String username = c.param("username").trim();
        String password = c.param("password");
        String email = c.param("email").trim();
        String error = null;
        int status = 400;
        if (username.isEmpty() || password.isEmpty()) error = "Username and password are required";
        else if (!USERNAME.matcher(username).matches()) error = "Username must use the Firstname_Lastname format";
        else if (password.length() < 6) error = "Password must be at least 6 characters";
        else if (email.isEmpty()) error = "Email is required";
        else if (!EMAIL.matcher(email).matches()) error = "Please enter a valid email";
        else if (StubStore.user(username) != null) {
            error = "Username already taken";
            status = 409;
        } else if (!device.isEmpty() && StubStore.map("registeredDevices").containsKey(device)) {
            c.json(409, fail("device_account_exists", "code", "device_account_exists"));
            return;
        } else {
            for (Map<String, Object> u : StubStore.list("users")) {
                if (email.equalsIgnoreCase(str(u.get("email")))) {
                    error = "Email already registered";
                    status = 409;
                }
            }
        }
        if (error != null) {
            c.json(status, fail(error));
            return;
        }
        int id = 0;
        for (Map<String, Object> u : StubStore.list("users")) id = Math.max(id, num(u.get("id")));
        Map<String, Object> user = obj("id", id + 1, "username", username, "password", password, "email", email,
                "discordName", c.param("discordname"), "discordTag", c.param("discordtag"),
                "age", c.param("age"), "gender", c.param("gender"), "level", 1, "skin", 0, "cash", 500, "bank", 0,
                "inventory", obj("skins", new ArrayList<>(), "weapons", new ArrayList<>(), "cars", new ArrayList<>()));
        StubStore.list("users").add(user);
        if (!device.isEmpty()) StubStore.map("registeredDevices").put(device, id + 1);
        Map<String, Object> s = newSession(user, device, true);
        c.json(200, signedIn(user, str(s.get("token")), true));
    }

    // ---------------------------------------------------------------- account screens

    /** GET /api/user/character: level, skin and stats, at the top level and under "user". */
    private static void character(Call c) throws Exception {
        Map<String, Object> user = auth(c);
        if (user == null) return;
        Map<String, Object> body = obj("success", true);
        body.putAll(stats(user));
        body.put("user", stats(user));
        c.json(200, body);
    }

    /** POST /api/user/character (skin=1..311): the lobby skin. */
    private static void skin(Call c) throws Exception {
        Map<String, Object> user = auth(c);
        if (user == null) return;
        int skin;
        try {
            skin = Integer.parseInt(c.param("skin").trim());
        } catch (NumberFormatException e) {
            skin = -1;
        }
        if (skin < 1 || skin > 311) {
            c.json(400, fail("Invalid skin"));
            return;
        }
        user.put("skin", skin);
        user.put("image", skinImage(skin));
        c.json(200, obj("success", true, "skin", skin, "image", skinImage(skin)));
    }

    /** GET /api/user/inventory: username, skins (current = the lobby skin), weapons, cars. */
    private static void inventory(Call c) throws Exception {
        Map<String, Object> user = auth(c);
        if (user == null) return;
        Map<String, Object> inv = (Map<String, Object>) user.get("inventory");
        List<Object> skins = new ArrayList<>(), weapons = new ArrayList<>(), cars = new ArrayList<>();
        if (inv != null) {
            for (Map<String, Object> s : (List<Map<String, Object>>) inv.get("skins")) {
                Map<String, Object> m = new LinkedHashMap<>(s);
                m.put("current", num(s.get("id")) == num(user.get("skin")) && !"passport".equals(s.get("kind")));
                if (!"passport".equals(s.get("kind"))) m.put("image", skinImage(num(s.get("id"))));
                skins.add(m);
            }
            weapons.addAll((List<Object>) inv.get("weapons"));
            for (Map<String, Object> car : (List<Map<String, Object>>) inv.get("cars")) {
                Map<String, Object> m = new LinkedHashMap<>(car);
                m.put("image", BASE + "/api/vehicles/" + num(car.get("modelid")) + "/image");
                cars.add(m);
            }
        }
        c.json(200, obj("success", true, "username", user.get("username"), "skins", skins, "weapons", weapons, "cars", cars));
    }

    /** POST /api/user/profile: username=... changes the name; action=password changes the password. */
    private static void profile(Call c) throws Exception {
        Map<String, Object> user = auth(c);
        if (user == null) return;
        if ("password".equals(c.param("action"))) {
            if (!c.param("currentPassword").equals(user.get("password"))) {
                c.json(400, fail("Current password is incorrect"));
            } else if (c.param("newPassword").length() < 6) {
                c.json(400, fail("Password must be at least 6 characters"));
            } else {
                user.put("password", c.param("newPassword"));
                c.json(200, obj("success", true, "message", "Password changed"));
            }
            return;
        }
        String username = c.param("username").trim();
        Map<String, Object> other = StubStore.user(username);
        if (!USERNAME.matcher(username).matches()) {
            c.json(400, fail("Username must use the Firstname_Lastname format"));
        } else if (other != null && other != user) {
            c.json(409, fail("Username already taken"));
        } else {
            user.put("username", username);
            c.json(200, obj("success", true, "message", "Username changed", "username", username,
                    "user", obj("username", username, "avatarUrl", str(user.get("avatarUrl")))));
        }
    }

    /** POST /api/user/avatar (multipart, part "file"): stores the picture and answers its URL. */
    private static void avatarUpload(Call c) throws Exception {
        Map<String, Object> user = auth(c);
        if (user == null) return;
        byte[] image = filePart(c);
        if (image == null || image.length == 0) {
            c.json(400, fail("No image uploaded"));
            return;
        }
        Map<String, Object> avatars = StubStore.map("avatars");
        avatars.remove(str(user.get("avatarFile")));
        String name = num(user.get("id")) + "-" + (avatars.size() + 1) + "-" + System.currentTimeMillis() + ".jpg";
        avatars.put(name, image);
        String url = BASE + "/api/user/avatar/" + name;
        user.put("avatarFile", name);
        user.put("avatarUrl", url);
        c.json(200, obj("success", true, "avatarUrl", url, "user", obj("avatarUrl", url)));
    }

    /** The content of the multipart part named "file", or null. */
    static byte[] filePart(Call c) {
        String type = c.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return null;
        byte[] delim = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = c.body;
        for (int start = indexOf(b, delim, 0); start >= 0; ) {
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, start + delim.length);
            if (headEnd < 0 || next < 0) return null;
            String head = new String(b, start, headEnd - start, StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"file\"")) {
                int from = headEnd + 4, to = next - 2;
                byte[] part = new byte[Math.max(0, to - from)];
                System.arraycopy(b, from, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** GET /api/notifications: newest first. */
    private static void notifications(Call c) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>(StubStore.list("notifications"));
        list.sort((a, b) -> Integer.compare(num(b.get("id")), num(a.get("id"))));
        c.json(200, obj("success", true, "notifications", list));
    }

    /** GET /api/suggestions: the user's own suggestions with the admins' replies, newest first. */
    private static void suggestions(Call c) throws Exception {
        Map<String, Object> user = auth(c);
        if (user == null) return;
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> s : StubStore.list("suggestions")) {
            if (num(s.get("userId")) != num(user.get("id"))) continue;
            mine.add(obj("message", s.get("message"), "created_at", s.get("created_at"),
                    "admin_reply", s.get("admin_reply"), "replied_at", str(s.get("replied_at"))));
        }
        mine.sort((a, b) -> str(b.get("created_at")).compareTo(str(a.get("created_at"))));
        c.json(200, obj("success", true, "suggestions", mine));
    }

    /** POST /api/suggestions (token, message). */
    private static void suggest(Call c) throws Exception {
        Map<String, Object> user = auth(c);
        if (user == null) return;
        String message = c.param("message").trim();
        if (message.length() < 3) {
            c.json(400, fail("Message is too short"));
            return;
        }
        StubStore.list("suggestions").add(obj("userId", num(user.get("id")), "message", message,
                "created_at", now(), "admin_reply", null, "replied_at", ""));
        c.json(200, obj("success", true, "message", "Suggestion received, thank you"));
    }

    // ---------------------------------------------------------------- launcher, files, reports

    /** GET /api/launcher/apk: the launcher APK (apk_size bytes of the client config). */
    private static void apk(Call c) throws Exception {
        int size = num(StubStore.map("clientConfig").get("apk_size"));
        c.file("application/vnd.android.package-archive", Blobs.fileBytes("launcher.apk", size));
    }

    /** GET /api/launcher/files: generatedAt and files[] {path, name, size, sha256}. */
    private static void manifest(Call c) throws Exception {
        Map<String, Object> files = StubStore.map("files");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : (List<Map<String, Object>>) files.get("list")) {
            String path = str(f.get("path"));
            byte[] data = Blobs.fileBytes(path, num(f.get("size")));
            list.add(obj("path", path, "name", path.substring(path.lastIndexOf('/') + 1), "size", data.length,
                    "sha256", Blobs.sha256(data)));
        }
        c.json(200, obj("success", true, "generatedAt", files.get("generatedAt"), "files", list));
    }

    /** GET /api/launcher/files/{path}: the bytes of one listed game file. */
    private static void gameFile(Call c, String path) throws Exception {
        for (Map<String, Object> f : (List<Map<String, Object>>) StubStore.map("files").get("list")) {
            if (path.equals(f.get("path"))) {
                c.file("application/octet-stream", Blobs.fileBytes(path, num(f.get("size"))));
                return;
            }
        }
        c.json(404, fail("Not found"));
    }

    /** POST /api/crashes (JSON crash report, optional bearer token). */
    private static void crash(Call c) throws Exception {
        Map<String, Object> report;
        try {
            report = (Map<String, Object>) StubStore.toJava(new JSONObject(new String(c.body, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            c.json(400, fail("Invalid crash report"));
            return;
        }
        Map<String, Object> s = findSession(token(c));
        Map<String, Object> user = s == null ? null : userById(s.get("userId"));
        report.put("receivedAt", now());
        report.put("authUser", user == null ? "" : user.get("username"));
        StubStore.crashReports().add(report);
        c.json(200, obj("success", true, "id", StubStore.crashReports().size()));
    }

    /**
     * POST /api/crashes/force: action=check (token, device fields) answers a crash ordered for this
     * account or device ({"crash":true,"crashToken"}); action=ack (crashToken) marks it done.
     */
    private static void forcedCrash(Call c) throws Exception {
        Map<String, Object> s = findSession(token(c));
        Map<String, Object> user = s == null || Boolean.TRUE.equals(s.get("revoked")) ? null : userById(s.get("userId"));
        String device = device(c);
        for (Map<String, Object> order : StubStore.list("forcedCrashes")) {
            if ("ack".equals(c.param("action"))) {
                if (c.param("crashToken").equals(order.get("crashToken"))) {
                    order.put("acked", true);
                    c.json(200, obj("success", true));
                    return;
                }
            } else if (!Boolean.TRUE.equals(order.get("acked"))
                    && ((user != null && str(user.get("username")).equalsIgnoreCase(str(order.get("username"))))
                        || (!device.isEmpty() && device.equals(order.get("device"))))) {
                c.json(200, obj("success", true, "crash", true, "crashToken", order.get("crashToken")));
                return;
            }
        }
        if ("ack".equals(c.param("action"))) c.json(404, fail("Unknown crash order"));
        else c.json(200, obj("success", true, "crash", false));
    }

    /** POST /api/user/fcm-token (fcmToken, platform, device fields; bearer when signed in). */
    private static void pushToken(Call c) throws Exception {
        String fcmToken = c.param("fcmToken").trim();
        if (fcmToken.isEmpty()) {
            c.json(400, fail("fcmToken is required"));
            return;
        }
        Map<String, Object> s = findSession(token(c));
        Map<String, Object> user = s == null || Boolean.TRUE.equals(s.get("revoked")) ? null : userById(s.get("userId"));
        StubStore.pushTokens().removeIf(t -> fcmToken.equals(t.get("token")));
        StubStore.pushTokens().add(obj("token", fcmToken, "platform", c.param("platform"),
                "username", user == null ? "" : user.get("username"), "device", device(c), "receivedAt", now()));
        c.json(200, obj("success", true));
    }

    /** GET /api/servers: {"servers":[{hostname, host, port, password, players, maxPlayers, gamemode, language}]}. */
    private static void servers(Call c) throws Exception {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> server : StubStore.list("servers")) {
            Map<String, Object> m = new LinkedHashMap<>(server);
            m.remove("id");
            list.add(m);
        }
        c.json(200, obj("success", true, "servers", list));
    }

    /**
     * POST /api/launcher/join (bearer, device fields): a join password for the default (first) server,
     * valid for five minutes: {"host","port","password","expiresIn"}.
     */
    private static void join(Call c) throws Exception {
        String ban = deviceBanReason(device(c));
        if (ban != null) {
            c.json(403, deviceBan(ban));
            return;
        }
        Map<String, Object> user = auth(c);
        if (user == null) return;
        Map<String, Object> server = StubStore.list("servers").get(0);
        String password = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        StubStore.list("joins").add(obj("username", user.get("username"), "device", device(c), "host", server.get("host"),
                "port", num(server.get("port")), "password", password, "issuedAt", now()));
        c.json(200, obj("success", true, "host", server.get("host"), "port", num(server.get("port")),
                "password", password, "expiresIn", 300));
    }
}
