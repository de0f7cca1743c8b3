/*
 * Dialog button listener that writes a fixed message into a text view and makes its container
 * visible. LoginCallback uses it as the cancel action, so the other-device reason stays on screen
 * after the dialog closes.
 */
package app.launcher.callbacks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Cancel action for the logged-in-on-another-device dialog: just show the message. */
public final class ShowMessageClickListener implements DialogInterface.OnClickListener {
    public final TextView messageText;
    public final String message;
    public final LinearLayout messageLayout;

    public ShowMessageClickListener(TextView messageText, String message, LinearLayout messageLayout) {
        this.messageText = messageText;
        this.message = message;
        this.messageLayout = messageLayout;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        messageText.setText(message);
        messageLayout.setVisibility(View.VISIBLE);
    }
}
