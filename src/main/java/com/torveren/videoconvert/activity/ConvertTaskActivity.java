package com.torveren.videoconvert.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import album.ConvertTaskFragment;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragmentActivity;

public class ConvertTaskActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // The fragment reads "isM3u8Model" from the activity's intent itself.
        return ConvertTaskFragment.newInstance(null);
    }

    /**
     * The folder pickers (request codes 100 and 101) are started from this activity, so their
     * results are handed on to the fragment here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(requestCode, resultCode, data);
    }
}
