/*
 * Caches one dialog row's views: the highlight background and four text fields in fixed column
 * order. DialogListAdapter can then index columns 0 to 3 directly, and ItemClickListener can read
 * column 0's text. The itemView field shadows the superclass field of the same name and holds the
 * same view.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetia.roleplay.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final View itemView;
    public final ImageView imageBackground;
    public final TextView[] textFields;

    public ItemViewHolder(View view) {
        super(view);
        this.itemView = view;
        this.textFields = new TextView[4];
        this.imageBackground = view.findViewById(R.id.item_bg);

        this.textFields[0] = (TextView) view.findViewById(R.id.item_field1);
        this.textFields[1] = (TextView) view.findViewById(R.id.item_field2);
        this.textFields[2] = (TextView) view.findViewById(R.id.item_field3);
        this.textFields[3] = (TextView) view.findViewById(R.id.item_field4);
    }
}
