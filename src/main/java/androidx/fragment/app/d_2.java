/*
 * Runs one deferred task chosen by kind, with its arguments held as untyped fields and cast inside
 * run(). Several kinds touch views and must run on the main thread, while kinds 21 and 22 call
 * fetchControlsLayout, which blocks on the network, so they must be run off it. Kind 22 posts its
 * results back through a main-looper Handler. Kinds 21 and 22 share the controls preferences file:
 * 22 writes applied_version only after the layout file is saved, and 21 compares the backend
 * version against it.
 */
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.ChatCallback;
import app.game.GameIntegrity;
import app.game.GameJoinUtils;
import app.game.UpdateInfo;
import app.hud.ChatPanel;
import app.hud.DeathRowPanel;
import app.launcher.callbacks.ConfigResponseListener;
import app.update.MessageHandler;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.UpdateActivity;
import com.calbetia.roleplay.launcher.UpdateService;
import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runnable chosen by kind: 8 the death-row panel (game dialog 9210) from the dialog text, 10 the
 * main screen's first fragment (after the update check or its 2.5 s grace), 13 the launcher client
 * config in UpdateService, 14 UpdateService's game-file status request (what 0), 18 the result of
 * the app-update check from Settings, 21 the in-game controls-layout check, 22 the controls-layout
 * download and apply.
 */
public final class d_2 implements Runnable {
    /** The controls layout: {"version": int, "layout": {...}}. */
    public static final String CONTROLS_URL = "https://backend.example/api/launcher/controls";

    /**
     * How these are cast depends on kind; for instance kind 8 reads first as the DeathRowPanel and
     * second as the dialog text, while kind 22 reads first as a Context and second as the
     * ChatCallback.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    /**
     * Argument order differs from the four-argument constructor: kind sits between first and
     * second, and third is left null.
     */
    public d_2(Object first, int kind, Object second) {
        this(first, second, null, kind);
    }

    public d_2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    /** The controls layout from the backend, or null when it cannot be read. */
    private static JSONObject fetchControlsLayout() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CONTROLS_URL).openConnection();
            // Both timeouts are in milliseconds, so a dead backend gives up after about 8 s to
            // connect or 12 s of silence while reading, and the caller then sees null.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(12000);
            conn.setUseCaches(false);
            // Any status other than 200, including a redirect the connection did not follow,
            // counts as unavailable instead of parsing an error body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            return new JSONObject(GameIntegrity.readStream(conn.getInputStream()));
        } catch (Exception e) {
            Log.w("ButtonsLayoutSync", "controls layout unavailable", e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8: {
                // Each line "label<TAB>value" of the dialog text becomes one row; colour codes are
                // dropped.
                DeathRowPanel panel = (DeathRowPanel) first;
                String info = (String) second;
                SAMP activity = panel.activity;
                // The panel view is inflated and added to the decor view only once; later calls
                // reuse it and only rebuild the rows.
                if (panel.rootView == null) {
                    panel.rootView = activity.getLayoutInflater().inflate(R.layout.death_row_panel, null);
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(panel.rootView,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
                }
                ViewGroup rows = panel.rootView.findViewById(R.id.deathRowRows);
                // Old rows are cleared first, so each dialog replaces the list instead of
                // appending to it.
                rows.removeAllViews();
                for (String line : info.split("\n")) {
                    // Six-hex-digit colour codes in braces are stripped, so "{FFFFFF}Kills\t12"
                    // becomes "Kills\t12", which gives label "Kills" and value "12".
                    String text = line.replaceAll("\\{[0-9A-Fa-f]{6}\\}", "").trim();
                    if (text.isEmpty()) {
                        continue;
                    }
                    View row = activity.getLayoutInflater().inflate(R.layout.death_row_item, rows, false);
                    // A fresh id is generated for each row because setRow is handed the id, not
                    // the view, to locate the row it fills.
                    row.setId(View.generateViewId());
                    rows.addView(row);
                    int tab = text.indexOf('\t');
                    // A line with no tab becomes the label in full with an empty value.
                    panel.setRow(tab < 0 ? text : text.substring(0, tab).trim(), row.getId(),
                            tab < 0 ? "" : text.substring(tab + 1).trim());
                }
                panel.rootView.setVisibility(View.VISIBLE);
                // bringToFront keeps the panel above views added to the decor view after it.
                panel.rootView.bringToFront();
                panel.visible = true;
                return;
            }
            case 10: {
                // Runs once, whichever of the update check and the grace timer comes first. A
                // fragment restored from saved state is kept.
                MainActivity activity = (MainActivity) first;
                boolean[] fragmentLoaded = (boolean[]) second;
                FragmentManager fm = activity.getSupportFragmentManager();
                // An already-loaded flag, a finishing activity or a saved state all skip the work,
                // since committing a fragment transaction after state is saved would throw.
                if (fragmentLoaded[0] || activity.isFinishing() || fm.isStateSaved()) {
                    return;
                }
                // The shared flag is set before the fragment is shown, so the second of the two
                // posted runs returns at the check above.
                fragmentLoaded[0] = true;
                if (fm.findFragmentById(R.id.fragmentContainer) == null) {
                    activity.showHomeFragment();
                }
                return;
            }
            case 13:
                ((ConfigResponseListener) first).service.onClientConfig((String) second);
                return;
            case 14: {
                // The service comes from the message handler's owner field, so this kind only
                // works for a handler owned by UpdateService.
                UpdateService service = (UpdateService) ((MessageHandler) first).owner;
                service.checkGameFiles();
                // The status is replied after checkGameFiles has finished, to the Messenger that
                // asked for it.
                UpdateService.replyStatus(service, (Messenger) second);
                return;
            }
            case 18: {
                // A newer version offers the APK download in dialog_app_update; otherwise a toast.
                FragmentActivity activity = (FragmentActivity) first;
                UpdateInfo info = (UpdateInfo) second;
                // A finishing activity gets neither a toast nor a dialog.
                if (activity.isFinishing()) {
                    return;
                }
                // The toast picks between two texts: info.ok true with nothing available gives the
                // first, a failed check gives the second.
                if (!info.ok || !info.available) {
                    Toast.makeText(activity, info.ok ? "نوێترین وەشان دامەزراوە" : "نەتوانرا نوێکردنەوە بپشکنرێت",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A plain Dialog with no title bar is used so the custom layout fills it;
                // GameJoinUtils.sizeDialog sets its size from the activity.
                android.app.Dialog dialog = new android.app.Dialog(activity);
                dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_app_update);
                GameJoinUtils.sizeDialog(dialog, activity);
                TextView title = dialog.findViewById(R.id.txtAppUpdateTitle);
                TextView version = dialog.findViewById(R.id.txtAppUpdateVersion);
                TextView message = dialog.findViewById(R.id.txtAppUpdateMessage);
                MaterialButton update = dialog.findViewById(R.id.btnAppUpdateNow);
                MaterialButton later = dialog.findViewById(R.id.btnAppUpdateLater);
                // Each view is null-checked so a layout lacking one still shows; an empty title
                // keeps whatever the layout already shows.
                if (title != null && !info.title.isEmpty()) {
                    title.setText(info.title);
                }
                if (version != null) {
                    version.setText("v" + info.version);
                }
                if (message != null) {
                    message.setText(info.message);
                }
                if (update != null) {
                    // The update button starts UpdateActivity in GameUpdate mode with the APK
                    // update forced and no game launch afterwards.
                    update.setOnClickListener(v -> {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, UpdateActivity.class);
                        intent.putExtra("mode", "GameUpdate");
                        intent.putExtra("forceApkUpdate", true);
                        intent.putExtra("launchGame", false);
                        activity.startActivity(intent);
                    });
                }
                if (later != null) {
                    later.setOnClickListener(v -> dialog.dismiss());
                }
                dialog.show();
                return;
            }
            case 21: {
                // A version newer than the one applied on this device shows the callout.
                b3.a_2 callback = (b3.a_2) first;
                Context context = (Context) second;
                // A null layout ends the task without calling the callback at all, so the caller
                // hears nothing on failure.
                JSONObject layout = fetchControlsLayout();
                if (layout == null) {
                    return;
                }
                // A missing version reads as 0, and so does a device that never applied one;
                // backend version 3 against applied 2 reports true, while 0 against 0 reports
                // false.
                int version = layout.optInt("version", 0);
                int applied = context.getSharedPreferences("CalbeTiaControls", Context.MODE_PRIVATE)
                        .getInt("applied_version", 0);
                // The callback runs on the same thread as this task, not on the main thread.
                callback.onResult(version > applied, version);
                return;
            }
            case 22: {
                // Writes the layout where the game reads it, then reloads the HUD buttons.
                Context context = (Context) first;
                ChatCallback callback = (ChatCallback) second;
                ChatPanel panel = (ChatPanel) callback.owner;
                // All UI work below is posted through this main-looper Handler because this task
                // runs on a background thread.
                Handler main = new Handler(Looper.getMainLooper());
                JSONObject layout = fetchControlsLayout();
                // buttons is null both when the fetch failed and when the JSON has no "layout"
                // object; both report failure the same way.
                JSONObject buttons = layout != null ? layout.optJSONObject("layout") : null;
                if (buttons == null) {
                    // The failure is reported on the main thread through the same callback, so the
                    // caller can restore its controls.
                    main.post(new androidx.activity.k_2(22, callback));
                    return;
                }
                int version = layout.optInt("version", 0);
                try {
                    // Only the inner "layout" object is written, not the version, replacing any
                    // earlier file.
                    File file = new File(GameJoinUtils.getCalbeTiaDir(), "SAMP/hud_layout.json");
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(buttons.toString().getBytes(StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    Log.w("ButtonsLayoutSync", "controls layout not saved", e);
                    main.post(new androidx.activity.k_2(22, callback));
                    return;
                }
                // The version is stored only after the file write succeeded, so a failed write
                // leaves the older applied version and kind 21 keeps offering the update.
                context.getSharedPreferences("CalbeTiaControls", Context.MODE_PRIVATE).edit()
                        .putInt("applied_version", version).apply();
                // version is captured from the background work so the hint and message show the
                // value just applied.
                main.post(() -> {
                    if (panel.hudUpdateButton != null) {
                        panel.hudUpdateButton.setEnabled(true);
                    }
                    ChatPanel.showControlsHint(panel, false, version);
                    panel.addSystemMessage("{00E5FF}Controls layout applied.", 0xFF00E5FF);
                    try {
                        panel.activity.reloadHudButtons();
                    } catch (UnsatisfiedLinkError e) {
                        Log.w("ButtonsLayoutSync", "reloadHudButtons", e);
                    }
                });
                return;
            }
        }
    }
}
