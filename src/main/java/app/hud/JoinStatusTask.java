/*
 * Self-rescheduling Runnable that drives a LoadingScreen in two modes. Mode 0 ticks every 200 ms
 * until the screen is finishing. On each tick it refreshes the elapsed-time label and the join
 * status line from LiveStreamStatus. After 60 seconds active without a status, it enables the
 * start button and its label once. Any other kind counts the screen's counter down every 2 seconds
 * and refreshes the connecting state, stopping when the counter drops below zero, the screen stops
 * being busy, or finishing is set.
 */
package app.hud;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.game.LiveStreamStatus;
import com.calbetia.roleplay.R;
import app.listeners.ActionListener;

public final class JoinStatusTask implements Runnable {
    public final int kind;
    public final LoadingScreen owner;

    public JoinStatusTask(LoadingScreen loadingScreen, int i) {
        this.kind = i;
        this.owner = loadingScreen;
    }

    @Override
    public final void run() {
        boolean stillRetrying;
        switch (this.kind) {
            case 0:
                LoadingScreen loadingScreen = this.owner;
                // The finishing flag is the only stop condition for mode 0; while it is false, the
                // task posts itself again at the end of each run.
                if (!loadingScreen.finishing) {
                    TextView textView = loadingScreen.startLabel;
                    if (textView != null) {
                        textView.setText(LiveStreamStatus.formatElapsed());
                    }
                    LoadingScreen loadingScreen2 = this.owner;
                    // The join status line is only refreshed while LiveStreamStatus has no status.
                    // An empty line hides the view instead of showing blank space.
                    if (!loadingScreen2.finishing && loadingScreen2.rootView != null && !LiveStreamStatus.hasStatus) {
                        try {
                            TextView textView2 = (TextView) loadingScreen2.rootView.findViewById(R.id.txtJoinStatus);
                            if (textView2 != null) {
                                String statusLine = LiveStreamStatus.getStatusLine();
                                if (statusLine.isEmpty()) {
                                    textView2.setVisibility(8);
                                } else {
                                    textView2.setVisibility(0);
                                    textView2.setText(statusLine);
                                    // The status line gets a fixed colour. Any failure finding or
                                    // updating the view is ignored so that ticking continues.
                                    textView2.setTextColor(-462616);
                                }
                            }
                        } catch (Throwable th) {
                        }
                    }
                    LoadingScreen loadingScreen3 = this.owner;
                    View view = loadingScreen3.rootView;
                    // Example: once the stream is active, has no status yet and has run 60000 ms,
                    // this is true on one tick. startReady then stops later ticks from binding the
                    // button again.
                    if (!loadingScreen3.finishing && !loadingScreen3.startReady && LiveStreamStatus.active && !LiveStreamStatus.hasStatus && LiveStreamStatus.elapsedMs() >= 60000) {
                        loadingScreen3.startReady = true;
                        try {
                            View findViewById = view.findViewById(R.id.btnStart);
                            TextView textView3 = (TextView) view.findViewById(R.id.txtStartLabel);
                            // One ActionListener in mode 5 serves both the button and its label,
                            // so tapping either has the same effect. bringToFront raises the
                            // button above overlapping siblings in its parent.
                            ActionListener onClickListener = new ActionListener(5, loadingScreen3);
                            if (findViewById != null) {
                                findViewById.setOnClickListener(onClickListener);
                                findViewById.setClickable(true);
                                findViewById.setEnabled(true);
                                findViewById.bringToFront();
                            }
                            if (textView3 != null) {
                                textView3.setOnClickListener(onClickListener);
                                textView3.setClickable(true);
                                textView3.setEnabled(true);
                            }
                            // startArmed is a separate guard for the long toast, so the toast
                            // shows at most once while that flag stays set.
                            if (!loadingScreen3.startArmed) {
                                loadingScreen3.startArmed = true;
                                Toast.makeText(loadingScreen3.activity, "\u067e\u06d5\u06cc\u0648\u06d5\u0646\u062f\u06cc \u062f\u0631\u06ce\u0698 \u0628\u0648\u0648\u06d5\u0648\u06d5 \u2014 START \u062f\u0627\u0628\u06af\u0631\u06d5 \u0628\u06c6 \u0647\u06d5\u06b5\u0648\u06d5\u0634\u0627\u0646\u062f\u0646 \u0648 \u062f\u0648\u0648\u0628\u0627\u0631\u06d5 \u0686\u0648\u0648\u0646\u06d5\u0698\u0648\u0648\u0631\u06d5\u0648\u06d5", 1).show();
                            }
                        } catch (Throwable th2) {
                        }
                    }
                    // The repost happens after all the work, so ticks are at least 200 ms apart.
                    this.owner.mainHandler.postDelayed(this, 200L);
                    return;
                }
                return;
            default:
                LoadingScreen loadingScreen4 = this.owner;
                if (!loadingScreen4.finishing && loadingScreen4.busy.get()) {
                    // Example: with counter at 2, the first run gets 1 and the second gets 0, and
                    // each of them refreshes the state and reposts itself. The third run gets -1
                    // and stops without touching the connecting state.
                    int decrementAndGet = loadingScreen4.counter.decrementAndGet();
                    stillRetrying = decrementAndGet >= 0;
                    if (stillRetrying) {
                        loadingScreen4.updateConnecting(stillRetrying);
                        loadingScreen4.mainHandler.postDelayed(this, 2000L);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
