/*
 * Looks up the text view and the "hr" divider once per inflated chat row so that binding can reuse
 * them without calling findViewById again.
 */
package app.hud;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.roleplay.R;

public final class ChatLineHolder extends RecyclerView.ViewHolder {
    public final View divider;
    public final TextView text;

    public ChatLineHolder(View view) {
        super(view);
        this.text = (TextView) view.findViewById(R.id.text);
        this.divider = view.findViewById(R.id.hr);
    }
}
