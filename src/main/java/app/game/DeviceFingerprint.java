/*
 * deviceInfo gathers the Android ID and a DRM device id and adds each only when it is non-empty.
 * It always tries to add a SHA-256 hash over build fields plus both ids, with an absent id hashed
 * as an empty string. The DRM id is read once and cached in a volatile static, so later calls skip
 * opening a DRM session. The DRM id and the hash are lowercase hex from toHex.
 */
package app.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Device fields sent with auth, ban, crash and join requests: androidId, widevineId (the Widevine
 * DRM device id) and fingerprintHash (SHA-256 of the hardware description and both ids). A field
 * that cannot be read is left out.
 */
public abstract class DeviceFingerprint {
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    /**
     * null means not read yet; an unavailable id is cached as an empty string, so a device without
     * it is not queried again.
     */
    private static volatile String widevineId;

    @SuppressLint("HardwareIds")
    public static HashMap<String, String> deviceInfo(Context context) {
        HashMap<String, String> info = new HashMap<>();
        String androidId = null;
        try {
            // An error here leaves androidId null, so it is omitted from the map and hashed as
            // empty.
            androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
        }
        String widevine = readWidevineId();
        if (androidId != null && !androidId.isEmpty()) {
            info.put("androidId", androidId);
        }
        if (widevine != null && !widevine.isEmpty()) {
            info.put("widevineId", widevine);
        }
        // The field order and the separators are part of the hash input, so changing either
        // changes every device's fingerprintHash; an unreadable id still keeps its separator, as
        // in ...|HARDWARE||id.
        String hash = sha256(Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE
                + "|" + Build.HARDWARE + "|" + (androidId != null ? androidId : "") + "|"
                + (widevine != null ? widevine : ""));
        if (hash != null) {
            info.put("fingerprintHash", hash);
        }
        return info;
    }

    /** Read once per process; "" when the device has no Widevine DRM. */
    private static String readWidevineId() {
        String id = widevineId;
        if (id != null) {
            return id;
        }
        id = "";
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE);
            byte[] raw = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            if (raw != null) {
                id = toHex(raw);
            }
        } catch (Throwable ignored) {
        } finally {
            if (drm != null) {
                try {
                    // close() is used from API 28 and release() on older versions.
                    if (Build.VERSION.SDK_INT >= 28) {
                        drm.close();
                    } else {
                        drm.release();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        widevineId = id;
        return id;
    }

    private static String sha256(String text) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A null result makes deviceInfo leave fingerprintHash out.
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x prints each byte as two lowercase digits, with negative bytes coming out as
            // 80..ff.
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }
}
