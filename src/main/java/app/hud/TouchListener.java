package app.hud;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.calbetia.roleplay.game.ui.AttachEdit;

import app.popup.DismissTask;
import app.popup.PopupHolder;

/**
 * Touch handler shared by two targets. Selector 0 casts target to AttachEdit and any other value
 * casts it to PopupHolder, so a target of the wrong type throws ClassCastException.
 */
public final class TouchListener implements View.OnTouchListener {

    public final int selector;
    public final Object target;

    public TouchListener(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.selector) {
            case 0:
                AttachEdit edit = (AttachEdit) this.target;
                // Masking with 255 drops the pointer index bits, so 0 is down, 1 is up and 2 is
                // move.
                int action = motionEvent.getAction() & 255;
                // Down arms a countdown; moves repeat the step once it runs out; up steps once.
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            int value = edit.attachIndex;
                            // Each move counts down from 10, and once the count is used up it
                            // stays at zero. So the tenth move and every later move call
                            // AttachClick.
                            if (value <= 0 || --edit.attachIndex <= 0) {
                                // The save button steps with false; every other view steps with
                                // true.
                                if (view == edit.saveButton) {
                                    edit.AttachClick(edit.slotIndex, false);
                                } else {
                                   edit.AttachClick(edit.slotIndex, true);
                                }
                            }
                        }
                    } else if (view == edit.saveButton) {
                        edit.AttachClick(edit.slotIndex, false);
                    } else {
                        edit.AttachClick(edit.slotIndex, true);
                    }
                } else {
                    edit.attachIndex = 10;
                }
                // Returning true consumes the whole gesture.
                return true;
            default:
                PopupHolder holder = (PopupHolder) this.target;
                DismissTask task = holder.dismissTask;
                Handler handler = holder.handler;
                PopupWindow popup = holder.popup;
                int mac = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // A down inside the bounds of the showing popup schedules the dismiss task in 250
                // ms, and an up cancels it. So only a press held that long runs the task.
                if (mac == 0 && popup != null && popup.isShowing() && x >= 0 && x < popup.getWidth() && y >= 0 && y < popup.getHeight()) {
                    handler.postDelayed(task, 250L);
                } else if (mac == 1) {
                    handler.removeCallbacks(task);
                }
                // Returning false lets the view handle the event as well.
                return false;
        }
    }
}
