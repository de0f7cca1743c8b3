/*
 * Decides from a server config whether to show an update notice, and shows it as a custom dialog
 * on the main thread. checkForUpdate reads the update keys from the root object or from its nested
 * client_config object. It skips a token already acknowledged in shared preferences, then posts a
 * DialogPostTask to mainHandler carrying the cleaned-up title, message and link. showUpdateDialog
 * builds the dialog, and the static dialogShowing flag keeps a second dialog from opening until
 * ForceUpdateDismissListener resets it. openTelegram starts a view intent for the link, and
 * showUpdateDialog also calls it when the dialog cannot be built.
 */
package app.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calbetia.roleplay.R;
import com.google.android.material.button.MaterialButton;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import runnables.DialogPostTask;

/** Shows an update notice once per update token, linking to a Telegram page. */
public abstract class ForceUpdate {

    private static final String TAG = "ForceUpdate";
    /**
     * Handler on the main looper, so dialog work posted from any thread runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the compare-and-set in showUpdateDialog and cleared on dismiss or after a build
     * failure, so at most one update dialog is open at a time.
     */
    public static final AtomicBoolean dialogShowing = new AtomicBoolean(false);
    public static volatile boolean notified;
    /**
     * Once true, every later checkForUpdate call returns at its first check.
     */
    public static volatile boolean updateInProgress;
    public static volatile String lastToken = "";
    /** Link of the last notice, offered again by the in-game update button. */
    public static volatile String updateUrl;

    public static void checkForUpdate(Context context, JSONObject config) {
        if (context == null || config == null || updateInProgress) {
            return;
        }
        JSONObject root = extractUpdateConfig(config);
        if (root == null) {
            return;
        }

        // Either the camelCase or the snake_case flag enables the notice. For the strings below,
        // the camelCase key wins and the snake_case key is only the fallback, so
        // {"update_token":"b7"} with no updateToken yields "b7".
        boolean updateNotify = root.optBoolean("updateNotify", false)
                || root.optBoolean("update_notify", false);
        String updateToken = root.optString("updateToken", root.optString("update_token", ""));
        if (!updateNotify || updateToken.isEmpty()) {
            return;
        }
        // Preferences are read through the application context, while the posted task still
        // receives the caller's context.
        Context appCtx = context.getApplicationContext();
        SharedPreferences prefs = appCtx.getSharedPreferences("calbetia_force_update", Context.MODE_PRIVATE);
        String ackToken = prefs.getString("telegram_token", "");
        // A token equal to the stored acknowledged one means this update was already handled, so
        // nothing is shown; any new token brings the notice back.
        if (updateToken.equals(ackToken)) {
            return;
        }

        String updateTitle = root.optString("updateTitle", root.optString("update_title", "New update released"));
        String updateText = root.optString(
                "message",
                root.optString("force_message", "A new update is available. Open Telegram to download.")
        );
        // optString returns a present but empty value unchanged, so a blank link is replaced by
        // the default below.
        String updateUrl = root.optString("updateUrl", root.optString("update_url", "https://t.me/example_updates"));
        if (updateUrl == null || updateUrl.trim().isEmpty()) {
            updateUrl = "https://t.me/example_updates";
        }

        // Set before posting, so a second config that arrives before the dialog runs cannot queue
        // another notice.
        updateInProgress = true;
        String finalUpdateTitle = updateTitle != null && !updateTitle.trim().isEmpty()
                ? updateTitle.trim()
                : "New update released";
        // A blank title falls back to the default text. The message is only trimmed and may end up
        // empty, which showUpdateDialog then replaces with its own default.
        String finalUpdateText = updateText != null ? updateText.trim() : "";
        String finalUpdateUrl = updateUrl.trim();
        mainHandler.post(new DialogPostTask(
                context,
                updateToken,
                finalUpdateTitle,
                finalUpdateText,
                finalUpdateUrl,
                1
        ));
    }

    public static void showUpdateDialog(
            Activity activity,
            String title,
            String message,
            String updateUrl
    ) {
        // A finishing activity cannot host a dialog, so the request is dropped without touching
        // dialogShowing.
        if (activity.isFinishing()) {
            return;
        }
        // Only the caller that flips the flag from false to true builds a dialog; concurrent or
        // repeated calls return here.
        if (!dialogShowing.compareAndSet(false, true)) {
            return;
        }
        String telegramUrl = updateUrl != null && !updateUrl.trim().isEmpty() ? updateUrl.trim() : "https://t.me/example_updates";
        // Defaults apply when the title or message is null or blank. Unlike the link, non-blank
        // values are shown untrimmed.
        String displayTitle = (title != null && !title.trim().isEmpty())
                ? title
                : "\u0646\u0648\u06ce\u06a9\u0631\u062f\u0646\u06d5\u0648\u06d5\u06cc \u0628\u06d5\u0631\u0646\u0627\u0645\u06d5";
        String displayMessage = (message != null && !message.trim().isEmpty())
                ? message
                : "\u0648\u06d5\u0634\u0627\u0646\u06cc \u0646\u0648\u06ce \u0626\u0627\u0645\u0627\u062f\u06d5\u06cc\u06d5. \u062a\u06a9\u0627\u06cc\u06d5 \u0644\u06d5 \u062a\u06ce\u0644\u06ce\u06af\u0631\u0627\u0645 \u062f\u0627\u06cc\u0628\u06d5\u0632\u06ce\u0646\u06d5.";
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_app_update);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                // Width is the smaller of 92% of the screen and the screen minus 24dp. For
                // example, 720 px at density 3 gives min(662, 648) = 648, and 1080 px at density
                // 2.75 gives min(993, 1014) = 993.
                int maxWidth = Math.min((int) (screenWidth * 0.92f),
                        screenWidth - Math.round(24 * activity.getResources().getDisplayMetrics().density));
                window.setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }

            // Each view is null-checked below, so a layout missing one of these ids still shows
            // the rest.
            TextView txtTitle = dialog.findViewById(R.id.txtAppUpdateTitle);
            TextView txtVersion = dialog.findViewById(R.id.txtAppUpdateVersion);
            TextView txtMessage = dialog.findViewById(R.id.txtAppUpdateMessage);
            MaterialButton btnUpdate = dialog.findViewById(R.id.btnAppUpdateNow);
            MaterialButton btnLater = dialog.findViewById(R.id.btnAppUpdateLater);

            if (txtTitle != null) {
                txtTitle.setText(displayTitle);
            }
            if (txtVersion != null) {
                txtVersion.setText("Telegram");
            }
            if (txtMessage != null) {
                txtMessage.setText(displayMessage);
            }
            if (btnUpdate != null) {
                btnUpdate.setText("Open Telegram");
                btnUpdate.setOnClickListener(new DismissDialogListener(dialog, activity, telegramUrl));
            }
            if (btnLater != null) {
                btnLater.setText("Later");
                btnLater.setOnClickListener(new DialogButtonListener(dialog, 0));
            }

            // This listener clears dialogShowing however the dialog closes: a button, the back key
            // or a touch outside.
            dialog.setOnDismissListener(new ForceUpdateDismissListener());
            dialog.show();
        } catch (Exception e) {
            // On any failure while building or showing the dialog, the flag is released and the
            // link is opened directly, so the user still reaches the update.
            dialogShowing.set(false);
            Log.e(TAG, "showDialog failed", e);
            openTelegram(activity, telegramUrl);
        }
    }

    public static void openTelegram(Context context, String updateUrl) {
        if (context == null) {
            return;
        }
        String url = updateUrl != null && !updateUrl.trim().isEmpty() ? updateUrl.trim() : "https://t.me/example_updates";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed when the context is not an activity, such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            Log.e(TAG, "openTelegram failed", t);
        }
    }

    /** Uses the nested "client_config" object unless the root already carries update keys. */
    public static JSONObject extractUpdateConfig(JSONObject root) {
        if (root == null) {
            return null;
        }
        // If any of these keys is at the top level, the root itself holds the update settings.
        // Otherwise the nested client_config object is used, and the root is still returned when
        // that object is absent.
        if (root.has("updateNotify") || root.has("update_notify") || root.has("updateToken")
                || root.has("forceApk") || root.has("force_apk") || root.has("apkToken")) {
            return root;
        }
        JSONObject client = root.optJSONObject("client_config");
        return client != null ? client : root;
    }

}
