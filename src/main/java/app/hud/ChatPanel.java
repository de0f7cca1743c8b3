/*
 * Builds and drives the chat overlay that sits over the game activity. The constructor inflates
 * the keyboard layout into the activity, looks up its views, wires click, editor and touch
 * listeners, and reads the chat alpha and the voice toggles from shared preferences. It then binds
 * the message list to an adapter over the shared messages list. Incoming text goes through
 * addSystemMessage, which colors it with parseColoredText, puts the loaded font on Arabic runs and
 * hands it to the UI thread. setChatVisible, showInput and hideInput switch between a touch
 * pass-through overlay and an open composer with keyboard focus, keeping a draft between openings.
 * The update and controls callouts each remember the last version they announced, so the matching
 * chat message is added once per version.
 */
package app.hud;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import com.calbetia.roleplay.game.ui.FadingEdgeLayout;
import com.calbetia.roleplay.game.ui.PassThroughConstraintLayout;

import java.io.File;
import java.util.ArrayList;

import app.dispatch.TaskRunnable;
import app.game.VoiceAudioRoute;
import app.touch.ChatTouchListener;
import app.ui.ViewAnimatorListener;

/**
 * Owns the chat panel: message list and adapter, the overlay layout with touch
 * pass-through, the text composer (input field, /me, /try, /do, history arrows),
 * the chat box (alpha, show/hide animation), the app-update and controls-layout
 * callouts under the chat, the binder and hide buttons, and voice-chat state.
 */
public final class ChatPanel {

    /**
     * Chosen once in the constructor: a bundled asset first, then a font file on external storage,
     * with the system sans-serif as the fallback.
     */
    public final Typeface font;

    /**
     * Static, so it refers to the chat_input view of the most recently constructed panel;
     * setChatVisible and showInput focus this view, while showInput writes the draft into
     * inputField, which is the same view.
     */
    public static EditText sharedInput;

    /**
     * Host activity, used for view lookups, system services, preferences and running work on the
     * UI thread.
     */
    public final SAMP activity;

    /** Last app-update version announced in chat; see {@link #showAppUpdate}. */
    public int updateVersion = 0;
    /** Same gate for controls-layout versions; see {@link #showControlsHint}. */
    public int layoutVersion = -1;
    /**
     * Bound to the main looper, so the delayed start-up task posted by the constructor runs on the
     * UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Uses a vertical LinearLayoutManager with stackFromEnd set, so the newest messages sit at the
     * bottom.
     */
    public final RecyclerView chatList;
    /**
     * Reads the same messages list the panel holds, so both must refer to one list.
     */
    public final ChatAdapter adapter;
    public float scale;


    /**
     * A ChatPanelRunnable is posted to this view at the end of setup, once it has been found.
     */
    public final FadingEdgeLayout fadeBox;

    /**
     * Looked up by the same id as inputLayout. The constructor hides it and setChatVisible shows
     * or hides it.
     */
    public final ConstraintLayout inputBar;

    /**
     * Rests at chatAlpha while the chat is closed and is faded to 1 while it is open.
     */
    public final ConstraintLayout chatBox;
    /**
     * Full-screen layout added on top of the activity content; every panel view except the hide
     * and voice buttons is looked up inside it.
     */
    public final ConstraintLayout overlayLayout;

    /**
     * May be null if the layout lacks it; the constructor and showAppUpdate both check for null
     * before using it.
     */
    public final TextView appUpdateButton;

    /**
     * Null-checked in the same way; showControlsHint shows and hides it.
     */
    public final TextView hudUpdateButton;

    /**
     * Faded in and out together with the composer by setChatVisible.
     */
    public final ConstraintLayout binderButton;

    /**
     * Looked up on the activity, not the overlay, so it may be null; every use checks for that.
     */
    public final ImageView hideButton;
    public final ImageView micButton;
    public final ImageView listenButton;
    public final TextView meButton;
    public final TextView tryButton;
    public final TextView doButton;

    /**
     * Set before the start-up task is posted, so that task is scheduled at most once.
     */
    public boolean hintShown = false;

    /**
     * Loaded from the voice_chat preferences in the constructor. The default is off for the mic
     * and on for listening.
     */
    public boolean micOn = false;
    public boolean listenOn = true;
    public int keyboardOpen = -1;

    /**
     * Ten scaled-density pixels, rounded: a scaledDensity of 2.75 gives 27.5, which rounds to 28.
     */
    public final int tenDp;

    /**
     * Backing list for the adapter; it is created before the adapter is built.
     */
    public final ArrayList<SpannableStringBuilder> messages;

    /**
     * Resting opacity of the chat box while the chat is closed, read from preferences in tenths.
     */
    public float chatAlpha = 0.8F;

    public float defaultAlpha = 0.8F;

    /**
     * Selects the hide or show icon in updateHideIcon.
     */
    public boolean chatVisible = true;
    public boolean pendingFocusChange = false;
    public String pendingText = null;

    public ConstraintLayout inputLayout = null;

    public EditText inputField = null;
    /**
     * Set by every hideInput call, including the one in the constructor, and written back into the
     * field by showInput.
     */
    public String draftText = null;
    public ArrayList<String> history = null;
    /**
     * Reset to 0 whenever the composer is hidden.
     */
    public int historyIndex = 0;

    /**
     * The order of steps matters: the layout must be added before any lookup in overlayLayout,
     * inputField must be found before hideInput reads it, and the messages list must exist before
     * the adapter is built.
     */
    public ChatPanel(final SAMP activity) {
        this.messages = new ArrayList<>();
        this.activity = activity;
        {
            // Bundled Arabic font first, then fonts on external storage,
            // then the system sans-serif.
            String[] assetCandidates = new String[]{
                    "Fonts/NotoNaskhArabic-Regular.ttf",
                    "fonts/NotoNaskhArabic-Regular.ttf"
            };
            // Stays null only if neither asset path gives a typeface. A missing asset throws, and
            // the catch moves on to the next path.
            Typeface loadedFont = null;
            for (String path : assetCandidates) {
                try {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(), path);
                    if (tf != null) { loadedFont = tf; break; }
                } catch (Exception ignored) {}
            }
            // Font files on disk are tried only when no bundled asset loaded.
            if (loadedFont == null) {
                String storage = Environment.getExternalStorageDirectory().toString();
                String[] diskCandidates = new String[]{
                        storage + "/Documents/Halcyon/SAMP/fonts/arabic.ttf",
                        storage + "/Documents/Halcyon/fonts/arabic.ttf",
                        storage + "/Documents/Halcyon/SAMP/fonts/tahoma.ttf"
                };
                // Kept when every file is missing, empty or fails to load.
                loadedFont = Typeface.SANS_SERIF;
                for (String diskPath : diskCandidates) {
                    File f = new File(diskPath);
                    // Missing and zero-length files are skipped without trying to load them.
                    if (!f.exists() || f.length() <= 0) continue;
                    try { loadedFont = Typeface.createFromFile(f); break; }
                    catch (Exception ignored) {}
                }
            }
            this.font = loadedFont;
        }

        // Inflated without a parent and added as a match-parent content view, so it covers the
        // whole screen above the game.
        ConstraintLayout keyboardLayout = (ConstraintLayout) activity.getLayoutInflater().inflate(R.layout.layout_keyboard, null);
        activity.addContentView(keyboardLayout, new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        this.overlayLayout = keyboardLayout;

        // Let touches outside the chat fall through to the game, while chat
        // touches are still handled.
        if (this.overlayLayout instanceof PassThroughConstraintLayout) {
            // Touches outside the chat reach the game, while touches on the chat are still
            // handled.
            PassThroughConstraintLayout passMgr = (PassThroughConstraintLayout) this.overlayLayout;
            passMgr.setPassThrough(true);
            passMgr.setAllowChatTouches(true);
        }

        if (this.overlayLayout != null) {
            // Posted, so it runs on a later turn of the main loop after this constructor returns.
            this.overlayLayout.post(new ViewActionRunnable(this.overlayLayout, 2));
        }
        this.inputLayout = (ConstraintLayout) this.overlayLayout.findViewById(R.id.chat_input_layout);
        this.inputField = (EditText) this.overlayLayout.findViewById(R.id.chat_input);
        if (this.inputField != null) {
            // The first strong character sets the direction, so Arabic input runs right to left
            // and Latin input left to right.
            this.inputField.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
            this.inputField.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            if (this.font != null) {
                this.inputField.setTypeface(this.font);
            }
        }
        ConstraintLayout upBtn = (ConstraintLayout) this.overlayLayout.findViewById(R.id.chat_up_butt);
        ConstraintLayout downBtn = (ConstraintLayout) this.overlayLayout.findViewById(R.id.chat_down_butt);
        // Created before the arrow listeners are attached. The up arrow uses mode 0 and the down
        // arrow mode 1.
        this.history = new ArrayList<>();
        upBtn.setOnClickListener(new HistoryClickListener(this, 0));
        downBtn.setOnClickListener(new HistoryClickListener(this, 1));
        this.inputField.setOnEditorActionListener(new InputActionListener(0, this));
        // Starts with the composer hidden. This also saves the field's current text as the draft
        // and turns pass-through back on.
        hideInput();
        this.chatBox = (ConstraintLayout) this.overlayLayout.findViewById(R.id.chat_box);
        this.appUpdateButton = (TextView) this.overlayLayout.findViewById(R.id.btn_chat_app_update);
        if (this.appUpdateButton != null) {
            // 8 is View.GONE; the callout stays hidden until showAppUpdate or showControlsHint
            // shows it.
            this.appUpdateButton.setVisibility(8);
            this.appUpdateButton.setOnClickListener(new ChatButtonListener(this, 0));
        }
        this.hudUpdateButton = (TextView) this.overlayLayout.findViewById(R.id.btn_chat_hud_update);
        if (this.hudUpdateButton != null) {
            this.hudUpdateButton.setVisibility(8);
            this.hudUpdateButton.setOnClickListener(new ChatButtonListener(this, 1));
        }

        // Deferred start-up task, scheduled only once.
        if (!this.hintShown && activity != null) {
            this.hintShown = true;
            // Runs TaskRunnable code 22 on this panel four seconds after construction.
            this.handler.postDelayed(new TaskRunnable(22, this), 4000L);
        }

        this.binderButton = (ConstraintLayout) this.overlayLayout.findViewById(R.id.chat_binder_butt);
        this.binderButton.setOnClickListener(new ChatButtonListener(this, 2));

        this.hideButton = (ImageView) activity.findViewById(R.id.hide_chat);
        if (this.hideButton != null) {
            this.hideButton.setOnClickListener(new ChatButtonListener(this, 3));
            // Sets the icon from chatVisible, which starts as true.
            updateHideIcon();
        }

        this.micButton = (ImageView) activity.findViewById(R.id.voice_mic);
        this.listenButton = (ImageView) activity.findViewById(R.id.voice_listen);
        {
            // Voice toggles persist in their own preferences file, separate from the chat alpha.
            SharedPreferences vp = activity.getSharedPreferences("voice_chat", Context.MODE_PRIVATE);
            this.micOn = vp.getBoolean("mic_on", false);
            this.listenOn = vp.getBoolean("listen_on", true);
        }
        if (this.micButton != null)
            this.micButton.setOnClickListener(new ChatButtonListener(this, 4));
        if (this.listenButton != null)
            this.listenButton.setOnClickListener(new ChatButtonListener(this, 5));
        // The loaded state is applied without persisting it, since it was just read from
        // preferences; this pushes it to the icons, the audio route and the game.
        updateVoiceIcons();
        applyVoiceMic(false);
        applyVoiceListen(false);

        // The me, try and do buttons share one listener class, with modes 6, 7 and 8.
        this.meButton = (TextView) this.overlayLayout.findViewById(R.id.me_button);
        this.meButton.setOnClickListener(new ChatButtonListener(this, 6));
        this.tryButton = (TextView) this.overlayLayout.findViewById(R.id.try_button);
        this.tryButton.setOnClickListener(new ChatButtonListener(this, 7));
        this.doButton = (TextView) this.overlayLayout.findViewById(R.id.do_button);
        this.doButton.setOnClickListener(new ChatButtonListener(this, 8));

        this.inputBar = (ConstraintLayout) this.overlayLayout.findViewById(R.id.chat_input_layout);
        this.inputBar.setVisibility(8);
        // Looked up by the same id as inputField, so both fields name one view.
        sharedInput = (EditText) this.overlayLayout.findViewById(R.id.chat_input);

        Resources res = activity.getResources();
        this.tenDp = Math.round(10.0F * res.getDisplayMetrics().scaledDensity);

        RecyclerView chat = (RecyclerView) this.overlayLayout.findViewById(R.id.chat);
        this.chatList = chat;
        FadingEdgeLayout fadeEdge = (FadingEdgeLayout) this.overlayLayout.findViewById(R.id.chat_fade_box);
        this.fadeBox = fadeEdge;
        if (chat != null) {
            // Top and bottom padding are cleared while the side padding is kept.
            chat.setPadding(chat.getPaddingLeft(), 0, chat.getPaddingRight(), 0);
        }
        if (fadeEdge != null) {
            fadeEdge.post(new ChatPanelRunnable(this, 0));
        }

        {
            // Read through the static SAMP.activity rather than the constructor argument.
            SharedPreferences chatPreferences = SAMP.activity.getSharedPreferences("Russia", Context.MODE_PRIVATE);
            int chatAlpha = chatPreferences.getInt("chatAlpha", 0);
            // Stored in tenths: 5 gives 0.5. A missing value (0) or anything above 10 falls back
            // to 0.8.
            if (chatAlpha > 0 && chatAlpha <= 10) {
                this.chatAlpha = chatAlpha / 10.0F;
            } else {
                this.chatAlpha = 0.8F;
            }
        }
        this.chatBox.setAlpha(this.chatAlpha);

        // 1 is VERTICAL, and reverseLayout is false.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, 1, false);
        linearLayoutManager.setStackFromEnd(true);
        this.chatList.setLayoutManager(linearLayoutManager);
        this.chatList.setVerticalScrollBarEnabled(false);
        this.adapter = new ChatAdapter(this, activity, this.messages);
        this.chatList.setAdapter(this.adapter);
        // Touch handling for the list uses ChatTouchListener in mode 1.
        this.chatList.setOnTouchListener(new ChatTouchListener(1, this));
    }

    /** Show / hide the controls-layout callout under the chat. A first-time
     *  callout for a version also drops an inline chat message once. */
    public static void showControlsHint(ChatPanel panel, boolean show, int version) {
        // When the layout has no callout, nothing happens, not even the chat message.
        TextView hudUpdateButton = panel.hudUpdateButton;
        if (hudUpdateButton == null) return;
        if (!show) {
            hudUpdateButton.setVisibility(8);
            return;
        }
        // The text is refreshed on every visible call, even when the version has not changed.
        hudUpdateButton.setText("NEW CONTROLS LAYOUT v" + version + " \u2014 TAP TO APPLY");
        hudUpdateButton.setVisibility(0);
        // Only a positive version different from the last one announced adds a message. Calls with
        // 3, 3 and then 4 add messages for 3 and 4 only, and hiding does not reset the stored
        // version.
        if (version > 0 && version != panel.layoutVersion) {
            panel.layoutVersion = version;
            panel.addSystemMessage("{00E5FF}New controls layout (v" + version + "). Tap the button under chat to apply.", 0xFF00E5FF);
        }
    }

    /** Short tap-bounce scale animation. */
    public static void pulse(final View view) {
        if (view == null) return;
        // Scales to 0.88 over 60 ms, then runs ViewActionRunnable mode 0 on the view when the
        // animation ends.
        view.animate().scaleX(0.88f).scaleY(0.88f).setDuration(60)
                .withEndAction(new ViewActionRunnable(view, 0)).start();
    }

    /**
     * Converts a raw SA-MP chat string with embedded {@code {RRGGBB}} tags into a
     * {@link SpannableStringBuilder}. The running color starts from {@code initialColor};
     * a tag sets it (fully opaque) for all following characters until the next tag.
     * Valid tags are removed from the visible output; anything that is not a valid
     * tag stays as text. Newlines, carriage returns and tabs become spaces.
     */
    public static SpannableStringBuilder parseColoredText(int initialColor, String raw) {
        // raw must not be null, since isEmpty is called on it. For an empty string, an empty
        // builder with no spans is returned.
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (raw.isEmpty()) return result;

        StringBuilder visible = new StringBuilder(raw.length());
        ArrayList<ColorSpanRange> spans = new ArrayList<>();
        // Spans are gathered as index ranges over the visible text and applied after it is
        // complete. For example, with initial white and "Hi {FF0000}you", the visible text is "Hi
        // you", with white on 0 to 3 and red on 3 to 6.
        int spanStart = 0;
        int currentColor = initialColor;
        int len = raw.length();
        int i = 0;
        while (i < len) {
            // Look for a color tag {RRGGBB} at position i.
            if (i + 7 < len && raw.charAt(i) == '{' && raw.charAt(i + 7) == '}') {
                boolean hex = true;
                for (int j = i + 1; j < i + 7; j++) {
                    char c = raw.charAt(j);
                    // On any non-hex digit, the brace falls through and is kept as a visible
                    // character.
                    if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                        hex = false;
                        break;
                    }
                }
                if (hex) {
                    // Flush the current span (with its existing color) before switching.
                    if (visible.length() > spanStart) {
                        spans.add(new ColorSpanRange(spanStart, visible.length(), currentColor));
                    }
                    String hexPart = raw.substring(i + 1, i + 7);
                    try {
                        // The alpha byte is forced to FF, so tag colors are always opaque whatever
                        // the alpha of initialColor.
                        currentColor = Integer.parseInt(hexPart, 16) | 0xFF000000;
                    } catch (NumberFormatException ignored) {}
                    spanStart = visible.length();
                    // Skips the whole eight-character tag, so none of it appears in the output.
                    i += 8;
                    continue;
                }
            }
            char c = raw.charAt(i);
            // Whitespace is replaced one for one, so the message stays on a single line.
            if (c == '\n' || c == '\r' || c == '\t') c = ' ';
            visible.append(c);
            i++;
        }
        if (visible.length() > spanStart) {
            spans.add(new ColorSpanRange(spanStart, visible.length(), currentColor));
        }

        SpannableStringBuilder built = new SpannableStringBuilder(visible.toString());
        for (ColorSpanRange r : spans) {
            // Exclusive on both ends, so text inserted at a span edge does not take its color.
            built.setSpan(new ForegroundColorSpan(r.color), r.start, r.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return built;
    }

    /**
     * Applies the Arabic font to runs of characters from the Unicode Arabic
     * blocks, so non-Arabic characters keep their original font.
     */
    public final void applyArabicFont(SpannableStringBuilder sb) {
        // Does nothing on an empty builder; otherwise it adds spans without changing the text.
        if (sb.length() == 0) return;
        Typeface naskh = this.font != null ? this.font : Typeface.SANS_SERIF;
        int start = -1;
        int len = sb.length();
        // Steps by code point, so a surrogate pair is checked as one character, while start and i
        // stay char indexes usable as span bounds.
        for (int i = 0; i < len; ) {
            int cp = Character.codePointAt(sb, i);
            // Covers the Arabic, Arabic Supplement, Arabic Extended-A and Arabic Presentation
            // Forms A and B blocks.
            boolean arabic =
                    (cp >= 0x0600 && cp <= 0x06FF) ||
                    (cp >= 0x0750 && cp <= 0x077F) ||
                    (cp >= 0x08A0 && cp <= 0x08FF) ||
                    (cp >= 0xFB50 && cp <= 0xFDFF) ||
                    (cp >= 0xFE70 && cp <= 0xFEFF);
            if (arabic) {
                if (start < 0) start = i;
            } else if (start >= 0) {
                // Arabic run ended; apply the font to it.
                sb.setSpan(new TypefaceSpan(naskh), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            }
            i += Character.charCount(cp);
        }
        // An Arabic run that reaches the end of the text is closed here. For "Hi" followed by a
        // space and five Arabic letters, the span covers 3 to 8.
        if (start >= 0) {
            sb.setSpan(new TypefaceSpan(naskh), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Hide the composer and the keyboard, keeping the typed text as a draft. */
    public final void hideInput() {
        // The history position is reset, so the arrows start from the beginning on the next
        // opening.
        this.historyIndex = 0;
        Editable currentText = this.inputField.getEditableText();
        if (currentText != null) {
            // Saved whenever the field has editable text, even an empty one, which then restores
            // as empty.
            this.draftText = currentText.toString();
        }
        SAMP activity = this.activity;
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.inputField.getWindowToken(), 0);
        }
        // Focus is cleared before the current focus is read, so the second hide targets whichever
        // view takes focus next.
        this.inputField.clearFocus();
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        // 8 is View.GONE.
        this.inputLayout.setVisibility(8);
        RecyclerView chatView = (RecyclerView) activity.findViewById(R.id.chat);
        // Restore touch pass-through when input is hidden
        if (this.overlayLayout instanceof PassThroughConstraintLayout) {
            ((PassThroughConstraintLayout) this.overlayLayout).setPassThrough(true);
        }
    }

    /**
     * Give the chat composer keyboard focus. If a draft was kept from a previous
     * close, it is restored with the cursor at its end.
     */
    public final void showInput() {
        // SHOW_IMPLICIT (1) asks for the keyboard after focus is requested on the field.
        sharedInput.requestFocus();
        ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(sharedInput, 1);
        if (this.draftText != null) {
            this.inputField.setText(this.draftText);
            // Puts the cursor after the restored draft.
            this.inputField.setSelection(this.inputField.getText().length());
        }
    }

    /**
     * Fades the chat_box view out ({@code show} true) or in from transparent
     * ({@code show} false) over 150 ms.
     */
    public final void animateChatBox(boolean show) {
        // true fades the box out to 0 with ViewAnimatorListener mode 1; false makes it visible and
        // fades it in to chatAlpha.
        if (show) {
            ConstraintLayout cb = (ConstraintLayout) this.activity.findViewById(R.id.chat_box);
            if (cb != null) {
                ViewPropertyAnimator a = cb.animate();
                if (a != null) {
                    ViewPropertyAnimator d = a.setDuration(150L);
                    if (d != null) {
                        ViewPropertyAnimator l = d.setListener(new ViewAnimatorListener(1, cb));
                        if (l != null)
                            l.alpha(0.0f);
                    }
                }
            }
        } else {
            ConstraintLayout cb2 = (ConstraintLayout) this.activity.findViewById(R.id.chat_box);
            if (cb2 != null) {
                // Starting from 0 makes the fade-in begin transparent, whatever the box's current
                // alpha.
                cb2.setAlpha(0.0f);
                ViewPropertyAnimator a2 = cb2.animate();
                if (a2 != null) {
                    ViewPropertyAnimator d2 = a2.setDuration(150L);
                    if (d2 != null) {
                        ViewPropertyAnimator l2 = d2.setListener(new AnimatorEndListener());
                        if (l2 != null)
                            l2.alpha(this.chatAlpha);
                    }
                }
                // ViewPropertyAnimator starts on the next frame, so making the view visible after
                // the animation is set up still shows the whole fade.
                cb2.setVisibility(0);
                cb2.invalidate();
            }
        }
    }

    /**
     * Creates a system message with the given text and color, then posts it to the chat list.
     */
    public final void addSystemMessage(String text, int color) {
        // This server notice is never shown in chat.
        if (text != null && text.contains("not close to anything which you can lock")) return;
        // A null text becomes an empty string. The color argument is the starting color, and tags
        // inside the text override it from where they appear.
        SpannableStringBuilder sb = parseColoredText(color, text == null ? "" : text);
        applyArabicFont(sb);
        ChatMessageRunnable runnable = new ChatMessageRunnable(this, sb, 0);
        // runOnUiThread runs the runnable at once on the UI thread or posts it from any other
        // thread, while parsing runs on the caller's thread.
        this.activity.runOnUiThread(runnable);
    }

    /**
     * Show the amber "NEW UPDATE" callout under the chat box and, the first
     * time a new version is seen, drop an inline chat message with the same news.
     */
    public final void showAppUpdate(int version, boolean show) {
        // Without the callout view, nothing happens, not even the chat message.
        if (this.appUpdateButton == null) return;
        if (!show) {
            this.appUpdateButton.setVisibility(8);
            return;
        }
        this.appUpdateButton.setText("NEW UPDATE \u2014 TAP FOR TELEGRAM");
        this.appUpdateButton.setVisibility(0);
        // updateVersion starts at 0, so version 0 never adds a message, and a repeated version
        // adds none.
        if (version > 0 && version != this.updateVersion) {
            this.updateVersion = version;
            addSystemMessage("{FFAA00}New update released. Tap the button under chat to open Telegram.", 0xFFFFAA00);
        }
    }

    /** Apply the current {@link #listenOn} state to the icons, the voice audio
     *  route and the game, optionally persisting it. Each external call is
     *  guarded so that a failure in one does not stop the other. */
    public final void applyVoiceListen(boolean persist) {
        updateVoiceIcons();
        SAMP a = this.activity;
        // Saved only when asked, so the constructor's initial apply does not write back what it
        // just read.
        if (persist) a.getSharedPreferences("voice_chat", Context.MODE_PRIVATE).edit().putBoolean("listen_on", this.listenOn).apply();
        // Both flags are passed together, so the audio route follows the mic and listen pair
        // whichever one changed.
        try { VoiceAudioRoute.setVoiceActive(a, this.micOn, this.listenOn); } catch (Throwable ignored) {}
        try { SAMP g = SAMP.getInstance(); if (g != null) g.setVoiceListenEnabled(this.listenOn); } catch (Throwable ignored) {}
    }
    /**
     * Mic counterpart of applyVoiceListen: same icon refresh, optional save and guarded calls, and
     * it asks the game to retry recording whenever the mic ends up on.
     */
    public final void applyVoiceMic(boolean persist) {
        updateVoiceIcons();
        SAMP a = this.activity;
        if (persist) a.getSharedPreferences("voice_chat", Context.MODE_PRIVATE).edit().putBoolean("mic_on", this.micOn).apply();
        try { VoiceAudioRoute.setVoiceActive(a, this.micOn, this.listenOn); } catch (Throwable ignored) {}
        try {
            SAMP g = SAMP.getInstance();
            if (g != null) {
                g.setVoiceMicEnabled(this.micOn);
                if (this.micOn) g.retryVoiceRecord();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Visible chat shows the hide icon; hidden chat shows the show icon.
     */
    public final void updateHideIcon() {
        if (this.hideButton != null)
            this.hideButton.setImageResource(this.chatVisible ? R.drawable.ic_chat_hide : R.drawable.ic_chat_show);
    }

    /**
     * A disabled toggle keeps its off icon and is dimmed to 0.72 alpha.
     */
    public final void updateVoiceIcons() {
        if (this.micButton != null) {
            this.micButton.setImageResource(this.micOn ? R.drawable.ic_voice : R.drawable.ic_voice_off);
            this.micButton.setAlpha(this.micOn ? 1.0f : 0.72f);
        }
        if (this.listenButton != null) {
            this.listenButton.setImageResource(this.listenOn ? R.drawable.ic_voice_listen : R.drawable.ic_voice_listen_off);
            this.listenButton.setAlpha(this.listenOn ? 1.0f : 0.72f);
        }
    }

    /** Fade the input field, history arrows and binder button in or out and
     *  move the chat box to full or its configured alpha; opening also shows
     *  the composer and disables touch pass-through, closing hides it. */
    public final void setChatVisible(boolean visible) {
        ConstraintLayout upButton = (ConstraintLayout) this.activity.findViewById(R.id.chat_up_butt);
        ConstraintLayout downButton = (ConstraintLayout) this.activity.findViewById(R.id.chat_down_butt);
        // Cancel running fades before starting new ones.
        sharedInput.animate().cancel();
        upButton.animate().cancel();
        downButton.animate().cancel();
        this.binderButton.animate().cancel();
        this.chatBox.animate().cancel();
        float sharedInputAlpha = sharedInput.getAlpha();
        float upAlpha = upButton.getAlpha();
        float downAlpha = downButton.getAlpha();
        float binderAlpha = this.binderButton.getAlpha();
        float chatBoxAlpha = this.chatBox.getAlpha();
        View inputBarView = this.inputBar;
        if (visible) {
            // The list and the input bar are made visible before fading in, so the fades can be
            // seen.
            this.chatList.setVisibility(0);
            inputBarView.setVisibility(0);
            // Duration scales with the distance left: from alpha 0.4 the fade-in takes 180 times
            // 0.6, which is 108 ms, and it takes 0 ms when already opaque.
            sharedInput.animate().alpha(1.0f).setDuration((long) (180 * (1.0f - sharedInputAlpha))).start();
            upButton.animate().alpha(1.0f).setDuration((long) (180 * (1.0f - upAlpha))).start();
            downButton.animate().alpha(1.0f).setDuration((long) (180 * (1.0f - downAlpha))).start();
            this.binderButton.animate().alpha(1.0f).setDuration((long) (180 * (1.0f - binderAlpha))).start();
            this.chatBox.animate().alpha(1.0f).setDuration((long) (200 * (1.0f - chatBoxAlpha))).setInterpolator(new DecelerateInterpolator()).start();
            sharedInput.requestFocus();
            this.chatList.setVerticalScrollBarEnabled(true);
            // Disable touch pass-through when chat is visible
            if (this.overlayLayout instanceof PassThroughConstraintLayout) {
                ((PassThroughConstraintLayout) this.overlayLayout).setPassThrough(false);
            }
            // Opens the keyboard and restores the saved draft after focus is set.
            showInput();
        } else {
            // The input bar is hidden at once, while the controls keep fading toward 0.
            inputBarView.setVisibility(8);
            // Fading out takes 180 times the current alpha, for example 72 ms from 0.4, and runs
            // ChatPanelRunnable mode 2 when the field's fade ends.
            sharedInput.animate().alpha(0.0f).setDuration((long) (180 * sharedInputAlpha)).withEndAction(new ChatPanelRunnable(this, 2)).start();
            upButton.animate().alpha(0.0f).setDuration((long) (180 * upAlpha)).start();
            downButton.animate().alpha(0.0f).setDuration((long) (180 * downAlpha)).start();
            this.binderButton.animate().alpha(0.0f).setDuration((long) (180 * binderAlpha)).start();
            // The box returns to its resting chatAlpha over 200 times its current alpha, so from 1
            // it takes 200 ms.
            this.chatBox.animate().alpha(this.chatAlpha).setDuration((long) (200 * chatBoxAlpha)).setInterpolator(new DecelerateInterpolator()).start();
            // Saves the draft, hides the keyboard and turns touch pass-through back on.
            hideInput();
        }
    }

}
