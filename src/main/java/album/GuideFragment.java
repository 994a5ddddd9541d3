/*
 * Shows the fixed fragment_guide layout and does no data loading, listener wiring or view setup;
 * newInstance only stores the given bundle as the fragment's arguments.
 */
package album;

import android.os.Bundle;
import android.view.View;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;

public class GuideFragment extends BaseFragment {

    public static GuideFragment newInstance(Bundle bundle) {
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListeners(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide;
    }

    @Override
    protected void initView(View view) {

    }
}
