/*
 * Click handler shared by two lists, chosen by mode. Mode 0 handles DialogListAdapter rows with
 * ItemViewHolder: a tap on a different row moves the highlight with animations and records the
 * selection in DialogManager, and a tap on the selected row sends response 1 through
 * onRowClick.target. Any other mode handles ServerListAdapter rows with ServerViewHolder and opens
 * a ServerDialog for the LaunchParcel at that row's index in MainActivity.launchParcels.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;

import app.game.LaunchParcel;
import app.launcher.callbacks.ServerListAdapter;
import app.launcher.servers.ServerDialog;
import app.launcher.servers.ServerViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import select.RowSelectHandler;

import com.calbetia.roleplay.game.ui.dialog.DialogManager;
import com.calbetia.roleplay.launcher.MainActivity;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Cast according to mode; pairing a mode with the other adapter or holder type throws
     * ClassCastException.
     */
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder viewHolder;

    public ItemClickListener(RecyclerView.Adapter dialogListAdapter, RecyclerView.ViewHolder viewHolder, int i) {
        this.mode = i;
        this.adapter = dialogListAdapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                ItemViewHolder holder = (ItemViewHolder) this.viewHolder;
                ImageView itemBg = holder.imageBackground;
                int oldPosition = ((DialogListAdapter) this.adapter).selectedPosition;
                int i = holder.getAdapterPosition();
                if (i != oldPosition) {
                    // Null until some row has been bound as selected or tapped; the old highlight
                    // animates out and then takes no space.
                    if (((DialogListAdapter) this.adapter).selectedBackground != null) {
                        ((DialogListAdapter) this.adapter).selectedBackground.startAnimation(((DialogListAdapter) this.adapter).hideAnimation);
                        ((DialogListAdapter) this.adapter).selectedBackground.setVisibility(View.GONE);
                    }

                    int newPosition = holder.getAdapterPosition();
                    ((DialogListAdapter) this.adapter).selectedPosition = newPosition;

                    ((DialogListAdapter) this.adapter).selectedBackground = itemBg;

                    itemBg.startAnimation(((DialogListAdapter) this.adapter).showAnimation);
                    itemBg.setVisibility(View.VISIBLE);
                    RowSelectHandler it = ((DialogListAdapter) this.adapter).onRowSelect;
                    int position = holder.getAdapterPosition();

                    String str = holder.textFields[0].getText().toString();

                    // A position of -1 means the holder has no adapter position: the highlight has
                    // already moved, but no selection is recorded.
                    if (position != -1) {
                        DialogManager dialogManager = (DialogManager) it.task;
                        dialogManager.selectedItem = position;
                        dialogManager.selectedText = str;
                    }
                } else {
                    // With no onRowClick handler, a second tap on the selected row does nothing.
                    if (!(((DialogListAdapter) this.adapter).onRowClick == null)) {
                        // Clicking the already selected item confirms it
                        v.startAnimation(((DialogListAdapter) this.adapter).clickAnimation);
                        DialogManager dialog = (DialogManager) ((DialogListAdapter) this.adapter).onRowClick.target;
                        // Sends the selection stored by the earlier tap or bind, not values read
                        // from this row.
                        dialog.sendResponse(1, dialog.selectedItem, dialog.selectedText);
                    }
                }
                return;
            }
            default: {
                // Open the dialog for the clicked launcher entry
                MainActivity activity = (MainActivity) ((ServerListAdapter) this.adapter).data;
                ServerViewHolder holder = (ServerViewHolder) this.viewHolder;
                int position = holder.getAdapterPosition();
                // As above, -1 means the holder has no adapter position: nothing to open.
                if (position == -1) {
                    return;
                }
                // Uses the row index directly in the static list, so that list must be in the same
                // order as the adapter's rows.
                LaunchParcel item = (LaunchParcel) MainActivity.launchParcels.get(holder.getAdapterPosition());
                ServerDialog dialog = new ServerDialog(activity);
                // Fields are filled after construction and before show.
                dialog.activity = activity;
                dialog.parcel = item;
                dialog.show();

                return;
            }
        }
    }
}
