package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.g_2;

import app.results.ResultHolder;

import com.calbetia.roleplay.game.SAMP;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The kind k picks the action. m and n must hold the types that case casts them to, or run throws
 * ClassCastException.
 */
public final class f_2 implements Runnable {

    public final int k;
    public final Object m;
    public final Object n;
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
            case 0:
                {
                    g_2 registry = (g_2) this.m;
                    Object value = ((ResultHolder) this.n).value;
                    // With no key for this index, the result is dropped.
                    String key = (String) registry.b.get(this.l);
                    if (key != null) {
                        androidx.activity.result.e_2 entry = (androidx.activity.result.e_2) registry.f.get(key);
                        if (entry != null) {
                            androidx.activity.result.b_2 callback = entry.a;
                            if (callback != null) {
                                // The callback runs only if the key was still in registry.e.
                                // Removing it there first means a repeated delivery for the same
                                // key finds nothing to remove and does not call back again.
                                if (registry.e.remove(key)) {
                                    callback.a(value);
                                }
                                return;
                            }
                        }
                        // no active callback: keep the result until one is registered
                        registry.h.remove(key);
                        registry.g.put(key, value);
                    }
                    return;
                }
            case 1:
                {
                    g_2 registry = (g_2) this.m;
                    Intent intent = new Intent()
                            .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                            .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                                    (IntentSender.SendIntentException) this.n);
                    // Reports the send failure as a result for this index, with code 0 and the
                    // exception as an extra.
                    registry.a(this.l, 0, intent);
                    return;
                }
            case 2:
                SAMP sAMP = (SAMP) this.m;
                // Messages are dropped when no overlay is attached.
                if (SAMP.getOverlay(sAMP) != null) {
                    SAMP.getOverlay(sAMP).addSystemMessage((String) this.n, this.l);
                    return;
                }
                return;
            case 3:
                ((TextView) this.n).setTypeface((Typeface) this.m, this.l);
                return;
            default:
                ((BottomSheetBehavior) this.m).C((View) this.n, this.l, false);
                return;
        }
    }

    /**
     * Builds a kind 0 or kind 1 task. For kind 0 the value must be a ResultHolder; for kind 1 it
     * must be the send exception.
     */
    public f_2(g_2 registry, int index, Object value, int kind) {
        this.k = kind;
        this.m = registry;
        this.l = index;
        this.n = value;
    }

    /**
     * Always kind 3. When run, applies the typeface and style to the text view.
     */
    public f_2(TextView textView, Typeface typeface, int style) {
        this.k = 3;
        this.n = textView;
        this.m = typeface;
        this.l = style;
    }
}
