/*
 * Implements press-and-hold stepping for AttachEdit's attach buttons. A down event arms a
 * countdown in edit.attachIndex, and each move decrements it. Once it reaches zero, every further
 * move calls AttachClick, and an up event calls AttachClick once. The direction comes from the
 * touched view: leftButton passes false, and any other view passes true.
 */
package app.hud;

import android.view.MotionEvent;
import android.view.View;

import com.calbetia.roleplay.game.ui.AttachEdit;

/**
 * Touch handler chosen by selector. Selector 0 casts target to AttachEdit; other selectors do not
 * consume the event.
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
                // The mask drops the pointer-index bits; 0 is ACTION_DOWN, 1 ACTION_UP and 2
                // ACTION_MOVE.
                int action = motionEvent.getAction() & 255;
                // Down arms a countdown; moves repeat the step once it runs out; up steps once.
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            int value = edit.attachIndex;
                            // After a down event sets 10, the first nine moves count down to 1
                            // with no click. The tenth move reaches 0 and clicks. Every later move
                            // clicks without decrementing, because the value stays at 0.
                            if (value <= 0 || --edit.attachIndex <= 0) {
                                if (view == edit.leftButton) {
                                    edit.AttachClick(edit.slotIndex, false);
                                } else {
                                   edit.AttachClick(edit.slotIndex, true);
                                }
                            }
                        }
                    } else if (view == edit.leftButton) {
                        edit.AttachClick(edit.slotIndex, false);
                    } else {
                        edit.AttachClick(edit.slotIndex, true);
                    }
                } else {
                    edit.attachIndex = 10;
                }
                // Every action is consumed, including cancel (3), which does nothing here, so the
                // view's own click handling never sees these events.
                return true;
            default:
                // Any selector other than 0 leaves the event unconsumed.
                return false;
        }
    }
}
