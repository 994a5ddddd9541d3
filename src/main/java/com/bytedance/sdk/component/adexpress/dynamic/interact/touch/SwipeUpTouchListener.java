/*
 * Fires the callback when a gesture ends above where it went down by more than a threshold in dp,
 * since screen y shrinks upward. Moves track the last y and set a moved flag past 10 px of travel;
 * the up measures from the last move position and declines gestures that never moved.
 */
package com.bytedance.sdk.component.adexpress.dynamic.interact.touch;

import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.component.adexpress.dynamic.interact.InteractCallback;

import core.ContextHolder;
import util.DisplayUtils;

public class SwipeUpTouchListener implements View.OnTouchListener {

    private InteractCallback listener;
    private int threshold;

    private float downY;

    private float currentY;

    private boolean moved;

    public SwipeUpTouchListener(InteractCallback listener, int threshold) {
        this.listener = listener;
        // The threshold is kept as given, with no default for zero or negative values.
        this.threshold = threshold;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = event.getY();
                if (Math.abs(currentY - downY) > 10) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    return false;
                }
                float distance = Math.abs(currentY - downY);
                int dpdistance = DisplayUtils.pxToDp(ContextHolder.getContext(), distance);
                // A negative difference means the finger ended higher than it started.
                if (currentY - downY < 0) {
                    if (dpdistance > threshold) {
                        if (listener != null) {
                            listener.onInteract();
                        }
                    }
                }
                break;
        }
        return true;
    }

}
