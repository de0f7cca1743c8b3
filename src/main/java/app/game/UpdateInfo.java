/*
 * A plain holder filled from the update answer. Strings start empty and numbers start at zero, so
 * an answer that was never read leaves ok and available false and config null.
 */
package app.game;

import org.json.JSONObject;

/**
 * The backend's app-update information (AppUpdateChecker.fetchUpdateInfo): available is true when
 * the server offers a newer version than the one installed.
 */
public final class UpdateInfo {
    /** The answer was read. */
    public boolean ok;
    public boolean available;
    /** The offered version as shown ("v" + version). */
    public String version = "";
    public int versionCode;
    public String title = "";
    public String message = "";
    /** Where the new version is downloaded. */
    public String url = "";
    public long apkSize;
    /** The whole answer (the forced-update notice reads it too). */
    public JSONObject config;
}
