// Stand-in for the game's backend database: an in-memory store seeded from stubs/backend/seed.json.
// It is kept in the System properties (plain java.util maps and lists, one per JVM), so the server and
// every Robolectric sandbox's copy of these classes see the same data.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class StubStore {
    private static final String KEY = "stubnet.store";

    private StubStore() {}

    /** The live store; lock on it while reading or changing it. */
    public static Map<String, Object> get() {
        synchronized (System.getProperties()) {
            Object store = System.getProperties().get(KEY);
            if (store == null) {
                store = new LinkedHashMap<String, Object>();
                ((Map<String, Object>) store).putAll(load());
                System.getProperties().put(KEY, store);
            }
            return (Map<String, Object>) store;
        }
    }

    /** Back to the seed: drops everything stored since (sessions, avatars, crash reports, ...). */
    public static void reset() {
        Map<String, Object> store = get();
        synchronized (store) {
            store.clear();
            store.putAll(load());
        }
    }

    public static List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) get().get(name);
    }

    public static Map<String, Object> map(String name) {
        return (Map<String, Object>) get().get(name);
    }

    /** The user with this name (case-insensitive), or null. */
    public static Map<String, Object> user(String username) {
        Map<String, Object> store = get();
        synchronized (store) {
            for (Map<String, Object> u : list("users")) {
                if (String.valueOf(u.get("username")).equalsIgnoreCase(username)) return u;
            }
            return null;
        }
    }

    /** Stored avatar image bytes of this user, or null. */
    public static byte[] avatar(String username) {
        Map<String, Object> store = get();
        synchronized (store) {
            Map<String, Object> u = user(username);
            return u == null ? null : (byte[]) map("avatars").get(String.valueOf(u.get("avatarFile")));
        }
    }

    /** Crash reports received (the JSON body as a map, plus receivedAt and authUser). */
    public static List<Map<String, Object>> crashReports() {
        return list("crashes");
    }

    /** Push tokens received (token, username, device, receivedAt). */
    public static List<Map<String, Object>> pushTokens() {
        return list("pushTokens");
    }

    /** Session tokens issued (token, userId, device, rememberMe, revoked). */
    public static List<Map<String, Object>> sessions() {
        return list("sessions");
    }

    static File file(String property, String relative) {
        String path = System.getProperty(property);
        if (path != null) return new File(path);
        // The working directory is the project (mvn) or one below it; look upwards for the file.
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, relative);
            if (f.isFile()) return f;
        }
        return new File(relative);
    }

    private static Map<String, Object> load() {
        try {
            File seed = file("stubnet.seed", "stubs/backend/seed.json");
            Map<String, Object> data = (Map<String, Object>) toJava(
                    new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
            data.remove("_about");
            for (String name : new String[] {"crashes", "pushTokens", "joins"}) data.put(name, new ArrayList<>());
            data.put("avatars", new LinkedHashMap<String, Object>());
            data.put("rememberedDevices", new LinkedHashMap<String, Object>());
            data.put("registeredDevices", new LinkedHashMap<String, Object>());
            for (Map<String, Object> s : (List<Map<String, Object>>) data.get("sessions")) s.put("revoked", false);
            return data;
        } catch (Exception e) {
            throw new IllegalStateException("stub backend: cannot load seed data", e);
        }
    }

    static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, toJava(o.opt(k)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(toJava(a.opt(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
