/*
 * Runs deferred chat-panel work chosen by an action code. The jobs are: sizing the fade box and
 * saving that height, checking for a pending app update, dropping the input bar once it has faded,
 * easing pressed buttons back to full scale, and sliding the chat box in or out and finishing
 * those slides. Show (6) and hide (7) use pendingText ("show" or "hide") and pendingFocusChange as
 * a small state machine. Each start sets both. The matching end action (8 or 9) clears them only
 * if the same direction is still pending, so the end of an overtaken animation does nothing.
 */
package app.hud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import app.game.ForceUpdate;
import com.calbetia.roleplay.game.SAMP;

public final class ChatPanelRunnable implements Runnable {
    public final int action;
    public final ChatPanel panel;

    public ChatPanelRunnable(ChatPanel panel, int action) { this.action = action; this.panel = panel; }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                View list = panel.chatList;
                View box = panel.fadeBox;
                if (box != null && panel.activity != null) {
                    // The height is six rows of max(tenDp, 1) plus 2 dp each. At density 3 with
                    // tenDp 30, 2 dp rounds to 6 px, giving (30 + 6) * 6 = 216 px.
                    int messageHeight = Math.round(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            2.0f,
                            panel.activity.getResources().getDisplayMetrics()));
                    int tenRowHeight = (Math.max(panel.tenDp, 1) + messageHeight) * 6;
                    ViewGroup.LayoutParams boxParams = box.getLayoutParams();
                    if (boxParams != null) {
                        boxParams.height = tenRowHeight;
                        box.setLayoutParams(boxParams);
                    }
                    // The minimum height is set as well, so the box keeps this height even when it
                    // has no layout params.
                    box.setMinimumHeight(tenRowHeight);
                    if (list != null) {
                        list.setPadding(list.getPaddingLeft(), 0, list.getPaddingRight(), 0);
                    }
                    // The same value is stored under both defaultChatHeight and chatHeight in one
                    // private preferences file, through separate editors. apply writes in the
                    // background.
                    SharedPreferences.Editor editor =
                            SAMP.activity.getSharedPreferences("Russia", Context.MODE_PRIVATE).edit();
                    editor.putInt("defaultChatHeight", tenRowHeight);
                    editor.apply();
                    SharedPreferences.Editor editor2 =
                            SAMP.activity.getSharedPreferences("Russia", Context.MODE_PRIVATE).edit();
                    editor2.putInt("chatHeight", tenRowHeight);
                    editor2.apply();
                }
                break;
            }

            case 1: {
                // Any failure here, including an activity that is going away, is swallowed.
                try {
                    SAMP act = panel.activity;
                    if (act != null && !act.isFinishing()) {
                        // An update counts only when notified is set and the URL is non-empty. The
                        // result goes to LauncherTask action 0 on the UI thread, which calls
                        // showAppUpdate with (1, true) or (0, false).
                        final boolean haveUpdate =
                                ForceUpdate.notified
                                        && ForceUpdate.updateUrl != null
                                        && !ForceUpdate.updateUrl.isEmpty();
                        act.runOnUiThread(new LauncherTask(panel, haveUpdate, 0));
                    }
                } catch (Throwable ignored) {}
                break;
            }

            case 2: {
                ChatPanel p = panel;
                // The input is cleared and hidden only once the shared input has fully faded out.
                // While it is still visible, the bar and its text are kept.
                if (ChatPanel.sharedInput.getAlpha() == 0f) {
                    p.inputBar.setVisibility(View.GONE);
                    ChatPanel.sharedInput.clearFocus();
                    ChatPanel.sharedInput.getText().clear();
                    p.chatList.setVerticalScrollBarEnabled(false);
                }
                break;
            }

            case 3: {
                panel.hudUpdateButton.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                break;
            }

            case 4: {
                panel.appUpdateButton.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                break;
            }

            case 5: {
                panel.hideButton.animate()
                        .scaleX(1f).scaleY(1f).setDuration(110)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                break;
            }

            case 6: {
                ChatPanel p = panel;
                View b = p.chatBox;
                // A show overtakes a pending hide and proceeds. A show already in progress, with
                // the flag set and no hide pending, makes this call return. With nothing pending,
                // it proceeds.
                if ("hide".equals(p.pendingText)) {
                    p.pendingText = "show";
                } else if (p.pendingFocusChange) {
                    return;
                }
                p.pendingText = "show";
                p.pendingFocusChange = true;
                p.chatVisible = true;
                p.updateHideIcon();
                b.setVisibility(View.VISIBLE);
                b.animate().cancel();
                // A box at or below its rest position (translationY >= 0) gets the short 80 ms
                // slide. One still partly above gets 150 ms.
                long dur = (b.getTranslationY() >= 0f) ? 80L : 150L;
                b.animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setDuration(dur)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(new ChatPanelRunnable(p, 8))
                        .start();
                break;
            }

            case 7: {
                ChatPanel p = panel;
                View b = p.chatBox;
                if ("show".equals(p.pendingText)) {
                    p.pendingText = "hide";
                } else if (p.pendingFocusChange) {
                    return;
                }
                p.pendingText = "hide";
                p.pendingFocusChange = true;
                p.chatVisible = false;
                p.updateHideIcon();
                b.animate().cancel();
                // The box slides up by its own height. Example: with height 200, the threshold is
                // -100, so a box already at -120 takes 80 ms and one at -40 takes 150 ms.
                float topY = -b.getHeight();
                long dur = (b.getTranslationY() <= topY / 2f) ? 80L : 150L;
                b.animate()
                        .translationY(topY)
                        .alpha(0f)
                        .setDuration(dur)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(new ChatPanelRunnable(p, 9))
                        .start();
                break;
            }

            case 8: {
                ChatPanel p = panel;
                // Only a show that is still current is finished. If a hide started meanwhile,
                // pendingText is "hide" and this end action leaves the state alone.
                if ("show".equals(p.pendingText)) {
                    p.pendingFocusChange = false;
                    p.pendingText = null;
                }
                break;
            }

            default: {
                ChatPanel p = panel;
                // The box becomes invisible only at the end of a hide that no show overtook, so an
                // interrupting show keeps it visible.
                if ("hide".equals(p.pendingText)) {
                    p.chatBox.setVisibility(View.INVISIBLE);
                    p.pendingFocusChange = false;
                    p.pendingText = null;
                }
                break;
            }
        }
    }
}
