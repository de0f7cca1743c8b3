package app.game;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds discord, youtube and website links; this class replaces each list whole instead of
 * mutating it.
 */
public abstract class SocialLinks {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static volatile List discordLinks = Collections.emptyList();
    public static volatile boolean loaded = false;
    public static volatile List websiteLinks = Collections.emptyList();
    public static volatile List youtubeLinks = Collections.emptyList();

    /**
     * Three separate volatile writes, so a reader can briefly see old and new lists mixed. links
     * must not be null.
     */
    public static void applyLinks(JSONObject links) {
        discordLinks = parseValue(links.opt("discord"));
        youtubeLinks = parseValue(links.opt("youtube"));
        websiteLinks = parseValue(links.opt("website"));
    }

    /**
     * Accepts a non-empty string or a JSON object with url or link; anything else returns null.
     * Title falls back through title, name, label, the URL host, then the URL itself.
     */
    public static SocialLink parseLink(Object value) {
        if (value instanceof String) {
            String url = ((String) value).trim();
            if (!url.isEmpty()) {
                String title = url;
                try {
                    // Without a scheme new URL throws, so the title stays the full URL.
                    String host = new URL(url).getHost();
                    if (host != null) {
                        title = host;
                    }
                } catch (Exception ignored) {
                }
                return new SocialLink(title, url);
            }
        } else {
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                // A present url key is used even when blank, and then link is not consulted.
                String url = object.optString("url", object.optString("link", "")).trim();
                if (!url.isEmpty()) {
                    String title = object.optString("title", object.optString("name", object.optString("label", ""))).trim();
                    if (title.isEmpty()) {
                        title = url;
                        try {
                            String host = new URL(url).getHost();
                            if (host != null) {
                                title = host;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    return new SocialLink(title, url);
                }
            }
        }
        return null;
    }

    public static boolean loadFromApi() {
        try {
            String loginEndpoint = "https://api.lobby-service.example/api/auth/login";
            // The social endpoint is derived from the login URL; if the replace matched nothing
            // the literal URL is used.
            String socialUrl = loginEndpoint.replace("/api/auth/login", "/api/config/social");
            if (socialUrl.equals(loginEndpoint)) {
                socialUrl = "https://api.lobby-service.example/api/config/social";
            }
            HttpURLConnection connection = ((HttpURLConnection) new URL(socialUrl).openConnection());
            try {
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(8000);
                connection.setRequestMethod("GET");
                // Only exactly 200 counts; other 2xx codes return false.
                if (connection.getResponseCode() != 200) {
                    return false;
                }
                // The body needs success true and a links object; otherwise the current lists stay
                // unchanged.
                JSONObject response = new JSONObject(readStream(connection.getInputStream()));
                boolean success = response.optBoolean("success", false);
                if (!success) {
                    return false;
                }
                JSONObject links = response.optJSONObject("links");
                if (links == null) {
                    return false;
                }
                applyLinks(links);
                Log.d("SocialLinks", "loaded from API");
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w("SocialLinks", "API social load failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Each platform prefers the *_links key and falls back to the bare key. If any platform has
     * links, all three lists are replaced, so empty ones clear older values.
     */
    public static boolean loadFromRemoteConfig() {
        try {
            // A null remote string throws inside parseFlexible and makes the whole load return
            // false.
            ArrayList discord = parseFlexible(GameJoinUtils.getRemoteString("discord_links"));
            if (discord.isEmpty()) {
                discord = parseFlexible(GameJoinUtils.getRemoteString("discord"));
            }
            ArrayList youtube = parseFlexible(GameJoinUtils.getRemoteString("youtube_links"));
            if (youtube.isEmpty()) {
                youtube = parseFlexible(GameJoinUtils.getRemoteString("youtube"));
            }
            ArrayList website = parseFlexible(GameJoinUtils.getRemoteString("website_links"));
            if (website.isEmpty()) {
                website = parseFlexible(GameJoinUtils.getRemoteString("website"));
            }
            if (!discord.isEmpty() || !youtube.isEmpty() || !website.isEmpty()) {
                discordLinks = discord;
                youtubeLinks = youtube;
                websiteLinks = website;
                Log.d("SocialLinks", "loaded from Remote Config");
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // Accepts a JSON array, a single JSON object or a bare http(s) URL.
    public static ArrayList parseFlexible(String value) {
        ArrayList links = new ArrayList();
        // value must not be null.
        String trimmed = value.trim();
        // The text null, in any case, counts as empty.
        if (!trimmed.isEmpty() && !"null".equalsIgnoreCase(trimmed)) {
            try {
                if (trimmed.startsWith("[")) {
                    JSONArray array = new JSONArray(trimmed);
                    int i = 0;
                    while (i < array.length()) {
                        SocialLink link = parseLink(array.get(i));
                        if (link != null) {
                            links.add(link);
                        }
                        ++i;
                    }
                } else if (trimmed.startsWith("{")) {
                    SocialLink link = parseLink(new JSONObject(trimmed));
                    if (link != null) {
                        links.add(link);
                    }
                } else if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                    String title = trimmed;
                    try {
                        String host = new URL(trimmed).getHost();
                        if (host != null) {
                            title = host;
                        }
                    } catch (Exception ignored) {
                    }
                    links.add(new SocialLink(title, trimmed));
                }
            } catch (Exception e) {
                // Malformed JSON is logged and yields an empty list.
                Log.w("SocialLinks", "parseFlexible failed for: " + trimmed, e);
            }
        }
        return links;
    }

    public static ArrayList parseValue(Object value) {
        ArrayList links = new ArrayList();
        // JSONObject.NULL counts as missing.
        if (value != null && value != JSONObject.NULL) {
            try {
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    int i = 0;
                    while (i < array.length()) {
                        SocialLink link = parseLink(array.get(i));
                        if (link != null) {
                            links.add(link);
                        }
                        ++i;
                    }
                } else {
                    if (!(value instanceof JSONObject)) {
                        // Strings and other scalars are parsed as text, so a string holding a JSON
                        // array or object also works.
                        return parseFlexible(String.valueOf(value));
                    }
                    SocialLink link = parseLink(value);
                    if (link != null) {
                        links.add(link);
                    }
                }
            } catch (Exception e) {
                Log.w("SocialLinks", "parseValue failed", e);
            }
        }
        return links;
    }

    public static String readStream(InputStream stream) throws IOException {
        // Line breaks are dropped while joining, which JSON does not need between tokens.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        try {
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                    continue;
                }
                break;
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }
}
