/*
 * One dialog item listener shared by two uses and picked by caseId: case 0 opens the URL of the
 * tapped social link, and any other case restarts the login screen on a fresh task, passing along
 * a message string.
 */
package app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.calbetia.roleplay.launcher.AuthActivity;

import java.io.File;
import java.util.List;

import app.game.SocialLink;

public final class DialogItemClickListener implements DialogInterface.OnClickListener {
    public final int caseId;
    public final Object owner;
    public final Object payload;

    public DialogItemClickListener(Object obj, int i, Object obj2) {
        this.caseId = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int caseId = this.caseId;
        Object obj = this.payload;
        Object obj2 = this.owner;
        switch (caseId) {
            case 0:
                SettingsFragment settingsFragment = (SettingsFragment) obj2;
                List list = (List) obj;
                File file = SettingsFragment.calbetiaDir;
                // The tapped position indexes the payload list, so it must be the same list, in
                // the same order, that filled the dialog.
                settingsFragment.openUrl(((SocialLink) list.get(which)).url);
                return;
            default:
                Activity activity = (Activity) obj2;
                String msg = (String) obj;
                Intent intent = new Intent(activity, AuthActivity.class);
                // Clearing the task leaves the login screen as its root, and finishing this
                // activity afterwards removes it as well; the extras carry a flag and the message
                // text for the login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("other_device", true);
                intent.putExtra("other_device_msg", msg);
                activity.startActivity(intent);
                activity.finish();
                return;
        }
    }
}
