package com.calbetia.roleplay.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.ui.Hud;
import com.nvidia.devtech.NvEventQueueActivity;

import app.hud.HudOverlay;

/**
 * Stand-in for the game engine's GTASA activity, the base class SAMP runs on. It loads the engine's
 * native library (here the JNI stand-in libsamp.so built from stubs/engine/samp_stub.c), sets the
 * game activity's content (the views Tab and Hud look up on the activity) and has the members SAMP
 * uses. There is no game: the hooks only log, and the vehicle HUD follows the stand-in's in-vehicle
 * answer (vehicleChanged).
 */
public class GTASA extends NvEventQueueActivity {
    private static final String TAG = "GTASA";

    static {
        try {
            System.loadLibrary("samp");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "libsamp not loaded: " + e.getMessage());
        }
    }

    private static final Handler frames = new Handler(Looper.getMainLooper());
    /** One engine frame in a vehicle: the HUD's engine / full-beam buttons follow the engine's state. */
    private static final Runnable vehicleFrame = new Runnable() {
        @Override
        public void run() {
            Hud hud = Hud.instance;
            if (hud == null) return;
            hud.updateEngineButton(HudOverlay.visible, HudOverlay.animating || HudOverlay.locked);
            hud.updateFullLightButton(HudOverlay.visible, HudOverlay.animating);
            frames.postDelayed(this, 100);
        }
    };

    /**
     * Called by samp_stub.c when the player gets in or out of a vehicle: in one, the engine sets
     * HudOverlay.visible, shows the speedometer and updates the vehicle buttons each frame; out of it,
     * HudOverlay.hide().
     */
    static void vehicleChanged(boolean inVehicle) {
        HudOverlay overlay = HudOverlay.instance;
        frames.removeCallbacks(vehicleFrame);
        if (overlay == null) return;
        if (!inVehicle) {
            overlay.hide();
            return;
        }
        HudOverlay.visible = true;
        overlay.show();
        vehicleFrame.run();
    }

    /** Set when the engine cannot start; SAMP then skips its own setup. */
    protected boolean abortGameStart = false;
    /** Set by SAMP when the user left the app (onUserLeaveHint). */
    protected boolean returnedFromBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
        hideSystemUI();
    }

    protected void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void openPauseMapForBackground() {
        Log.i(TAG, "openPauseMapForBackground");
    }

    protected void nudgeJoinGraphics() {
        Log.i(TAG, "nudgeJoinGraphics");
    }

    public boolean allowPauseMapOnFocusChange() {
        return true;
    }

    public void onEventBackPressed() {
        Log.i(TAG, "onEventBackPressed");
    }
}
