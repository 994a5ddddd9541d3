/*
 * Shows WorkFragment as the entire screen, built with a null argument so no intent data reaches
 * it.
 */
package com.torveren.videoconvert.activity;

import androidx.fragment.app.Fragment;

import album.WorkFragment;

import com.torveren.videoconvert.activity.base.BaseFragmentActivity;

public class WorkActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return WorkFragment.newInstance(null);
    }
}
