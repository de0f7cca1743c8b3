/*
 * Holds the favorite-server list in one static ArrayList and persists it as JSON in
 * SAMP/favorites.json under the app's external files directory. save writes the whole list as an
 * object whose "servers" array holds one object per entry, with keys id, serverid, ip and port.
 * load parses that file into the shared list and returns a copy. After a successful parse, the
 * loaded flag makes later load calls skip the disk.
 */
package app.favorites;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FavoriteStore {

    private static final File DocumentsDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS
    );
    private static final File PubDir = new File(DocumentsDir, "CalbeTia");
    /**
     * Set only after a non-empty file has been parsed; while it is false, every load call reads
     * the file again.
     */
    public static boolean loaded;

    public static final ArrayList<FavoriteServer> favorites = new ArrayList<>();

    public static void save(Context context) {
        try {

            File jsonFile = new File(context.getExternalFilesDir(null), "SAMP/favorites.json");

            if (jsonFile.exists())
                jsonFile.delete();

            JSONObject json = new JSONObject();
            json.put("servers", new JSONArray());
            JSONArray jsonarr = json.getJSONArray("servers");

            for (int t = 0; t < favorites.size(); t++) {
                FavoriteServer server = favorites.get(t);

                // Each entry becomes an object at the same index, and its key names must match
                // those read in load, which expects "serverid" in lower case.
                jsonarr.put(t, new JSONObject());
                JSONObject obj = jsonarr.getJSONObject(t);

                obj.put("id", server.id);
                obj.put("serverid", server.serverId);
                obj.put("ip", server.ip);
                obj.put("port", server.port);
            }

            // The SAMP folder is created before createNewFile, which would fail if the parent
            // directory were missing.
            File mFolder = new File(context.getExternalFilesDir(null), "SAMP");
            if (!mFolder.exists())
                mFolder.mkdirs();

            jsonFile.createNewFile();

            BufferedWriter bw = new BufferedWriter(new FileWriter(jsonFile));

            bw.write(json.toString());

            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<FavoriteServer> load(Context context) {
        if (!loaded) {
            File jsonFile = new File(context.getExternalFilesDir(null), "SAMP/favorites.json");

            // A missing file means no favorites, and loaded stays false, so a later call checks
            // the file again.
            if (!jsonFile.exists()) {
                favorites.clear();
            } else {
                try {
                    FileInputStream stream = new FileInputStream(jsonFile);
                    StringBuilder jsonContent = new StringBuilder();

                    try {
                        String line;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8), 8192);
                        // Lines are rejoined with newlines. Exceptions from the reader are only
                        // printed, and whatever was read so far is still parsed.
                        while ((line = reader.readLine()) != null)
                            jsonContent.append(line).append('\n');
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (jsonContent.toString().isEmpty()) {
                        favorites.clear();
                    } else {
                        JSONObject json = new JSONObject(jsonContent.toString());

                        JSONArray serversJson = json.getJSONArray("servers");

                        // Entries are appended to the shared list. id and serverid are required,
                        // so if either is missing getInt throws and control lands in the catch
                        // below.
                        for (int t = 0; t < serversJson.length(); t++) {
                            JSONObject fav = serversJson.getJSONObject(t);
                            int id = fav.getInt("id");
                            int serverid = fav.getInt("serverid");
                            // A missing or null ip or port falls back to an empty string and 7777,
                            // e.g. {"id":1,"serverid":4} loads as ip "" and port 7777.
                            String ip = "";
                            int port = 7777;
                            if (!fav.isNull("ip"))
                                ip = fav.getString("ip");
                            if (!fav.isNull("port"))
                                port = fav.getInt("port");
                            FavoriteServer server = new FavoriteServer(id, serverid, port, ip);
                            favorites.add(server);
                        }
                        loaded = true;
                    }

                } catch (Exception ex) {
                    // Malformed content drops every entry, including any appended before the
                    // error, and save then rewrites the file with an empty servers array.
                    ex.printStackTrace();
                    favorites.clear();
                    save(context);
                }
            }
        }
        // A copy is returned, so callers that change it do not alter the shared list that save
        // writes.
        return new ArrayList<>(favorites);
    }
}
