/*
 * Inflates a layout chosen by the subclass once, then returns that same view tree each time the
 * view is recreated. onViewCreated then calls the subclass hooks in order: initView, setListeners,
 * initData. The host activity is captured in onCreate.
 */
package com.torveren.videoconvert.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected static String TAG = BaseFragment.class.getSimpleName();
    protected Activity activity;
    /**
     * Kept after the first inflate, and nothing here clears it, so later onCreateView calls reuse
     * it.
     */
    private View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the already inflated view, detaching it from its previous parent first
        if (rootView != null) {
            // A view can have only one parent, so it must leave its old container before it is
            // returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        int layout = getLayoutId();
        rootView = inflater.inflate(layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These hooks also run again for a reused rootView. Views are bound before listeners and
        // data use them.
        initView(view);
        setListeners(view);
        initData();
    }

    public Activity getHostActivity() {
        return activity;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);


    protected abstract void setListeners(View view);

    protected abstract void initData();
}
