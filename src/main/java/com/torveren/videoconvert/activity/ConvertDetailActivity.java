package com.torveren.videoconvert.activity;

import androidx.fragment.app.Fragment;

import album.ConvertDetailFragment;

import com.torveren.videoconvert.activity.base.BaseFragmentActivity;

public class ConvertDetailActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // The fragment reads the extras (videos, m3u8Model, format, uri) from the intent itself.
        return ConvertDetailFragment.newInstance(null);
    }
}
