/*
 * Shows SettingFragment as the entire screen, built with a null argument so no intent data reaches
 * it.
 */
package com.torveren.videoconvert.activity;

import androidx.fragment.app.Fragment;

import album.SettingFragment;

import com.torveren.videoconvert.activity.base.BaseFragmentActivity;

public class SettingActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return SettingFragment.newInstance(null);
    }
}
