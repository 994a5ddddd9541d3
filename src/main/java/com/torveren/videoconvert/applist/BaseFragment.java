/*
 * Gives subclasses a fixed setup order. onCreate caches the host activity and builds an inflater
 * from it, which subclasses use in createView instead of the inflater passed to onCreateView.
 * onCreateView returns the subclass's view, and onViewCreated then calls findViews, setupListeners
 * and initData in that order. Clicks delivered to onClick are forwarded to onViewClick.
 */
package com.torveren.videoconvert.applist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected String tag = this.getClass().getSimpleName();
    protected Activity activity = null;
    protected View rootView;
    protected LayoutInflater inflater = null;

    protected abstract View createView();

    protected abstract void findViews(View view);

    protected abstract void setupListeners(View view);

    protected abstract void initData();

    protected abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = LayoutInflater.from(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView();
        // Android rejects adding a view that already has a parent, so a reused root is detached
        // here before the container attaches it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setupListeners(view);
        initData();
    }
}
