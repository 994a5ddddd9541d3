/*
 * Shows the guide_fragment layout only; the three BaseFragment hooks are empty, so no views are
 * bound, no data is loaded and no listeners are set.
 */
package com.torveren.videoconvert.activity.fragment;

import android.view.View;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;

/**
 * 引导页面Fragment
 */
public class GuideFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.guide_fragment;
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setupViews(View view) {

    }
}
