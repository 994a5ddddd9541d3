package com.torveren.videoconvert.activity.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torveren.videoconvert.R;

public abstract class BaseFragmentActivity extends FragmentActivity {
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragment.getTag()).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // After recreation the fragment manager restores the fragment, so a new one is made only
        // on the first creation.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            replaceFragment(fragment);
        }
    }

    /**
     * This must not return null, because replaceFragment reads the fragment's tag.
     */
    protected abstract Fragment createFragment();
}
