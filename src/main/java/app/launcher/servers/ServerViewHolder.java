/*
 * Keeps a row's views in public fields so ServerListAdapter can reach them directly. The
 * constructor only passes the row view on, so every field stays null until the adapter assigns it.
 */
package app.launcher.servers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of {@code server_item}; ServerListAdapter fills the view fields once when it builds the
 * holder, so binding needs no lookups.
 */
public final class ServerViewHolder extends RecyclerView.ViewHolder {
    public View cardLayout;
    public TextView statusText;
    public TextView nameText;
    public TextView onlineText;
    public TextView modeText;
    public ImageView passwordIcon;
    public ImageView deleteButton;

    public ServerViewHolder(View itemView) {
        super(itemView);
    }
}
