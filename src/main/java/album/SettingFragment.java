/*
 * Shows two on/off switches for the stored delete-task and delete-file preferences in
 * DeleteConfig. Each tap flips the stored value and then redraws that switch from the value read
 * back. initData draws both switches from storage when the view is set up.
 */
package album;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.config.DeleteConfig;

public class SettingFragment extends BaseFragment {
    private ImageView taskDeleteSwitch;
    private ImageView fileDeleteSwitch;

    public static SettingFragment newInstance(Bundle args) {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the current flag, writes its inverse, then redraws. For example, a stored true becomes
     * false and the icon turns to off. refreshFileSwitch reads DeleteConfig again instead of using
     * the local value.
     */
    private void toggleDeleteFile() {
        boolean isDelete = DeleteConfig.isDeleteFile(activity);
        DeleteConfig.setDeleteFile(activity, !isDelete);
        refreshFileSwitch();
    }

    private void toggleDeleteTask() {
        boolean isDelete = DeleteConfig.isDeleteTask(activity);
        DeleteConfig.setDeleteTask(activity, !isDelete);
        refreshTaskSwitch();
    }

    /**
     * On and off are the only two images. fileDeleteSwitch must already have been found by
     * initView, or this call fails.
     */
    private void refreshFileSwitch() {
        boolean isDelete = DeleteConfig.isDeleteFile(activity);
        if (isDelete) {
            fileDeleteSwitch.setImageResource(R.mipmap.on);
        } else {
            fileDeleteSwitch.setImageResource(R.mipmap.off);
        }
    }

    private void refreshTaskSwitch() {
        boolean isDelete = DeleteConfig.isDeleteTask(activity);
        if (isDelete) {
            taskDeleteSwitch.setImageResource(R.mipmap.on);
        } else {
            taskDeleteSwitch.setImageResource(R.mipmap.off);
        }
    }

    @Override
    protected void initData() {
        refreshTaskSwitch();
        refreshFileSwitch();
    }

    @Override
    protected void initView(View root) {
        taskDeleteSwitch = root.findViewById(R.id.iv_delete_task);
        fileDeleteSwitch = root.findViewById(R.id.iv_delete_file);
    }

    @Override
    protected void setListeners(View root) {
        // Each switch has its own listener, so a tap changes only its own preference.
        taskDeleteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDeleteTask();
            }
        });

        fileDeleteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDeleteFile();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }
}
