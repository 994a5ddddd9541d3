/*
 * Gates every ad operation behind the same two checks before handing it to AdClient: a paid build
 * never shows ads, and an app-store channel build shows them only when LicenseChecker reports a
 * license for the activity. Each public method repeats both checks itself, so any of them can be
 * called first without a separate setup step. A refused call only logs a warning and returns. No
 * method returns a result, so callers cannot tell whether the ad request was made.
 */
package app.stat;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torveren.videoconvert.R;

import ads.AdClient;
import callback.AdCallback;
import config.AppConfig;
import license.LicenseChecker;
import logging.Logger;

public class AdWrapper {
    /**
     * The paid check runs first, so the license is never queried for a paid build. Once both
     * checks pass, the app_name string resource is passed to AdClient.init as the app label.
     */
    public static void initAd(Activity activity) {
        if (AppConfig.isPaid()) {
            Logger.warn("StatWrapper", "adclient init failed for isPay");
            return;
        }
        if (AppConfig.isAppStoreChannel() && !LicenseChecker.isLicensed(activity)) {
            Logger.warn("StatWrapper", "adclient init failed for appstore not licensed");
            return;
        }

        android.util.Log.i("StatWrapper", "adclient init success");

        AdClient.init(activity, activity.getResources().getString(R.string.app_name));
    }

    public static void showBannerAd(Activity activity, LinearLayout container) {
        if (AppConfig.isPaid()) {
            Logger.warn("StatWrapper", "adclient showBannerAd failed for isPay");
            return;
        }
        if (AppConfig.isAppStoreChannel() && !LicenseChecker.isLicensed(activity)) {
            Logger.warn("StatWrapper", "adclient showBannerAd failed for appstore not licensed");
            return;
        }

        android.util.Log.i("StatWrapper", "adclient showBannerAd success");

        AdClient.showConvertBanner(activity, container);
    }

    /**
     * The startConvertTask flag is passed to AdClient.showConvertCp unchanged; this method neither
     * reads nor changes it.
     */
    public static void showCpAd(Activity activity, boolean startConvertTask) {
        if (AppConfig.isPaid()) {
            Logger.warn("StatWrapper", "adclient showCpAd failed for isPay");
            return;
        }
        if (AppConfig.isAppStoreChannel() && !LicenseChecker.isLicensed(activity)) {
            Logger.warn("StatWrapper", "adclient showCpAd failed for appstore not licensed");
            return;
        }

        android.util.Log.i("StatWrapper", "adclient showCpAd success");

        AdClient.showConvertCp(activity, startConvertTask);
    }

    /**
     * Uses the same paid and license checks as the banner method, but places the ad through
     * AdClient.showBannerInGroup inside the given view group rather than a LinearLayout.
     */
    public static void showOpenAd(Activity activity, ViewGroup groupView) {
        if (AppConfig.isPaid()) {
            Logger.warn("StatWrapper", "adclient init failed for isPay");
            return;
        }
        if (AppConfig.isAppStoreChannel() && !LicenseChecker.isLicensed(activity)) {
            Logger.warn("StatWrapper", "adclient init failed for appstore not licensed");
            return;
        }

        android.util.Log.i("StatWrapper", "adclient showOpenAd success");

        AdClient.showBannerInGroup(activity, groupView);
    }

    /**
     * The callback reaches AdClient only when both checks pass, so on a paid or unlicensed
     * app-store build this call registers nothing.
     */
    public static void setAdListener(Activity activity, AdCallback callback) {
        if (AppConfig.isPaid()) {
            Logger.warn("StatWrapper", "adclient openad listener failed for isPay");
            return;
        }
        if (AppConfig.isAppStoreChannel() && !LicenseChecker.isLicensed(activity)) {
            Logger.warn("StatWrapper", "adclient openad listener for appstore not licensed");
            return;
        }
        AdClient.setAdCallback(callback);
    }
}
