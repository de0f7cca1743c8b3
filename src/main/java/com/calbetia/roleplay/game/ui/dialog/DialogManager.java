/*
 * Builds the dialog view once, in the constructor. It is added to the SAMP activity's content as a
 * centred, wrap-content overlay and stays hidden until needed. The public fields hold the current
 * dialog's id, style, texts, selection, column widths and rows, and sendResponse reads dialogId
 * back when answering. sendResponse converts the text to UTF-8 bytes, passes them to the engine,
 * hides the dialog and then notifies the activity; dismiss only hides.
 */
package com.calbetia.roleplay.game.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.launcher.util.CustomRecyclerView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.dialog.DialogListAdapter;
import app.game.GameJoinUtils;

/**
 * The game's dialog box (styles 0 message, 1 input, 2 list, 3 password, 4 tab list, 5 tab list with
 * headers). One instance is reused for every dialog: SAMP.showDialog fills the fields and shows
 * rootView, and a button (or a second tap on the selected row) answers the engine with sendResponse.
 */
public final class DialogManager {
    private static final String TAG = "DialogManager";

    public final SAMP activity;
    /**
     * dismiss resets this to false.
     */
    public boolean showing = false;
    public int dialogId;
    public int style;
    public String title = "";
    public String info = "";
    public String button1 = "";
    public String button2 = "";
    /**
     * Starts at -1, before any row has been selected.
     */
    public int selectedItem = -1;
    public String selectedText = "";
    /**
     * One width per column, up to four columns, matching the four header labels.
     */
    public int[] columnWidths = {0, 0, 0, 0};
    public final TextView[] columnLabels = new TextView[4];
    /**
     * Final, so the same list object serves every dialog.
     */
    public final ArrayList<String> rows = new ArrayList<>();
    public DialogListAdapter adapter;

    public final Animation rowInAnim;
    public final Animation rowOutAnim;
    public final Animation clickAnimation;

    public final View rootView;
    public final View container;
    public final TextView titleText;
    public final View messageLayout;
    public final TextView messageText;
    public final View inputLayout;
    public final EditText inputField;
    /** The list part: header row and list. */
    public final View listLayout;
    /** The header row of tab lists with headers. */
    public final View headerRow;
    /** The list of rows. */
    public final CustomRecyclerView listView;
    public final View positiveButton;
    public final View negativeButton;
    public final TextView positiveText;
    public final TextView negativeText;

    public DialogManager(SAMP activity) {
        this.activity = activity;
        // Inflated with a null parent because addContentView supplies the layout params on the
        // next line.
        rootView = activity.getLayoutInflater().inflate(R.layout.game_dialog, null);
        // Added on top of the activity's existing content rather than replacing it.
        activity.addContentView(rootView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container = rootView.findViewById(R.id.dialog_container);
        titleText = rootView.findViewById(R.id.dialog_title);
        messageLayout = rootView.findViewById(R.id.dialog_message_layout);
        messageText = rootView.findViewById(R.id.dialog_message);
        inputLayout = rootView.findViewById(R.id.dialog_input_layout);
        inputField = rootView.findViewById(R.id.dialog_input);
        listLayout = rootView.findViewById(R.id.dialog_list_layout);
        headerRow = rootView.findViewById(R.id.dialog_header);
        listView = rootView.findViewById(R.id.dialog_list);
        columnLabels[0] = rootView.findViewById(R.id.dialog_header1);
        columnLabels[1] = rootView.findViewById(R.id.dialog_header2);
        columnLabels[2] = rootView.findViewById(R.id.dialog_header3);
        columnLabels[3] = rootView.findViewById(R.id.dialog_header4);
        positiveButton = rootView.findViewById(R.id.dialog_positive);
        negativeButton = rootView.findViewById(R.id.dialog_negative);
        positiveText = rootView.findViewById(R.id.dialog_positive_text);
        negativeText = rootView.findViewById(R.id.dialog_negative_text);
        // Loaded once and reused for every dialog.
        rowInAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        rowOutAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        clickAnimation = AnimationUtils.loadAnimation(activity, R.anim.button_click);
        // Starts hidden, so nothing shows until a dialog is filled in and shown.
        GameJoinUtils.hideView(rootView);
    }

    /** Answers the engine (response 1 = first button, 0 = second) and closes the dialog. */
    public final void sendResponse(int response, int listItem, String text) {
        // Null text is sent as an empty array, so the engine always gets an array. Text is UTF-8,
        // so a character such as é takes two bytes.
        byte[] input = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        try {
            activity.sendDialogResponse(dialogId, response, listItem, input);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
        }
        // The dialog closes after the engine call whether or not it succeeded.
        // onDialogClosedFromUi runs last, so the activity finds the dialog already hidden.
        dismiss();
        activity.onDialogClosedFromUi();
    }

    /** Hides the dialog (and the keyboard of its input field) without answering. */
    public final void dismiss() {
        showing = false;
        // The keyboard is hidden through the input field's window token, whatever style the dialog
        // had.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
        // Focus is cleared so the hidden field does not hold input focus.
        inputField.clearFocus();
        GameJoinUtils.hideView(rootView);
    }
}
