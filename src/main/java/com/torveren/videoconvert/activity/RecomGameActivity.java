/*
 * Overrides the two color hooks of MoreGameActivity, returning a fixed background color parsed
 * from a hex string and plain white for the text.
 */
package com.torveren.videoconvert.activity;

import android.graphics.Color;

import com.selnonia.moregame.MoreGameActivity;

public class RecomGameActivity extends MoreGameActivity {

    @Override
    public int getBackgroundColor() {
        return Color.parseColor("#61c5ff");
    }

    @Override
    public int getTextColor() {
        return Color.WHITE;
    }


}
