/*
 * One class serves three touch targets, chosen by kind at construction. target must have the type
 * that kind expects, or the cast in onTouch throws. Kinds 2 and 3 turn a press into an on/off
 * pair: on at ACTION_DOWN, off at ACTION_UP or ACTION_CANCEL. The beam therefore also goes off
 * when the gesture is cancelled.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import app.dispatch.TaskRunnable;
import app.hud.HudOverlay;

import com.calbetia.roleplay.game.ui.Hud;

/**
 * Touch listener chosen by kind: 1 the chat list, 2 the HUD full-light button, 3 the
 * speedometer's right icon (target is TaskRunnable kind 23, whose target is the HudOverlay).
 */
public final class ChatTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ChatTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // getActionMasked strips the pointer index, so actions compare correctly during
        // multi-touch.
        int action = event.getActionMasked();
        switch (kind) {
            case 1:
                // Keeps the scroll inside the chat list; the list itself still handles the touch.
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            case 2: {
                // Full beam while held.
                Hud hud = (Hud) target;
                if (action == MotionEvent.ACTION_DOWN) {
                    hud.setFullBeam(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    hud.setFullBeam(false);
                }
                // Consuming the DOWN is what makes the view receive the later UP or CANCEL that
                // turns the beam off.
                return true;
            }
            // Every kind other than 1 and 2 ends up here, so target must be a TaskRunnable holding
            // a HudOverlay.
            default: {
                // Speedometer ids 6 and 7 are full beam on and off.
                HudOverlay controller = (HudOverlay) ((TaskRunnable) target).target;
                if (action == MotionEvent.ACTION_DOWN) {
                    HudOverlay.postToHud(controller, 6);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    HudOverlay.postToHud(controller, 7);
                }
                return true;
            }
        }
    }
}
