/*
 * Reports a failed profile request back to the settings screen: caseId 0 is for the password
 * change and any other value for the username change. Either way the matching save button is
 * re-enabled and the error text is shown as a failed status. It also fills the three server link
 * rows from SocialLinks.
 */
package app.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

import app.game.SocialLinks;

public final class ProfileErrorListener implements Response.ErrorListener {
    public final int caseId;
    public ProfileErrorListener(SettingsFragment fragment, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
    }
    public final SettingsFragment fragment;


    public void setupSocialLinks() {
        File file = SettingsFragment.calbetiaDir;
        // Skips binding when the fragment is not ready, so the rows are left as they are.
        if (!this.fragment.isFragmentReady()) {
            return;
        }
        SettingsFragment settingsFragment = this.fragment;
        settingsFragment.bindServerRow(settingsFragment.discordButton, this.fragment.discordUrlText, "Discord", SocialLinks.discordLinks);
        SettingsFragment settingsFragment2 = this.fragment;
        settingsFragment2.bindServerRow(settingsFragment2.youtubeButton, this.fragment.youtubeUrlText, "YouTube", SocialLinks.youtubeLinks);
        SettingsFragment settingsFragment3 = this.fragment;
        settingsFragment3.bindServerRow(settingsFragment3.websiteButton, this.fragment.websiteUrlText, "ماڵپەڕ", SocialLinks.websiteLinks);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        switch (this.caseId) {
            case 0:
                // Re-enabling the button lets the user retry after the failed request.
                this.fragment.savePasswordButton.setEnabled(true);
                this.fragment.showProfileStatus(SettingsFragment.describeError(volleyError), false);
                return;
            default:
                this.fragment.saveUsernameButton.setEnabled(true);
                this.fragment.showProfileStatus(SettingsFragment.describeError(volleyError), false);
                return;
        }
    }
}
