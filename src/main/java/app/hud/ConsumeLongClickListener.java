/*
 * Long-click handler that returns true, marking each long press as handled.
 */
package app.hud;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
