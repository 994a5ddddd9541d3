/*
 * Fires the callback when a gesture ends to the right of where it went down by more than a
 * threshold in dp, default 5. Moves update the last x and set a moved flag once travel passes 10
 * px either way; the up uses that last move position, not the up event's own.
 */
package com.bytedance.sdk.component.adexpress.dynamic.interact.touch;

import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.component.adexpress.dynamic.interact.InteractCallback;

import core.ContextHolder;
import util.DisplayUtils;

public class SwipeRightTouchListener implements View.OnTouchListener {

    private InteractCallback listener;
    private int threshold = 5;

    private float downX;

    private float currentX;

    private boolean moved;

    public SwipeRightTouchListener(InteractCallback listener) {
        this(listener, 5);
    }

    public SwipeRightTouchListener(InteractCallback listener, int threshold) {
        this.listener = listener;
        // A zero or negative threshold keeps the default of 5.
        if (threshold > 0) {
            this.threshold = threshold;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                if (Math.abs(currentX - downX) > 10) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed 10 px is declined before currentX is read, since
                // that field may still hold a position from an earlier gesture.
                if (!moved) {
                    return false;
                }
                float distance = Math.abs(currentX - downX);
                int dpdistance = DisplayUtils.pxToDp(ContextHolder.getContext(), distance);
                if (currentX > downX) {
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
