/*
 * Mutable holder for alert-dialog settings: title, message, icon, custom and footer views, a list
 * adapter with its item listener and checked item, negative text, button listeners, and a keepOpen
 * flag that DialogItemClickListener reads. All fields are public and are set directly after
 * construction.
 */
package app.update;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class AlertParams {
    public CharSequence message;
    public String tag;
    public CharSequence title;
    public boolean keepOpen;
    public View footerView;
    public Object userData;
    public DialogInterface.OnClickListener itemClickListener;
    public DialogInterface.OnClickListener positiveListener;
    public final ContextThemeWrapper context;
    public ListAdapter adapter;
    public int checkedItem;
    public CharSequence negativeText;
    public final LayoutInflater inflater;
    public Drawable icon;
    public View customView;
    public boolean cancelable;
    public DialogInterface.OnClickListener negativeListener;

    public AlertParams(ContextThemeWrapper contextThemeWrapper) {
        this.context = contextThemeWrapper;
        // -1 marks no list item as checked, since list positions start at 0. Dialogs also start
        // out cancelable.
        this.checkedItem = -1;
        this.cancelable = true;
        // The inflater is fetched once from the themed context through the "layout_inflater"
        // system service.
        this.inflater = (LayoutInflater) contextThemeWrapper.getSystemService("layout_inflater");
    }
}
