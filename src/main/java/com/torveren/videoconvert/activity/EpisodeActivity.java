/*
 * Shows AlbumVideoFragment as this activity's only content, created with null arguments, so no
 * intent data is passed along.
 */
package com.torveren.videoconvert.activity;

import androidx.fragment.app.Fragment;

import album.AlbumVideoFragment;

import com.torveren.videoconvert.activity.base.BaseFragmentActivity;

public class EpisodeActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return AlbumVideoFragment.newInstance(null);
    }
}
