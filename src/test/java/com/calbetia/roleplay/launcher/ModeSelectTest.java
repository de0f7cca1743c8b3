/*
 * Opens the mode screen with "racing" saved as the mode. Racing and warfare must only show their
 * coming-soon toasts and keep the screen open. Roleplay must finish the screen and overwrite the
 * saved mode with "roleplay".
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calbetia.roleplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game mode screen: roleplay is kept, the other modes answer "coming soon". */
@RunWith(RobolectricTestRunner.class)
public class ModeSelectTest {

    @Test
    public void roleplayIsKeptAndOtherModesAreComingSoon() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the activity reads "racing" when it is created.
        app.getSharedPreferences("lobby_mode", Context.MODE_PRIVATE).edit().putString("mode", "racing").commit();
        ModeSelectActivity activity = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();

        activity.findViewById(R.id.cardModeRacing).performClick();
        assertEquals("پێشبڕکێ — بەم زووانە", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cardModeWarfare).performClick();
        assertEquals("جەنگ — بەم زووانە", ShadowToast.getTextOfLatestToast());
        // Neither of the toast-only cards closes the screen.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cardModeRoleplay).performClick();
        assertTrue(activity.isFinishing());
        // The saved "racing" is replaced, so the choice is stored even when another mode was kept
        // before.
        assertEquals("roleplay",
                app.getSharedPreferences("lobby_mode", Context.MODE_PRIVATE).getString("mode", null));
    }
}
