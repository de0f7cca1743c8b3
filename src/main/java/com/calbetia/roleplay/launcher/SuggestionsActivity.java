/*
 * Shows the signed-in user's suggestions on a right-to-left landscape screen. onCreate wires the
 * views and two click listeners, then loadSuggestions fetches the list with the stored bearer
 * token through the shared Volley queue. renderSuggestions rebuilds the list from a JSON array,
 * one inflated card per object, showing either the admin reply or a waiting marker. setLoading and
 * showStatus toggle the send button, the spinner and the status line.
 */
package com.calbetia.roleplay.launcher;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.errors.ErrorCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.Volley;
import com.calbetia.roleplay.R;
import com.calbetia.roleplay.CalbeTiaApplication;
import com.google.android.material.button.MaterialButton;

import app.launcher.callbacks.BearerGetRequest;
import app.launcher.callbacks.SuggestionsClickListener;
import app.launcher.callbacks.SuggestionsResponseCallback;

import app.game.GameJoinUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionsActivity extends AppCompatActivity {

    /**
     * Each view is looked up by id and may be null, so every use below checks it first.
     */
    public EditText suggestionInput;
    public TextView statusText;
    public TextView emptyText;
    public MaterialButton sendButton;
    public ProgressBar loadingIndicator;
    public LinearLayout suggestionList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Set on the decor view before setContentView, so the inflated content inherits
        // right-to-left layout.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_suggestions);
        GameJoinUtils.applyLightBars(this);

        GameJoinUtils.applyWindowInsets(findViewById(R.id.suggestionsRoot));

        ImageButton back = findViewById(R.id.btnSuggestBack);
        if (back != null) {
            // Selector 0 handles the back button and selector 1 the send button.
            back.setOnClickListener(new SuggestionsClickListener(this, 0));
        }

        suggestionInput = findViewById(R.id.edtSuggestion);
        statusText = findViewById(R.id.txtSuggestStatus);
        emptyText = findViewById(R.id.txtSuggestEmpty);
        sendButton = findViewById(R.id.btnSuggestSend);
        loadingIndicator = findViewById(R.id.suggestLoading);
        suggestionList = findViewById(R.id.listSuggestions);

        if (sendButton != null) {
            sendButton.setOnClickListener(new SuggestionsClickListener(this, 1));
        }

        loadSuggestions();
    }

    public final void loadSuggestions() {
        String token = new UserSession(this).getToken();
        // With no token, a fixed notice replaces the list and no request is sent.
        if (token == null || token.isEmpty()) {
            if (emptyText != null) {
                emptyText.setText("\u062a\u06a9\u0627\u06cc\u06d5 \u0633\u06d5\u0631\u06d5\u062a\u0627 \u0628\u0686\u06c6 \u0698\u0648\u0648\u0631\u06d5\u0648\u06d5");
                emptyText.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The endpoint is made by swapping the login path for the suggestions path. If the replace
        // changed nothing, a fixed suggestions address is used, and an empty result stops the
        // load.
        String suggestionsUrl = "https://backend.example/api/auth/login".replace("/api/auth/login", "/api/suggestions");
        if (suggestionsUrl.equals("https://backend.example/api/auth/login")) {
            suggestionsUrl = "https://backend.example/api/suggestions";
        }
        if (suggestionsUrl.isEmpty()) {
            return;
        }

        BearerGetRequest request = new BearerGetRequest(
                suggestionsUrl,
                new SuggestionsResponseCallback(this, 0),
                new ErrorCallback(19),
                token
        );
        // A 20000 ms timeout with 0 retries gives one attempt of at most 20 s under Volley's
        // DefaultRetryPolicy.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Success goes to SuggestionsResponseCallback selector 0, and failures go to ErrorCallback
        // 19.
        CalbeTiaApplication.requestQueue(this).add(request);
    }

    public final void renderSuggestions(JSONArray suggestions) {
        if (suggestionList == null) {
            return;
        }
        // Old cards are removed first, so calling this again replaces the list rather than adding
        // to it.
        suggestionList.removeAllViews();

        // A null or empty array shows a fixed empty-list notice and adds no cards.
        if (suggestions == null || suggestions.length() == 0) {
            if (emptyText != null) {
                emptyText.setText("\u0647\u06cc\u0686 \u067e\u06d5\u06cc\u0627\u0645\u06ce\u06a9\u062a \u0646\u06d5\u0646\u0627\u0631\u062f\u0648\u0648\u06d5");
                emptyText.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < suggestions.length(); i++) {
            JSONObject item = suggestions.optJSONObject(i);
            // Entries that are not JSON objects are skipped without a card.
            if (item == null) {
                continue;
            }

            View card = inflater.inflate(R.layout.item_suggestion, suggestionList, false);
            TextView timeView = card.findViewById(R.id.txtSuggestItemTime);
            TextView messageView = card.findViewById(R.id.txtSuggestItemMessage);
            View replyBox = card.findViewById(R.id.boxAdminReply);
            TextView replyLabel = card.findViewById(R.id.txtSuggestReplyLabel);
            TextView replyView = card.findViewById(R.id.txtSuggestItemReply);
            TextView waitingView = card.findViewById(R.id.txtSuggestWaiting);

            // A missing or null creation time is shown as an em dash.
            String createdAt = formatTimestamp(item.optString("created_at", ""));
            if (timeView != null) {
                timeView.setText(createdAt.isEmpty() ? "\u2014" : createdAt);
            }
            if (messageView != null) {
                messageView.setText(item.optString("message", ""));
            }

            String adminReply = item.optString("admin_reply", "");
            // A reply counts as absent when it is blank or the literal text null, which is what
            // Android's optString yields for a JSON null value.
            boolean hasReply = adminReply != null
                    && !adminReply.trim().isEmpty()
                    && !"null".equalsIgnoreCase(adminReply.trim());

            if (hasReply) {
                if (replyBox != null) {
                    replyBox.setVisibility(View.VISIBLE);
                }
                if (waitingView != null) {
                    waitingView.setVisibility(View.GONE);
                }

                // The reply time is appended after a middle dot only when present; otherwise the
                // label text is used alone.
                String repliedAt = formatTimestamp(item.optString("replied_at", ""));
                if (replyLabel != null) {
                    replyLabel.setText(repliedAt.isEmpty()
                            ? "\u0648\u06d5\u06b5\u0627\u0645\u06cc \u0626\u06d5\u062f\u0645\u06cc\u0646"
                            : "\u0648\u06d5\u06b5\u0627\u0645\u06cc \u0626\u06d5\u062f\u0645\u06cc\u0646 \u00b7 " + repliedAt);
                }
                if (replyView != null) {
                    replyView.setText(adminReply.trim());
                }
            } else {
                if (replyBox != null) {
                    replyBox.setVisibility(View.GONE);
                }
                if (waitingView != null) {
                    waitingView.setVisibility(View.VISIBLE);
                }
            }

            // Cards are inflated with attachToRoot false so that layout params come from the list,
            // then added here one by one.
            suggestionList.addView(card);
        }
    }

    /**
     * Null, empty or "null" input gives an empty string. Otherwise every T becomes a space and the
     * text is cut to 19 characters, so an ISO-style value of the form yyyy-MM-ddTHH:mm:ss.SSSZ
     * becomes yyyy-MM-dd HH:mm:ss. Shorter text is returned whole.
     */
    public static String formatTimestamp(String raw) {
        if (raw == null || raw.isEmpty() || "null".equalsIgnoreCase(raw)) {
            return "";
        }
        String text = raw.replace('T', ' ');
        if (text.length() >= 19) {
            return text.substring(0, 19);
        }
        return text;
    }

    /**
     * While loading, the send button is disabled to block repeat sends, and the spinner is shown.
     */
    public final void setLoading(boolean loading) {
        if (sendButton != null) {
            sendButton.setEnabled(!loading);
        }
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public final void showStatus(String message, boolean success) {
        if (statusText == null) {
            return;
        }
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
        // The two opaque ARGB colours tell success from failure; the status line stays visible
        // once shown.
        statusText.setTextColor(success ? 0xFF4ADE80 : 0xFFF87171);
    }

}
