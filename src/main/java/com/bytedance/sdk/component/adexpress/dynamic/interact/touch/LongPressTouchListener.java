/*
 * Fires the callback for a press held at least 1500 ms without drifting 10 dp on either axis, and
 * tells the container when a press starts and when it is abandoned. The down records time and
 * position and clears the moved flag; moves may set the flag, and the up reads both to decide.
 */
package com.bytedance.sdk.component.adexpress.dynamic.interact.touch;

import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.component.adexpress.dynamic.interact.InteractCallback;
import com.bytedance.sdk.component.adexpress.dynamic.interact.InteractViewContainer;

import core.ContextHolder;
import util.DisplayUtils;

public class LongPressTouchListener implements View.OnTouchListener {
    private float downY;
    private float downX;
    private InteractViewContainer container;
    private InteractCallback callback;
    private boolean moved;
    private long downTime;

    public LongPressTouchListener(InteractViewContainer container, InteractCallback callback) {
        this.container = container;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                moved = false;
                container.startPress();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // The 10 dp slop is converted to pixels on each move because getX and getY are in
                // pixels.
                if (Math.abs(x - downX) >= DisplayUtils.dpToPx(ContextHolder.getContext(), 10.0f) || Math.abs(y - downY) >= DisplayUtils.dpToPx(ContextHolder.getContext(), 10.0f)) {
                    moved = true;
                    container.cancelPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drifted press already cancelled the container during the move, so the release
                // is only declined here.
                if (moved) {
                    return false;
                }
                // Example: a release at 900 ms cancels the press and consumes the event without
                // firing; one at 1600 ms fires.
                if (System.currentTimeMillis() - downTime < 1500) {
                    container.cancelPress();
                    return true;
                }
                if (callback != null) {
                    callback.onInteract();
                }
                break;
        }
        return true;
    }

}
