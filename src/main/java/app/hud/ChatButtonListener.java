/*
 * Handles clicks on the chat panel's buttons, with the action code fixed at construction choosing
 * the branch: 0 and 1 are the app and HUD update buttons, 2 hides the chat, 3 toggles chat
 * visibility, 4 and 5 toggle the voice mic and listen states, and 6, 7 and any other code are the
 * /me, /try and /do prefix buttons. Pressed buttons shrink, and a ChatPanelRunnable with a
 * matching code restores them when the shrink ends. All state read and written here (chatVisible,
 * micOn, listenOn, keyboardOpen) lives on the ChatPanel.
 */
package app.hud;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.game.BackgroundExecutor;
import app.game.ForceUpdate;
import app.chat.ChatCallback;
import com.calbetia.roleplay.game.SAMP;

public final class ChatButtonListener implements View.OnClickListener {
    public final int action;
    public final ChatPanel panel;

    public ChatButtonListener(ChatPanel panel, int action) { this.action = action; this.panel = panel; }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // The button shrinks to 0.94 over 70 ms, and ChatPanelRunnable action 4 eases
                // appUpdateButton back to full scale when the shrink finishes.
                panel.appUpdateButton.animate()
                        .scaleX(0.94f).scaleY(0.94f).setDuration(70)
                        .withEndAction(new ChatPanelRunnable(panel, 4))
                        .start();
                // Opens ForceUpdate.updateUrl, or a fixed fallback when it is null. Clearing
                // notified afterwards means ChatPanelRunnable action 1 reports no pending update
                // until notified is set again.
                ForceUpdate.openTelegram(panel.activity,
                        ForceUpdate.updateUrl != null
                                ? ForceUpdate.updateUrl
                                : "https://t.me/example_channel");
                ForceUpdate.notified = false;
                break;
            }
            case 1: {
                TextView btn = panel.hudUpdateButton;
                btn.animate()
                        .scaleX(0.94f).scaleY(0.94f).setDuration(70)
                        .withEndAction(new ChatPanelRunnable(panel, 3))
                        .start();
                Context context = panel.activity;
                // Without an activity nothing is queued. The button is disabled before the
                // background task is handed to the executor, so further taps do nothing until it
                // is enabled again. The task gets the application context rather than the
                // activity, plus a ChatCallback bound to this panel.
                if (context != null) {
                    btn.setEnabled(false);
                    ChatCallback callback = new ChatCallback(panel);
                    Context appContext = context.getApplicationContext();
                    BackgroundExecutor.executor.execute(
                            new androidx.fragment.app.d_2(appContext, 22, callback));
                }
                break;
            }
            case 2:
                panel.setChatVisible(false);
                break;

            case 3: {
                SAMP act = panel.activity;
                panel.hideButton.animate()
                        .scaleX(0.88f).scaleY(0.88f).setDuration(60)
                        .withEndAction(new ChatPanelRunnable(panel, 5))
                        .start();
                // onClick runs on the UI thread, so runOnUiThread executes the chosen runnable at
                // once. Action 7 slides the chat out when it is visible and action 6 slides it in
                // otherwise. Both set chatVisible, so updateHideIcon below already sees the new
                // state.
                if (panel.chatVisible) {
                    act.runOnUiThread(new ChatPanelRunnable(panel, 7));
                } else {
                    act.runOnUiThread(new ChatPanelRunnable(panel, 6));
                }
                panel.updateHideIcon();
                break;
            }
            case 4: {
                ChatPanel.pulse(panel.micButton);
                SAMP act = panel.activity;
                // Only turning the mic on needs RECORD_AUDIO. If it is missing, the permission is
                // requested with code 4403 and micOn stays unchanged, so the user has to tap again
                // after granting it. Turning the mic off never checks the permission.
                if (!panel.micOn
                        && ContextCompat.checkSelfPermission(act, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(act,
                            new String[]{ Manifest.permission.RECORD_AUDIO },
                            4403);
                    break;
                }
                panel.micOn = !panel.micOn;
                panel.applyVoiceMic(true);
                break;
            }
            case 5: {
                ChatPanel.pulse(panel.listenButton);
                panel.listenOn = !panel.listenOn;
                panel.applyVoiceListen(true);
                break;
            }
            case 6: {
                View b = panel.meButton;
                // keyboardOpen records which prefix button is highlighted: 0 for /me, 2 for /try,
                // 1 for /do, and -1 for none. Tapping the highlighted button clears its tint.
                // Tapping another one tints it and clears the other two.
                if (panel.keyboardOpen == 0) { b.setBackgroundTintList(null); panel.keyboardOpen = -1; }
                else {
                    panel.keyboardOpen = 0;
                    b.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#9c27b0")));
                    panel.tryButton.setBackgroundTintList(null);
                    panel.doButton.setBackgroundTintList(null);
                }
                // The prefix is appended rather than set, so each tap adds it after whatever text
                // is already in the field, even when the tap removes the highlight.
                panel.inputField.append("/me");
                break;
            }
            case 7: {
                View b = panel.tryButton;
                if (panel.keyboardOpen == 2) { b.setBackgroundTintList(null); panel.keyboardOpen = -1; }
                else {
                    panel.keyboardOpen = 2;
                    b.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#087f23")));
                    panel.meButton.setBackgroundTintList(null);
                    panel.doButton.setBackgroundTintList(null);
                }
                panel.inputField.append("/try");
                break;
            }
            default: {
                View b = panel.doButton;
                if (panel.keyboardOpen == 1) { b.setBackgroundTintList(null); panel.keyboardOpen = -1; }
                else {
                    panel.keyboardOpen = 1;
                    b.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#c67100")));
                    panel.tryButton.setBackgroundTintList(null);
                    panel.meButton.setBackgroundTintList(null);
                }
                panel.inputField.append("/do");
                break;
            }
        }
    }
}
