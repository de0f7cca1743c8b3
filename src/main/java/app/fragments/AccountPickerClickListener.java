/*
 * Handles a tap on a social-link row in the settings screen. With exactly one link it opens the
 * stored item's URL at once. Otherwise it lists every link in a dialog whose item taps go to
 * DialogItemClickListener case 0 with the same list, so the list order here decides which link
 * each tapped index opens.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.calbetia.roleplay.R;

import java.io.File;
import java.util.List;

import app.game.SocialLink;

public final class AccountPickerClickListener implements View.OnClickListener {
    public AccountPickerClickListener(SettingsFragment settingsFragment, List list, SocialLink socialLink, String str) {
        this.fragment = settingsFragment;
        this.items = list;
        this.item = socialLink;
        this.title = str;
    }
    public final SettingsFragment fragment;
    public final List items;


    public final SocialLink item;


    public final String title;


    @Override
    public final void onClick(View view) {
        File file = SettingsFragment.calbetiaDir;
        List list = this.items;
        // Only a size of exactly one skips the dialog; an empty list falls through and shows a
        // dialog with no entries.
        if (list.size() == 1) {
            this.fragment.openUrl(this.item.url);
            return;
        }
        String[] strArr = new String[this.items.size()];
        for (int i = 0; i < this.items.size(); i++) {
            strArr[i] = ((SocialLink) this.items.get(i)).title + "\n" + ((SocialLink) this.items.get(i)).url;
        }
        new AlertDialog.Builder(this.fragment.getHostContext(), R.style.CustomAlertDialog).setTitle(this.title).setItems(strArr, new DialogItemClickListener(this.fragment, 0, this.items)).setNegativeButton("داخستن", (DialogInterface.OnClickListener) null).show();
    }
}
