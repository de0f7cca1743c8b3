/*
 * Steps through panel.history for the chat input. historyIndex is one-based into history, and 0
 * means the live, empty input. Action 0 moves back toward 0 and clears and hides the input on
 * reaching it. Any other action moves one entry further into history.
 */
package app.hud;

import android.view.View;

public final class HistoryClickListener implements View.OnClickListener {
    public final int action;
    public final ChatPanel panel;

    public HistoryClickListener(ChatPanel panel, int action) { this.action = action; this.panel = panel; }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                panel.historyIndex--;
                if (panel.historyIndex < 0) panel.historyIndex = 0;
                if (panel.historyIndex <= 0) {
                    panel.inputField.setText("");
                    panel.hideInput();
                } else {
                    panel.inputField.setText((CharSequence) panel.history.get(panel.historyIndex - 1));
                    panel.inputField.setSelection(panel.inputField.getText().length());
                }
                break;
            }
            default: {
                // The post-increment compares the old value. At the end the increment is undone,
                // so the last entry stays shown. Example: with size 3 and index 3, the index stays
                // 3 and history.get(2) is shown.
                if (panel.historyIndex++ >= panel.history.size())
                    panel.historyIndex--;
                if (panel.historyIndex > 0) {
                    panel.inputField.setText((CharSequence) panel.history.get(panel.historyIndex - 1));
                    panel.inputField.setSelection(panel.inputField.getText().length());
                }
                break;
            }
        }
    }
}
