/*
 * Runs SuggestionsActivity against StubBackend. Each test signs in, or stores a session the
 * backend rejects, and then builds the screen. It reads the screen's fields and the "suggestions"
 * list in StubStore. After StubStore.reset that list holds two entries, and every count here
 * starts from those two. The card and visibility helpers read rows of the built screen, so screen
 * must be set first.
 */
package com.calbetia.roleplay.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import backend.StubBackend;
import backend.StubStore;

import com.calbetia.roleplay.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Wait;
import testutil.SignIn;

/** SuggestionsActivity: sending a suggestion and reading the admins' replies. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    /**
     * Set by each test before card or visibility reads it.
     */
    private SuggestionsActivity screen;

    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.ensureStarted();
    }

    @Before
    public void signIn() {
        StubStore.reset();
        // Reset before sign-in, so the session is stored on freshly reset data.
        SignIn.ali("test-ali");
    }


    /**
     * Text of the view with the given id inside the list child at index. The index counts attached
     * children, so only rows already laid out are reachable.
     */
    private String card(int index, int id) {
        return ((TextView) screen.suggestionList.getChildAt(index).findViewById(id)).getText().toString();
    }

    private int visibility(int index, int id) {
        return screen.suggestionList.getChildAt(index).findViewById(id).getVisibility();
    }

    /**
     * Two seeded suggestions must be listed before sending, then three after it.
     */
    @Test
    public void sentSuggestionIsListedWithTheRepliesOfEarlierOnes() throws Exception {
        screen = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        assertTrue(Wait.stepping(() -> screen.suggestionList.getChildCount() == 2));

        // The input carries spaces on both sides; the stored and shown message is the trimmed
        // text.
        screen.suggestionInput.setText("  Please add a taxi job ");
        screen.sendButton.performClick();
        assertTrue(Wait.stepping(() -> screen.suggestionList.getChildCount() == 3));

        // Index 2 because the store appends after the two seeded entries, while the screen lists
        // newest first.
        assertEquals("Please add a taxi job", StubStore.list("suggestions").get(2).get("message"));
        assertEquals("", screen.suggestionInput.getText().toString());
        assertEquals("Suggestion received, thank you", screen.statusText.getText().toString());
        assertTrue(screen.sendButton.isEnabled());
        // Newest first: the new one waits for a reply, the oldest carries the admins' answer.
        assertEquals("Please add a taxi job", card(0, R.id.txtSuggestItemMessage));
        // The new card shows the waiting marker and hides the reply box until an admin answers.
        assertEquals(View.VISIBLE, visibility(0, R.id.txtSuggestWaiting));
        assertEquals(View.GONE, visibility(0, R.id.boxAdminReply));
        assertEquals("A fishing job would be nice", card(1, R.id.txtSuggestItemMessage));
        assertEquals(View.GONE, visibility(1, R.id.boxAdminReply));
        assertEquals("Please add more police cars", card(2, R.id.txtSuggestItemMessage));
        assertEquals("2025-02-01 10:00:00", card(2, R.id.txtSuggestItemTime));
        assertEquals(View.VISIBLE, visibility(2, R.id.boxAdminReply));
        assertEquals("Coming in the next update", card(2, R.id.txtSuggestItemReply));
    }

    @Test
    public void tooShortSuggestionIsRefusedWithoutARequest() throws Exception {
        screen = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        // " ab " trims to two characters, below the minimum. The status is set at once, no request
        // is made and the store keeps its two entries.
        screen.suggestionInput.setText(" ab ");
        screen.sendButton.performClick();

        assertEquals("تکایە پەیامەکەت بنووسە (لانی کەم ٣ پیت)", screen.statusText.getText().toString());
        assertTrue(screen.sendButton.isEnabled());
        assertEquals(2, StubStore.list("suggestions").size());
    }

    @Test
    public void rejectedSessionShowsTheServerError() throws Exception {
        // A token the backend rejects: sending fails with the server's error text, and the list
        // stays empty because loading failed too.
        new UserSession(RuntimeEnvironment.getApplication())
                .createSession("Ali_Karwan", "ali@example.com", "None", "None", "stale-token", true);
        screen = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        screen.suggestionInput.setText("Please add a taxi job");
        screen.sendButton.performClick();

        assertTrue(Wait.stepping(() -> "Not logged in".contentEquals(screen.statusText.getText())));
        assertTrue(screen.sendButton.isEnabled());
        // No rows at all, so the seeded suggestions were never shown under this session.
        assertEquals(0, screen.suggestionList.getChildCount());
        assertEquals(2, StubStore.list("suggestions").size());
    }
}
