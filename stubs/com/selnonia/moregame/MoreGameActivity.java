package com.selnonia.moregame;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's "more games" promotion screen: shows only a title on the subclass's
 * colours; no promotion is loaded. The title colour hook is getTextColor(): android.app.Activity
 * already has a final getTitleColor(), which no subclass can override.
 */
public class MoreGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getBackgroundColor());

        TextView title = new TextView(this);
        title.setText("More apps");
        title.setTextSize(18);
        title.setTextColor(getTextColor());
        title.setGravity(Gravity.CENTER);
        title.setPadding(padding, padding, padding, padding);
        layout.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    public int getTextColor() {
        return Color.BLACK;
    }
}
