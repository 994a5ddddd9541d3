/*
 * Shows two on/off switches drawn as images, backed by two boolean settings in SettingConfig. A
 * click flips the stored value and then redraws that icon from what was stored, so the image
 * follows the saved setting and not a local field. loadData draws both icons at the start, after
 * bindViews has found both views.
 */
package com.torveren.videoconvert.activity.fragment;

import android.view.View;
import android.widget.ImageView;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.base.BaseFragment;
import com.torveren.videoconvert.config.SettingConfig;

public class SettingFragment extends BaseFragment
{


	private ImageView secondToggle;
	private ImageView firstToggle;

	/**
	 * Reads, inverts and writes the value. For example, a stored true becomes false and the icon
	 * switches to toggle_off.
	 */
	private void toggleFirstSetting(){
		boolean state = SettingConfig.isFirstEnabled(activity);
		SettingConfig.setFirstEnabled(activity,!state);
		refreshFirstIcon();
	}

	private void toggleSecondSetting(){
		boolean state = SettingConfig.isSecondEnabled(activity);
		SettingConfig.setSecondEnabled(activity, !state);
		refreshSecondIcon();
	}


	private void refreshFirstIcon(){
		if(SettingConfig.isFirstEnabled(activity)){
			firstToggle.setImageResource(R.drawable.toggle_on);
		}else {
			firstToggle.setImageResource(R.drawable.toggle_off);
		}
	}

	private void refreshSecondIcon(){
		if(SettingConfig.isSecondEnabled(activity)){
			secondToggle.setImageResource(R.drawable.toggle_on);
		}else {
			secondToggle.setImageResource(R.drawable.toggle_off);
		}
	}


	@Override
	protected void bindViews(View v) {

		secondToggle = v.findViewById(R.id.second_toggle);
		firstToggle = v.findViewById(R.id.first_toggle);

	}

	/**
	 * Draws both switches from the stored settings so the screen matches them before any click.
	 */
	@Override
	protected void loadData() {

		refreshSecondIcon();
		refreshFirstIcon();
	}

	@Override
	protected void setupViews(View v) {
		secondToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSecondSetting();
			}
		});

		firstToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFirstSetting();
			}
		});

	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_frag;
	}

}
