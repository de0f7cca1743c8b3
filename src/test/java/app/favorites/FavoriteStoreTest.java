/*
 * Robolectric tests of FavoriteStore's file round trip. One test saves two servers and reads them
 * back. The other places an unparsable favorites file and checks that load returns an empty list
 * and rewrites the file with an empty servers array.
 */
package app.favorites;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // FavoriteStore keeps its list and loaded flag in static fields that outlive a single
        // test, so both are reset before each test.
        FavoriteStore.favorites.clear();
        FavoriteStore.loaded = false;
    }

    @Test
    public void savedFavoritesLoadBackInOrder() {
        // The constructor arguments as the assertions below read them: the second is serverId, the
        // third the port, the fourth the ip.
        FavoriteStore.favorites.add(new FavoriteServer(1, 10, 7777, "127.0.0.1"));
        FavoriteStore.favorites.add(new FavoriteServer(2, 20, 7778, "game-backend.example"));
        FavoriteStore.save(context);

        // Clearing the in-memory list makes the assertions depend on what save wrote to disk.
        FavoriteStore.favorites.clear();
        ArrayList<FavoriteServer> loaded = FavoriteStore.load(context);

        assertEquals(2, loaded.size());
        assertEquals(10, loaded.get(0).serverId);
        assertEquals("game-backend.example", loaded.get(1).ip);
        assertEquals(7778, loaded.get(1).port);
    }

    @Test
    public void brokenFileIsReplacedByAnEmptyList() throws Exception {
        // The path that load reads: SAMP/favorites.json under the app's external files directory.
        File file = new File(context.getExternalFilesDir(null), "SAMP/favorites.json");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{not json");
        }

        // Broken JSON loads as an empty list rather than throwing.
        assertEquals(0, FavoriteStore.load(context).size());
        // The file on disk has been replaced, so reading it again finds a valid object whose
        // servers array is empty.
        assertEquals(0, new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath())))
                .getJSONArray("servers").length());
    }
}
