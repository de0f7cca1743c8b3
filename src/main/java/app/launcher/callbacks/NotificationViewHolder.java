/*
 * Keeps a notification row's title, body and date TextViews, looked up once per inflated view so
 * binding only sets their text.
 */
package app.launcher.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.roleplay.R;

public final class NotificationViewHolder extends RecyclerView.ViewHolder {
    public final TextView t1, t2, t3;
    public NotificationViewHolder(View v) {
        super(v);
        t1 = v.findViewById(R.id.txtNotifTitle);
        t2 = v.findViewById(R.id.txtNotifBody);
        t3 = v.findViewById(R.id.txtNotifDate);
    }
}
