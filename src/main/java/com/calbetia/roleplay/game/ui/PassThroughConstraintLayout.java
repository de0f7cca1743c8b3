/*
 * Decides for each gesture whether a touch belongs to one of its children or falls through to
 * views beneath. On ACTION_DOWN dispatchTouchEvent picks a target child and stores it in
 * touchTarget, and the rest of that gesture goes through normal child dispatch only while a target
 * is set. The setters change the filtering rules and clear the stored target when pass-through is
 * turned on or chat touches are turned off.
 */
package com.calbetia.roleplay.game.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calbetia.roleplay.R;

public class PassThroughConstraintLayout extends ConstraintLayout {
    public boolean passThroughEnabled = true;
    public boolean allowChatTouches = true;

    /**
     * Child chosen at the last ACTION_DOWN; null means the current gesture is not handled here.
     */
    public View touchTarget;

    public PassThroughConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(false);
        this.setFocusable(false);
    }

    public void setPassThrough(boolean enabled) {
        this.passThroughEnabled = enabled;
        if (enabled)
            touchTarget = null;
    }

    public void setAllowChatTouches(boolean allowed) {
        this.allowChatTouches = allowed;
        if (!allowed)
            touchTarget = null;
    }

    /**
     * Never intercepts, so events reach children only through normal dispatch once a target is
     * chosen.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float x = ev.getX();
        float y = ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            View newTarget = null;
            // Children are scanned last to first so the one drawn on top wins; hidden, disabled or
            // nearly transparent children are skipped.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.VISIBLE || !child.isEnabled() || child.getAlpha() <= 0.01f) {
                    continue;
                }
                boolean insideChild = x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom();
                if (!insideChild)
                    continue;
                // With pass-through on, only the voice and hide-chat buttons, clickable or
                // long-clickable children other than the two chat ids, and the chat box when chat
                // touches are allowed take the touch; others let the scan go on to children below.
                if (passThroughEnabled) {
                    int childId = child.getId();
                    boolean isButton = childId == R.id.voice_mic ||
                            childId == R.id.voice_listen ||
                            childId == R.id.hide_chat;
                    boolean isChatBox = childId == R.id.chat_box || childId == R.id.mainfuck;
                    boolean isClickableOrLong = (child.isClickable() || child.isLongClickable());
                    boolean explicitChat = allowChatTouches && child.getId() == R.id.chat_box;
                    boolean shouldConsume = isButton || (!isChatBox && isClickableOrLong) || explicitChat;
                    if (!shouldConsume) {
                        continue;
                    }
                }
                newTarget = child;
                break;
            }
            touchTarget = newTarget;
            // A target in the lower-left area, left of 42% of the width and below 45% of the
            // height, is dropped so the touch falls through; e.g. on a 1000 by 600 layout a down
            // at (300, 400) is let through.
            if (touchTarget != null && this.getHeight() > 0 && this.getWidth() > 0) {
                if (x < this.getWidth() * 0.42f &&
                        y > this.getHeight() * 0.45f) {
                    touchTarget = null;
                }
            }
        }
        // While a target exists, each event goes to normal dispatch and is reported handled
        // whatever the child returns; the target is cleared at up or cancel.
        if (touchTarget != null) {
            super.dispatchTouchEvent(ev);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchTarget = null;
            }
            return true;
        }
        // Reporting the event unhandled lets it reach other views behind this layout.
        return false;
    }
}
