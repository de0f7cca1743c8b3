/*
 * Chooses and shows the lobby character image, trying in turn a cached or freshly decoded set of
 * yaw frames, the captured character bitmap, and a stored preview file. For skins that are neither
 * yaw nor captured it then queues a background preview load. Bitmaps are shared through static
 * fields in GameJoinUtils, so replacing the cached frames or character bitmap recycles what they
 * displace. Server sync fetches the character through the app request queue, while push saves the
 * choice locally before uploading it. isCharacterCapture gates the captured and preview bitmaps
 * before they reach a view.
 */
package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.UserSession;
import com.calbetia.roleplay.launcher.ui.LobbyCharacterView;
import com.calbetia.roleplay.CalbeTiaApplication;

import app.sync.FallbackErrorListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Loads and applies the lobby ped (yaw atlas frames, capture or preview) onto
 * the lobby views, falling back to the lobby_cj drawable. Also holds the
 * server skin sync/push helpers.
 */
public abstract class LobbySkinLoader {

        /**
         * Handler bound to the main looper, for posting work to the UI thread.
         */
        public static final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * One worker thread, so queued preview loads run one at a time in submission order.
         */
        public static final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Counter that stamps each background preview request with a new number.
         */
        public static final AtomicInteger requestSeq =
                new AtomicInteger();

        /** Apply yaw frames → captured character → preview onto the lobby views. */
        public static void applyLobbyCharacter(Context context, View root, boolean syncHome) {
            // Touches views, so it must run on the main thread; syncHome only adds log lines and
            // does not change which image is shown.
            if (context == null || root == null) return;

            // The character view is preferred: when present it is shown and the plain image
            // hidden; otherwise the image view is shown, with the default drawable if it is empty.
            LobbyCharacterView characterView = root.findViewById(R.id.lobbyCharacter);
            ImageView pedImage = root.findViewById(R.id.lobbyPedImage);
            if (characterView != null) {
                characterView.setVisibility(View.VISIBLE);
                characterView.setAlpha(1f);
                if (pedImage != null) {
                    pedImage.setVisibility(View.GONE);
                }
            } else if (pedImage != null) {
                pedImage.setVisibility(View.VISIBLE);
                pedImage.setAlpha(1f);
                if (pedImage.getDrawable() == null) {
                    pedImage.setImageResource(R.drawable.lobby_cj);
                }
            }

            int skinId = GameJoinUtils.getSkinId(context);
            Bitmap bmp = null;
            Bitmap[] yawFrames = null;

            // Yaw frames are tried when the skin is marked as a yaw skin, or when no skin is
            // chosen (id 0 or below) but an atlas exists on disk.
            if (GameJoinUtils.isYawSkinActive(context, skinId) || (skinId <= 0 && GameJoinUtils.hasYawAtlas(context))) {
                if (GameJoinUtils.hasYawAtlas(context)) {
                    // The frame count and the skin that produced the atlas come from private
                    // preferences; a missing count reads as 0 and a missing skin as -1.
                    int yawCount = context.getApplicationContext().getSharedPreferences("CalbeTiaLobbyAppearance", Context.MODE_PRIVATE).getInt("yaw_count", 0);
                    int yawSkin = context.getApplicationContext().getSharedPreferences("CalbeTiaLobbyAppearance", Context.MODE_PRIVATE).getInt("yaw_skin", -1);

                    // The static cache is reused only if it has the stored count, belongs to the
                    // stored skin, and none of its frames is null or recycled.
                    if (GameJoinUtils.yawFrames != null && GameJoinUtils.yawFrames.length == yawCount
                            && GameJoinUtils.yawIndex == yawSkin) {
                        boolean cached = true;
                        for (Bitmap f : GameJoinUtils.yawFrames) {
                            if (f == null || f.isRecycled()) { cached = false; break; }
                        }
                        if (cached) {
                            yawFrames = GameJoinUtils.yawFrames;
                        }
                    }

                    if (yawFrames == null) {
                        // Decodes every frame file; one missing or undecodable file abandons the
                        // whole set.
                        Bitmap[] loaded = new Bitmap[yawCount];
                        try {
                            boolean ok = true;
                            for (int i = 0; i < yawCount; i++) {
                                File f = GameJoinUtils.yawFile(context, i);
                                if (!f.isFile()) { ok = false; break; }
                                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
                                if (b == null) { ok = false; break; }
                                loaded[i] = b;
                            }
                            // On success the old cached frames are recycled and the new set
                            // becomes the cache; frame 0 also becomes the shared character bitmap,
                            // and the previous one is recycled unless it is the same object.
                            if (ok) {
                                GameJoinUtils.recycleBitmaps(GameJoinUtils.yawFrames);
                                GameJoinUtils.yawFrames = loaded;
                                GameJoinUtils.yawIndex = yawSkin;
                                if (loaded[0] != null) {
                                    Bitmap oldBmp = GameJoinUtils.characterBitmap;
                                    GameJoinUtils.characterBitmap = loaded[0];
                                    if (oldBmp != null && oldBmp != loaded[0] && !oldBmp.isRecycled()) oldBmp.recycle();
                                }
                                yawFrames = loaded;
                            } else {
                                // Partially decoded frames are recycled, so a failed load leaves
                                // the previous cache in place.
                                GameJoinUtils.recycleBitmaps(loaded);
                            }
                        } catch (Throwable e) {
                            Log.w("LobbyAppearance", "yaw load failed", e);
                            GameJoinUtils.recycleBitmaps(loaded);
                        }
                    }
                }
            }

            // The atlas is used only with at least two frames and a character view; a single frame
            // or a missing view falls through to the capture path.
            if (yawFrames != null && yawFrames.length >= 2 && characterView != null) {
                characterView.setYawFrames(yawFrames);
                if (syncHome) {
                    Log.i("LobbySkinSync", "lobby ped yaw atlas frames=" + yawFrames.length + " skin=" + skinId);
                }
                return;
            }

            // For a captured skin the shared bitmap is reused. When it is missing or recycled it
            // is decoded from the capture file and cached.
            if (GameJoinUtils.isCapturedSkin(context, skinId)) {
                bmp = GameJoinUtils.characterBitmap;
                if (bmp == null || bmp.isRecycled()) {
                    if (GameJoinUtils.hasCaptureImage(context)) {
                        try {
                            bmp = BitmapFactory.decodeFile(GameJoinUtils.getCharacterFile(context).getAbsolutePath());
                            GameJoinUtils.characterBitmap = bmp;
                        } catch (Throwable e) {
                            Log.w("LobbyAppearance", "load failed", e);
                            bmp = null;
                        }
                    } else {
                        bmp = null;
                    }
                }
            }

            // A capture that passes the shape check ends the method here, after clearing any yaw
            // frames on the view.
            if (isCharacterCapture(bmp) && characterView != null) {
                characterView.setYawFrames(null);
                characterView.setCapture(bmp);
                if (pedImage != null) {
                    pedImage.setImageBitmap(bmp);
                }
                if (syncHome) {
                    Log.i("LobbySkinSync", "lobby ped capture skin=" + skinId);
                }
                return;
            }

            // Legacy preview files for this skin are deleted on every bind.
            if (!isCharacterCapture(bmp)) {
                Bitmap preview = null;
                if (skinId >= 0) {
                    File dir = GameJoinUtils.getCharacterFile(context).getParentFile();
                    if (dir != null) {
                        String[] legacyPreview = {
                                "preview-" + skinId + ".png",
                                "preview2-" + skinId + ".png",
                                "preview3-" + skinId + ".png",
                                "preview4-" + skinId + ".png",
                                "preview5-" + skinId + ".png",
                                "preview6-" + skinId + ".png"
                        };
                        for (String name : legacyPreview) {
                            File old = new File(dir, name);
                            if (old.isFile()) {
                                old.delete();
                            }
                        }
                    }
                    // The preview file must be at least 64 bytes before decoding is tried.
                    File previewFile = GameJoinUtils.getPreviewFile(context, skinId);
                    if (previewFile.isFile() && previewFile.length() >= 64) {
                        try {
                            preview = BitmapFactory.decodeFile(previewFile.getAbsolutePath());
                        } catch (Throwable e) {
                            Log.w("LobbyAppearance", "preview load failed", e);
                            preview = null;
                        }
                    }
                }
                // A preview is dropped when the mod skin folder for this id holds files, and in
                // that case the longer legacy list is deleted as well.
                if (preview != null && hasCustomSkinFiles(context, skinId)) {
                    if (skinId >= 0) {
                        File dir = GameJoinUtils.getCharacterFile(context).getParentFile();
                        if (dir != null) {
                            String[] legacyPreview = {
                                    "preview-" + skinId + ".png",
                                    "preview2-" + skinId + ".png",
                                    "preview3-" + skinId + ".png",
                                    "preview4-" + skinId + ".png",
                                    "preview5-" + skinId + ".png",
                                    "preview6-" + skinId + ".png",
                                    "preview7-" + skinId + ".png"
                            };
                            for (String name : legacyPreview) {
                                File old = new File(dir, name);
                                if (old.isFile()) {
                                    old.delete();
                                }
                            }
                        }
                    }
                    preview = null;
                }
                bmp = preview;
            }
            // The preview must pass the same shape check; a bitmap that fails is not shown, and
            // the views keep what they had.
            if (!isCharacterCapture(bmp)) {
                bmp = null;
            }
            if (isCharacterCapture(bmp) && characterView != null) {
                characterView.setYawFrames(null);
                characterView.setCapture(bmp);
            }
            if (isCharacterCapture(bmp) && pedImage != null) {
                pedImage.setImageBitmap(bmp);
            }

            // Skins that are neither yaw nor captured and have no mod files get a background
            // preview load, with a negative id clamped to 0. With mod files nothing is queued.
            if (!GameJoinUtils.isYawSkinActive(context, skinId) && !GameJoinUtils.isCapturedSkin(context, skinId)) {
                if (!hasCustomSkinFiles(context, skinId)) {
                    int id = Math.max(0, skinId);
                    // The new sequence number is stored on the root and given to the loader, so a
                    // later call carries a larger number than an earlier one on the same root.
                    final int seq = requestSeq.incrementAndGet();
                    root.setTag(R.id.tag_lobby_ped_seq, seq);
                    final Context ctx = context.getApplicationContext();
                    executor.execute(new LobbyPreviewLoader(ctx, id, root, seq));
                } else if (syncHome) {
                    Log.i("LobbySkinSync", "custom mod skin=" + skinId + " — waiting for in-game capture");
                }
            }

            if (syncHome) {
                Log.i("LobbySkinSync", "lobby ped apply skin=" + skinId);
            }
        }

        /**
         * Fetches the character from the server. done runs at once when the context is null, the
         * URL is empty or queueing throws; otherwise it is handed to both the success and the
         * error listener.
         */
        public static void syncSkinFromServer(Context context, Runnable done) {
            if (context == null) {
                if (done != null) done.run();
                return;
            }
            final Context appContext = context.getApplicationContext();
            String url = GameJoinUtils.getCharacterUrl();
            if (url.isEmpty()) {
                if (done != null) done.run();
                return;
            }
            // The session token is passed to the request together with the URL and listeners.
            String token = new UserSession(appContext).getToken();
            AuthHeaderRequest req = new AuthHeaderRequest(
                    url,
                    new androidx.fragment.app.e_2(appContext, 10, done),
                    new FallbackErrorListener(done),
                    token
            );
            try {
                CalbeTiaApplication.requestQueue(appContext).add(req);
            } catch (Throwable t) {
                Log.w("LobbySkinSync", "volley", t);
                if (done != null) done.run();
            }
        }

        /** The skin the game reports for the player becomes the lobby skin. */
        public static void saveSkinId(Context context, int skinId) {
            // Stores the selection without a preview URL, unlike pushSkinToServer, which passes
            // one.
            GameJoinUtils.saveSkinSelection(skinId, context, null);
        }

        /** True when the mod skin folder for this skin id holds any files. */
        public static boolean hasCustomSkinFiles(Context context, int skinId) {
            // Ids of 0 or below are never treated as custom. Two storage roots are checked for a
            // non-empty folder named after the id, and errors reading either are ignored.
            if (context == null || skinId <= 0) return false;
            String[] paths = {
                    "/storage/emulated/0/Documents/CalbeTia/mods/skins/" + skinId,
                    "/sdcard/Documents/CalbeTia/mods/skins/" + skinId
            };
            for (String path : paths) {
                try {
                    File dir = new File(path);
                    if (dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        if (files != null && files.length > 0) return true;
                    }
                } catch (Throwable ignored) {}
            }
            return false;
        }

        /**
         * Accepts a bitmap as a character image only if it is at least 24 pixels on each side, has
         * enough opaque pixels, and does not look like a square or near-square mostly white image.
         */
        public static boolean isCharacterCapture(Bitmap bmp) {
            if (bmp == null || bmp.isRecycled()) return false;
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            if (w < 24 || h < 24) return false;

            // Count clearly opaque pixels on a coarse grid, stopping once enough are found.
            int gridStep = Math.max(1, Math.min(w, h) / 32);
            int bodyHits = 0;
            scan:
            for (int y = 0; y < h; y += gridStep) {
                for (int x = 0; x < w; x += gridStep) {
                    if ((bmp.getPixel(x, y) >>> 24) > 80) {
                        bodyHits++;
                    }
                    if (bodyHits > 40) {
                        break scan;
                    }
                }
            }
            if (bodyHits <= 12) return false;

            // Reject square or near-square images that are mostly white.
            int bw = bmp.getWidth();
            int bh = bmp.getHeight();
            float aspect = (float) bh / Math.max(1, bw);
            // Only exact squares of 128, 256, 512 or 1024 count as square here.
            boolean square = bw == bh && (bw == 128 || bw == 256 || bw == 512 || bw == 1024);
            int step = Math.max(1, Math.min(bw, bh) / 40);
            int opaque = 0;
            int total = 0;
            int lightOnDark = 0;
            for (int y = 0; y < bh; y += step) {
                for (int x = 0; x < bw; x += step) {
                    int px = bmp.getPixel(x, y);
                    int a = (px >>> 24) & 0xff;
                    total++;
                    if (a >= 40) {
                        opaque++;
                        int r = (px >>> 16) & 0xff;
                        int g = (px >>> 8) & 0xff;
                        int b = px & 0xff;
                        if (r > 230 && g > 230 && b > 230) {
                            lightOnDark++;
                        }
                    }
                }
            }
            // The checks run in order. A 256 square has aspect 1.0, below 1.05, so the last check
            // rejects it even with no white. A non-square 200 by 210 image (aspect 1.05) fails
            // when more than a quarter of opaque samples are light. Images with aspect 1.35 or
            // more pass at any light ratio.
            if (total > 0 && opaque >= 12) {
                float lightRatio = (float) lightOnDark / opaque;
                if (square && lightRatio > 0.35f) return false;
                if (lightRatio > 0.62f && aspect < 1.35f) return false;
                if (aspect < 1.12f && !square && lightRatio > 0.25f) return false;
                if (aspect < 1.05f && square) return false;
                return true;
            }

            // Fewer than 12 opaque samples in the second pass rejects the bitmap.
            return false;
        }

        public static void pushSkinToServer(Context context, int skinIndex) {
            // Ids outside 1 to 311 are ignored. The selection is saved locally with its preview
            // URL before the network step, so it persists even if the URL is empty or the upload
            // fails.
            if (context == null || skinIndex <= 0 || skinIndex > 311) return;
            Context appContext = context.getApplicationContext();
            GameJoinUtils.saveSkinSelection(skinIndex, appContext, GameJoinUtils.skinPreviewUrl(skinIndex));
            String url = GameJoinUtils.getCharacterUrl();
            if (url.isEmpty()) return;
            String token = new UserSession(appContext).getToken();
            SkinUploadRequest req = new SkinUploadRequest(
                    url,
                    new SkinPushListener(skinIndex),
                    new CallbackAdapter(2),
                    token,
                    skinIndex
            );
            try {
                CalbeTiaApplication.requestQueue(appContext).add(req);
            } catch (Throwable t) {
                // A failure to queue is only logged, with no retry.
                Log.w("LobbySkinSync", "push volley", t);
            }
        }


        /**
         * Returns the int from primary when the key is present and not JSON null, else from
         * fallback under the same test, else fallbackValue; primary must be non-null. For example,
         * primary {"skin":null} with fallback {"skin":5} gives 5, while primary {"skin":"x"} gives
         * fallbackValue without looking at fallback.
         */
        public static int optIntFromEither(JSONObject primary, JSONObject fallback,
                                           String key, int fallbackValue) {
            if (primary.has(key) && !primary.isNull(key)) {
                return primary.optInt(key, fallbackValue);
            }
            if (fallback != null && fallback.has(key) && !fallback.isNull(key)) {
                return fallback.optInt(key, fallbackValue);
            }
            return fallbackValue;
        }
    }
