/*
 * Turns a touch sequence on the host view into one interact callback, either a tap or a rightward
 * swipe, but only when the press went down inside the on-screen bounds of a target view looked up
 * by id in the parent. ACTION_DOWN stores the target's screen rectangle, the raw press point and
 * the time in fields, and ACTION_UP reads them back, so each release is judged against the most
 * recent down.
 */
package com.bytedance.sdk.component.adexpress.dynamic.interact.touch;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.component.adexpress.dynamic.interact.InteractCallback;

import java.lang.ref.SoftReference;

import core.ContextHolder;
import res.ViewIds;
import util.DisplayUtils;

/**
 * 点击区域桥接拦截
 */
public class ClickRegionTouchListener implements View.OnTouchListener {

    private InteractCallback listener;

    /**
     * Raw-pixel slop shared by all instances; it also seeds the default swipe distance, which is
     * compared in dp.
     */
    private static int touchSlop = 10;

    private int swipeDistance = touchSlop;

    private float downRawX;
    private float downRawY;

    private RectF hitRect = new RectF();

    private long downTime = 0;
    /**
     * Stays empty until the runnable posted by the constructor runs, so a press before then gets
     * an empty hit rectangle.
     */
    private SoftReference<View> targetView = new SoftReference<>(null);

    public ClickRegionTouchListener(InteractCallback listener, int swipeDistance, ViewGroup parent) {
        this.listener = listener;
        if (swipeDistance > 0) {
            this.swipeDistance = swipeDistance;
        }

        if (parent != null) {
            // The lookup waits in the parent's message queue instead of running in the
            // constructor, so targetView holds nothing until it runs.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    targetView = new SoftReference<View>(parent.findViewById(ViewIds.interactView));
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hitRect = getScreenBounds(targetView.get());
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // An empty rectangle contains no point, so when the target view is missing every
                // release is declined here and nothing fires.
                if ((hitRect != null) && !hitRect.contains(downRawX, downRawY)) {
                    return false;
                }
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();
                float upDownX = Math.abs(upRawX - downRawX);
                float upDownY = Math.abs(upRawY - downRawY);
                int dpDistanceX = DisplayUtils.pxToDp(ContextHolder.getContext(), Math.abs(upRawX - downRawX));

                // This counts as a tap if both axes moved under 10 px. It then fires on a
                // release within 200 ms or a move under 3 px on both axes.
                if (upDownX < touchSlop && upDownY < touchSlop) {
                    // Example: a release 4 px right and 2 px down after 300 ms passes the slop
                    // test but fails both the 200 ms and the 3 px tests, so it reaches the final
                    // break without firing.
                    if (System.currentTimeMillis() - downTime < 200 ||
                            (upDownX < 3 && upDownY < 3)) {
                        if (listener != null) {
                            listener.onInteract();
                        }
                        break;
                    }
                } else {
                    // This is reached when either axis moved at least 10 px. It then fires only
                    // on a rightward move past swipeDistance in dp.
                    if (upRawX > downRawX) {
                        if (dpDistanceX > swipeDistance) {
                            if (listener != null) {
                                listener.onInteract();
                            }
                            break;
                        }
                    }
                }
                break;
        }
        // Returning true, including for the down, keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * Builds a screen-coordinate rectangle from the view's on-screen origin plus its size, so it
     * can be compared with MotionEvent raw coordinates; a null view yields an empty rectangle.
     */
    private RectF getScreenBounds(View view) {
        if (view == null) {
            return new RectF();
        }
        int[] locations = new int[2];
        //换取在屏幕中的位置
        view.getLocationOnScreen(locations);

        return new RectF(locations[0],
                locations[1],
                locations[0] + view.getWidth(),
                locations[1] + view.getHeight());
    }
}
