/*
 * Routes list-item taps in a dialog to the item listener stored in AlertParams. It passes the
 * dialog held by the BanSyncWatcher and the tapped position, then dismisses that dialog unless
 * keepOpen is set.
 */
package app.update;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.game.BanSyncWatcher;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams dialogParams;
    public final BanSyncWatcher dialogHolder;

    public DialogItemClickListener(AlertParams alertParams, BanSyncWatcher banSyncWatcher) {
        this.dialogParams = alertParams;
        this.dialogHolder = banSyncWatcher;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        AlertParams alertParams = this.dialogParams;
        DialogInterface.OnClickListener onClickListener = alertParams.itemClickListener;
        BanSyncWatcher banSyncWatcher = this.dialogHolder;
        // itemClickListener must be non-null here. The tapped position is passed as the listener's
        // "which" argument.
        onClickListener.onClick(banSyncWatcher.dialog, position);
        if (!alertParams.keepOpen) {
            banSyncWatcher.dialog.dismiss();
        }
    }
}
