/*
 * Shows one server's details in a dialog without a title. The caller must set parcel before the
 * dialog is first shown, because onCreate reads it once; with no parcel the text views keep their
 * layout defaults. The close button gets DialogButtonListener kind 1, and sizing against the
 * activity comes last, after the content exists.
 */
package app.launcher.servers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.MainActivity;

import app.game.DialogButtonListener;
import app.game.LaunchParcel;
import app.game.GameJoinUtils;

/**
 * Opened by a tap on a server row (ItemClickListener kind 1): the server's name, its address and
 * its players, with a button that closes it.
 */
public final class ServerDialog extends Dialog {
    public MainActivity activity;
    public LaunchParcel parcel;

    public ServerDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_server);
        LaunchParcel p = this.parcel;
        if (p != null) {
            // Same fields the list row shows.
            ((TextView) findViewById(R.id.txtServerName)).setText(p.hostname);
            ((TextView) findViewById(R.id.txtServerAddress)).setText(p.nickname + ":" + p.serverPort);
            ((TextView) findViewById(R.id.txtServerPlayers)).setText(p.players + "/" + p.maxPlayers);
        }
        // For example, players 12 and maxPlayers 100 show as 12/100.
        View close = findViewById(R.id.btnServerClose);
        close.setOnClickListener(new DialogButtonListener(this, 1));
        GameJoinUtils.sizeDialog(this, this.activity);
    }
}
