/*
 * Binds a list of ChatMessage entries to chat rows in a RecyclerView and styles each row from
 * settings held by the owning ChatPanel. onCreateViewHolder inflates a row, attaches a click
 * listener and a long-click listener that swallows the press, and wraps the row in a
 * ChatLineHolder. onBindViewHolder then fills that holder from the message at the given position.
 * Blank messages collapse their row completely, and each row fades and slides into place when it
 * is attached.
 */
package app.hud;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import app.listeners.ActionListener;

import java.util.ArrayList;
import java.util.List;

public final class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ChatPanel host;
    /**
     * The caller's list is stored directly, not copied, and both getItemCount and binding read it,
     * so any change to it needs the usual adapter notifications.
     */
    public final List items;
    public final LayoutInflater inflater;

    public ChatAdapter(ChatPanel chatPanel, SAMP samp, ArrayList arrayList) {
        this.host = chatPanel;
        this.items = arrayList;
        this.inflater = LayoutInflater.from(samp);
    }

    @Override // recycler.ItemAdapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // recycler.ItemAdapter
    public final void onBindViewHolder(RecyclerView.ViewHolder x0Var, int i) {
        ChatLineHolder chatLineHolder = (ChatLineHolder) x0Var;
        View view = chatLineHolder.itemView;
        View divider = chatLineHolder.divider;
        TextView textView = chatLineHolder.text;
        SpannableStringBuilder spannableStringBuilder = ((ChatMessage) this.items.get(i)).text;
        // Whitespace-only text hides the text, divider and row with GONE (8) so the row takes no
        // space. The else branch restores VISIBLE (0) because a recycled holder may still be
        // hidden from an earlier blank message.
        if (spannableStringBuilder.toString().trim().isEmpty()) {
            textView.setVisibility(8);
            divider.setVisibility(8);
            view.setVisibility(8);
            return;
        } else {
            textView.setVisibility(0);
            divider.setVisibility(0);
            view.setVisibility(0);
        }
        ChatPanel chatPanel = this.host;
        // Unit 0 is pixels, so tenDp is used as a size that is already converted to pixels.
        textView.setTextSize(0, chatPanel.tenDp);
        textView.setIncludeFontPadding(false);
        textView.setLineSpacing(0.0f, 1.0f);
        // Text containing Arabic script gets first-strong direction (1) so it lays out
        // right-to-left, and all other text is forced left-to-right (3). Alignment 5 (view start)
        // and START gravity then follow that direction.
        textView.setTextDirection(KurdishTransliterator.hasArabicScript(spannableStringBuilder.toString()) ? 1 : 3);
        textView.setTextAlignment(5);
        textView.setGravity(8388611);
        Typeface typeface = chatPanel.font;
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        textView.setText(spannableStringBuilder);
        // The divider takes the colour of the first ForegroundColorSpan in the message, so a line
        // whose first coloured run is red gets a red rule. With no span it uses the text view's
        // current colour.
        int currentTextColor = -1;
        if (spannableStringBuilder.length() > 0) {
            ForegroundColorSpan[] foregroundColorSpanArr = (ForegroundColorSpan[]) spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), ForegroundColorSpan.class);
            if (foregroundColorSpanArr != null && foregroundColorSpanArr.length > 0) {
                currentTextColor = foregroundColorSpanArr[0].getForegroundColor();
            } else {
                currentTextColor = textView.getCurrentTextColor();
            }
        }
        divider.setBackgroundColor(currentTextColor);
    }

    @Override // recycler.ItemAdapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = this.inflater.inflate(R.layout.chatline, viewGroup, false);
        // Each row gets an ActionListener built with mode 3 and this adapter as its target.
        inflate.setOnClickListener(new ActionListener(3, this));
        // Long presses are consumed here so they trigger nothing further on the row.
        inflate.setOnLongClickListener(new ConsumeLongClickListener());
        return new ChatLineHolder(inflate);
    }

    @Override // recycler.ItemAdapter
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder x0Var) {
        View view = ((ChatLineHolder) x0Var).itemView;
        // Alpha and offset are reset before animating because a recycled view may still hold the
        // end state of its last animation. The row then rises 10 px and fades in over 160 ms with
        // deceleration.
        view.setAlpha(0.0f);
        view.setTranslationY(10.0f);
        view.animate().alpha(1.0f).translationY(0.0f).setDuration(160L).setInterpolator(new DecelerateInterpolator()).start();
    }
}
