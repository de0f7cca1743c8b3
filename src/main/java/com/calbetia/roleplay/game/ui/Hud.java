/*
 * Builds and drives the in-game heads-up display that sits over a native game: it binds views from
 * the gamehud layout, wires click and radial listeners, and forwards player actions to native
 * methods or to slash commands sent through sendGameCommand. The flags inventoryOpen,
 * weaponWheelOpen, jobWheelOpen, hudHidden and the radioMenuOverlay reference decide which overlay
 * is up, whether the HUD widgets show, and when SAMP's radial-overlay flag may be cleared. Engine
 * state is shared with HudOverlay's static fields (animating, locked, visible, active), and timed
 * HudTask steps are posted on timerHandler. Radio playback keeps one MediaPlayer plus a last URL
 * and enabled flag stored in SharedPreferences, starting and releasing players on background
 * threads.
 */
package com.calbetia.roleplay.game.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.k_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.t0_2;

import app.hud.HudClickListener;
import app.hud.HudClickListener2;
import app.hud.HudCallbacks;
import app.hud.HudOverlay;
import app.hud.HudTask;
import app.hud.LabeledValue;
import app.hud.LauncherTask;
import app.hud.NoOpClickListener;
import app.hud.PieMenuView;
import app.hud.RadialItem;
import app.hud.RadioClickListener;
import app.hud.RippleView;
import app.hud.ViewActionRunnable;

import app.game.GameJoinUtils;

import events.ActionCallback;

import radio.RadioStartTask;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;
import com.nvidia.devtech.NvEventQueueActivity;

import app.touch.ChatTouchListener;

import app.chat.ChatCallback;

import glow.UpdateCallback;

public class Hud {

    // ── UI handlers ──
    public final Handler mainHandler;
    /**
     * Both uiHandler and timerHandler run on the main looper; timerHandler carries the timed
     * engine steps, and beginStartSequence wipes every callback on it, so anything else posted to
     * timerHandler is dropped at that point.
     */
    public final Handler uiHandler;
    public final Handler timerHandler;

    // ── Root layout & widget references ──
    public final ConstraintLayout  hudRoot;
    /**
     * The hosting activity, used as the Context for every view, Toast and SharedPreferences lookup
     * built here.
     */
    public final NvEventQueueActivity activity;

    // ── HUD views ──
    public LinearLayout   cameraPanel;
    public FrameLayout    tabButton;
    public FrameLayout    inventoryButton;
    public View           shopButton;
    public TextView       shopLabel;
    public View           weaponCard;
    public View           cashCard;
    public View           bankCard;
    public View           leftBackground;

    // ── Status / vitals widgets ──
    public ProgressBar healthCircle, armorCircle, foodCircle;
    public TextView    moneyText;
    public TextView    bankMoneyText;
    public ImageView   weaponIcon;
    public TextView    playerIdText;
    public TextView    weaponAmmoText;

    public TextView healthText, armorText, foodText;

    // ── Top status bar ──
    public View     statusBar;
    public TextView brandText;
    public TextView fpsText, pingText;
    public View     pingBar1, pingBar2, pingBar3, pingBar4;

    // ── Radial overlays & key legend ──
    public GtaRadialInventoryView radialInventory;
    public GtaWeaponWheelView     weaponWheel;
    public GtaJobWheelView        jobWheel;

    public LinearLayout   keyLegend;
    public FrameLayout    radioMenuOverlay;
    public RippleView     rippleView;
    public HudTask        queuedTask;
    /**
     * Holds the fade step most recently posted by beginStartSequence, so that a new start sequence
     * can remove it from timerHandler before posting its own.
     */
    public HudTask        pendingFadeTask;

    // ── Vehicle action buttons ──
    public View engineButton;
    public View fullLightButton;
    public View dieButton;

    // ── Health / armor / food glow effects ──
    public UpdateCallback healthGlow, armorGlow, foodGlow;

    // ── UI state flags ──
    public boolean inventoryOpen, weaponWheelOpen, jobWheelOpen;
    /**
     * hudHidden mirrors the last setHudVisible call and is read by updateEngineButton,
     * updateFullLightButton and setJobSelection; while hudLocked is true, setHudVisible(true)
     * returns without change, but hiding still works.
     */
    public boolean hudHidden, hudLocked;

    // ── Job info ──
    public int     jobIndex = -1;
    /**
     * jobIndex stays -1 until setJobSelection; a negative value makes onJobButtonClick toggle the
     * job wheel instead of opening the job pie menu. The same literal as jobName's default serves
     * as the fallback label in setJobSelection and onJobButtonClick and as the initial shop label.
     */
    public String  jobName  = "\u06a9\u0627\u0631";

    // ── Engine & lights ──
    public boolean   fullBeamOn = false;
    /**
     * Set by beginStartSequence; while true, turnEngineOff returns at once and updateEngineButton
     * and updateFullLightButton keep both vehicle buttons hidden.
     */
    public boolean   shutdownInProgress = false;
    /**
     * Local record of the low beam: flipped by toggleLights, forced true by startEngine and
     * setFullBeam(true), forced false when the engine is turned off; setFullBeam(false) reads it
     * to decide whether to leave the low beam on.
     */
    public boolean   lightsOn = true;

    // ── Radio state ──
    public MediaPlayer radioPlayer;
    /**
     * Cached result of isPlayerInVehicle; once true, startRadio skips the native check, and only
     * startEngine and startRadio ever set it.
     */
    public boolean     playerInVehicle = false;
    public boolean     radioLoading = false;
    /**
     * Starts at the first stream; the constructor replaces it with the saved URL when one is
     * stored, and startRadio updates it on every successful start.
     */
    public String      currentUrl = streamUrls[0];
    public boolean     radioEnabled = true;
    /**
     * Position in streamUrls of the current stream; startEngine recomputes it from currentUrl,
     * leaving the old value when the URL matches no entry.
     */
    public int         stationIndex = 0;
    /**
     * Reset to 0 by startEngine right before it calls startRadio.
     */
    public int         playbackAttempts = 0;

    // ── Radio station list ──
    public static final String[] stationNames = {
            "Awat Bokani Radio (Havin FM)",
            "Aziz Waisy Mix (Waar Radio)",
            "Kurd1 FM \u2014 Folk Hits",
            "Denge Qamishlo",
            "Rudaw Radio",
            "Stop Music"
    };
    /**
     * stationNames has one entry more than streamUrls: rows are matched by position, and the last
     * row, index 5, has no URL and is drawn in red by showRadioMenu.
     */
    public static final String[] streamUrls = {
            "http://yayin6.radyohizmeti.com:7050/;stream.mp3",
            "https://c2.radioboss.fm/stream/564",
            "https://listen.radioking.com/radio/119251/stream/158701",
            "https://dengeqamishlo.stream.laut.fm/dengeqamishlo",
            "https://l3.itworkscdn.net/itwaudio/9006/stream"
    };

    // ── Singleton instance ──
    public static Hud instance;

    // ══════════════════════════════════════════════════════════════
    //  Constructor
    // ══════════════════════════════════════════════════════════════
    public Hud(NvEventQueueActivity activity) {
        new Handler();
        // new Handler() with no Looper argument binds to the calling thread's looper, so the
        // constructor needs a thread that has one, normally the UI thread.
        mainHandler       = new Handler();
        uiHandler         = new Handler(Looper.getMainLooper());
        timerHandler      = new Handler(Looper.getMainLooper());
        this.activity     = activity;
        // instance is published before the layout check, so it points at this object even when the
        // constructor returns early.
        instance   = this;
        hudRoot    = activity.findViewById(R.id.gamehud);

        // Returning here leaves every view field null and skips listener wiring, glow setup and
        // preference restore.
        if (hudRoot == null) {
            Log.e("Hud", "Hud layout is null! Check setContentView.");
            return;
        }

        // ── Bind all views ───────────────────────────────────────────
        cameraPanel    = hudRoot.findViewById(R.id.hud_camera);
        tabButton      = hudRoot.findViewById(R.id.tab_button);
        inventoryButton= hudRoot.findViewById(R.id.inventory_button);
        shopButton     = hudRoot.findViewById(R.id.shop_button);
        shopLabel      = hudRoot.findViewById(R.id.shop_button_label);

        // The shop button is forced visible and given the default job label at 7sp, the same state
        // setJobSelection produces for a negative job id.
        if (shopButton != null) shopButton.setVisibility(View.VISIBLE);
        if (shopLabel  != null) { shopLabel.setText("\u06a9\u0627\u0631"); shopLabel.setTextSize(7f); }

        weaponCard     = hudRoot.findViewById(R.id.weapon_card);
        cashCard       = hudRoot.findViewById(R.id.cash_card);
        bankCard       = hudRoot.findViewById(R.id.bank_card);
        leftBackground = hudRoot.findViewById(R.id.hud_left_background);

        healthCircle    = hudRoot.findViewById(R.id.health_progress_circle);
        armorCircle     = hudRoot.findViewById(R.id.armor_progress_circle);
        foodCircle      = hudRoot.findViewById(R.id.food_progress_circle);
        moneyText       = hudRoot.findViewById(R.id.money_text);
        bankMoneyText   = hudRoot.findViewById(R.id.bank_money_text);
        weaponIcon      = hudRoot.findViewById(R.id.hud_weapon);
        playerIdText    = hudRoot.findViewById(R.id.yourid);
        weaponAmmoText  = hudRoot.findViewById(R.id.weapon_ammo_text);

        healthText      = hudRoot.findViewById(R.id.hud_health_val);
        armorText       = hudRoot.findViewById(R.id.hud_armor_val);
        foodText        = hudRoot.findViewById(R.id.hud_food_val);

        statusBar       = hudRoot.findViewById(R.id.hud_status_bar);
        brandText       = hudRoot.findViewById(R.id.hud_status_brand);
        fpsText         = hudRoot.findViewById(R.id.hud_status_fps);
        pingText        = hudRoot.findViewById(R.id.hud_status_ping);
        pingBar1        = hudRoot.findViewById(R.id.hud_ping_bar_1);
        pingBar2        = hudRoot.findViewById(R.id.hud_ping_bar_2);
        pingBar3        = hudRoot.findViewById(R.id.hud_ping_bar_3);
        pingBar4        = hudRoot.findViewById(R.id.hud_ping_bar_4);

        radialInventory = hudRoot.findViewById(R.id.gta_radial_inventory);
        weaponWheel     = hudRoot.findViewById(R.id.gta_weapon_wheel);
        jobWheel        = hudRoot.findViewById(R.id.gta_job_wheel);

        engineButton    = hudRoot.findViewById(R.id.engine_start_button);
        fullLightButton = hudRoot.findViewById(R.id.full_light_button);
        // The die button is looked up on the whole activity rather than inside hudRoot, then
        // hidden, made unclickable and stripped of its listener below.
        dieButton       = activity.findViewById(R.id.die_button);

        // ── Wire up radial listeners ─────────────────────────────────
        if (radialInventory != null)
            radialInventory.setListener(new HudCallbacks(this));
        if (weaponWheel != null)
            weaponWheel.setListener(new ChatCallback(this));
        if (jobWheel != null)
            jobWheel.setListener(new HudCallbacks(this));

        // ── Engine / light / die button wiring ───────────────────────
        if (engineButton != null) {
            // Both vehicle buttons start GONE; updateEngineButton and updateFullLightButton decide
            // later whether they appear.
            engineButton.setOnClickListener(new HudClickListener(this, 3));
            engineButton.setVisibility(View.GONE);
        }
        if (fullLightButton != null) {
            fullLightButton.setOnTouchListener(new ChatTouchListener(2, this));
            fullLightButton.setVisibility(View.GONE);
        }

        if (dieButton != null) {
            dieButton.setVisibility(View.GONE);
            dieButton.setClickable(false);
            dieButton.setOnClickListener(null);
        }

        // ── Weapon card / icon ───────────────────────────────────────
        HudClickListener sharedListener = new HudClickListener(this, 2);
        if (weaponIcon != null) weaponIcon.setOnClickListener(sharedListener);
        if (weaponCard != null) weaponCard.setOnClickListener(sharedListener);

        // HudClickListener2 picks its action from the int argument: 2 for the camera panel, 0 for
        // the tab button and 1 for the inventory button.
        cameraPanel.setOnClickListener(new HudClickListener2(this, 2));
        tabButton.setOnClickListener(new HudClickListener2(this, 0));
        if (inventoryButton != null)
            inventoryButton.setOnClickListener(new HudClickListener2(this, 1));
        if (shopButton != null)
            shopButton.setOnClickListener(new HudClickListener(this, 4));

        // ── Health / Armor / Food glow ring ──────────────────────────
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            int healthColor = Color.parseColor("#FF4B4B");
            if (healthCircle != null && healthCircle.getParent() instanceof FrameLayout) {
                healthGlow = new UpdateCallback(healthCircle, healthColor);
                healthGlow.minRadius   = 6f;
                healthGlow.maxRadius   = 18f;
                healthGlow.intensity   = 0.9f;
                healthGlow.durationMs  = 1100;
                healthGlow.attach((FrameLayout) healthCircle.getParent());
                healthGlow.start();
            }

            int armorColor = Color.parseColor("#29B6F6");
            if (armorCircle != null && armorCircle.getParent() instanceof FrameLayout) {
                armorGlow = new UpdateCallback(armorCircle, armorColor);
                armorGlow.minRadius  = 6f;
                armorGlow.maxRadius  = 18f;
                armorGlow.intensity  = 0.9f;
                armorGlow.durationMs = 1300;
                armorGlow.attach((FrameLayout) armorCircle.getParent());
                armorGlow.start();
            }

            int foodColor = Color.parseColor("#FF9800");
            if (foodCircle != null && foodCircle.getParent() instanceof FrameLayout) {
                foodGlow = new UpdateCallback(foodCircle, foodColor);
                foodGlow.minRadius  = 6f;
                foodGlow.maxRadius  = 18f;
                foodGlow.intensity  = 0.9f;
                foodGlow.durationMs = 1500;
                foodGlow.attach((FrameLayout) foodCircle.getParent());
                foodGlow.start();
            }

        } else {
            Log.w("Hud", "RenderEffect glow requires API 31+, skipping real blur glow.");
        }

        // ── Restore last radio preferences ───────────────────────────
        try {
            SharedPreferences prefs =
                    activity.getSharedPreferences("CalbeTiaRadio", Context.MODE_PRIVATE);
            String savedUrl = prefs.getString("last_url", null);
            if (savedUrl != null && !savedUrl.isEmpty()) currentUrl = savedUrl;
            radioEnabled = prefs.getBoolean("enabled", true);
        } catch (Exception e) {}

        // ── Speedometer overlay ──────────────────────────────────────
        new HudOverlay(activity);

        // ── Deferred view setup ──────────────────────────────────────
        if (hudRoot != null)
            hudRoot.post(new ViewActionRunnable(hudRoot, 2));
        // Posted runnables run on a later pass of the main looper, after this constructor and the
        // hideView call below have finished.
        if (dieButton != null)
            dieButton.post(new ViewActionRunnable(dieButton, 2));
        GameJoinUtils.hideView(hudRoot);
    }

    // ── Static helpers ───────────────────────────────────────────────

    public static void applyRoundedBackground(View view, int color) {
        // Replaces the view's whole background with a new rectangle of 2px corner radius in the
        // given colour; a null view is ignored.
        if (view == null) return;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(2f);
        bg.setColor(color);
        view.setBackground(bg);
    }

    /**
     * The sound helpers swallow UnsatisfiedLinkError, so a missing native library silences the
     * sound instead of crashing the caller.
     */
    public static void playSelectSound(Hud h)  { try { h.playGameSound(1053); } catch (UnsatisfiedLinkError ignored) {} }
    public static void playConfirmSound(Hud h) { try { h.playGameSound(1053); } catch (UnsatisfiedLinkError ignored) {} }
    public static void playEngineSound(Hud h)  { try { h.playGameSound(1052); } catch (UnsatisfiedLinkError ignored) {} }

    // ── Speedometer / indicator click dispatcher ─────────────────────
    public static void onSpeedometerClick(Hud h, int id) {
        // Maps overlay button ids to actions: 0 engine off or start, 1 lights, 2 to 4 indicator
        // modes 1 to 3, 6 and 7 full beam on and off; id 5 or any other id does nothing. Example:
        // id 3 calls setVehicleIndicator(2).
        try {
            switch (id) {
                case 0: h.turnEngineOff(); break;
                case 1: h.toggleLights(); break;
                case 2: h.setVehicleIndicator(1); break;
                case 3: h.setVehicleIndicator(2); break;
                case 4: h.setVehicleIndicator(3); break;
                case 6: h.setFullBeam(true); break;
                case 7: h.setFullBeam(false); break;
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e("Hud", "speedometer click failed id=" + id, e);
        }
    }

    // ── Engine start completion: engine on, lights on, radio resume ──
    public static void startEngine(Hud h) {
        // lightsOn is set before any native call, so it ends up true even if the natives are
        // missing; the local engine state is set on, the command is sent, then lights and engine
        // state are set on again.
        h.lightsOn = true;
        try {
            h.setLocalEngineState(true);
            h.playGameSound(1052);
            h.sendGameCommand("/engine");
            h.setLocalLightsState(true);
            h.setLocalEngineState(true);
        } catch (UnsatisfiedLinkError e) {
            Log.e("Hud", "engine command failed", e);
        }
        // HudOverlay.animating is what turnEngineOff, toggleLights, setFullBeam and the "/engine"
        // radial action read as the engine running, so it must be true before the button refresh
        // and the timed steps below.
        HudOverlay.animating = true;
        HudOverlay ov = HudOverlay.instance;
        if (ov != null) ov.show();
        // Passing engineOn true makes updateEngineButton hide the start button.
        h.updateEngineButton(true, true);
        // Timed follow-up steps: HudTask modes 8, 9 and 10 at 200, 600 and 1200 ms, with mode 11
        // posted at 900 ms after the radio resume below.
        h.timerHandler.postDelayed(new HudTask(h, 8), 200);
        h.timerHandler.postDelayed(new HudTask(h, 9), 600);
        h.timerHandler.postDelayed(new HudTask(h, 10), 1200);

        h.radioEnabled = true;
        boolean resumeRadio;
        try {
            // The native check can only raise the cached flag to true; if the native library is
            // missing, the radio is not resumed.
            if (h.isPlayerInVehicle()) h.playerInVehicle = true;
            resumeRadio = h.playerInVehicle;
        } catch (UnsatisfiedLinkError e) {
            resumeRadio = false;
        }
        if (resumeRadio) {
            // An already playing player is left alone, so starting the engine again does not
            // restart the stream.
            boolean alreadyPlaying = false;
            try {
                MediaPlayer player = h.radioPlayer;
                alreadyPlaying = player != null && player.isPlaying();
            } catch (Exception ignored) {}
            if (!alreadyPlaying) {
                h.playbackAttempts = 0;
                String url = h.currentUrl;
                // Maps the stored URL back to its station index. Example: currentUrl equal to
                // streamUrls[3] sets stationIndex to 3; a URL that matches no entry keeps the
                // previous index and is still played.
                if (url != null && !url.isEmpty()) {
                    for (int i = 0; i < streamUrls.length; i++) {
                        if (url.equals(streamUrls[i])) {
                            h.stationIndex = i;
                            break;
                        }
                    }
                } else {
                    h.stationIndex = 0;
                    url = streamUrls[0];
                }
                // Passing false suppresses the loading Toast; startRadio still checks the vehicle
                // state itself.
                h.startRadio(url, false);
            }
        }
        h.timerHandler.postDelayed(new HudTask(h, 11), 900);
    }

    /**
     * Each light helper wraps its native call and ignores a missing native library.
     */
    public static void turnLightsOff(Hud h)          { try { h.setLocalLightsState(false); } catch (UnsatisfiedLinkError ignored) {} }
    public static void turnLightsAndEngineOff(Hud h) { try { h.setLocalLightsState(false); h.setLocalEngineState(false); } catch (UnsatisfiedLinkError ignored) {} }
    public static void restoreLights(Hud h)          { try { h.setLocalLightsState(true); } catch (UnsatisfiedLinkError ignored) {} }
    public static void switchLightsOn(Hud h)         { try { h.setLocalLightsState(true); } catch (UnsatisfiedLinkError ignored) {} }
    public static void turnLightsOn(Hud h)           { try { h.setLocalLightsState(true); } catch (UnsatisfiedLinkError ignored) {} }

    /**
     * These forwarders let code outside this class reach the private native methods through a Hud
     * instance.
     */
    public static void cycleCamera(Hud h)            { h.clickCameraMode(); }
    public static void openTabMenu(Hud h)            { h.onTabOpen(); }
    public static void sendCommand(Hud h, String cmd){ h.sendGameCommand(cmd); }
    public static void setWeapon(Hud h, int id)      { h.setArmedWeaponId(id); }

    public static void pulseKey(Hud h, int vk) {
        try { h.pulsePadKey(vk); }
        catch (UnsatisfiedLinkError e) { Log.e("Hud", "pulsePadKey missing", e); }
    }

    /**
     * Unlike the other helpers, this one catches any Throwable, so any failure of the command is
     * only logged.
     */
    public static void sendJobAction(Hud h, String cmd) {
        try { h.sendGameCommand(cmd); }
        catch (Throwable e) { Log.e("Hud", "job action failed", e); }
    }

    /**
     * Opens the inventory radial; returns without any change when the radial view was not bound.
     */
    public static void showInventoryRadial(Hud h) {
        if (h.radialInventory == null) return;
        boolean nativeInVehicle = false;
        try { nativeInVehicle = h.isPlayerInVehicle(); }
        catch (UnsatisfiedLinkError e) { Log.e("Hud", "vehicle native missing", e); }

        // Other wheels are closed before inventoryOpen is set; their hide methods show the HUD and
        // may clear SAMP's overlay flag, and the following steps undo both.
        if (h.weaponWheelOpen) h.hideWeaponWheel();
        if (h.jobWheelOpen)    h.hideJobWheel();

        h.inventoryOpen = true;
        h.setHudVisible(false);

        boolean seatbelt = false;
        try { seatbelt = h.isSeatbeltOn(); } catch (UnsatisfiedLinkError ignored) {}

        // The items depend on whether the player is in a vehicle and belted; a missing native
        // leaves either value false.
        h.radialInventory.populateItems(nativeInVehicle, seatbelt);
        if (h.engineButton    != null) h.engineButton.setVisibility(View.GONE);
        if (h.fullLightButton != null) h.fullLightButton.setVisibility(View.GONE);
        h.setFullBeam(false);

        h.radialInventory.setVisibility(View.VISIBLE);
        h.radialInventory.setClickable(true);
        // Elevation 64 on the wheel against 40 on hudRoot draws the wheel above its HUD siblings;
        // the hide methods reset both to 0.
        h.radialInventory.setElevation(64f);
        h.radialInventory.setTranslationZ(64f);
        h.radialInventory.bringToFront();

        if (h.hudRoot != null) {
            h.hudRoot.bringToFront();
            h.hudRoot.setElevation(40f);
            h.hudRoot.setTranslationZ(40f);
        }
        if (SAMP.getInstance() != null)
            SAMP.getInstance().setRadialOverlayActive(true);

        // ── Key legend panel (Y / N / C / H / G / F / ALT / ESC) ─────
        ViewGroup root  = h.hudRoot;
        NvEventQueueActivity act = h.activity;
        if (act != null && root != null) {
            // The key legend is built once and kept in keyLegend; later calls only make it visible
            // again, and hideInventoryRadial and updateRadialState hide it.
            if (h.keyLegend == null) {
                float density = act.getResources().getDisplayMetrics().density;
                h.keyLegend = new LinearLayout(act);
                h.keyLegend.setOrientation(LinearLayout.VERTICAL);
                h.keyLegend.setPadding(
                        (int)(6 * density), (int)(4 * density),
                        (int)(6 * density), (int)(4 * density));
                h.keyLegend.setElevation(90f);
                h.keyLegend.setTranslationZ(90f);

                // labels and keys are parallel arrays, so they must keep the same length and
                // order. Example: tapping "ALT" passes 10 to a RadioClickListener in mode 1, while
                // radio rows use mode 0.
                String[] labels = {"Y",  "N",   "C",  "H",  "G",  "F",  "ALT", "ESC"};
                int[]    keys   = {16,   17,    1,    18,   101,  4,    10,    100};

                for (int i = 0; i < labels.length; i++) {
                    final int vk = keys[i];
                    TextView btn = new TextView(act);
                    btn.setText(labels[i]);
                    btn.setTextColor(0xFFFFFFFF);
                    btn.setTextSize(11f);
                    btn.setGravity(Gravity.CENTER);
                    btn.setTypeface(Typeface.DEFAULT_BOLD);

                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(0xE6000000);
                    bg.setStroke((int)(2 * density), 0xFFFFFFFF);
                    bg.setCornerRadius(4 * density);
                    btn.setBackground(bg);

                    // Sizes are in dp scaled by screen density: 48 by 28 dp with a 4 dp gap, so at
                    // density 2.0 each key is 96 by 56 px.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            (int)(48 * density), (int)(28 * density));
                    lp.bottomMargin = (int)(4 * density);
                    btn.setLayoutParams(lp);
                    btn.setClickable(true);
                    btn.setOnClickListener(new RadioClickListener(h, vk, 1));
                    h.keyLegend.addView(btn);
                }

                ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                clp.topToTop    = ConstraintLayout.LayoutParams.PARENT_ID;
                clp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                clp.setMarginStart((int)(8 * density));
                // The legend is pinned to the parent's top-start corner, 8 dp in from the start
                // and 88 dp down from the top.
                clp.topMargin = (int)(88 * density);
                // The container itself is neither clickable nor focusable, so touches between the
                // keys are not consumed by it.
                h.keyLegend.setClickable(false);
                h.keyLegend.setFocusable(false);
                root.addView(h.keyLegend, clp);
            }
            h.keyLegend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Commands starting with "@" and a few vehicle commands map to local native calls; anything
     * else is sent to the game unchanged. A null item or empty command does nothing, and a missing
     * native is logged.
     */
    public static void handleRadialAction(Hud h, RadialItem item) {
        if (item == null || item.command.isEmpty()) return;
        String cmd = item.command;
        try {
            switch (cmd) {
                case "@key_g":      h.pulsePadKey(101); break;
                case "@key_alt":    h.pulsePadKey(10);  break;
                case "@camera":     h.clickCameraMode(); break;
                case "@key_f":      h.pulsePadKey(4);   break;
                case "@key_esc":    h.pulsePadKey(100); break;
                case "@key_c":      h.pulsePadKey(1);   break;
                case "/v lights":   h.toggleLights(); break;
                case "@left":       h.setVehicleIndicator(1); break;
                case "@right":      h.setVehicleIndicator(2); break;
                case "@hazard":     h.setVehicleIndicator(3); break;
                case "@key_h":      h.pulsePadKey(18);  break;
                case "@key_y":      h.pulsePadKey(16);  break;
                case "@key_n":      h.pulsePadKey(17);  break;
                case "@radio":      h.showRadioMenu();  break;
                // Exiting is refused while the seatbelt is on; the player only sees a Toast.
                case "@exit":
                    if (h.isSeatbeltOn())
                        Toast.makeText(h.activity, "Unbuckle seatbelt first (/seatbelt)",
                                Toast.LENGTH_SHORT).show();
                    else h.exitCurrentVehicle();
                    break;
                // Acts only while the engine is running and then goes through turnEngineOff, so
                // this entry can never start the engine.
                case "/engine":
                    if (HudOverlay.animating) h.turnEngineOff();
                    break;
                // Windows and lock first toggle the local state natively, then send the same
                // command to the server.
                case "/v windows":
                    h.toggleVehicleWindows();
                    h.sendGameCommand(cmd);
                    break;
                case "/lock":
                    try {
                        h.toggleVehicleLock();
                        h.sendGameCommand(cmd);
                    } catch (UnsatisfiedLinkError e) {
                        Log.e("Hud", "vehicle lock failed", e);
                        // Retry the plain command once if the native lock toggle is missing
                        try { h.sendGameCommand("/lock"); } catch (UnsatisfiedLinkError ignored) {}
                    }
                    break;
                // Unrecognised entries, including ordinary slash commands, are sent as they are.
                default:
                    h.sendGameCommand(cmd);
                    break;
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e("Hud", "radial native missing for " + cmd, e);
        }
    }

    /**
     * Reverses showInventoryRadial; SAMP's overlay flag is cleared only when the radio menu and
     * both other wheels are also closed.
     */
    public final void hideInventoryRadial() {
        inventoryOpen = false;
        if (radialInventory != null) {
            radialInventory.setVisibility(View.GONE);
            radialInventory.setClickable(false);
            radialInventory.setElevation(0f);
            radialInventory.setTranslationZ(0f);
        }
        if (hudRoot != null) {
            hudRoot.setElevation(0f);
            hudRoot.setTranslationZ(0f);
        }
        if (SAMP.getInstance() != null
                && radioMenuOverlay == null && !weaponWheelOpen && !jobWheelOpen)
            SAMP.getInstance().setRadialOverlayActive(false);
        // The action keys and the key legend are hidden before the HUD is shown again;
        // setHudVisible(true) has no effect while hudLocked is set.
        try { setActionKeysVisible(false); } catch (UnsatisfiedLinkError ignored) {}
        if (keyLegend != null) keyLegend.setVisibility(View.GONE);
        setHudVisible(true);
    }

    /**
     * The weapon data is 13 slots of 3 ints each (weapon id, total ammo, clip ammo), 39 in all. A
     * missing native or a shorter array falls back to WeaponChanged without opening the wheel.
     */
    public static void showWeaponWheel(Hud h) {
        ViewGroup root  = h.hudRoot;
        GtaWeaponWheelView ww = h.weaponWheel;
        if (ww == null) return;

        if (h.inventoryOpen) h.hideInventoryRadial();
        if (h.jobWheelOpen)  h.hideJobWheel();

        int[] data;
        int armed;
        try {
            data  = h.getWeaponWheelData();
            armed = h.getArmedWeaponId();
        } catch (UnsatisfiedLinkError e) {
            Log.e("Hud", "weapon wheel native missing \u2014 falling back to cycle", e);
            h.WeaponChanged();
            return;
        }
        if (data == null || data.length < 13 * 3) { h.WeaponChanged(); return; }

        h.weaponWheelOpen = true;
        h.setHudVisible(false);

        // Populate slots
        int[] slotIds = ww.slotWeaponIds;
        // Slot i reads data[3i] to data[3i + 2]; example: slot 2 takes data[6], data[7] and
        // data[8].
        if (data.length >= 13 * 3) {
            for (int i = 0; i < 13; i++) {
                slotIds[i] = data[i * 3];
                ww.slotTotalAmmo[i] = data[i * 3 + 1];
                ww.slotClipAmmo[i]  = data[i * 3 + 2];
            }
            ww.armedWeaponId  = armed;
            // selectedSlot is the position in slotWeaponOrder whose slot holds the armed weapon
            // id, or -1 when none of the first 12 positions matches.
            int selectedIndex = -1;
            for (int i = 0; i < 12; i++) {
                if (slotIds[GtaWeaponWheelView.slotWeaponOrder[i]] == armed) {
                    selectedIndex = i; break;
                }
            }
            ww.selectedSlot = selectedIndex;
            ww.invalidate();
        }

        ww.setVisibility(View.VISIBLE);
        ww.setElevation(64f);
        ww.setTranslationZ(64f);
        ww.bringToFront();

        if (root != null) {
            root.bringToFront();
            root.setElevation(40f);
            root.setTranslationZ(40f);
        }
        if (SAMP.getInstance() != null)
            SAMP.getInstance().setRadialOverlayActive(true);
    }

    /**
     * Reverses showWeaponWheel; SAMP's overlay flag is cleared only when no other overlay is open,
     * then the HUD is shown again.
     */
    public final void hideWeaponWheel() {
        weaponWheelOpen = false;
        if (weaponWheel != null) {
            weaponWheel.setVisibility(View.GONE);
            weaponWheel.setElevation(0f);
            weaponWheel.setTranslationZ(0f);
        }
        if (hudRoot != null) {
            hudRoot.setElevation(0f);
            hudRoot.setTranslationZ(0f);
        }
        if (SAMP.getInstance() != null
                && radioMenuOverlay == null && !inventoryOpen && !jobWheelOpen)
            SAMP.getInstance().setRadialOverlayActive(false);
        setHudVisible(true);
    }

    /**
     * With visible true, every wheel, the HUD, the legend and the action keys are hidden; with
     * false, the HUD comes back only when no wheel is still open.
     */
    public static void updateRadialState(Hud h, boolean visible) {
        if (visible) {
            if (h.inventoryOpen) h.hideInventoryRadial();
            if (h.weaponWheelOpen) h.hideWeaponWheel();
            if (h.jobWheelOpen) h.hideJobWheel();
            h.setHudVisible(false);
            if (h.keyLegend != null) h.keyLegend.setVisibility(View.GONE);
            try { h.setActionKeysVisible(false); } catch (UnsatisfiedLinkError ignored) {}
        } else if (!h.inventoryOpen && !h.weaponWheelOpen && !h.jobWheelOpen) {
            h.setHudVisible(true);
        }
    }

    /**
     * Without a job (negative jobIndex) the button toggles the job wheel; with a job it closes
     * that wheel, sends "/jobmark" and opens a pie menu over the activity's content view.
     */
    public static void onJobButtonClick(Hud h, View v) {
        NvEventQueueActivity act = h.activity;
        v.startAnimation(AnimationUtils.loadAnimation(act, R.anim.button_click));

        if (h.jobIndex < 0) {
            if (h.jobWheelOpen) { h.hideJobWheel(); return; }
            ViewGroup root  = h.hudRoot;
            GtaJobWheelView wheel = h.jobWheel;
            if (wheel == null) return;
            if (h.inventoryOpen)   h.hideInventoryRadial();
            if (h.weaponWheelOpen) h.hideWeaponWheel();

            h.jobWheelOpen = true;
            h.setHudVisible(false);
            wheel.selectedIndex = 0;
            wheel.invalidate();
            wheel.setVisibility(View.VISIBLE);
            wheel.setElevation(64f);
            wheel.setTranslationZ(64f);
            wheel.bringToFront();
            if (root != null) {
                root.bringToFront();
                root.setElevation(40f);
                root.setTranslationZ(40f);
            }
            if (SAMP.getInstance() != null)
                SAMP.getInstance().setRadialOverlayActive(true);
            return;
        }

        // "/jobmark" is sent on every tap while a job is set, and any failure of that call is
        // ignored.
        if (h.jobWheelOpen) h.hideJobWheel();
        try { h.sendGameCommand("/jobmark"); } catch (Throwable ignored) {}

        final int    fJobId   = h.jobIndex;
        final String fJobName = h.jobName;
        final NvEventQueueActivity fAct = act;
        final ActionCallback closeCb = new ActionCallback(7, h);
        if (fAct == null) return;
        ViewGroup root = fAct.findViewById(android.R.id.content);
        if (root == null) return;

        // A full-screen clickable and focusable frame holds the menu, so touches do not reach the
        // views behind it while it is open.
        FrameLayout fl = new FrameLayout(fAct);
        fl.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        fl.setClickable(true);
        fl.setFocusable(true);

        // Shared entries reused by every job list; closeAct carries an empty command.
        LabeledValue quitAction = new LabeledValue("\u0648\u0627\u0632\u0647\u06ce\u0646\u0627\u0646 \u0644\u06d5 \u06a9\u0627\u0631",
                R.drawable.ic_radial_exit, "/quitjob 1");
        LabeledValue closeAct = new LabeledValue("\u062f\u0627\u062e\u0633\u062a\u0646",
                R.drawable.ic_radial_left, "");
        LabeledValue jobHelp = new LabeledValue("\u06cc\u0627\u0631\u0645\u06d5\u062a\u06cc \u06a9\u0627\u0631",
                R.drawable.ic_radial_chat, "/jobhelp");
        LabeledValue mark = new LabeledValue("\u0646\u06cc\u0634\u0627\u0646\u06d5\u06a9\u0631\u062f\u0646\u06cc \u0634\u0648\u06ce\u0646\u06cc \u06a9\u0627\u0631",
                R.drawable.ic_search, "/jobmark");

        LabeledValue[] actions;
        // Job id picks the entry list: 0 and 1 add their own job-specific entries, 6 gets only
        // help, quit and close, and 10 and every other id get mark, help, quit and close.
        switch (fJobId) {
            case 0:
                actions = new LabeledValue[]{
                        new LabeledValue("\u0648\u06d5\u0631\u06af\u0631\u062a\u0646\u06cc \u062f\u0627\u0648\u0627\u06a9\u0627\u0631\u06cc", R.drawable.burger, "/nardn"),
                        new LabeledValue("\u062f\u0627\u0646\u0627\u0646\u06cc \u062e\u0648\u0627\u0631\u062f\u0646 \u0644\u06d5 \u0645\u0627\u062a\u06c6\u0695", R.drawable.ic_radial_bag, "/danan"),
                        jobHelp, quitAction, closeAct };
                break;
            case 1:
                actions = new LabeledValue[]{
                        new LabeledValue("\u0628\u0627\u0631\u06a9\u0631\u062f\u0646 / \u0647\u06d5\u06b5\u0628\u0698\u0627\u0631\u062f\u0646\u06cc \u0628\u0627\u0631", R.drawable.ic_radial_bag, "/truckmenu"),
                        new LabeledValue("\u0646\u06cc\u0634\u0627\u0646\u06d5\u06a9\u0631\u062f\u0646\u06cc \u0634\u0648\u06ce\u0646", R.drawable.ic_search, "/truckmark"),
                        new LabeledValue("\u06af\u06d5\u06cc\u0627\u0646\u062f\u0646", R.drawable.ic_radial_right, "/deliver"),
                        jobHelp, quitAction, closeAct };
                break;
            case 6:
                actions = new LabeledValue[]{ jobHelp, quitAction, closeAct };
                break;
            case 10:
            default:
                actions = new LabeledValue[]{ mark, jobHelp, quitAction, closeAct };
                break;
        }

        // An empty or null job name falls back to the default literal.
        String jobTitle = (fJobName != null && !fJobName.isEmpty()) ? fJobName : "\u06a9\u0627\u0631";
        PieMenuView menu = new PieMenuView(fAct);
        menu.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        t0_2 dismiss = new t0_2(root, fl, closeCb, 17);
        menu.title = jobTitle;
        menu.items = actions;
        menu.host = dismiss;
        // icons runs parallel to items by index; mutate() gives each drawable its own state, so
        // the white tint does not change other uses of the same resource. An icon that fails to
        // load stays null.
        menu.icons = new Drawable[actions.length];
        // Load each action icon tinted white
        for (int i = 0; i < menu.items.length; i++) {
            Drawable icon = ContextCompat.getDrawable(menu.getContext(), menu.items[i].count);
            if (icon != null) {
                icon = icon.mutate();
                icon.setTint(0xFFFFFFFF);
            }
            menu.icons[i] = icon;
        }
        menu.selected = 0;
        menu.invalidate();
        fl.addView(menu);
        // The overlay is added to the activity's content root, not to hudRoot, and no field here
        // keeps a reference to it.
        root.addView(fl);
    }

    /**
     * Reverses the job wheel opening; SAMP's overlay flag is cleared only when the radio menu,
     * inventory and weapon wheel are all closed.
     */
    public final void hideJobWheel() {
        jobWheelOpen = false;
        if (jobWheel != null) {
            jobWheel.setVisibility(View.GONE);
            jobWheel.setElevation(0f);
            jobWheel.setTranslationZ(0f);
        }
        if (hudRoot != null) {
            hudRoot.setElevation(0f);
            hudRoot.setTranslationZ(0f);
        }
        if (SAMP.getInstance() != null
                && radioMenuOverlay == null && !inventoryOpen && !weaponWheelOpen)
            SAMP.getInstance().setRadialOverlayActive(false);
        setHudVisible(true);
    }

    // ── Engine start sequence ────────────────────────────────────────
    public final void beginStartSequence() {
        // Runs when the engine is not running: it locks the overlay, hides it, hides the start
        // button, plays a sound and schedules the sequence on timerHandler.
        shutdownInProgress = true;
        HudOverlay.locked    = true;
        HudOverlay.animating = false;

        HudOverlay ov = HudOverlay.instance;
        if (ov != null && ov.root != null && ov.root.getVisibility() != View.GONE) {
            ov.root.setAlpha(0f);
            ov.root.setVisibility(View.GONE);
        }

        updateEngineButton(true, false);

        if (pendingFadeTask != null) timerHandler.removeCallbacks(pendingFadeTask);
        // Clears every runnable still waiting on timerHandler, including steps from startEngine or
        // turnEngineOff, so no stale step can run in the middle of this sequence.
        timerHandler.removeCallbacksAndMessages(null);

        try { playGameSound(1052); } catch (UnsatisfiedLinkError ignored) {}

        // Steps 3, 4 and 5 run at 420, 900 and 1280 ms, and the fade step 6 at 1700 ms is kept in
        // pendingFadeTask.
        timerHandler.postDelayed(new HudTask(this, 3), 420);
        timerHandler.postDelayed(new HudTask(this, 4), 900);
        timerHandler.postDelayed(new HudTask(this, 5), 1280);

        pendingFadeTask = new HudTask(this, 6);
        timerHandler.postDelayed(pendingFadeTask, 1700);
    }

    public final void turnEngineOff() {
        // With a sequence under way, this returns; with the engine not running, it starts the
        // start sequence instead of turning anything off.
        if (shutdownInProgress) return;

        if (!HudOverlay.animating) {
            beginStartSequence();
            return;
        }

        try {
            // Sends the command, drops the high beam, low beam and engine state, and releases the
            // radio player without stopping the native stream, since stopRadio gets false.
            sendGameCommand("/engine");
            lightsOn = false;
            try { setLocalHighBeamState(false); } catch (UnsatisfiedLinkError ignored) {}
            setLocalLightsState(false);
            setLocalEngineState(false);
            stopRadio(false);

            HudOverlay.animating = false;

            HudOverlay ov = HudOverlay.instance;
            if (ov != null && ov.root != null && ov.root.getVisibility() != View.GONE) {
                ov.root.setAlpha(0f);
                ov.root.setVisibility(View.GONE);
            }

            setFullBeam(false);
            updateEngineButton(true, false);
            updateFullLightButton(true, false);

            // HudTask mode 12 runs after 200 ms and mode 0 after 600 ms.
            timerHandler.postDelayed(new HudTask(this, 12), 200);
            timerHandler.postDelayed(new HudTask(this, 0), 600);
        } catch (UnsatisfiedLinkError e) {
            Log.e("Hud", "engine off failed", e);
        }
    }

    // ── Lights ───────────────────────────────────────────────────────
    public final void toggleLights() {
        // With the engine off, the lights are forced off locally and no command is sent.
        if (!HudOverlay.animating) {
            lightsOn = false;
            try {
                setLocalHighBeamState(false);
                setLocalLightsState(false);
            } catch (UnsatisfiedLinkError ignored) {}
            return;
        }
        try {
            // lightsOn is flipped before setFullBeam(false), which turns the low beam back on when
            // lightsOn is true; flipping first keeps it from doing that when the lights are being
            // switched off.
            lightsOn = !lightsOn;
            if (!lightsOn) setLocalHighBeamState(false);
            // The high beam's own state and icon go off with it.
            if (!lightsOn) setFullBeam(false);
            setLocalLightsState(lightsOn);

            sendGameCommand("/v lights");
            if (!lightsOn) sendGameCommand("/v fulllights off");
        } catch (UnsatisfiedLinkError e) {
            Log.e("Hud", "lights toggle failed", e);
        }
    }

    /**
     * Does nothing when the state is unchanged, and refuses to switch on while the engine is not
     * running. Switching on forces the low beam on too; switching off keeps the low beam only if
     * lightsOn is true.
     */
    public final void setFullBeam(boolean on) {
        if (on == fullBeamOn) return;
        if (on && !HudOverlay.animating) return;
        fullBeamOn = on;
        try {
            if (on) {
                lightsOn = true;
                setLocalLightsState(true);
                setLocalHighBeamState(true);
                sendGameCommand("/v fulllights on");
                try { playGameSound(1056); } catch (UnsatisfiedLinkError ignored) {}
            } else {
                setLocalHighBeamState(false);
                if (lightsOn) setLocalLightsState(true);
                sendGameCommand("/v fulllights off");
            }
            // The overlay icon is updated through runOnUiThread, so the change is visible even
            // when this method is called from another thread.
            HudOverlay.active = on;
            HudOverlay ov = HudOverlay.instance;
            if (ov != null && ov.iconRight != null && ov.activity != null)
                ov.activity.runOnUiThread(new LauncherTask(ov, on, 1));
        } catch (UnsatisfiedLinkError e) {
            // fullBeamOn has already changed by this point, so after a native failure the command
            // is still sent to keep the server in step.
            Log.e("Hud", "full beam hold failed", e);
            try { sendGameCommand(on ? "/v fulllights on" : "/v fulllights off"); }
            catch (UnsatisfiedLinkError ignored) {}
        }
    }

    // ── Show / hide HUD elements ─────────────────────────────────────
    public final void setHudVisible(boolean visible) {
        // Hiding also hides both vehicle buttons and drops the full beam; showing recomputes the
        // buttons from the overlay state. engineOn counts HudOverlay.locked, so the start button
        // stays hidden during a start sequence.
        if (visible && hudLocked) return;
        hudHidden = !visible;
        int v = visible ? View.VISIBLE : View.GONE;

        if (cameraPanel   != null) cameraPanel.setVisibility(v);
        if (tabButton != null) tabButton.setVisibility(v);
        if (inventoryButton != null) inventoryButton.setVisibility(v);
        if (shopButton        != null) shopButton.setVisibility(v);
        if (weaponCard    != null) weaponCard.setVisibility(v);
        if (cashCard      != null) cashCard.setVisibility(v);
        if (bankCard      != null) bankCard.setVisibility(v);
        if (leftBackground   != null) leftBackground.setVisibility(v);

        if (visible) {
            boolean engineOn = HudOverlay.animating || HudOverlay.locked;
            updateEngineButton(HudOverlay.visible, engineOn);
            updateFullLightButton(HudOverlay.visible, HudOverlay.animating);
        } else {
            if (engineButton    != null) engineButton.setVisibility(View.GONE);
            if (fullLightButton != null) fullLightButton.setVisibility(View.GONE);
            setFullBeam(false);
        }
    }

    /**
     * Visible only when the overlay shows, the engine is off, no sequence is running, the HUD is
     * shown and no wheel is open. Example: overlay visible and engine off but jobWheelOpen true
     * gives GONE. Visibility is only written when it changes.
     */
    public final void updateEngineButton(boolean overlayVisible, boolean engineOn) {
        if (engineButton == null) return;
        boolean show = overlayVisible && !engineOn
                && !shutdownInProgress && !hudHidden
                && !inventoryOpen && !weaponWheelOpen && !jobWheelOpen;
        int target = show ? View.VISIBLE : View.GONE;
        if (engineButton.getVisibility() != target) engineButton.setVisibility(target);
    }

    /**
     * Uses the opposite engine condition to the start button; whenever the button is hidden, an
     * active full beam is dropped as well.
     */
    public final void updateFullLightButton(boolean overlayVisible, boolean engineOn) {
        if (fullLightButton == null) return;
        boolean show = overlayVisible && engineOn
                && !shutdownInProgress && !hudHidden
                && !inventoryOpen && !weaponWheelOpen && !jobWheelOpen;
        int target = show ? View.VISIBLE : View.GONE;
        if (fullLightButton.getVisibility() != target)
            fullLightButton.setVisibility(target);
        if (!show && fullBeamOn) setFullBeam(false);
    }

    // ── Radio ────────────────────────────────────────────────────────
    public final void showRadioMenu() {
        // The menu is rebuilt on every call; hideRadioMenu first removes any previous overlay, so
        // only one exists at a time.
        NvEventQueueActivity act  = activity;
        ViewGroup root = hudRoot;
        if (act == null || root == null) return;
        hideRadioMenu();

        radioMenuOverlay = new FrameLayout(act);
        radioMenuOverlay.setClickable(true);
        radioMenuOverlay.setBackgroundColor(0x99000000);
        radioMenuOverlay.setElevation(80f);
        radioMenuOverlay.setTranslationZ(80f);
        // Tapping the dim backdrop uses HudClickListener mode 0; the box has its own no-op
        // listener, so taps inside the box are consumed there and do not reach the backdrop.
        radioMenuOverlay.setOnClickListener(new HudClickListener(this, 0));

        LinearLayout box = new LinearLayout(act);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xEE1A1A1A);
        // Padding is 12 dp and the box is 260 dp wide with wrap-content height, centred in the
        // backdrop.
        int pad = (int)(12 * act.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(
                (int)(260 * act.getResources().getDisplayMetrics().density), -2);
        blp.gravity = Gravity.CENTER;
        box.setOnClickListener(new NoOpClickListener());

        TextView title = new TextView(act);
        title.setText("Kurdish Radio");
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(16f);
        title.setPadding(0, 0, 0, pad);
        box.addView(title);

        for (int i = 0; i < stationNames.length; i++) {
            TextView tv = new TextView(act);
            tv.setText(stationNames[i]);
            tv.setTextColor(i == 5 ? 0xFFFF6B6B : 0xFFEEEEEE);
            tv.setTextSize(14f);
            tv.setPadding(pad / 2, pad, pad / 2, pad);
            tv.setBackgroundColor(0x22FFFFFF);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-1, -2);
            tlp.bottomMargin = pad / 3;
            tv.setLayoutParams(tlp);
            // Each row passes its index in stationNames to RadioClickListener in mode 0, so row
            // order must match streamUrls.
            tv.setOnClickListener(new RadioClickListener(this, i, 0));
            box.addView(tv);
        }

        TextView close = new TextView(act);
        close.setText("Close");
        close.setTextColor(0xFFAAAAAA);
        close.setTextSize(13f);
        close.setPadding(pad / 2, pad, pad / 2, pad / 2);
        close.setOnClickListener(new HudClickListener(this, 1));
        box.addView(close);

        radioMenuOverlay.addView(box, blp);
        // MATCH_CONSTRAINT with all four edges tied to the parent makes the backdrop fill hudRoot.
        ConstraintLayout.LayoutParams rlp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        rlp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        rlp.endToEnd     = ConstraintLayout.LayoutParams.PARENT_ID;
        rlp.topToTop     = ConstraintLayout.LayoutParams.PARENT_ID;
        rlp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        root.addView(radioMenuOverlay, rlp);
        radioMenuOverlay.bringToFront();
        if (SAMP.getInstance() != null)
            SAMP.getInstance().setRadialOverlayActive(true);
    }

    /**
     * The field is cleared even if removing the view fails; SAMP's overlay flag is cleared only
     * when no wheel is open.
     */
    public final void hideRadioMenu() {
        if (radioMenuOverlay != null && hudRoot != null) {
            try { hudRoot.removeView(radioMenuOverlay); } catch (Exception ignored) {}
        }
        radioMenuOverlay = null;
        if (SAMP.getInstance() != null
                && !inventoryOpen && !weaponWheelOpen && !jobWheelOpen)
            SAMP.getInstance().setRadialOverlayActive(false);
    }

    /**
     * A null URL is stored as an empty string, which the constructor treats as nothing saved;
     * failures are ignored.
     */
    public final void savePreferences() {
        try {
            SharedPreferences p = activity.getSharedPreferences("CalbeTiaRadio", Context.MODE_PRIVATE);
            p.edit()
                    .putString("last_url", currentUrl != null ? currentUrl : "")
                    .putBoolean("enabled", radioEnabled)
                    .apply();
        } catch (Exception ignored) {}
    }

    /**
     * Nothing happens for an empty URL or when the player is not in a vehicle. Otherwise the URL
     * and enabled flag are saved before the old player is released and the new stream is started.
     */
    public final void startRadio(String url, boolean showToast) {
        if (url == null || url.isEmpty()) return;
        if (!playerInVehicle) {
            try {
                if (!isPlayerInVehicle()) return;
                playerInVehicle = true;
            } catch (UnsatisfiedLinkError e) {
                return;
            }
        }
        currentUrl = url;
        radioEnabled = true;
        savePreferences();
        // Any current player is released before the new stream starts. radioLoading is set now,
        // before the background thread has prepared anything.
        stopRadio(false);
        radioLoading = true;
        if (showToast)
            Toast.makeText(activity, "Loading radio...", Toast.LENGTH_SHORT).show();
        // The rest of the start is handed to RadioStartTask on a background thread named
        // radio-start, so the caller is not blocked.
        new Thread(new RadioStartTask(this, url, showToast), "radio-start").start();
    }

    public final void stopRadio(boolean stopStream) {
        // radioPlayer is cleared before release, so later calls see no player. With stopStream
        // true, the native stream is also stopped and "/stopmusic" is sent; turnEngineOff and
        // startRadio pass false.
        radioLoading = false;
        MediaPlayer player = radioPlayer;
        radioPlayer = null;
        // Release the player off the UI thread
        if (player != null)
            new Thread(new k_2(16, player), "radio-stop").start();
        if (stopStream) {
            try { stopAudioStream(); } catch (UnsatisfiedLinkError ignored) {}
            try { sendGameCommand("/stopmusic"); } catch (UnsatisfiedLinkError ignored) {}
        }
    }

    // ── Job selection ────────────────────────────────────────────────
    public final void setJobSelection(int jobId, String label) {
        // Ids 0 to 17 get fixed labels and ignore the label argument; any other id uses the
        // argument, or the default literal when it is null or empty.
        jobIndex = jobId;
        switch (jobId) {
            case 0:  label = "\u062a\u0627\u06b5\u06d5\u0628\u0627\u062a"; break;
            case 1:  label = "\u0628\u0627\u0631\u0647\u06d5\u06b5\u06af\u0631"; break;
            case 2:  label = "\u0645\u0627\u0633\u06cc\u06af\u0631"; break;
            case 3:  label = "\u067e\u0627\u0633\u06d5\u0648\u0627\u0646"; break;
            case 4:  label = "\u0686\u06d5\u06a9\u0641\u0631\u06c6\u0634"; break;
            case 5:  label = "\u06a9\u0627\u0646\u06a9\u06d5\u0631"; break;
            case 6:  label = "\u062a\u0627\u06a9\u0633\u06cc"; break;
            case 7:  label = "\u0645\u0627\u062f\u062f\u06d5\u0641\u0631\u06c6\u0634"; break;
            case 8:  label = "\u067e\u0627\u0631\u06ce\u0632\u06d5\u0631"; break;
            case 9:  label = "\u062f\u06cc\u062a\u06ce\u06a9\u062a\u06cc\u06a4"; break;
            case 10: label = "\u0641\u06c6\u0631\u06a9\u0644\u06cc\u0641\u062a"; break;
            case 11: label = "\u062f\u0627\u0631\u0628\u0695"; break;
            case 12: label = "\u06a9\u0627\u06a4\u06cc\u0646"; break;
            case 13: label = "\u062c\u0648\u062a\u06cc\u0627\u0631"; break;
            case 14: label = "\u0641\u0627\u0633\u062a \u0644\u06cc\u0646\u06a9"; break;
            case 15: label = "\u062f\u0627\u0631"; break;
            case 16: label = "\u062e\u0648\u0631\u0645\u0627"; break;
            case 17: label = "\u0628\u06d5\u0631\u0647\u06d5\u06b5\u06af\u0631"; break;
            default:
                if (label == null || label.isEmpty()) label = "\u06a9\u0627\u0631";
                break;
        }
        jobName = label;

        // The reset of jobName for negative ids, the shop label update and "/jobmark" all sit
        // inside this block, so they only happen when shopButton was bound.
        if (shopButton != null) {
            if (!hudHidden) shopButton.setVisibility(View.VISIBLE);
            if (jobId < 0) {
                jobName = "\u06a9\u0627\u0631";
                if (shopLabel != null) {
                    shopLabel.setText("\u06a9\u0627\u0631");
                    shopLabel.setTextSize(7f);
                }
            } else {
                if (shopLabel != null) {
                    shopLabel.setText(jobName);
                    // Labels longer than six characters drop to 5.5sp; example: an eight-character
                    // name gets 5.5sp, a six-character one 7sp.
                    shopLabel.setTextSize(jobName.length() > 6 ? 5.5f : 7f);
                }
                try { sendGameCommand("/jobmark"); } catch (Throwable ignored) {}
            }
        }
    }

    // ── Native bridge ────────────────────────────────────────────────
    private native void clickCameraMode();

    /**
     * These natives are bound by the loaded native library; calling one without it throws
     * UnsatisfiedLinkError, which is why most callers above catch that error.
     */
    private native void exitCurrentVehicle();

    private native int getArmedWeaponId();

    /**
     * Callers need at least 39 ints from this, 3 per slot for 13 slots, or showWeaponWheel falls
     * back to WeaponChanged.
     */
    private native int[] getWeaponWheelData();

    private native boolean isPlayerInVehicle();

    private native boolean isSeatbeltOn();

    private native void onTabOpen();

    private native void playGameSound(int soundId);

    private native void pulsePadKey(int keyCode);

    private native void sendGameCommand(String command);

    private native void setActionKeysVisible(boolean visible);

    private native void setArmedWeaponId(int weaponId);

    private native void setLocalEngineState(boolean on);

    private native void setLocalHighBeamState(boolean on);

    private native void setLocalLightsState(boolean on);

    private native void setVehicleIndicator(int mode);

    private native void stopAudioStream();

    private native void toggleVehicleLock();

    private native void toggleVehicleWindows();

    /**
     * Public, unlike the other natives; showWeaponWheel calls it when the wheel data is missing or
     * too short.
     */
    public native void WeaponChanged();
}
