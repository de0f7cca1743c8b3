/*
 * Binds PlayerStat rows to a RecyclerView, each row using a Holder whose five views come from the
 * tab_player_item layout. The constructor keeps players as passed in, and filter points shown
 * either at that list or at a fresh list of matches. getItemCount and onBindViewHolder both read
 * shown, so filter must run on the thread that drives the RecyclerView; it ends with a full
 * refresh. A row counts as the user's own when its name equals username, ignoring case; the id
 * plays no part.
 */
package app.players;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calbetia.roleplay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import scoreboard.PlayerStat;

/**
 * Rows of the in-game player tab: id, name, score and ping of each PlayerStat. The signed-in user's
 * own row is highlighted and shows the account avatar. filter narrows the rows to names (or ids)
 * containing the search text.
 */
public final class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.Holder> {
    /**
     * Kept by reference, not copied, so while no filter is set, rows the caller adds appear here
     * once the caller notifies the adapter.
     */
    public final ArrayList players;
    public final String username;
    public final String photoUrl;
    /** The rows shown: players itself while no search text is set. */
    public List shown;

    public PlayerAdapter(ArrayList players, String username, String photoUrl) {
        this.players = players;
        this.username = username;
        this.photoUrl = photoUrl;
        this.shown = players;
    }

    public final void filter(String text) {
        // Null, empty and whitespace-only text all clear the filter. The query is trimmed and
        // lower-cased with Locale.ROOT, so matching does not depend on the device language.
        String query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            shown = players;
        } else {
            ArrayList<PlayerStat> matches = new ArrayList<>();
            for (Object o : players) {
                PlayerStat stat = (PlayerStat) o;
                // A row matches when its name contains the query or the query is exactly its id.
                // For example "ali" matches "Alicia", and "12" matches id 12 but not id 120,
                // though a name containing "12" still matches.
                if ((stat.name != null && stat.name.toLowerCase(Locale.ROOT).contains(query))
                        || String.valueOf(stat.id).equals(query)) {
                    matches.add(stat);
                }
            }
            // shown is now a snapshot, so players added to the list later are left out until
            // filter runs again.
            shown = matches;
        }
        // Full refresh, because the row set can change in any way.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_player_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PlayerStat stat = (PlayerStat) shown.get(position);
        holder.id.setText(String.valueOf(stat.id));
        holder.name.setText(stat.name);
        holder.score.setText(String.valueOf(stat.score));
        holder.ping.setText(String.valueOf(stat.ping));
        // A null name is never treated as the user's own row, and a null username never matches
        // because equalsIgnoreCase(null) is false.
        boolean own = stat.name != null && stat.name.equalsIgnoreCase(username);
        // The own row is marked through the view's activated state, which the row's drawables can
        // react to.
        holder.itemView.setActivated(own);
        if (own && photoUrl != null && !photoUrl.isEmpty()) {
            // Only the own row loads the photo, cropped to a circle, with ic_person shown while it
            // loads and if it fails.
            Glide.with(holder.avatar).load(photoUrl).transform(new CircleCrop())
                    .placeholder(R.drawable.ic_person).error(R.drawable.ic_person).into(holder.avatar);
        } else {
            // Holders are recycled, so any pending load is cleared and the default icon restored.
            // Otherwise a reused row could keep showing the user's photo for another player.
            Glide.with(holder.avatar).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.ic_person);
        }
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView id;
        public final TextView name;
        public final TextView score;
        public final TextView ping;
        public final ImageView avatar;

        public Holder(View view) {
            super(view);
            id = view.findViewById(R.id.player_id);
            name = view.findViewById(R.id.player_name);
            score = view.findViewById(R.id.player_score);
            ping = view.findViewById(R.id.player_ping);
            avatar = view.findViewById(R.id.player_avatar);
        }
    }
}
