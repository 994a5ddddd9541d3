package com.torveren.videoconvert.activity;

import androidx.fragment.app.Fragment;

import lanvibex.LanviBexFragment;

import com.torveren.videoconvert.activity.base.BaseFragmentActivity;

public class InstalledAppActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // The whole screen is one LanviBexFragment; no intent data is forwarded.
        return LanviBexFragment.newInstance(null);
    }
}
