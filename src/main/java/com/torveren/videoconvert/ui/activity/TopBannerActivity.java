/*
 * A FragmentActivity that only inflates activity_top_banner in onCreate; all it shows and does
 * comes from that layout.
 */
package com.torveren.videoconvert.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.torveren.videoconvert.R;

public class TopBannerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_banner);
    }


}
