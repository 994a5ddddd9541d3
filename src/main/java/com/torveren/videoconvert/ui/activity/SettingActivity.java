/*
 * Hosts SettingFragment: createFragment returns SettingFragment.newInstance(null) for the
 * BaseFragmentActivity base to use.
 */
package com.torveren.videoconvert.ui.activity;

import androidx.fragment.app.Fragment;

import com.torveren.videoconvert.ui.base.BaseFragmentActivity;

import settings.SettingFragment;

public class SettingActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return SettingFragment.newInstance(null);
    }
}
