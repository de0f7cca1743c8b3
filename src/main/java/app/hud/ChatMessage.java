/*
 * Holds one styled chat line as a SpannableStringBuilder, and ChatAdapter binds one of these per
 * row.
 */
package app.hud;

import android.text.SpannableStringBuilder;

public final class ChatMessage {
    public final SpannableStringBuilder text;

    public ChatMessage(SpannableStringBuilder spannableStringBuilder) {
        this.text = spannableStringBuilder;
    }
}
