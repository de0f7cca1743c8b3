/*
 * Appends one chat message to the panel's adapter list, keeps the list capped, and scrolls to the
 * newest entry. Both action branches do the same work. Nothing happens while the panel has no
 * adapter.
 */
package app.hud;

import android.text.SpannableStringBuilder;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class ChatMessageRunnable implements Runnable {
    public final int action;
    public final ChatPanel panel;
    public final SpannableStringBuilder message;

    public ChatMessageRunnable(ChatPanel panel, SpannableStringBuilder message, int action) {
        this.action = action;
        this.panel = panel;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                ChatPanel p = panel;
                RecyclerView rv = p.chatList;
                ChatAdapter holder = p.adapter;
                if (holder != null) {
                    List<ChatMessage> items = holder.items;
                    items.add(new ChatMessage(message));
                    int pos = items.size() - 1;
                    // Keep at most 40 messages.
                    if (items.size() > 40) {
                        items.remove(0);
                        holder.notifyItemRemoved(0);
                        pos--;
                    }
                    holder.notifyItemInserted(pos);

                    // The adapter is already updated even if the RecyclerView is missing.
                    // Scrolling is skipped while the user drags or a fling settles, so reading
                    // older messages is not interrupted.
                    if (rv == null) break;
                    if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        rv.scrollToPosition(pos);
                    }
                }
                break;
            }
            default: {
                ChatPanel p = panel;
                RecyclerView rv = p.chatList;
                ChatAdapter holder = p.adapter;
                if (holder != null) {
                    List<ChatMessage> items = holder.items;
                    items.add(new ChatMessage(message));
                    int pos = items.size() - 1;
                    if (items.size() > 40) {
                        items.remove(0);
                        holder.notifyItemRemoved(0);
                        pos--;
                    }
                    holder.notifyItemInserted(pos);

                    if (rv == null) break;
                    if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        rv.scrollToPosition(pos);
                    }
                }
                break;
            }
        }
    }
}
