/*
 * Runs the rules gate before sign-in. verifySession loads the rules on one background thread, then
 * on the main thread compares their version with the version stored as accepted. It either calls
 * showAuthButtons at once or shows a rules dialog that cannot be dismissed. From then on, the
 * countdown and RulesAcceptListener decide when the callback fires.
 */
package core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import app.game.AuthStateCallback;
import app.game.RulesAcceptListener;
import app.measurement.CountdownRunnable;
import app.rules.RulesConfig;

import com.calbetia.roleplay.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The rules step before sign-in, and the handler and worker it runs on. */
public final class UiHelper {
    /**
     * Handler for the main looper; the rules dialog is built and shown through it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so rule loads run one at a time in the order they were asked for.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private UiHelper() {
    }

    /**
     * Calls back at once when there are no rules or this version was accepted before; otherwise
     * shows the rules dialog, whose accept button (RulesAcceptListener) saves the version and
     * calls back.
     */
    public static void verifySession(Activity activity, AuthStateCallback callback) {
        executor.execute(() -> {
            RulesConfig rules = RulesConfig.load();
            // The rule load finished on the worker thread, and the dialog must be created on the
            // main thread, so the rest of the work is posted back there.
            mainHandler.post(() -> {
                // The activity may have finished while the rules loaded. In that case nothing is
                // shown and the callback is not called.
                if (activity.isFinishing()) {
                    return;
                }
                // A missing key reads as 0, so on first run any positive rules version shows the
                // dialog.
                int accepted = activity.getSharedPreferences("CalbeTiaRules", Context.MODE_PRIVATE)
                        .getInt("accepted_version", 0);
                // A version of 0 or less means there are no rules. Otherwise a stored version at
                // or above the current one skips the dialog: stored 3 with rules 3 calls back at
                // once, while stored 2 with rules 3 shows the dialog.
                if (rules.version <= 0 || accepted >= rules.version) {
                    callback.showAuthButtons();
                    return;
                }
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_rules);
                // Back and taps outside cannot dismiss the dialog, so the accept button is the
                // only way forward.
                dialog.setCancelable(false);
                if (dialog.getWindow() != null) {
                    // A transparent window background lets the layout's own shape show at its
                    // edges.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                ((TextView) dialog.findViewById(R.id.txtRulesText)).setText(rules.text);
                CheckBox checkBox = dialog.findViewById(R.id.chkRulesAccept);
                // One countdown object is shared. It is started right after show(), and the accept
                // listener receives the same instance.
                CountdownRunnable countdown = new CountdownRunnable(dialog, checkBox, rules.waitSeconds);
                dialog.findViewById(R.id.btnRulesAccept).setOnClickListener(
                        new RulesAcceptListener(checkBox, countdown, activity, rules, dialog, callback));
                dialog.show();
                countdown.run();
            });
        });
    }
}
