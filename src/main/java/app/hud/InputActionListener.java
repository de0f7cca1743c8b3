/*
 * Editor-action handler with two modes picked by kind. In mode 0 it sends the chat panel's typed
 * line on send or done: it censors the text, puts it at the head of a history capped at 20, passes
 * it to the panel's activity through OnInputEnd, then clears the draft and hides the input. Any
 * other kind resubmits a SearchView's current query.
 */
package app.hud;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;

public final class InputActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public InputActionListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                ChatPanel chatPanel = (ChatPanel) this.target;
                EditText editText = chatPanel.inputField;
                // Only IME actions send (4) and done (6) are handled here; returning false lets
                // the system deal with the rest.
                if (i != 4 && i != 6) {
                    return false;
                }
                Editable text = editText.getText();
                // An empty line is not sent (nor kept in the history).
                if (text != null && text.length() > 0) {
                    String censorChat = ProfanityFilter.censorChat(ProfanityFilter.censorChat(text.toString()));
                    // At 20 entries the last and oldest line is dropped before inserting at index
                    // 0, so the history stays at no more than 20 with the newest first.
                    if (chatPanel.history.size() >= 20) {
                        ArrayList arrayList = chatPanel.history;
                        arrayList.remove(arrayList.size() - 1);
                    }
                    chatPanel.history.add(0, censorChat);
                    chatPanel.activity.OnInputEnd(censorChat);
                    editText.setText("");
                    chatPanel.draftText = "";
                    chatPanel.setChatVisible(false);
                    chatPanel.hideInput();
                }
                // True is returned even when the input is empty, so the action is consumed and the
                // field stays open.
                return true;
            // Setting the same query again with submit true triggers the SearchView's submit
            // handling once more.
            default:
                ((SearchView) this.target).setQuery(((SearchView) this.target).getQuery(), true);
                return true;
        }
    }
}
