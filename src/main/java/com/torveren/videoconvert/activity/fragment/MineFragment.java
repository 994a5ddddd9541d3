/*
 * Builds the menu list from resource arrays of titles and icons and runs an action chosen by the
 * position of the tapped row. There are two layouts: the lite arrays when
 * ConvertModeHelper.isSimpleMode() is true, and the full arrays otherwise. onItemClick picks the
 * matching switch by the same test, so each position table must stay in the same order as its
 * array resource. Actions start local activities, open pages through DeviceModelHelper, share a
 * store link, or show an about dialog with the version name. loadData needs listView to be set by
 * bindViews first.
 */
package com.torveren.videoconvert.activity.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.FeedbackImplActivity;
import com.torveren.videoconvert.activity.GuideActivity;
import com.torveren.videoconvert.activity.HelpActivity;
import com.torveren.videoconvert.activity.SettingActivity;
import com.torveren.videoconvert.activity.adapter.MenuAdapter;
import com.torveren.videoconvert.activity.base.BaseFragment;

import appinfo.AppInfoHelper;
import callback.DialogListener;
import dialog.AlertDialogBuilder;
import menu.MenuItem;
import mode.ConvertModeHelper;
import pages.DeviceModelHelper;
import share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private ListView listView;

	private MenuAdapter adapter;
	private List<MenuItem> items ;

	/**
	 * Reached only from the lite table, at position 8.
	 */
	private void launchExternalPage(){
		DeviceModelHelper.openSupportPage(activity);
	}

	/**
	 * Lite-mode table for positions 0 to 8. Positions 0 to 5 match the full table. After that,
	 * lite has the privacy policy, the user agreement and the support page, where full has only
	 * the license page. Any other position does nothing.
	 */
	private void onLiteItemSelected(int position){
		switch (position){
			case 0:
				shareApp();
				break;
			case 1:
				openHelp();
				break;
			case 2:
				openGuide();
				break;
			case 3:
				openFeedback();
				break;
			case 4:
				showAboutDialog();
				break;
			case 5:
				openSettings();
				break;
			case 6:
				openPrivacyPolicy();
				break;
			case 7:
				openUserAgreement();
				break;
			case 8:
				launchExternalPage();
				break;
		}
	}

	private void openFeedback() {
		Intent intent = new Intent();
		intent.setClass(activity, FeedbackImplActivity.class);
		activity.startActivity(intent);
	}

	private void openLicense(){
		DeviceModelHelper.openLicensePage(activity);
	}

	/**
	 * Full-mode table for positions 0 to 6; a position past 6 does nothing.
	 */
	private void onFullItemSelected(int position){
		switch (position){
			case 0:
				shareApp();
				break;
			case 1:
				openHelp();
				break;
			case 2:
				openGuide();
				break;
			case 3:
				openFeedback();
				break;
			case 4:
				showAboutDialog();
				break;
			case 5:
				openSettings();
				break;
			case 6:
				openLicense();
				break;
		}
	}

	private void openHelp() {
		Intent intent = new Intent();
		intent.setClass(activity, HelpActivity.class);
		activity.startActivity(intent);
	}

	private void openGuide(){
		Intent intent = new Intent(activity,GuideActivity.class);
		activity.startActivity(intent);
	}

	private void openUserAgreement(){
		DeviceModelHelper.openAgreementPage(activity);
	}

	private void openSettings(){
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The shared text is the msg_share_content string followed directly by a store details URL
	 * built from this app's package name, with no separator between them. The button_share string
	 * is passed to ShareHelper along with it.
	 */
	private void shareApp(){
		String packageName = activity.getPackageName();
		String url = "https://play.google.com/store/apps/details?id="+packageName;
		String content = activity.getResources().getString(R.string.msg_share_content)+url;

		ShareHelper.share(activity,activity.getResources().getString(R.string.button_share),content);
	}


	private void openPrivacyPolicy(){
		DeviceModelHelper.openPrivacyPage(activity);
	}


	/**
	 * A type 1 dialog with a single confirm button. The message is the and_desc_version string
	 * with the version name appended directly. The listener is attached after show() and only
	 * dismisses the dialog.
	 */
	private void showAboutDialog(){
		String title = activity.getResources().getString(R.string.and_title_note);
		String versionName = AppInfoHelper.getVersionName(activity);
		String msg =activity.getResources().getString(R.string.and_desc_version)+versionName;

		final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
		dialog.setTitle(title)
				.setMessage(msg)
				.setType(1)
				.setGravity(Gravity.CENTER)
				.setButton(activity.getResources().getString(R.string.and_txt_confirm)).show();

		dialog.setListener(new DialogListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The full arrays are loaded first and replaced by the lite ones in simple mode. Each title is
	 * paired with the icon at the same index, and every item is marked visible.
	 */
	private List<MenuItem> buildMenuItems(){
		List<MenuItem> items = new ArrayList<>();
		String[] titles = activity.getResources().getStringArray(R.array.mine_menu_titles);
		TypedArray icons = activity.getResources().obtainTypedArray(R.array.mine_menu_icons);

		if(ConvertModeHelper.isSimpleMode()){
			//简版本布局
			titles = activity.getResources().getStringArray(R.array.mine_menu_titles_lite);
			icons = activity.getResources().obtainTypedArray(R.array.mine_menu_icons_lite);

		}
		int index = 0;
		for(String title :titles){
			MenuItem item = new MenuItem();
			item.title = title;
			// The title at index 3 gets the icon at index 3. getResourceId gives -1 when the icon
			// array has no resource at that index.
			item.icon = icons.getResourceId(index,-1);
			item.visible = true;
			// The comparison is against the localized string, so the remark is attached only to an
			// entry that matches it exactly.
			if(title.equals(activity.getResources().getString(R.string.menu_title_soft_icp))){
				item.remark="沪ICP备0000000000号-1A";
			}

			items.add(item);
			index++;

		}
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The mode is read again on each click, so it must match the mode used when buildMenuItems
		// ran, or the positions map to the wrong table.
		if(ConvertModeHelper.isSimpleMode()){
			onLiteItemSelected(position);
		}else {
			onFullItemSelected(position);
		}
	}

	@Override
	protected void bindViews(View v) {
		listView = v.findViewById(R.id.list_view);

	}

	@Override
	protected void loadData() {
		// Each run rebuilds the items and creates a new adapter, then registers this fragment as
		// the item click listener again.
		items = buildMenuItems();
		adapter = new MenuAdapter(getHostContext(),items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void setupViews(View v) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.mine_frag;
	}

}
