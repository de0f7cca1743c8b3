/*
 * Drives the game activity the way the engine would, by calling its entry points directly and
 * checking both the views and the engine call log. A new activity is started before every test.
 * Each test then calls an entry point and runs the main looper with idle so that posted UI work
 * takes effect. When a test needs list rows, it lays the window out before looking up view
 * holders. takeCalls clears the probe's log as it reads it, so an exact-match assertion sees only
 * the calls made since the previous read.
 */
package com.calbetia.roleplay.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.ui.FadingEdgeLayout;
import com.calbetia.roleplay.launcher.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.game.LiveStreamStatus;
import app.hud.ChatMessage;
import app.hud.TypefaceSpan;
import testutil.Wait;
import testutil.Game;

/**
 * The game screen: SAMP started with the intent START builds, on the engine stand-in; the
 * test calls SAMP's entry points as the engine does and reads what reaches the engine from the probe.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Activity under test; startGame replaces it before each test.
     */
    private SAMP samp;

    @Before
    public void startGame() {
        // Runs before every test, so each test works on a newly started activity.
        samp = Game.start();
    }

    private static void idle() {
        // Runs pending main-looper work; entry points that post UI changes need this before their
        // effect can be asserted.
        Wait.idle();
    }

    /** Lays the whole window out at 1280x720, so lists create and bind their rows. */
    private void layout() {
        layout(1280, 720);
    }

    /** Lays the whole window out at the given size. */
    private void layout(int width, int height) {
        View decor = samp.getWindow().getDecorView();
        // EXACTLY specs force the decor to the given size whatever its layout params are. measure
        // runs before layout because layout places children at their measured sizes.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
    }

    private <T extends View> T view(int id) {
        // Searches the whole window, so it finds views in any panel. The result takes whatever
        // type the caller assigns it to, and a wrong type fails there with a ClassCastException.
        return samp.getWindow().getDecorView().findViewById(id);
    }

    private View loadingScreen() {
        // The loading screen is reached as the parent of its background image, and visibility is
        // asserted on that parent.
        return (View) view(R.id.background_image_1).getParent();
    }

    private static byte[] b(String s) {
        // showDialog takes byte arrays, so test text is encoded as UTF-8 first.
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // Sends a single event at (1, 1) with no metastate; callers send DOWN and UP separately to
        // model a press and a release.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0));
    }

    private void pressBack() {
        // Only the key-down is dispatched; the back handling in these tests reacts to it.
        samp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void typeAndSend(String text) {
        // The keyboard and chat input are opened first, as a user would open them, before the text
        // is set and the IME send action passes the line on.
        samp.showKeyboard();
        samp.ToggleChatInput(true);
        EditText input = view(R.id.chat_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
    }

    private String chatLine(int index) {
        // Reads the plain text of the chat row at that adapter position; the cast assumes the row
        // is a ChatMessage.
        return ((ChatMessage) samp.getKeyboard().adapter.items.get(index)).text.toString();
    }

    // ---- Jobs ----

    @Test
    public void loadingScreenShowsStatusAndHides() {
        // The intent that START builds carries the join target, and the loading screen starts out
        // visible.
        assertEquals("sampleserver.example", samp.getBackendJoinHost());
        assertEquals(7777, samp.getBackendJoinPort());
        assertEquals(View.VISIBLE, loadingScreen().getVisibility());

        samp.setLoadingStatus("Connecting to server...", "Handshake");
        idle();
        TextView status = view(R.id.txtJoinStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Status and detail are joined with a spaced em dash.
        assertEquals("Connecting to server... \u2014 Handshake", status.getText().toString());
        // While loading, focus changes must not pause the map; this becomes true once the loading
        // screen is hidden.
        assertFalse(samp.allowPauseMapOnFocusChange());

        samp.hideLoadingScreen();
        idle();
        assertEquals(View.GONE, loadingScreen().getVisibility());
        assertTrue(samp.allowPauseMapOnFocusChange());
    }

    @Test
    public void chatShowsColouredAndArabicLinesAndKeepsTheLast40() {
        // The player name takes the passed ARGB colour, and the {FF0000} tag recolours the text
        // after it while the tag itself is removed from the text.
        samp.AddChatMessage("Ali_Karwan", "{FF0000}hello", 0xFF00FF00);
        samp.addClientMessage("\u0633\u06b5\u0627\u0648 world", 0xFFFFFFFF);
        idle();

        SpannableStringBuilder player = ((ChatMessage) samp.getKeyboard().adapter.items.get(0)).text;
        assertEquals("Ali_Karwan: hello", player.toString());
        assertEquals(0xFF00FF00, player.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        int hello = player.toString().indexOf("hello");
        // A span lookup at the first character of hello shows that the tag's colour, 0xFFFF0000,
        // overrides the line colour from that point on.
        assertEquals(0xFFFF0000, player.getSpans(hello, hello + 1, ForegroundColorSpan.class)[0].getForegroundColor());

        SpannableStringBuilder client = ((ChatMessage) samp.getKeyboard().adapter.items.get(1)).text;
        // Only the Arabic-script word, characters 0 to 3, gets a TypefaceSpan; the Latin word from
        // index 5 gets none.
        assertEquals(1, client.getSpans(0, 4, TypefaceSpan.class).length);
        assertEquals(0, client.getSpans(5, client.length(), TypefaceSpan.class).length);

        // Rows must be laid out before their view holders exist and their text layouts can report
        // a paragraph direction.
        layout();
        RecyclerView chat = view(R.id.chat);
        TextView playerRow = chat.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text);
        TextView arabicRow = chat.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text);
        assertEquals(Layout.DIR_LEFT_TO_RIGHT, playerRow.getLayout().getParagraphDirection(0));
        // A line that starts in Arabic script lays out right to left, and the Latin line lays out
        // left to right.
        assertEquals(Layout.DIR_RIGHT_TO_LEFT, arabicRow.getLayout().getParagraphDirection(0));

        for (int i = 0; i < 45; i++) {
            samp.addClientMessage("line " + i, -1);
        }
        idle();
        assertEquals(40, samp.getKeyboard().adapter.getItemCount());
        assertEquals("line 5", chatLine(0));
        assertEquals("line 44", chatLine(39));
    }

    @Test
    public void sentLineReachesTheEngineFilteredAndIsRecalledFromHistory() {
        typeAndSend("you are a bitch");
        typeAndSend("/me waves");

        // The filter masks the word with five asterisks, one per letter here, and lines reach the
        // engine in the order they were sent.
        assertEquals("SAMP.onInputEnd(you are a *****)\nSAMP.onInputEnd(/me waves)\n", EngineProbe.takeCalls());
        EditText input = view(R.id.chat_input);
        assertEquals("", input.getText().toString());
        // Sending clears the input and closes the input bar.
        assertEquals(View.GONE, view(R.id.chat_input_layout).getVisibility());

        samp.ToggleChatInput(true);
        // The down button steps back from the newest history entry and up steps forward again;
        // history keeps the masked text.
        view(R.id.chat_down_butt).performClick();
        assertEquals("/me waves", input.getText().toString());
        view(R.id.chat_down_butt).performClick();
        assertEquals("you are a *****", input.getText().toString());
        view(R.id.chat_up_butt).performClick();
        assertEquals("/me waves", input.getText().toString());
    }

    @Test
    public void emptyLineIsNotSent() {
        // With no text, nothing reaches the engine and history stays empty.
        typeAndSend("");

        assertEquals("", EngineProbe.takeCalls());
        assertTrue(samp.getKeyboard().history.isEmpty());
    }

    @Test
    public void listDialogSendsTheChosenRow() {
        // Style 2 is a plain list: each newline-separated line becomes a row, and colour tags are
        // stripped from the shown text.
        samp.showDialog(5, 2, b("Shop"), b("Apple\n{00FF00}Banana\nCherry"), b("Buy"), b("Cancel"));
        idle();
        layout();

        View dialog = samp.getDialogManager().rootView;
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals("Shop", ((TextView) view(R.id.dialog_title)).getText().toString());
        RecyclerView list = view(R.id.dialog_list);
        assertEquals(3, list.getAdapter().getItemCount());
        View banana = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Banana", ((TextView) banana.findViewById(R.id.item_field1)).getText().toString());

        // Clicking a row selects it. The positive button then sends dialog id 5, response 1 for
        // the first button, list index 1 and the row's stripped text.
        banana.performClick();
        view(R.id.dialog_positive).performClick();

        assertEquals("SAMP.sendDialogResponse(5, 1, 1, Banana)\n", EngineProbe.takeCalls());
        // After a response the dialog is no longer visible.
        assertNotEquals(View.VISIBLE, dialog.getVisibility());
    }

    @Test
    public void inputDialogSendsTheTypedText() {
        // Style 1 shows the message above an input field, and the typed text goes out with list
        // index -1.
        samp.showDialog(6, 1, b("Name"), b("Type your name"), b("OK"), b("Cancel"));
        idle();

        assertEquals("Type your name", ((TextView) view(R.id.dialog_message)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.dialog_input_layout).getVisibility());
        ((EditText) view(R.id.dialog_input)).setText("Ali Karwan");
        view(R.id.dialog_positive).performClick();

        assertEquals("SAMP.sendDialogResponse(6, 1, -1, Ali Karwan)\n", EngineProbe.takeCalls());
    }

    @Test
    public void messageDialogShowsItsTextAndSendsTheButton() {
        // Style 0 is a message box: it has no input field, the colour tag is stripped, and the
        // second button shows its own label.
        samp.showDialog(7, 0, b("Info"), b("Hello {00FF00}you"), b("OK"), b("Close"));
        idle();

        assertEquals("Hello you", ((TextView) view(R.id.dialog_message)).getText().toString());
        assertEquals(View.GONE, view(R.id.dialog_input_layout).getVisibility());
        assertEquals("Close", ((TextView) view(R.id.dialog_negative_text)).getText().toString());
        view(R.id.dialog_negative).performClick();

        // The second button answers with response 0, list index -1 and empty text.
        assertEquals("SAMP.sendDialogResponse(7, 0, -1, )\n", EngineProbe.takeCalls());
    }

    @Test
    public void dialog9210ShowsTheDeathRowPanel() {
        // Dialog id 9210 goes to the death-row panel; each line splits at its tab into a label and
        // a value, with colour tags stripped.
        samp.showDialog(9210, 0, b("Death row"), b("Time left\t10:00\n{FF0000}Fine\t$500"), b("OK"), b(""));
        idle();

        View panel = samp.getDeathSessionScreen().rootView;
        assertEquals(View.VISIBLE, panel.getVisibility());
        android.view.ViewGroup rows = panel.findViewById(R.id.deathRowRows);
        assertEquals(2, rows.getChildCount());
        assertEquals("Fine", ((TextView) rows.getChildAt(1).findViewById(R.id.deathRowLabel)).getText().toString());
        assertEquals("$500", ((TextView) rows.getChildAt(1).findViewById(R.id.deathRowValue)).getText().toString());
        // The regular dialog stays hidden for this id.
        assertNotEquals(View.VISIBLE, samp.getDialogManager().rootView.getVisibility());
    }

    @Test
    public void playerTabListsFiltersAndCloses() {
        // clearTabStat empties earlier entries, so the count reflects only the two players added
        // here.
        samp.clearTabStat();
        samp.setTabStat(1, "Ali_Karwan", 10, 50, "CalbeTia RP");
        samp.setTabStat(2, "Sara_Ahmed", 5, 60, "CalbeTia RP");
        samp.showTabWindow();
        idle();

        assertEquals(View.VISIBLE, view(R.id.tab_main).getVisibility());
        // The server name comes from the stats' last argument, and the header counts the rows
        // added.
        assertEquals("Players: 2", ((TextView) view(R.id.total_players)).getText().toString());
        assertEquals("CalbeTia RP", ((TextView) view(R.id.svname)).getText().toString());
        RecyclerView list = view(R.id.recycle);
        assertEquals(2, list.getAdapter().getItemCount());

        ((EditText) view(R.id.searchInput)).setText("sara");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        view(R.id.closeButton).performClick();
        assertNotEquals(View.VISIBLE, view(R.id.tab_main).getVisibility());
        // Closing hides the tab window and tells the engine through Tab.onTabClose.
        assertTrue(EngineProbe.takeCalls().contains("Tab.onTabClose()"));
    }

    @Test
    public void attachEditorButtonsSendTheirSlot() {
        samp.showEditObject();
        idle();
        assertEquals(View.VISIBLE, view(R.id.attach_main_layot).getVisibility());

        // After rotX is chosen, the right button's press and release send slot 4 with true and
        // then false. A release on the left button without a press sends nothing, and Save closes
        // the panel.
        view(R.id.attach_rotX).performClick();
        touch(view(R.id.attach_right_button), MotionEvent.ACTION_DOWN);
        touch(view(R.id.attach_right_button), MotionEvent.ACTION_UP);
        touch(view(R.id.attach_left_butt), MotionEvent.ACTION_UP);
        view(R.id.attach_save_butt).performClick();

        assertEquals("AttachEdit.AttachClick(4, true)\nAttachEdit.AttachClick(4, false)\nAttachEdit.Save()\n",
                EngineProbe.takeCalls());
        assertNotEquals(View.VISIBLE, view(R.id.attach_main_layot).getVisibility());
    }

    @Test
    public void backToTheLobbyReturnsToMainActivity() {
        // With no join committed, leaving starts MainActivity with join_cancelled set, finishes
        // this activity and kills the process.
        samp.cancelJoinAndReturnToLobby();

        Intent next = shadowOf(samp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("join_cancelled", false));
        assertTrue(samp.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // ---- Rules and branches the jobs rest on ----

    @Test
    public void fatalLoadingScreenStaysWhenTheEngineHidesIt() {
        // A fatal status stays in place: hideLoadingScreen after it leaves the screen up with the
        // fatal text.
        samp.setLoadingFatal("Join failed", "Server is full");
        samp.hideLoadingScreen();
        idle();

        assertEquals(View.VISIBLE, loadingScreen().getVisibility());
        assertEquals("Join failed \u2014 Server is full", ((TextView) view(R.id.txtJoinStatus)).getText().toString());
    }

    @Test
    public void engineShowsTheLoadingScreenAgainAfterItWasHidden() {
        samp.hideLoadingScreen();
        idle();
        // Showing the screen again resets the status to the default connecting text and stops
        // focus changes from pausing the map again.
        samp.showLoadingScreen();
        idle();

        assertEquals(View.VISIBLE, loadingScreen().getVisibility());
        assertEquals("Connecting to server... \u2014 Please wait", ((TextView) view(R.id.txtJoinStatus)).getText().toString());
        assertFalse(samp.allowPauseMapOnFocusChange());
    }

    @Test
    public void dialogDuringLoadingMakesTheLoadingScreenStepAside() {
        // Style 3 is a password input. A dialog that arrives while loading hides the loading
        // screen, and its field uses a password input type with suggestions turned off.
        samp.showDialog(1, 3, b("Login"), b("Enter your password"), b("Login"), b("Quit"));
        idle();

        assertEquals(View.GONE, loadingScreen().getVisibility());
        assertEquals(View.VISIBLE, samp.getDialogManager().rootView.getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, ((EditText) view(R.id.dialog_input)).getInputType());
    }

    @Test
    public void backReachesTheEngineOnlyOnceLoadingIsHidden() {
        // While loading, back is swallowed: the engine gets no call and the activity keeps
        // running.
        pressBack();
        assertEquals("", EngineProbe.takeCalls());
        assertFalse(samp.isFinishing());

        samp.hideLoadingScreen();
        idle();
        pressBack();
        // Once loading is hidden, back is passed on to the engine.
        assertTrue(EngineProbe.takeCalls().contains("SAMP.onEventBackPressed()"));
    }

    @Test
    public void returnToLobbyIsRefusedWhileTheJoinIsCommitted() {
        // A started live-stream session with a pending join counts as a committed join.
        LiveStreamStatus.startSession();
        LiveStreamStatus.joinPending = true;

        samp.cancelJoinAndReturnToLobby();
        idle();

        // No activity starts, this one stays open, and a toast gives the reason.
        assertNull(shadowOf(samp).getNextStartedActivity());
        assertFalse(samp.isFinishing());
        assertEquals("Joining\u2026 please wait", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTheSelectedRowAgainAnswersLikeTheFirstButton() {
        // An empty second-button label hides the negative button.
        samp.showDialog(8, 2, b("Shop"), b("Apple\nBanana"), b("Buy"), b(""));
        idle();
        layout();

        assertEquals(View.GONE, view(R.id.dialog_negative).getVisibility());
        RecyclerView list = view(R.id.dialog_list);
        // Row 0 starts out selected, so tapping it counts as a tap on the selected row. It answers
        // at once as the first button would, with index 0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals("SAMP.sendDialogResponse(8, 1, 0, Apple)\n", EngineProbe.takeCalls());
    }

    @Test
    public void tabListWithHeadersShowsColumnTitlesAndRows() {
        // Style 5 takes its first line as column headers. With two columns the third header is
        // hidden, and only the two data lines count as rows.
        samp.showDialog(9, 5, b("Players"), b("Name\tScore\nAli\t10\nSara\t20"), b("Pick"), b("Close"));
        idle();
        layout();

        assertEquals(View.VISIBLE, view(R.id.dialog_header).getVisibility());
        assertEquals("Name", ((TextView) view(R.id.dialog_header1)).getText().toString());
        assertEquals("Score", ((TextView) view(R.id.dialog_header2)).getText().toString());
        assertEquals(View.GONE, view(R.id.dialog_header3).getVisibility());
        RecyclerView list = view(R.id.dialog_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View sara = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("20", ((TextView) sara.findViewById(R.id.item_field2)).getText().toString());

        // With no click, row 0 is preselected, and its first column, Ali, is the text sent.
        view(R.id.dialog_positive).performClick();
        assertEquals("SAMP.sendDialogResponse(9, 1, 0, Ali)\n", EngineProbe.takeCalls());
    }

    @Test
    public void tabListPreselectsTheFirstColumnOfItsFirstRow() {
        // Style 4 has no header line, so Infernus is the first column of row 0; pressing the first
        // button without a tap sends it.
        samp.showDialog(10, 4, b("Cars"), b("Infernus\t$5000\nCheetah\t$4000"), b("Buy"), b("Close"));
        idle();

        view(R.id.dialog_positive).performClick();
        assertEquals("SAMP.sendDialogResponse(10, 1, 0, Infernus)\n", EngineProbe.takeCalls());
    }

    @Test
    public void englishDialogTextStaysLatin() {
        // "boy" is also a word of the Kurdish word list; the brand name is only recapitalised.
        samp.showDialog(11, 0, b("Info"), b("The boy is here"), b("OK"), b(""));
        idle();
        TextView message = view(R.id.dialog_message);
        assertEquals("The boy is here", message.getText().toString());

        // The same message view shows the second dialog's text in place of the first.
        samp.showDialog(12, 0, b("Info"), b("join driver kurdi now"), b("OK"), b(""));
        idle();
        assertEquals("join Driver Kurdi now", message.getText().toString());
    }

    @Test
    public void chatFadeSpansTheChatBoxAfterTheWindowWidens() {
        FadingEdgeLayout fade = view(R.id.chat_fade_box);
        layout();
        // Drawing into an offscreen bitmap runs the view's draw pass; topRect is checked only
        // after one.
        fade.draw(new Canvas(Bitmap.createBitmap(fade.getWidth(), fade.getHeight(), Bitmap.Config.ARGB_8888)));
        int height = fade.getHeight();

        layout(1600, 720);
        fade.draw(new Canvas(Bitmap.createBitmap(fade.getWidth(), fade.getHeight(), Bitmap.Config.ARGB_8888)));
        // Widening keeps the height, and the top fade rectangle now ends at the new width minus
        // the right padding, so it spans the widened box.
        assertEquals(height, fade.getHeight());
        assertEquals(fade.getWidth() - fade.getPaddingRight(), fade.topRect.right);
    }

    @Test
    public void tabSearchMatchesIdsAndClearShowsEveryone() {
        samp.setTabStat(7, "Ali_Karwan", 10, 50, "CalbeTia RP");
        samp.setTabStat(12, "Sara_Ahmed", 5, 60, "CalbeTia RP");
        samp.showTabWindow();
        idle();
        RecyclerView list = view(R.id.recycle);

        ((EditText) view(R.id.searchInput)).setText("12");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.clearSearchButton).getVisibility());

        // Clearing empties the query, shows both players again and brings back the search button.
        view(R.id.clearSearchButton).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.goSearchButton).getVisibility());
    }
}
