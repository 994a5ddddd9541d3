/*
 * Decides whether the converter's banner and interstitial ads are shown, based on remote string
 * flags. init bootstraps the config service and then the ad manager. showConvertBanner and
 * showConvertCp each read their own flag, log it, and forward to AdmobManager only when the flag
 * is the exact string "1".
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ads.AdmobManager;
import callback.AdCallback;
import logging.Logger;
import services.AppBootstrap;

public class AdClient {
    /**
     * Nothing in this class assigns this private field, so isEnabled always returns true.
     */
    private static boolean enabled = true;

    public static void init(Activity activity, String platformKey) {
        AppBootstrap.init(activity);
        // Passing false as the debug flag leaves AdmobManager.isAllowed() false, and the frequency
        // of 1 replaces AdmobManager's default of 2.
        AdmobManager.init(activity, false, "ca-app-pub-XXXXXXXXXXXXXXXX/1111111111", "", "ca-app-pub-XXXXXXXXXXXXXXXX/2222222222", 1);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void showBannerInGroup(Activity activity, ViewGroup parentView) {
    }

    public static void showConvertBanner(Activity activity, LinearLayout adView) {
        // Any other value, such as "0" or "true", skips the banner; "1" is also the default value
        // passed to the lookup.
        String flag = AppBootstrap.getString("convert_banner_ad", "1");
        Logger.log("AdWrapper", "convertBannerAd:" + flag);
        if ("1".equals(flag)) {
            AdmobManager.showBanner(activity, adView);
        }
    }

    public static void showConvertCp(Activity activity, boolean isPreload) {
        String flag = AppBootstrap.getString("convert_cp_ad", "1");
        Logger.log("AdWrapper", "convertCpAd:" + flag);
        if ("1".equals(flag)) {
            AdmobManager.showAdOnUiThread(activity, isPreload);
        }
    }

    public static void setAdCallback(AdCallback callback) {
    }
}
