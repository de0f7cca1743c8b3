/*
 * writeDefaultSettings makes sure SAMP/settings.ini exists under the game folder and uses ini4j to
 * fill in only keys that are absent, so values already in the file always win. When the folder is
 * missing or any file step fails it gives up, at most with a log entry.
 */
package app.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.ini4j.Wini;

import java.io.File;

/** The game's own files in Documents/CalbeTia. */
public abstract class GameFiles {

    /**
     * Makes sure SAMP/settings.ini exists before the game starts; keys it lacks get the client
     * version and the chat and FPS settings chosen in the launcher.
     */
    public static void writeDefaultSettings(Activity activity) {
        try {
            File dir = GameJoinUtils.getCalbeTiaDir();
            // With no game folder there is nothing to write; no file is created ahead of an
            // install.
            if (!dir.isDirectory()) {
                return;
            }
            File sampDir = new File(dir, "SAMP");
            if (!sampDir.exists() && !sampDir.mkdirs()) {
                return;
            }
            File settingsFile = new File(sampDir, "settings.ini");
            if (!settingsFile.exists()) {
                // A newly created empty file has no sections, so every default below is added to
                // it.
                settingsFile.createNewFile();
            }
            Wini ini = new Wini(settingsFile);
            if (ini.get("client", "version") == null) {
                ini.put("client", "version", "0.3.7");
            }
            SharedPreferences prefs = activity.getSharedPreferences("configlauncher", Context.MODE_PRIVATE);
            // The chat and FPS keys are written only when the launcher saved a value; since
            // contains was checked first, the fallbacks 8 and 60 never apply.
            if (ini.get("gui", "ChatMaxMessages") == null && prefs.contains("MESSAGE_COUNT")) {
                ini.put("gui", "ChatMaxMessages", prefs.getInt("MESSAGE_COUNT", 8));
            }
            if (ini.get("gui", "FPSLimit") == null && prefs.contains("FPS_LIMIT")) {
                ini.put("gui", "FPSLimit", prefs.getInt("FPS_LIMIT", 60));
            }
            // store rewrites the file even when nothing was added.
            ini.store();
        } catch (Exception e) {
            Log.w("SettingsIniSync", "writeDefaultSettings failed", e);
        }
    }
}
