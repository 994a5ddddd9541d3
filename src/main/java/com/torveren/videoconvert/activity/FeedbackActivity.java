/*
 * Supplies a new FeedbackFragment, built with a null argument, as this activity's fragment.
 */
package com.torveren.videoconvert.activity;

import androidx.fragment.app.Fragment;

import com.torveren.videoconvert.activity.base.BaseFragmentActivity;

import fragment.FeedbackFragment;

public class FeedbackActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        // Each call builds a separate fragment instance.
        return FeedbackFragment.newInstance(null);
    }
}
