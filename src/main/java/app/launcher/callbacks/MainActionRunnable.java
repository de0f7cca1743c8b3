/*
 * Runs one of three steps for MainActivity, picked by action. Action 0 builds a titleless dialog
 * from the game download layout, sets its message by whether game files are already present, and
 * wires the cancel and start buttons. Action 1 passes play through GameIntegrity.gatePlay with an
 * empty completion callback. Any other action calls resumeLaunch. The first two branches do
 * nothing once the activity is finishing.
 */
package app.launcher.callbacks;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;

import app.game.DialogButtonListener;
import app.game.GameJoinUtils;
import app.game.GameIntegrity;
import app.handlers.OfflineClickHandler;

/**
 * Runnables posted by MainActivity:
 *
 *   action 0 — show the game download prompt
 *   action 1 — verify the game files
 *   other    — resume the launch flow
 */
public final class MainActionRunnable implements Runnable {
    /**
     * Fixed at construction; only 0 and 1 have their own branches, and every other value resumes
     * the launch.
     */
    public final int action;
    public final MainActivity activity;

    public MainActionRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // Showing a Dialog on a finishing activity can fail for lack of a valid window, so
                // the prompt is skipped in that case.
                if (!activity.isFinishing()) {
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_game_download);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    // The dialog is sized before show() and again right after it, when its window
                    // is on screen.
                    GameJoinUtils.sizeDialog(dialog, activity);
                    TextView message = dialog.findViewById(R.id.txtDownloadMessage);
                    Button cancel = dialog.findViewById(R.id.btnDownloadCancel);
                    Button start = dialog.findViewById(R.id.btnDownloadStart);
                    if (message != null) {
                        // Partial install: only missing or changed files get downloaded;
                        // otherwise the whole game data is needed.
                        message.setText(GameJoinUtils.hasCalbeTiaFiles()
                                ? "\u0647\u06d5\u0646\u062f\u06ce\u06a9 \u0641\u0627\u06cc\u0644\u06cc \u06cc\u0627\u0631\u06cc \u06a9\u06d5\u0645\u06d5 \u06cc\u0627\u0646 \u0642\u06d5\u0628\u0627\u0631\u06d5\u06a9\u06d5\u06cc \u062c\u06cc\u0627\u0648\u0627\u0632\u06d5.\n\u062a\u06d5\u0646\u0647\u0627 \u0641\u0627\u06cc\u0644\u06d5 \u06a9\u06d5\u0645/\u06af\u06c6\u0695\u062f\u0631\u0627\u0648\u06d5\u06a9\u0627\u0646 \u062f\u0627\u062f\u06d5\u0628\u06d5\u0632\u06ce\u0646\u0631\u06ce\u0646."
                                : "\u0641\u0627\u06cc\u0644\u06cc \u06cc\u0627\u0631\u06cc \u0644\u06d5 Documents/FivemX \u0646\u06d5\u062f\u06c6\u0632\u0631\u0627\u06cc\u06d5\u0648\u06d5.\n\u0628\u06c6 \u06cc\u0627\u0631\u06cc\u06a9\u0631\u062f\u0646 \u067e\u06ce\u0648\u06cc\u0633\u062a\u06d5 \u062f\u0627\u062a\u0627\u06a9\u0627\u0646 \u062f\u0627\u0628\u0628\u06d5\u0632\u06ce\u0646\u06cc\u062a.");
                    }
                    if (cancel != null) {
                        // Cancel gets DialogButtonListener with code 1 and start gets
                        // OfflineClickHandler with code 3; what those codes do is set in those
                        // classes.
                        cancel.setOnClickListener(new DialogButtonListener(dialog, 1));
                    }
                    if (start != null) {
                        start.setOnClickListener(new OfflineClickHandler(dialog, 3, activity));
                    }
                    // If show() throws, the prompt is dropped and the download starts at once
                    // through startGameDownload with true.
                    try {
                        dialog.show();
                        GameJoinUtils.sizeDialog(dialog, activity);
                    } catch (Exception e) {
                        GameJoinUtils.startGameDownload(activity, true);
                    }
                }
                break;
            case 1:
                if (!activity.isFinishing()) {
                    // FlagResetRunnable(0) does nothing when run, so gatePlay gets a no-op
                    // completion callback.
                    GameIntegrity.gatePlay(activity, new FlagResetRunnable(0));
                }
                break;
            default:
                // This branch has no isFinishing check, unlike actions 0 and 1.
                activity.resumeLaunch();
                break;
        }
    }
}
