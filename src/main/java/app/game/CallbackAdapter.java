/*
 * One class serving three listener interfaces; each method acts only for the kinds it knows and
 * ignores the rest. Inset handling adds the system-bar insets to base paddings stored in view tags
 * and applies the sums as margins for kind 0 or as padding for kind 1. The Volley error path logs
 * for kind 2 and the Task completion path logs for kind 3.
 */
package app.game;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetia.roleplay.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Callback chosen by kind: 0 window insets as margins (base margins kept in the view's tags +
 * system bars), 1 window insets as padding (the mode screen's root), 2 a failed skin upload, 3 the
 * Remote Config fetch-and-activate.
 */
public final class CallbackAdapter implements OnApplyWindowInsetsListener, Response.ErrorListener,
        OnCompleteListener {
    public final int kind;

    public CallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The bases come from tags, so repeated inset passes add the bars to the same base instead
        // of stacking: a base of 16 with a 24 px bar gives 40 on every pass.
        int left = GameJoinUtils.getIntTag(view, R.id.tag_launcher_base_pad_l) + bars.left;
        int top = GameJoinUtils.getIntTag(view, R.id.tag_launcher_base_pad_t) + bars.top;
        int right = GameJoinUtils.getIntTag(view, R.id.tag_launcher_base_pad_r) + bars.right;
        int bottom = GameJoinUtils.getIntTag(view, R.id.tag_launcher_base_pad_b) + bars.bottom;
        switch (kind) {
            case 0: {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.setMargins(left, top, right, bottom);
                // The layout params are set again so that the new margins cause a layout pass.
                view.setLayoutParams(lp);
                // The insets are returned unchanged; nothing is consumed here.
                return insets;
            }
            case 1:
                view.setPadding(left, top, right, bottom);
                return insets;
        }
        // Other kinds read the tags but change nothing.
        return insets;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 2:
                Log.w("LobbySkinSync", "skin push failed", error);
                return;
        }
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 3:
                Log.i("GameJoinUtils", "remote config fetchAndActivate done, success=" + task.isSuccessful());
                return;
        }
    }
}
