/*
 * Handles the click that accepts the rules dialog. Once the checkbox is both enabled and ticked,
 * it cancels the pending timeout runnable on the shared main handler. It then records the current
 * rules version in private preferences, dismisses the dialog and calls the callback to show the
 * authentication buttons.
 */
package app.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import app.measurement.CountdownRunnable;
import core.UiHelper;
import app.rules.RulesConfig;

public final class RulesAcceptListener implements View.OnClickListener {

    public final CheckBox         checkBox;
    public final CountdownRunnable timeoutRunnable;
    public final Activity         activity;
    public final RulesConfig      rulesConfig;
    public final Dialog           dialog;
    public final AuthStateCallback onAccepted;

    public RulesAcceptListener(CheckBox checkBox, CountdownRunnable timeoutRunnable,
                              Activity activity, RulesConfig rulesConfig,
                              Dialog dialog, AuthStateCallback onAccepted) {
        this.checkBox        = checkBox;
        this.timeoutRunnable = timeoutRunnable;
        this.activity        = activity;
        this.rulesConfig     = rulesConfig;
        this.dialog          = dialog;
        this.onAccepted      = onAccepted;
    }

    /**
     * Any click while the box is disabled or unticked does nothing, so the timeout stays scheduled
     * and the dialog remains open.
     */
    @Override
    public void onClick(View v) {
        // ئەگەر checkbox مان disable بوو، دوگمەش کار ناکات
        if (!checkBox.isEnabled() || !checkBox.isChecked()) return;

        // 1) شمارنەکە بوەستێنە
        UiHelper.mainHandler.removeCallbacks(timeoutRunnable);

        // 2) وەشانی یاساکان پاشەکەوت بکە
        int acceptedVersion = rulesConfig.version;
        // The version is stored under "accepted_version", and apply() writes it without blocking
        // the click handler.
        activity.getSharedPreferences("CalbeTiaRules", Context.MODE_PRIVATE)
                .edit()
                .putInt("accepted_version", acceptedVersion)
                .apply();

        // 3) dialog داخە و callback بانگ بکە
        dialog.dismiss();
        onAccepted.showAuthButtons();
    }
}
