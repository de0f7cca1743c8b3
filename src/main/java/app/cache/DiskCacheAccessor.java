package app.cache;

import androidx.lifecycle.t0_2;

import app.keys.Charsets;

import java.io.File;

/**
 * Disk cache access where both lookup and writing are keyed by Charsets.
 */
public interface DiskCacheAccessor {
    File getFile(Charsets key);
    void writeTo(Charsets key, t0_2 writer);
}
