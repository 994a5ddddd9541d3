/*
 * Gives the inherited MoreGameActivity screen the theme color #61c5ff and a white text color,
 * changing nothing else.
 */
package com.torveren.videoconvert.ui.activity;

import android.graphics.Color;

import com.selnonia.moregame.MoreGameActivity;

public class RecomGameActivity extends MoreGameActivity {
    @Override
    public int getThemeColor() {
        return Color.parseColor("#61c5ff");
    }

    @Override
    public int getTextColor() {
        return Color.WHITE;
    }


}
