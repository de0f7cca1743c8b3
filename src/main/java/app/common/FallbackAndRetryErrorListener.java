/*
 * Volley error listener whose behaviour is chosen by kind, with an untyped target. Kind 14 casts
 * target to a View and hides it; every other kind ignores the error.
 */
package app.common;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Volley error listener chosen by kind. Kind 14: the notifications badge request failed, so the badge is hidden. */
public final class FallbackAndRetryErrorListener implements Response.ErrorListener {
    public final int kind;
    public final Object target;

    public FallbackAndRetryErrorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 14:
                ((View) target).setVisibility(View.GONE);
                return;
            // The VolleyError itself is never read, so the cause of the failure is not logged
            // anywhere here.
            default:
                return;
        }
    }
}
