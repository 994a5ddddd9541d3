/*
 * Shows the home screen's four icons and, until the user has agreed to the license, asks for
 * agreement before any startup work runs. initData checks the stored agreement flag through
 * LicenseChecker. When the flag is unset, checkPermission registers a callback on the shared
 * PermissionManager and shows its prompt. Only agreeing leads on to initAppData, which reports to
 * StatClient, shows the convert limit, sets up ads through AdWrapper and starts storage setup on a
 * worker. Each icon click opens one activity through a plain explicit Intent.
 */
package album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selnonia.iotoolkit.storage.StorageUtils;
import com.selnonia.schedule.WorkManagerAgent;
import com.torveren.videoconvert.R;
import com.torveren.videoconvert.activity.AlbumActivity;
import com.torveren.videoconvert.activity.ConvertTaskActivity;
import com.torveren.videoconvert.activity.WorkActivity;
import com.torveren.videoconvert.activity.base.BaseFragment;

import logging.Logger;
import license.LicenseChecker;
import permission.PermissionManager;
import app.stat.AdWrapper;
import app.stat.ConvertLimiter;
import app.stat.StatClient;
import app.util.AppUtils;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView workIcon;
    private ImageView localVideoIcon;
    private ImageView convertIcon;
    private ImageView helpIcon;

    /**
     * In this class initAppData is reached only from the agree callback, so none of this work runs
     * while agreement is pending or after a refusal. The storage setup is handed to
     * WorkManagerAgent with the application context instead of running on the calling thread.
     */
    private void initAppData() {
        StatClient.sendAppLaunch(activity);
        StatClient.sendAppStart(activity);
        StatClient.sendAppInit(activity);

        ConvertLimiter.showConvertLimit(activity);

        AdWrapper.initAd(activity);
        AdWrapper.showCpAd(activity, true);

        WorkManagerAgent.execute(new Runnable() {
            @Override
            public void run() {
                StorageUtils.init(activity.getApplicationContext());
            }
        });
    }

    public static HomeFragment newInstance(Bundle args) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback is set on the singleton before request, so the agree and disagree handlers
     * below are the ones the prompt reports to. Both handlers dismiss the prompt and then store
     * the user's choice through LicenseChecker.
     */
    private void checkPermission() {
        PermissionManager.getInstance().setCallback(new PermissionManager.PermissionCallback() {
            @Override
            public void onUserAgreementClick() {
                AppUtils.openUserAgreement(activity);
            }

            @Override
            public void onPrivacyPolicyClick() {
                AppUtils.openPrivacyPolicy(activity);
            }

            @Override
            public void onAgree() {
                PermissionManager.getInstance().dismiss();
                LicenseChecker.setAgreed(activity, true);
                initAppData();
            }

            @Override
            public void onDisagree() {
                // Declined: close the app
                PermissionManager.getInstance().dismiss();
                LicenseChecker.setAgreed(activity, false);
                activity.finish();
            }
        }).request(activity);
    }

    private void openLocalVideo() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Both convert entries open the same task activity, and the boolean extra isM3u8Model selects
     * the mode: true here and false in openConvert.
     */
    private void openM3u8Convert() {
        Intent intent = new Intent();
        intent.putExtra("isM3u8Model", true);
        intent.setClass(activity, ConvertTaskActivity.class);
        activity.startActivity(intent);
    }

    private void openWork() {
        Intent intent = new Intent();
        intent.setClass(activity, WorkActivity.class);
        activity.startActivity(intent);
    }

    private void openConvert() {
        Intent intent = new Intent();
        intent.putExtra("isM3u8Model", false);
        intent.setClass(activity, ConvertTaskActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        // When agreement is already stored, both the prompt and initAppData are skipped here.
        if(!LicenseChecker.isAgreed(activity)){
            checkPermission();
        }
    }

    @Override
    protected void setListeners(View root) {
        workIcon.setOnClickListener(this);
        localVideoIcon.setOnClickListener(this);
        convertIcon.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes are only logged; no result from a started activity is acted on.
        Logger.log(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
    }

    @Override
    public void onClick(View view) {
        // Icon ids map to screens as follows: iv_convert opens the task screen with isM3u8Model
        // true, and iv_help opens it with false. Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.iv_work:
                openWork();
                break;

            case R.id.iv_localvideo:
                openLocalVideo();
                break;

            case R.id.iv_convert:
                openM3u8Convert();
                break;

            case R.id.iv_help:
                openConvert();
                break;
        }
    }

    @Override
    protected void initView(View root) {
        workIcon = root.findViewById(R.id.iv_work);
        localVideoIcon = root.findViewById(R.id.iv_localvideo);
        convertIcon = root.findViewById(R.id.iv_convert);
        helpIcon = root.findViewById(R.id.iv_help);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
