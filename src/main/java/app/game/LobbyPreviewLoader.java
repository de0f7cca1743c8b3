package app.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the lobby preview, processes it, caches it as PNG and posts the result to the main
 * handler; does blocking network I/O, so it must run off the main thread.
 */
public final class LobbyPreviewLoader implements Runnable {
    public final Context context;
    public final int slot;
    public final View view;
    public final int skin;

    public LobbyPreviewLoader(Context context, int slot, View view, int skin) {
        this.context = context;
        this.slot = slot;
        this.view = view;
        this.skin = skin;
    }

    @Override
    public final void run() {
        // URLs tried in order until we get a real character capture.
        Context context = this.context;
        // Order is the slot image URL, then the slot preview URL, then the stored or selected skin
        // URL; empty values and duplicates are skipped.
        List candidates = new ArrayList();
        int slot = this.slot;
        String base = GameJoinUtils.skinImageUrl(slot);
        if (base != null && !base.isEmpty()) {
            candidates.add(base);
        }
        String reg = GameJoinUtils.skinPreviewUrl(slot);
        if (reg != null && !reg.isEmpty() && !candidates.contains(reg)) {
            candidates.add(reg);
        }
        String serverSkinUrl;
        if (context != null) {
            // Mode 0 is MODE_PRIVATE. An empty stored image_url falls back to the URL for the
            // saved skin id.
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("CalbeTiaLobbyAppearance", 0);
            serverSkinUrl = prefs.getString("image_url", "");
            if (serverSkinUrl == null || serverSkinUrl.isEmpty()) {
                serverSkinUrl = GameJoinUtils.skinImageUrl(GameJoinUtils.getSkinId(context));
            }
        } else {
            // Without a context the URL for skin id 0 is used.
            serverSkinUrl = GameJoinUtils.skinImageUrl(0);
        }
        // selected is dereferenced below, so toAbsoluteUrl must not return null.
        String selected = GameJoinUtils.toAbsoluteUrl(serverSkinUrl);
        if (selected.startsWith("http") && !candidates.contains(selected)) {
            candidates.add(selected);
        }
        Bitmap capture = null;
        for (Object c : candidates) {
            String candidate = (String) c;
            capture = null;
            if (candidate != null && candidate.startsWith("http")) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(candidate).openConnection();
                    connection.setInstanceFollowRedirects(true);
                    // Each attempt is bounded by an 8 s connect and a 10 s read timeout.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("User-Agent", "ExampleGame-Lobby/1.0");
                    connection.setRequestProperty("Accept", "image/png,image/jpeg,image/*");
                    int responseCode = connection.getResponseCode();
                    if (responseCode < 200 || responseCode >= 300) {
                        Log.w("LobbySkinSync", "preview http " + responseCode + " " + candidate);
                    } else {
                        Bitmap decoded;
                        try (InputStream input = connection.getInputStream()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Full-size ARGB_8888 with no density scaling or dithering keeps the
                            // alpha channel and pixel size intact for the crop below.
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            options.inScaled = false;
                            options.inDither = false;
                            decoded = BitmapFactory.decodeStream(input, null, options);
                        }
                        capture = decoded;
                    }
                } catch (Throwable e) {
                    Log.w("LobbySkinSync", "preview download failed " + candidate, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            // The first bitmap that passes the character check wins; rejected ones are recycled
            // before the next download.
            if (LobbySkinLoader.isCharacterCapture(capture)) {
                break;
            }
            if (capture != null && !capture.isRecycled()) {
                capture.recycle();
            }
            capture = null;
        }
        // Null here means no candidate passed, and the applier gets a null capture.
        Bitmap capture2 = capture;
        if (capture2 != null) {
            // Trim, crop to the visible sprite, upscale to 1600 px tall, then adjust colours.
            // Any failure falls back to the last intact bitmap.
            Bitmap framed = capture2;
            if (!capture2.isRecycled()) {
                Bitmap source = capture2;
                Bitmap enhanced = source;
                // break processing falls through to the fallback that picks enhanced if alive,
                // else source; break finished keeps framed as set.
                finished: {
                    processing: {
                        try {
                            Bitmap trimmed = GameJoinUtils.trimBackground(source);
                            // trimBackground may return its input; source is never recycled in
                            // this block, so it stays usable as the fallback.
                            if (trimmed != source) {
                                enhanced = trimmed;
                            }
                        } catch (Throwable ignored) {
                            break processing;
                        }
                        try {
                            Bitmap framedBmp;
                            // Crop to pixels with alpha above 24, keeping a small margin
                            // on the left, top and right.
                            int w = enhanced.getWidth();
                            int h = enhanced.getHeight();
                            int[] pixels = new int[w * h];
                            enhanced.getPixels(pixels, 0, w, 0, 0, w, h);
                            int x1 = w, y1 = h, x2 = 0, y2 = 0;
                            for (int y = 0; y < h; y++) {
                                for (int x = 0; x < w; x++) {
                                    // The unsigned shift leaves the alpha byte as 0..255.
                                    if ((pixels[y * w + x] >>> 24) > 24) {
                                        if (x < x1) x1 = x;
                                        if (y < y1) y1 = y;
                                        if (x > x2) x2 = x;
                                        if (y > y2) y2 = y;
                                    }
                                }
                            }
                            // Needs at least two distinct visible columns and rows; otherwise the
                            // whole bitmap is kept.
                            if (x2 > x1 && y2 > y1) {
                                int pad = 4;
                                x1 = Math.max(0, x1 - pad);
                                y1 = Math.max(0, y1 - pad);
                                // Right margin is pad - 1 = 3 px and bottom none. Example: w=200,
                                // h=200, visible x 50..149, y 10..189 gives x 46..152, y 6..189, a
                                // 107x184 crop.
                                x2 = Math.min(w - 1, x2 + pad - 1);
                                y2 = Math.min(h - 1, y2);
                                int cw = x2 - x1 + 1;
                                int ch = y2 - y1 + 1;
                                // Crop only when it removes at least three columns or three rows.
                                if (cw < w - 2 || ch < h - 2) {
                                    try {
                                        framedBmp = Bitmap.createBitmap(enhanced, x1, y1, cw, ch);
                                    } catch (Throwable ignored) {
                                        framedBmp = enhanced;
                                    }
                                } else {
                                    framedBmp = enhanced;
                                }
                            } else {
                                framedBmp = enhanced;
                            }
                            if (framedBmp != null && framedBmp != enhanced) {
                                // Only intermediates are recycled; source is kept.
                                if (enhanced != source && !enhanced.isRecycled()) {
                                    enhanced.recycle();
                                }
                                enhanced = framedBmp;
                            }
                            int targetHeight = 1600;
                            if (enhanced.getHeight() < targetHeight) {
                                Bitmap current = enhanced;
                                boolean ownCurrent = false;
                                try {
                                    // Doubles with filtering while the result stays below 1600,
                                    // then one resample to exactly 1600. Example: 100x300 becomes
                                    // 200x600, then 400x1200, then width round(400*1.333) = 533 at
                                    // 1600 tall.
                                    while (current.getHeight() * 2 < targetHeight) {
                                        int nw = current.getWidth() * 2;
                                        int nh = current.getHeight() * 2;
                                        Bitmap bigger = Bitmap.createScaledBitmap(current, nw, nh, true);
                                        if (ownCurrent && current != enhanced && !current.isRecycled()) {
                                            current.recycle();
                                        }
                                        current = bigger;
                                        ownCurrent = true;
                                    }
                                    if (current.getHeight() < targetHeight) {
                                        float scale = targetHeight / (float) current.getHeight();
                                        // Width keeps the aspect ratio but is never below 64 px.
                                        int width1 = Math.max(64, Math.round(current.getWidth() * scale));
                                        Bitmap scaled = GameJoinUtils.resampleYawAtlas(current, width1);
                                        if (ownCurrent && current != enhanced && !current.isRecycled()) {
                                            current.recycle();
                                        }
                                        current = scaled;
                                    }
                                } catch (Throwable ignored) {
                                }
                                if (current != null && current != enhanced) {
                                    if (enhanced != source && !enhanced.isRecycled()) {
                                        enhanced.recycle();
                                    }
                                    enhanced = current;
                                }
                            }
                        } catch (Throwable ignored) {
                            break processing;
                        }
                        // Sharpen, slight contrast and brightness boost, then outline.
                        try {
                            framed = enhanced;
                            // sharpenBitmap and setPixels below change framed in place; a failure
                            // there lands in the catch with the bitmap partly adjusted.
                            GameJoinUtils.sharpenBitmap(framed);
                            int fw = framed.getWidth();
                            int fh = framed.getHeight();
                            int[] px = new int[fw * fh];
                            framed.getPixels(px, 0, fw, 0, 0, fw, fh);
                            float contrast = 1.08f;
                            float boost = 4f;
                            for (int i = 0; i < px.length; i++) {
                                int c = px[i];
                                int aPx = (c >>> 24) & 0xFF;
                                // Near-transparent pixels with alpha below 8 are left unchanged.
                                if (aPx < 8) continue;
                                int r0 = (c >>> 16) & 0xFF;
                                int g0 = (c >>> 8) & 0xFF;
                                int b0 = c & 0xFF;
                                // Contrast 1.08 around mid-grey plus 4 brightness. Example: 200
                                // becomes 77.76 + 132 = 209.76 and 50 becomes -84.24 + 132 =
                                // 47.76, before clampColor.
                                int r = GameJoinUtils.clampColor((r0 - 128f) * contrast + 128f + boost);
                                int g = GameJoinUtils.clampColor((g0 - 128f) * contrast + 128f + boost);
                                int b = GameJoinUtils.clampColor((b0 - 128f) * contrast + 128f + boost);
                                px[i] = Color.argb(aPx, r, g, b);
                            }
                            framed.setPixels(px, 0, fw, 0, 0, fw, fh);
                            GameJoinUtils.outlineBitmap(framed);
                            break finished;
                        } catch (Throwable ignored) {
                            enhanced = framed;
                        }
                    }
                    // Reached only via break processing or a failed adjustment: enhanced if still
                    // alive, otherwise source.
                    framed = !enhanced.isRecycled() ? enhanced : source;
                }
            }
            capture2 = framed;
            // The original download is recycled once a different processed bitmap replaces it.
            if (capture2 != capture) {
                if (!capture.isRecycled()) {
                    capture.recycle();
                }
            } else {
                capture2 = capture;
            }
            // The processed result must still pass the character check; otherwise null is posted.
            if (LobbySkinLoader.isCharacterCapture(capture2)) {
                if (context != null && !capture2.isRecycled() && slot >= 0) {
                    // Cache the processed preview as PNG, written through a temp file.
                    File out = GameJoinUtils.getPreviewFile(context, slot);
                    // The PNG is written fully to the temp file before the old preview is deleted
                    // and the temp renamed over it.
                    File tmp = new File(out.getParentFile(), "preview7-" + slot + ".tmp");
                    try (FileOutputStream fos = new FileOutputStream(tmp)) {
                        // PNG is lossless, so the quality value 100 has no effect.
                        capture2.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        // renameTo can fail while the target exists, so the old file is deleted
                        // first; a failed delete is only logged.
                        if (out.exists() && !out.delete()) {
                            Log.w("LobbyAppearance", "could not replace preview");
                        }
                        if (!tmp.renameTo(out)) {
                            try (FileOutputStream fos2 = new FileOutputStream(out)) {
                                capture2.compress(Bitmap.CompressFormat.PNG, 100, fos2);
                            }
                            //noinspection ResultOfMethodCallIgnored
                            tmp.delete();
                        }
                    } catch (Throwable e) {
                        Log.w("LobbyAppearance", "preview save failed", e);
                        //noinspection ResultOfMethodCallIgnored
                        tmp.delete();
                    }
                }
            } else {
                capture2 = null;
            }
            // Argument order matches the applier constructor: skin becomes its sequence and slot
            // its skin.
            LobbySkinLoader.mainHandler.post(new LobbySkinApplier(view, skin, capture2, context, slot));
            return;
        }
        LobbySkinLoader.mainHandler.post(new LobbySkinApplier(view, skin, null, context, slot));
    }
}
