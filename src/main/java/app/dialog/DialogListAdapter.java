/*
 * RecyclerView adapter that shows dialog rows in up to four text columns. Binding position 0 while
 * measured is false scans every item to find the column count and the widest cell in each column.
 * Every later bind reuses those shared values, so all rows line up. Each bind also shows or hides
 * the row highlight. For the selected row, it writes the position and the column-0 text into the
 * DialogManager reached through onRowSelect.task. Taps go to ItemClickListener mode 0, which moves
 * selectedPosition and selectedBackground.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.game.ui.dialog.DialogManager;

import java.util.ArrayList;

import app.game.GameJoinUtils;
import listeners.RowClickHandler;
import select.RowSelectHandler;

/**
 * RecyclerView Adapter for displaying selectable dialog list items.
 */
public final class DialogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final SAMP samp;
    public RowSelectHandler onRowSelect;
    public final ArrayList<String> items;
    /**
     * Background view of the row currently highlighted; ItemClickListener hides it when another
     * row is picked.
     */
    public ImageView selectedBackground;
    /**
     * When true, each item is split on tab characters into columns; when false, the whole item
     * goes into column 0.
     */
    public final boolean multiColumn;
    /**
     * Starts at 0, so the first row is highlighted when it is first bound.
     */
    public int selectedPosition = 0;
    public final Animation showAnimation;
    public RowClickHandler onRowClick;
    public final Animation clickAnimation;
    public final Animation hideAnimation;
    public int columnCount = 1; // number of visible columns (1 to 4)
    public boolean wrapContent = false;
    /**
     * Pixel width for each of the four columns, grown to the widest measured cell; the size
     * matches ItemViewHolder.textFields.
     */
    public final int[] columnWidths = {0, 0, 0, 0};
    /**
     * While false, binding position 0 recomputes columnWidths and columnCount from all items.
     */
    public boolean measured = false;

    public DialogListAdapter(
            ArrayList<String> items,
            SAMP samp,
            Animation showAnimation,
            Animation hideAnimation,
            Animation clickAnimation,
            boolean multiColumn) {
        this.showAnimation = showAnimation;
        this.hideAnimation = hideAnimation;
        this.clickAnimation = clickAnimation;
        this.multiColumn = multiColumn;
        this.items = items;
        this.samp = samp;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        ImageView itemBg = itemHolder.imageBackground;
        View itemView = itemHolder.itemView;
        TextView[] columns = itemHolder.textFields;

        // Determine maximum columns needed and calculate column widths
        if (itemHolder.getAdapterPosition() == 0 && !measured) {
            TextView c = columns[0];
            // Reset before rescanning so maxima from earlier contents are not kept.
            columnWidths[0] = 0;
            columnWidths[1] = 0;
            columnWidths[2] = 0;
            columnWidths[3] = 0;
            columnCount = 1;
            for (int i = 0; i < items.size(); i++) {
                String item = items.get(i);
                SAMP samp = this.samp;
                if (!multiColumn) {
                    CharSequence formatted = GameJoinUtils.formatColors(item);
                    // Width is the measured formatted text plus the getUiScale value, truncated
                    // when stored; e.g. 120.6 + 10 stores 130 if no earlier item was wider.
                    float width = GameJoinUtils.measureTextWidth(formatted.toString(), c.getPaint()) + GameJoinUtils.getUiScale(samp);
                    if (columnWidths[0] < width) {
                        columnWidths[0] = (int) width;
                    }
                } else {
                    String[] items0 = item.split("\t");
                    int ilen = items0.length;
                    // Only four TextViews exist, so fields past the fourth are neither measured
                    // nor shown; "a\tb\tc\td\te" counts as 4.
                    if (ilen > 4) {
                        ilen = 4;
                    }
                    // Keeps the largest field count over all items, so rows with fewer fields
                    // still reserve the empty columns.
                    if (columnCount < ilen) columnCount = ilen;
                    for (int j = 0; j < ilen; j++) {
                        String item1 = items0[j];
                        CharSequence formatted = GameJoinUtils.formatColors(item1);
                        float width = GameJoinUtils.measureTextWidth(formatted.toString(), c.getPaint()) + GameJoinUtils.getUiScale(samp);
                        if (columnWidths[j] < width) {
                            columnWidths[j] = (int) width;
                        }
                    }
                }
            }
        }
        for (int column = 0; column < 4; column++) {
            if (columnCount <= column) {
                // GONE rather than INVISIBLE, so unused columns take no space.
                columns[column].setVisibility(View.GONE);
            } else {
                columns[column].setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = columns[column].getLayoutParams();
                lp.width = columnWidths[column];
                columns[column].setLayoutParams(lp);
                // Reset each visible column before filling it
                columns[column].setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
                columns[column].setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                // Cleared because a recycled holder may still show another row's text.
                columns[column].setText("");
            }
        }

        // Set the text content, applying color codes
        String item = items.get(itemHolder.getAdapterPosition());
        String[] itemFields;

        if (!multiColumn) {
            columns[0].setText(GameJoinUtils.formatColors(item));
        } else {
            itemFields = item.split("\t");
            int max = itemFields.length;
            if (max > 4) max = 4;

            for (int column = 0; column < 4; column++) {
                // Only existing fields are written; with 2 fields and columnCount 3, column 2
                // keeps the empty text set above.
                if (max > column)
                    columns[column].setText(GameJoinUtils.formatColors(itemFields[column]));
            }
        }

        // Manage visual selection state
        if (selectedPosition == itemHolder.getAdapterPosition()) {
            selectedBackground = itemBg;
            itemBg.setVisibility(View.VISIBLE);

            RowSelectHandler it = onRowSelect;
            int i = itemHolder.getAdapterPosition();
            // The stored text is column 0 as displayed after color formatting, not the full
            // tab-separated item.
            String str = itemHolder.textFields[0].getText().toString();

            // A position of -1 means the holder has no adapter position, so nothing is recorded;
            // onRowSelect must already be set, or reading task throws.
            if (i != -1) {
                DialogManager dialogManager = (DialogManager) it.task;
                dialogManager.selectedItem = i;
                dialogManager.selectedText = str;
            }
        } else {
            itemBg.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width =
                (!wrapContent) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        itemView.setLayoutParams(lp);

        // Set click listener to update selection
        itemView.setOnClickListener(new ItemClickListener(this, holder, 0));
    }

    /**
     * Inflates the item layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.dialog_item, parent, false);
        return new ItemViewHolder(view);
    }

    /** Rebinds every row, so new column widths and wrapContent take effect. */
    public final void updateLayout() {
        notifyDataSetChanged();
    }
}
