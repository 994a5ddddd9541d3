/*
 * Hosts the work screen by supplying a WorkFragment built with a null argument as its fragment.
 */
package com.torveren.videoconvert.ui.activity;

import androidx.fragment.app.Fragment;

import com.torveren.videoconvert.ui.base.BaseFragmentActivity;

import work.WorkFragment;

public class WorkActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return WorkFragment.newInstance(null);
    }
}
