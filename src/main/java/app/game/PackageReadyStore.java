/*
 * Persists whether a downloaded package set is complete, together with a map from normalized
 * relative path to recorded byte size, as two files in the directory from
 * GameJoinUtils.getCalbeTiaDir. The marker file holds the generatedAt manifest string from the
 * last markReady, and the sizes file holds the map as JSON. loadState reads both at most once,
 * guarded by loaded, and most entry points call it first so that in-memory state merges with what
 * is on disk. When onManifestChanged sees a different manifest string, it deletes only the marker
 * and keeps the sizes, so a new download can resume. Most methods synchronize on the class;
 * recordSize relies on the concurrent map instead.
 */
package app.game;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class PackageReadyStore {

    /**
     * Maps a normalized relative path to its size in bytes as a Long; only positive sizes are
     * stored.
     */
    public static final ConcurrentHashMap sizes = new ConcurrentHashMap();
    /**
     * Manifest string read from or written to the marker; "" when unknown.
     */
    public static volatile String generatedAt = "";
    /**
     * True after the first loadState or clearAll, which stops the files from being read again.
     */
    public static volatile boolean loaded;

    public static synchronized void onManifestChanged(String manifest) {
        // The manifest must be non-null. A blank value is ignored, so an empty server value never
        // invalidates the marker.
        if (manifest.trim().isEmpty()) {
            return;
        }
        loadState();
        String trimmed = manifest.trim();
        String current = getGeneratedAt();
        // An empty stored value (no marker yet) differs from any non-blank manifest, so the marker
        // deletion below runs.
        if (current != null) {
            if (current.equals(trimmed)) {
                return;
            }
        }
        Log.i("PackageReadyStore", "Server manifest changed: " + current + " -> " + trimmed);
        // Only the marker file is deleted. The in-memory generatedAt keeps its old value until
        // markReady writes a new one, so repeated calls with the new manifest log and delete
        // again.
        clearReadyMarker();
    }

    public static synchronized void clearAll() {
        sizes.clear();
        generatedAt = "";
        // Marked as loaded so that loadState will not repopulate state from files whose deletion
        // may have failed.
        loaded = true;
        try {
            File readyFile = getReadyFile();
            if (readyFile.exists()) {
                readyFile.delete();
            }
            File sizesFile = getSizesFile();
            if (sizesFile.exists()) {
                sizesFile.delete();
            }
            Log.i("PackageReadyStore", "Cleared CalbeTia package ready state");
        } catch (Throwable e) {
            Log.w("PackageReadyStore", "clearAll failed", e);
        }
    }

    public static synchronized void clearReadyMarker() {
        // Errors are swallowed without logging, so callers cannot tell whether the marker is gone.
        try {
            File readyFile = getReadyFile();
            if (readyFile.exists()) {
                readyFile.delete();
            }
            Log.i("PackageReadyStore", "Cleared ready marker only (sizes kept for resume)");
        } catch (Throwable e) {
        }
    }

    /** Loads the ready marker and the recorded sizes once. */
    public static synchronized void loadState() {
        if (loaded) {
            return;
        }
        // Set before reading, so an unreadable or corrupt file is not retried and the state stays
        // empty instead.
        loaded = true;
        generatedAt = "";
        File readyFile = getReadyFile();
        if (readyFile.isFile()) {
            try {
                FileInputStream markerStream = new FileInputStream(readyFile);

                try {
                    // The marker is read with a single read into a buffer capped at 4096 bytes,
                    // and its generatedAt field is trimmed.
                    byte[] buffer = new byte[(int) Math.min(readyFile.length(), 4096L)];
                    int read = markerStream.read(buffer);
                    if (read > 0) {
                        String text = new String(buffer, 0, read, StandardCharsets.UTF_8);
                        generatedAt = new JSONObject(text).optString("generatedAt", "").trim();
                    }
                } catch (Throwable readError) {
                    try {
                        markerStream.close();
                    } catch (Throwable closeError) {
                        readError.addSuppressed(closeError);
                    }

                    // Rethrown after closing and logged by the outer catch; loading of the sizes
                    // still proceeds afterwards.
                    throw readError;
                }

                markerStream.close();
            } catch (Throwable e) {
                Log.w("PackageReadyStore", "load ready marker failed", e);
            }
        }

        File sizesFile = getSizesFile();
        if (!sizesFile.isFile()) {
            return;
        } else {
            try {
                FileInputStream sizesStream = new FileInputStream(sizesFile);

                byte[] buffer;
                readSizes: {
                    try {
                        // Capped at 2,000,000 bytes. A larger file is cut short and then fails
                        // JSON parsing, which leaves the sizes unloaded.
                        buffer = new byte[(int) Math.min(sizesFile.length(), 2000000L)];
                        int read = sizesStream.read(buffer);
                        // An empty file breaks out of the labeled block to the close that follows
                        // it.
                        if (read <= 0) {
                            break readSizes;
                        }

                        String text = new String(buffer, 0, read, StandardCharsets.UTF_8);
                        JSONObject json = new JSONObject(text);
                        Iterator keys = json.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            long size = json.optLong(key, 0L);
                            String normalized;
                            // Empty keys are skipped, and so are values that are missing,
                            // non-numeric or not positive, since optLong yields 0 for those. Kept
                            // keys are normalized the same way recordSize does, and they overwrite
                            // any entry already in the map.
                            if (key != null && !key.isEmpty() && size > 0L) {
                                normalized = GameJoinUtils.normalizeRelativePath(key);
                                sizes.put(normalized, Long.valueOf(size));
                            }
                        }
                    } catch (Throwable readError) {
                        try {
                            sizesStream.close();
                        } catch (Throwable closeError) {
                            readError.addSuppressed(closeError);
                        }

                        Log.w("PackageReadyStore", "load sizes failed", readError);
                        return;
                    }

                    sizesStream.close();
                    // Returns after a normal parse; the close after the block is reached only
                    // through the break.
                    return;
                }

                sizesStream.close();
            } catch (Throwable e) {
                Log.w("PackageReadyStore", "load sizes failed", e);
            }
        }
    }

    public static synchronized String getGeneratedAt() {
        loadState();
        String value;
        // Never returns null; a missing or unreadable marker reads as "".
        if (generatedAt == null) {
            value = "";
        } else {
            value = generatedAt;
        }

        return value;
    }

    public static synchronized void resetReadyState() {
        clearReadyMarker();
    }

    /**
     * Unsynchronized. It returns true when the marker file exists and is non-empty, whatever its
     * generatedAt holds, and any exception counts as not ready.
     */
    public static boolean isReady() {
        boolean success = false;
        try {
            File readyFile = getReadyFile();
            boolean ready;
            if (readyFile.isFile() && readyFile.length() > 0L) {
                ready = true;
            } else {
                ready = false;
            }

            if (ready) {
                // Loads stored state only when ready, so later calls see sizes and generatedAt.
                loadState();
            }

            success = ready;
        } catch (Throwable e) {
            success = false;
        }

        return success;
    }

    public static synchronized void markReady(String manifest) {
        // Loads first, so the sizes written below include those recorded on disk.
        loadState();
        try {
            File dir = GameJoinUtils.getCalbeTiaDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A null or blank manifest keeps the previously loaded generatedAt.
            if (manifest != null && !manifest.trim().isEmpty()) {
                generatedAt = manifest.trim();
            }

            File readyFile = getReadyFile();
            FileOutputStream stream = new FileOutputStream(readyFile);

            try {
                StringBuilder builder = new StringBuilder();
                String prefix = "{\"ok\":true,\"at\":";
                builder.append(prefix).append(System.currentTimeMillis());
                builder.append(",\"generatedAt\":\"");
                String value = generatedAt;
                if (value == null) {
                    value = "";
                }

                // Backslashes are escaped before quotes, because the reverse order would double
                // the backslash added in front of each quote. For example, a"b\c becomes a\"b\\c.
                value = value.replace("\\", "\\\\");
                String quote = "\"";
                builder.append(value.replace(quote, "\\\"")).append("\"}\n");
                byte[] data = builder.toString().getBytes(StandardCharsets.UTF_8);
                stream.write(data);
                // Forces the marker onto storage before the sizes are persisted.
                stream.getFD().sync();
            } catch (Throwable writeError) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    writeError.addSuppressed(closeError);
                }

                throw writeError;
            }

            stream.close();
            // Sizes are written only after the marker succeeds; a marker failure skips them and is
            // logged below.
            persistSizes();
            String message = "Marked CalbeTia package ready generatedAt=" + generatedAt;
            String tag = "PackageReadyStore";
            Log.i(tag, message);
        } catch (Throwable e) {
            Log.w("PackageReadyStore", "markReady failed", e);
        }
    }

    /** Writes the sizes to a temp file first, then renames it over the sizes file. */
    public static synchronized void persistSizes() {
        try {
            File dir = GameJoinUtils.getCalbeTiaDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            JSONObject json = new JSONObject();
            Iterator iterator = sizes.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Null keys, null values and non-positive sizes are left out of the JSON.
                if (entry.getKey() != null && entry.getValue() != null && (Long) entry.getValue() > 0L) {
                    json.put((String) entry.getKey(), entry.getValue());
                }
            }

            // Writing to a temp file beside the target keeps the old sizes file intact until the
            // rename.
            File tempFile = new File(getSizesFile().getAbsolutePath() + ".tmp");
            FileOutputStream stream = new FileOutputStream(tempFile);

            try {
                String text = json.toString();
                stream.write(text.getBytes(StandardCharsets.UTF_8));
                stream.getFD().sync();
            } catch (Throwable writeError) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    writeError.addSuppressed(closeError);
                }

                throw writeError;
            }

            stream.close();
            // File.renameTo can fail when the target exists on some file systems, so the target is
            // deleted and the rename is retried. Between those two steps, no sizes file exists.
            if (!tempFile.renameTo(getSizesFile())) {
                getSizesFile().delete();
                tempFile.renameTo(getSizesFile());
            }
        } catch (Throwable e) {
            Log.w("PackageReadyStore", "persist sizes failed", e);
        }
    }

    public static File getReadyFile() {
        String name = ".fx_ready";
        return new File(GameJoinUtils.getCalbeTiaDir(), name);
    }

    public static void recordSize(String path, long size) {
        // Ignores blank paths, non-positive sizes and paths that normalize to empty.
        if (path != null && !path.trim().isEmpty()) {
            if (size > 0L) {
                String normalized = GameJoinUtils.normalizeRelativePath(path);
                if (normalized.isEmpty()) {
                    return;
                } else {
                    // Loads first because a later loadState would overwrite this entry with the
                    // older size stored on disk.
                    loadState();
                    // Kept only in memory until persistSizes or markReady writes it.
                    sizes.put(normalized, Long.valueOf(size));
                }
            }
        }
    }

    public static File getSizesFile() {
        String name = ".fx_sizes.json";
        return new File(GameJoinUtils.getCalbeTiaDir(), name);
    }
}
