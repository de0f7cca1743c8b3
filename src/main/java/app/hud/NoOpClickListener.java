/*
 * Click listener whose onClick does nothing at all.
 */
package app.hud;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {}
}
