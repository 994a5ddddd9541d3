/*
 * Fixes the order of a fragment's setup so subclasses only fill in hooks. onCreate caches the host
 * activity and an inflater built from it. onCreateView asks createView for the root and detaches
 * it from any old parent. onViewCreated then runs initViews, setListeners and initData in that
 * order, and clicks routed here go to handleClick.
 */
package lanvibex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity activity;
    protected String tag;
    protected View rootView;
    protected LayoutInflater inflater;

    public BaseFragment() {
        // The subclass's simple class name, which LanviBexFragment uses as its log tag.
        tag = getClass().getSimpleName();
    }


    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView();
        // A view that still has a parent cannot be added to a new container, so the root is
        // detached before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners(view);
        initData();
    }

    protected abstract View createView();

    protected abstract void initViews(View v);

    protected abstract void initData();

    protected abstract void setListeners(View v);

    protected abstract void handleClick(View v);
}
