/*
 * Sets up a landscape mode picker laid out left to right. It enters immersive mode and pads the
 * root view for window insets, set up once per view. It wires a back button and three mode cards
 * to their own listener instances, then highlights the roleplay card and dims the other two. Lobby
 * mode is reset through the shared game helper before the cards are styled. Immersive mode is
 * applied again on resume and whenever the window regains focus, so the system bars stay hidden
 * after other windows or screens take focus.
 */
package com.calbetia.roleplay.launcher;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.calbetia.roleplay.R;

import app.game.CallbackAdapter;
import app.game.GameJoinUtils;

import app.launcher.callbacks.ModeSelectClickListener;

/**
 * مۆدی گەیم: ڕۆڵپلەی ئامادە
 * landscape
 */
public class ModeSelectActivity extends AppCompatActivity {

    private static final int LANDSCAPE_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(LANDSCAPE_ORIENTATION);
        // Forces left-to-right on the decor view, so the card order does not mirror under a
        // right-to-left locale.
        getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.LTR);
        setContentView(R.layout.activity_mode_select);
        // Runs after setContentView, so the window whose flags are changed already has its
        // content.
        GameJoinUtils.applyImmersiveWindow(this);
        View modeSelectRoot = findViewById(R.id.modeSelectRoot);
        if (modeSelectRoot != null) {
            // base padding is stored only once; later calls just request insets again
            if (modeSelectRoot.getTag(R.id.tag_launcher_insets_applied) == Boolean.TRUE) {
                ViewCompat.requestApplyInsets(modeSelectRoot);
            } else {
                // Captures the layout's own padding before any inset is added and keeps it in view
                // tags keyed by resource ids. The applied flag is set in this same block, so a
                // later pass over the same view only re-requests insets and never overwrites the
                // stored base values.
                final int padL = modeSelectRoot.getPaddingLeft();
                final int padT = modeSelectRoot.getPaddingTop();
                final int padR = modeSelectRoot.getPaddingRight();
                final int padB = modeSelectRoot.getPaddingBottom();
                modeSelectRoot.setTag(R.id.tag_launcher_base_pad_l, padL);
                modeSelectRoot.setTag(R.id.tag_launcher_base_pad_t, padT);
                modeSelectRoot.setTag(R.id.tag_launcher_base_pad_r, padR);
                modeSelectRoot.setTag(R.id.tag_launcher_base_pad_b, padB);
                modeSelectRoot.setTag(R.id.tag_launcher_insets_applied, Boolean.TRUE);
                // Without this, children would be clipped at the padding edge and could not draw
                // into the inset area.
                if (modeSelectRoot instanceof ViewGroup) {
                    ((ViewGroup) modeSelectRoot).setClipToPadding(false);
                }
                // The listener is installed first, so the immediate request that follows
                // dispatches the current insets to it instead of waiting for a later layout pass.
                ViewCompat.setOnApplyWindowInsetsListener(modeSelectRoot, new CallbackAdapter(1));
                ViewCompat.requestApplyInsets(modeSelectRoot);
            }
        }

        ImageButton btnBack = findViewById(R.id.btnModeBack);
        if (btnBack != null) {
            // The back button uses index 0, and the three cards below use 1 to 3.
            btnBack.setOnClickListener(new ModeSelectClickListener(this, 0));
        }

        GameJoinUtils.resetLobbyModeIfNeeded(this);

        View rp = findViewById(R.id.cardModeRoleplay);
        if (rp != null) {
            // Roleplay is the only card shown active at full opacity. Racing and warfare get the
            // plain background at 0.45 alpha.
            rp.setBackgroundResource(R.drawable.bg_mode_select_card_active);
            rp.setAlpha(1f);
        }

        View rc = findViewById(R.id.cardModeRacing);
        if (rc != null) {
            rc.setBackgroundResource(R.drawable.bg_mode_select_card);
            rc.setAlpha(0.45f);
        }

        View wf = findViewById(R.id.cardModeWarfare);
        if (wf != null) {
            wf.setBackgroundResource(R.drawable.bg_mode_select_card);
            wf.setAlpha(0.45f);
        }

        View rpRoot = findViewById(R.id.cardModeRoleplay);
        View rcRoot = findViewById(R.id.cardModeRacing);
        View wfRoot = findViewById(R.id.cardModeWarfare);

        // Each card gets its own listener instance, indexed 1, 2 and 3 in the order roleplay,
        // racing, warfare.
        if (rpRoot != null) rpRoot.setOnClickListener(new ModeSelectClickListener(this, 1));
        if (rcRoot != null) rcRoot.setOnClickListener(new ModeSelectClickListener(this, 2));
        if (wfRoot != null) wfRoot.setOnClickListener(new ModeSelectClickListener(this, 3));
    }

    @Override
    public final void onResume() {
        super.onResume();
        GameJoinUtils.applyImmersiveWindow(this);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied only when focus is gained; losing focus changes nothing.
        if (hasFocus) GameJoinUtils.applyImmersiveWindow(this);
    }
}
