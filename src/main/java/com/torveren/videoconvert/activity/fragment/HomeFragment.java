/*
 * Shows the home screen, where four image buttons each open another activity, and holds back
 * first-run setup until the user accepts the privacy terms. When the stored consent flag is false,
 * loadData shows the PrivacyManager dialog. Accepting stores true and runs startBackgroundSetup.
 * Declining stores false and finishes the host activity. bindViews must fill the four button
 * fields before setupViews registers this fragment as their click listener.
 */
package com.torveren.videoconvert.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.selnonia.iotoolkit.storage.StorageHelper;
import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.AlbumActivity;
import com.torveren.videoconvert.activity.ConvertTaskActivity;
import com.torveren.videoconvert.activity.HelpActivity;
import com.torveren.videoconvert.activity.WorkActivity;
import com.torveren.videoconvert.activity.base.BaseFragment;

import logging.Logger;
import pages.DeviceModelHelper;
import prefs.PrivacyPrefs;
import privacy.PrivacyManager;
import startup.ConvertEventHelper;
import startup.ConvertSetup;
import startup.VideoLimitHelper;

public class HomeFragment extends BaseFragment
implements View.OnClickListener
{

	private ImageView workButton;
	private ImageView albumButton;

	private ImageView convertButton;
	private ImageView helpButton;

	/**
	 * Called only from the dialog's accept path, so the startup helpers run after consent is
	 * stored. They run in this order on the calling thread. Only StorageHelper.init is passed to
	 * WorkManagerAgent.runAsync.
	 */
	private void startBackgroundSetup(){
		ConvertEventHelper.recordAppStart(activity);
		ConvertEventHelper.recordHomeShow(activity);
		ConvertEventHelper.recordSetup(activity);
		VideoLimitHelper.refreshLimit(activity);
		ConvertSetup.prepare(activity);
		ConvertSetup.setAutoStart(activity,true);
		WorkManagerAgent.runAsync(new Runnable() {
			@Override
			public void run() {
				StorageHelper.init(context);
			}
		});
	}


	/**
	 * Sets a callback on the shared PrivacyManager instance and then shows its dialog. Accept and
	 * decline both call reset on the manager before storing the result, and only accept goes on to
	 * startBackgroundSetup. The policy and agreement callbacks open pages and store nothing.
	 */
	private void showPrivacyDialog(){
		PrivacyManager.instance().setCallback(new PrivacyManager.PrivacyCallback() {
			@Override
			public void onDecline() {
				PrivacyManager.instance().reset();
				PrivacyPrefs.setAccepted(activity,false);
				// The stored flag stays false, so loadData shows the dialog again whenever it next
				// runs.
				activity.finish();
			}

			@Override
			public void onPrivacyPolicy() {
				DeviceModelHelper.openPrivacyPage(activity);
			}

			@Override
			public void onUserAgreement() {
				DeviceModelHelper.openAgreementPage(activity);
			}

			@Override
			public void onAccept() {
				PrivacyManager.instance().reset();
				PrivacyPrefs.setAccepted(activity,true);
				startBackgroundSetup();
			}
		}).show(activity);
	}

	private void openHelp() {
		Intent intent = new Intent();
		intent.setClass(activity, HelpActivity.class);
		activity.startActivity(intent);
	}

	private void openAlbum() {
		Intent intent = new Intent();
		intent.setClass(activity, AlbumActivity.class);
		activity.startActivity(intent);
	}

	private void openConvertTask() {
		Intent intent = new Intent();
		// The convert button always starts ConvertTaskActivity with the isM3u8Model extra set to
		// true.
		intent.putExtra("isM3u8Model", true);
		intent.setClass(activity, ConvertTaskActivity.class);
		activity.startActivity(intent);
	}

	private void openWork() {
		Intent intent = new Intent();
		intent.setClass(activity, WorkActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes are only logged; no result is acted on here.
		Logger.debug("HomeFragment", "requestCode:"+requestCode+",resultCode:"+resultCode);
	}

	@Override
	public void onClick(View v) {
		// Each handled id matches a view bound in bindViews; any other id falls through with no
		// action.
		switch (v.getId()){
			case R.id.work:
				openWork();
				break;
			case R.id.album:
				openAlbum();
				break;
			case R.id.convert_btn:
				openConvertTask();
				break;
			case R.id.help:
				openHelp();
				break;
		}
	}

	@Override
	protected void bindViews(View v) {

		workButton = v.findViewById(R.id.work);
		albumButton = v.findViewById(R.id.album);
		convertButton = v.findViewById(R.id.convert_btn);
		helpButton = v.findViewById(R.id.help);

	}

	@Override
	protected void loadData() {
		// Consent is checked each time loadData runs. Once it has been accepted, neither the
		// dialog nor the setup chain starts from here again.
		if(!PrivacyPrefs.isAccepted(activity)){
			showPrivacyDialog();
		}
	}

	@Override
	protected void setupViews(View v) {

		// Relies on bindViews having found all four views; an id missing from home_frag would
		// leave a null field and these calls would throw.
		workButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);

		convertButton.setOnClickListener(this);

		helpButton.setOnClickListener(this);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.home_frag;
	}

}
