/*
 * Runs one of several jobs, picked by kind, with target cast to the type that job needs. Kinds 22
 * and 28 repost the same instance on the target's handler, so one object acts as a repeating timer
 * until its stop condition holds. Kind 23 hands itself to the listeners it installs, and kind 27
 * fails a pending task as a timeout. The other kinds dismiss a dialog, flush fragment
 * transactions, resize dialog columns or refresh an adapter.
 */
package app.dispatch;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogListAdapter;
import app.hud.ButtonClickListener;
import app.hud.ChatPanel;
import app.hud.ChatPanelRunnable;
import app.hud.HudOverlay;
import app.game.ButtonsLayoutSync;
import app.touch.ChatTouchListener;

import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.game.ui.dialog.DialogManager;
import com.calbetia.roleplay.game.ui.tab.Tab;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Runnable whose work is selected by {@code kind} and applied to {@code target}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch run() executes. Values 2, 4, 22, 23, 26, 27 and 28 have their own
     * branch, and any other value treats target as a RecyclerView.Adapter.
     */
    public final int kind;
    /**
     * Its type must match kind, because run casts it without checking. A mismatched pair throws
     * ClassCastException when run executes.
     */
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                DialogFragment dialog = (DialogFragment) target;
                // Calls the fragment's onDismiss callback directly and passes it the fragment's
                // current dialog.
                dialog.onDismiss(dialog.getDialog());
                break;
            }
            case 4: {
                ((FragmentManager) target).executePendingTransactions();
                break;
            }
            case 22: {
                Object target = this.target;

                ChatPanel overlay = (ChatPanel) target;
                SAMP sampActivity = overlay.activity;
                // Work happens only while the activity exists and is not finishing. Once it is
                // finishing nothing is posted again, and the 12-second cycle ends.
                if (sampActivity != null && !sampActivity.isFinishing()) {
                    ChatPanelRunnable chatPanelRunnable = new ChatPanelRunnable(overlay, 1);
                    // Each tick starts a new named thread for the ChatPanelRunnable work instead
                    // of reusing one.
                    new Thread(chatPanelRunnable, "fx-ingame-update").start();
                    b3.a_2 callback = new b3.a_2(16, overlay);
                    ExecutorService executor = ButtonsLayoutSync.executor;

                    if (sampActivity != null) {
                        Context context = sampActivity.getApplicationContext();
                        // The callback and the application context go to the shared
                        // ButtonsLayoutSync executor, so that work runs on the executor rather
                        // than here.
                        ButtonsLayoutSync.executor.execute(new androidx.fragment.app.d_2(callback, 21, context));
                    }

                    // Reposting this same instance every 12000 ms is what makes the branch repeat.
                    overlay.handler.postDelayed(this, 12000L);
                }
                break;
            }
            case 23: {
                HudOverlay v = (HudOverlay) this.target;
                View iconE = v.iconE;
                if (iconE != null) {
                    // Each non-null icon gets a listener built from this runnable and its own
                    // index, 0 to 4. A missing icon is skipped.
                    iconE.setOnClickListener(new ButtonClickListener(this, 0));
                }
                View iconF = v.iconF;
                if (iconF != null) {
                    iconF.setOnClickListener(new ButtonClickListener(this, 1));
                }
                View iconG = v.iconG;
                if (iconG != null) {
                    iconG.setOnClickListener(new ButtonClickListener(this, 2));
                }
                View iconMid = v.engineIcon;
                if (iconMid != null) {
                    iconMid.setOnClickListener(new ButtonClickListener(this, 3));
                }
                View iconLeft = v.lightsIcon;
                if (iconLeft != null) {
                    iconLeft.setOnClickListener(new ButtonClickListener(this, 4));
                }
                View iconRight = v.iconRight;
                if (iconRight != null) {
                    // The right icon gets a touch listener instead of a click listener, and is
                    // made clickable first.
                    iconRight.setClickable(true);
                    v.iconRight.setOnTouchListener(new ChatTouchListener(3, this));
                }
                break;
            }
            case 26: {
                DialogManager v = (DialogManager) this.target;
                View container = v.container;
                View leftPanel = v.listLayout;
                View rightPanel = v.headerRow;
                View centerPanel = v.listView;

                // When the container is wider than the list layout, that layout and the header row
                // get a layout width of 0. The list view also gets width 0 if it is narrower than
                // the container, and the adapter switches to wrap-content mode.
                if (container.getWidth() > leftPanel.getWidth()) {
                    if (v.container.getWidth() > centerPanel.getWidth()) {
                        ViewGroup.MarginLayoutParams centerParams = (ViewGroup.MarginLayoutParams) centerPanel.getLayoutParams();
                        centerParams.width = 0;
                        centerPanel.setLayoutParams(centerParams);
                    }

                    ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) leftPanel.getLayoutParams();
                    leftParams.width = 0;
                    leftPanel.setLayoutParams(leftParams);

                    ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams) rightPanel.getLayoutParams();
                    rightParams.width = 0;
                    rightPanel.setLayoutParams(rightParams);

                    // updateLayout runs only when the flag actually changes, so repeated runs with
                    // the same widths cause no extra layout pass.
                    if (!v.adapter.wrapContent) {
                        v.adapter.wrapContent = true;
                        v.adapter.updateLayout();
                    }
                } else {
                    if (v.adapter.wrapContent) {
                        v.adapter.wrapContent = false;
                        v.adapter.updateLayout();
                    }
                }

                // Style 5 merges column widths: each of the 4 columns keeps the larger of the
                // dialog's value and the adapter's value. For example, dialog {120, 80, 0, 40} and
                // adapter {100, 90, 10, 40} give {120, 90, 10, 40}. Both arrays and columnLabels
                // need at least 4 entries.
                if (v.style == 5) {
                    int[] localWidths = v.columnWidths;
                    DialogListAdapter adapter = v.adapter;
                    int[] adapterWidths = adapter.columnWidths;

                    for (int i = 0; i < 4; i++) {
                        int newWidth = localWidths[i];
                        if (newWidth > adapterWidths[i]) {
                            adapterWidths[i] = newWidth;
                        }
                    }

                    adapter.measured = true;
                    adapter.updateLayout();
                    localWidths = adapterWidths;

                    // From here on the dialog and the adapter share one array, so a later change
                    // made through either is seen by both.
                    v.columnWidths = localWidths;
                    // Each header label's layout width is set to the merged width of its column.
                    for (int j = 0; j < 4; j++) {
                        TextView headerView = v.columnLabels[j];
                        ViewGroup.LayoutParams themeParams = headerView.getLayoutParams();
                        themeParams.width = v.columnWidths[j];
                        headerView.setLayoutParams(themeParams);
                    }
                }
                break;
            }
            case 27: {
                IOException error = new IOException("TIMEOUT");
                // trySetException succeeds only if the task has not completed yet. The warning is
                // therefore logged only when no response arrived before this timeout ran.
                if (((TaskCompletionSource) this.target).trySetException(error)) {
                    Log.w("Rpc", "No response");
                }
                break;
            }
            case 28: {
                Tab v = (Tab) this.target;
                // Repeats every 400 ms while the refresh is pending and the layout is VISIBLE (0). When
                // either condition fails, the flag is cleared and the repeat ends.
                if (v.refreshPending && v.mainLayout != null && v.mainLayout.getVisibility() == 0) {
                    try {
                        v.requestPingRefresh();
                    } catch (UnsatisfiedLinkError | Exception e2) {
                        // a failed refresh is retried on the next tick
                    }
                    v.mainHandler.postDelayed(this, 400L);
                } else {
                    v.refreshPending = false;
                }
                break;
            }
            default: {
                ((RecyclerView.Adapter) this.target).notifyDataSetChanged();
                break;
            }
        }
    }
}
