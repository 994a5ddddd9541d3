/*
 * Builds the profile menu list from a string-array resource and sends each tap, by row position,
 * to sharing, help, guide, feedback, a version notice, settings, or the agreement, privacy and
 * filing pages. buildMenuItems pairs each title with an icon by index, and onItemClick relies on
 * the same fixed order, so the resource order, the icons array and the switch cases must stay
 * aligned. For domestic or trial builds the last three rows are dropped, so positions 6 to 8 then
 * never occur.
 */
package album;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.FeedbackImplActivity;
import com.torveren.videoconvert.activity.GuideActivity;
import com.torveren.videoconvert.activity.HelpActivity;
import com.torveren.videoconvert.activity.SettingActivity;
import com.torveren.videoconvert.activity.base.BaseFragment;

import config.AppConfig;
import dialog.AlertDialogBuilder;
import listener.DialogClickListener;
import menu.MineAdapter;
import model.MineItem;
import share.ShareUtil;
import app.util.AppUtils;
import version.VersionUtil;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private MineAdapter adapter;
    private List<MineItem> items;

    private void openIcpFiling() {
        AppUtils.openBeianWebsite(activity);
    }

    private void openFeedback() {
        Intent intent = new Intent();
        intent.setClass(activity, FeedbackImplActivity.class);
        activity.startActivity(intent);
    }

    private void openHelp() {
        Intent intent = new Intent();
        intent.setClass(activity, HelpActivity.class);
        activity.startActivity(intent);
    }

    private void openGuide() {
        Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivity(intent);
    }

    private void openPrivacy() {
        AppUtils.openPrivacyPolicy(activity);
    }

    private void openSettings() {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The shared text is the share_content string with a store page address for this app's own
     * package name appended. It is sent under the title_share title.
     */
    private void shareApp() {
        String downloadUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        String shareContent = activity.getResources().getString(R.string.share_content) + downloadUrl;
        ShareUtil.share(activity,
                activity.getResources().getString(R.string.title_share),
                shareContent);
    }

    private void openDisclaimer() {
        AppUtils.openUserAgreement(activity);
    }

    /**
     * Shows a one-button dialog whose message is the latest_version string followed by the
     * installed version name from VersionUtil. The click listener is attached after show(), and
     * its only action is to dismiss the dialog.
     */
    private void checkUpdate() {
        String title = this.activity.getResources().getString(R.string.tips);
        String version = VersionUtil.getVersionName(this.activity);
        String message = this.activity.getResources().getString(R.string.latest_version) + version;
        String confirm = this.activity.getResources().getString(R.string.dialog_known);
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity);
        dialog.setTitle(title)
                .setMessage(message)
                .setStyle(1)
                .setGravity(Gravity.CENTER)
                .setButtons(confirm)
                .show();
        dialog.setClickListeners(new DialogClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
    }

    private List<MineItem> buildMenuItems() {
        final List<MineItem> items = new ArrayList<>();
        // Icons are matched to titles by position, so this array must hold at least as many
        // entries as mine_items has titles. A tenth title would run past these nine entries and
        // throw.
        int[] icons = {R.mipmap.icon_share, R.mipmap.icon_help, R.mipmap.icon_help, R.mipmap.icon_feedback, R.mipmap.icon_edition, R.mipmap.icon_setting, R.mipmap.icon_protocol, R.mipmap.icon_agree, R.mipmap.icon_protocol};
        String[] titles = this.activity.getResources().getStringArray(R.array.mine_items);

        int index = 0;
        for (String title : titles) {
            MineItem item = new MineItem();
            item.title = title;
            item.iconRes = icons[index++];
            item.showArrow = true;
            // Only the row whose title equals title_app_declaim gets the fixed filing-number
            // remark; every row shows an arrow.
            if (title.equals(activity.getResources().getString(R.string.title_app_declaim))) {
                item.remark = "沪ICP备2023008255号-2A";
            }
            items.add(item);
        }
        // These are three removals from the end. With the nine-entry menu this leaves positions 0
        // to 5, the ones handled by shareApp through openSettings. A list with fewer than three
        // titles would make remove(-1) throw.
        if (AppConfig.isDomestic() || AppConfig.isTrial()) {
            items.remove(items.size() - 1);
            items.remove(items.size() - 1);
            items.remove(items.size() - 1);
        }
        return items;
    }

    public static BaseFragment newInstance(Bundle args) {
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        // The list is rebuilt on each initData and handed to a new adapter. listView is found in
        // initView and must exist before this line runs.
        items = buildMenuItems();
        adapter = new MineAdapter(getHostActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initView(View root) {
        listView = root.findViewById(R.id.listview);
    }

    @Override
    protected void setListeners(View root) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions are raw list indexes, matched to the resource order and not to item titles, so
        // reordering mine_items changes what each row does.
        switch (position) {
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
                checkUpdate();
                break;

            case 5:
                openSettings();
                break;

            case 6:
                openDisclaimer();
                break;

            case 7:
                openPrivacy();
                break;

            case 8:
                openIcpFiling();
                break;
        }
    }
}
