/*
 * Runnable that performs one of three deferred actions chosen by kind, using two object arguments
 * and one int whose meaning depends on the kind. Kind 1 delivers an exception result for an
 * activity-result request, kind 2 shows a system message on the game overlay, and kind 3 changes a
 * text view's typeface; any other kind does nothing. The constructors take their arguments in
 * different orders, and only the last one fixes the kind.
 */
package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.activity.result.ActivityResultRegistry;

import com.calbetia.roleplay.game.SAMP;

public final class f_2 implements Runnable {

    public final int k;
    public final Object m;
    public final Object n;
    /**
     * Request code for kind 1, second addSystemMessage argument for kind 2, typeface style for
     * kind 3.
     */
    public final int l;

    public f_2(int index, int kind, Object first, Object second) {
        this.k = kind;
        this.m = first;
        this.n = second;
        this.l = index;
    }

    @Override
    public final void run() {
        switch (this.k) {
            case 1:
                {
                    ActivityResultRegistry registry = (ActivityResultRegistry) this.m;
                    Intent intent = new Intent()
                            .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                            .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                                    (IntentSender.SendIntentException) this.n);
                    // Result code 0 is Activity.RESULT_CANCELED, so the request is delivered as
                    // cancelled with the send exception in the extras.
                    registry.dispatchResult(this.l, 0, intent);
                    return;
                }
            case 2:
                SAMP sAMP = (SAMP) this.m;
                // Without an overlay the message is dropped.
                if (SAMP.getOverlay(sAMP) != null) {
                    SAMP.getOverlay(sAMP).addSystemMessage((String) this.n, this.l);
                    return;
                }
                return;
            case 3:
                ((TextView) this.n).setTypeface((Typeface) this.m, this.l);
                return;
        }
    }

    /**
     * Builds a kind 1 task; the value must be the send exception.
     */
    public f_2(ActivityResultRegistry registry, int index, Object value, int kind) {
        this.k = kind;
        this.m = registry;
        this.l = index;
        this.n = value;
    }

    public f_2(TextView textView, Typeface typeface, int style) {
        this.k = 3;
        this.n = textView;
        this.m = typeface;
        this.l = style;
    }
}
