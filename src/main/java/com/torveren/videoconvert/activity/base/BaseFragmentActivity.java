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
        // A new fragment is created on every onCreate, including after recreation.
        Fragment fragment = createFragment();
        replaceFragment(fragment);
    }

    /**
     * This must not return null, because replaceFragment reads the fragment's tag.
     */
    protected abstract Fragment createFragment();
}
