/*
 * Feeds a RecyclerView in one of two modes, fixed by which constructor was used. Mode 0 inflates
 * item_notification rows into NotificationViewHolder and binds them from data as a list of
 * CrashErrorListener entries. Mode 1 inflates server_item rows into ServerViewHolder and binds
 * them from the static MainActivity.servers list. getItemCount reads the same source that binding
 * indexes into, so the row count matches the bound data.
 */
package app.launcher.callbacks;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ItemClickListener;
import app.game.PressAnimationListener;
import app.launcher.servers.ServerViewHolder;

/**
 * Adapter with two modes: 0 lists notifications from the given list,
 * 1 lists the servers of {@code MainActivity.servers}.
 */
public final class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 0 selects notifications; any other value takes the server branches.
     */
    public final int mode;
    /**
     * Holds the notification list in mode 0; in mode 1 it is handed, cast to FragmentActivity, to
     * each row's touch listener.
     */
    public Object data;

    /**
     * Server mode; data stays null here unless assigned from outside.
     */
    public ServerListAdapter() {
        this.mode = 1;
    }

    /**
     * The list is kept by reference, so later changes to it show up after the adapter is notified.
     */
    public ServerListAdapter(ArrayList notifications) {
        this.mode = 0;
        this.data = notifications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and attachToRoot false gives the row the parent's layout params
        // while leaving RecyclerView to attach it.
        switch (this.mode) {
            case 0:
                return new NotificationViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
            default:
                View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_item, parent, false);
                ServerViewHolder holder = new ServerViewHolder(list);
                // Each server row view is looked up once here, so onBindViewHolder only sets
                // values and listeners.
                holder.cardLayout     = list.findViewById(R.id.server_item_layout);
                holder.statusText     = list.findViewById(R.id.textView16);
                holder.passwordIcon   = list.findViewById(R.id.password);
                holder.nameText       = list.findViewById(R.id.textView6);
                holder.deleteButton   = list.findViewById(R.id.deleteBtn);
                holder.onlineText     = list.findViewById(R.id.online_text);
                holder.modeText = list.findViewById(R.id.textView18);
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int i) {
        switch (this.mode) {
            case 0:
                NotificationViewHolder nv = (NotificationViewHolder) vh;
                // In mode 0, data must be a List of CrashErrorListener, otherwise this cast
                // throws.
                CrashErrorListener nn = (CrashErrorListener) ((List) this.data).get(i);
                nv.t1.setText(nn.title);
                nv.t2.setText(nn.body);
                nv.t3.setText(nn.createdAt);
                // Title and body are forced to right-to-left text direction; the date keeps its
                // default direction.
                nv.t1.setTextDirection(View.TEXT_DIRECTION_RTL);
                nv.t2.setTextDirection(View.TEXT_DIRECTION_RTL);
                break;
            default:
                final ServerViewHolder holder = (ServerViewHolder) vh;

                final ImageView deleteIcon = holder.deleteButton;
                final View layout = holder.cardLayout;

                final ImageView pass = holder.passwordIcon;
                // Every field below is read from MainActivity.servers at
                // holder.getBindingAdapterPosition(), not at the i argument.
                Log.d("ServerAdapter", holder.getBindingAdapterPosition() + "");

                // When passwordProtected is false the row shows ic_password_off, otherwise
                // ic_password_on.
                if (!MainActivity.servers.get(holder.getBindingAdapterPosition()).passwordProtected) {
                    pass.setImageResource(R.drawable.ic_password_off);
                } else {
                    pass.setImageResource(R.drawable.ic_password_on);
                }
                holder.nameText.setText(MainActivity.servers.get(holder.getBindingAdapterPosition()).hostname);
                // For example players 12 and maxPlayers 50 show as "12/50".
                holder.onlineText.setText(
                        MainActivity.servers.get(holder.getBindingAdapterPosition()).players + "/"
                                + MainActivity.servers.get(holder.getBindingAdapterPosition()).maxPlayers
                );
                // Status and mode labels are fixed strings, the same for every server.
                holder.statusText.setText("Online");

                holder.modeText.setText("Mode: Android");
                // data is cast for the touch listener, so in mode 1 it must be null or of that
                // type.
                layout.setOnTouchListener(new PressAnimationListener((FragmentActivity) this.data, layout));
                // A fresh ItemClickListener with this adapter, the holder and code 1 is set on
                // every bind, replacing any listener left on a recycled row.
                layout.setOnClickListener(new ItemClickListener(this, holder, 1));
                // The delete button is hidden and its listener cleared on every bind, so no
                // recycled row keeps one.
                deleteIcon.setVisibility(View.GONE);
                deleteIcon.setOnClickListener(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        switch (this.mode) {
            case 0:
                // In mode 0, data must be non-null here or the count throws.
                return ((List) this.data).size();
            default:
                return MainActivity.servers.size();
        }
    }
}
