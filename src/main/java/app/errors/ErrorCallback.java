/*
 * Stateless callback that implements four listener interfaces at once, with kind deciding which
 * one responds. Kinds 9, 18 and 19 only log; kind 29 recomputes a view's padding from the base
 * values stored in its tags plus the system-bar insets. A method called with a kind it does not
 * handle does nothing and, for insets, returns them unchanged.
 */
package app.errors;

import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.game.GameJoinUtils;
import app.game.UpdateCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Callback chosen by kind: 9 the Remote Config fetch at start-up, 18 the app-update check on the
 * main screen, 19 a failed suggestions request, 29 the window insets of a launcher view (padding =
 * base padding kept in its tags + system bars).
 */
public final class ErrorCallback implements OnCompleteListener, UpdateCallback, Response.ErrorListener,
        OnApplyWindowInsetsListener {
    public final int kind;

    public ErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 9:
                // The Task's result is not read; only whether it succeeded is logged.
                Log.i("CalbeTiaApplication", "remote config fetch done, success=" + task.isSuccessful());
                return;
        }
    }

    @Override
    public final void onComplete() {
        switch (kind) {
            case 18:
                Log.i("MainActivity", "update check done");
                return;
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 19:
                // The VolleyError goes to the log as the throwable, so its stack trace is kept.
                Log.w("Suggestions", "suggestions request failed", error);
                return;
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (kind) {
            case 29: {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Padding is rebuilt from the base values stored in the tags instead of the
                // current padding, so repeated inset passes do not add the bars twice; base top 8
                // with a 24 px status bar gives top padding 32.
                view.setPadding(
                        GameJoinUtils.getIntTag(view, R.id.tag_launcher_base_pad_l) + bars.left,
                        GameJoinUtils.getIntTag(view, R.id.tag_launcher_base_pad_t) + bars.top,
                        GameJoinUtils.getIntTag(view, R.id.tag_launcher_base_pad_r) + bars.right,
                        GameJoinUtils.getIntTag(view, R.id.tag_launcher_base_pad_b) + bars.bottom);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        }
        // Kinds other than 29 leave the view's padding alone and pass the insets through.
        return insets;
    }
}
