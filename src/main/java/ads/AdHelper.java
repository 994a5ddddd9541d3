package ads;

import android.app.Activity;

import app.stat.AdWrapper;
import app.stat.StatClient;

/**
 * The player's ad points: an interstitial on pause and on completion, each with its stat.
 */
public class AdHelper {

    public static void showInterstitialOnPause(Activity activity) {
        AdWrapper.showCpAd(activity, false);
        StatClient.sendPlayPauseAd(activity);
    }

    public static void showInterstitialOnComplete(Activity activity) {
        AdWrapper.showCpAd(activity, false);
        StatClient.sendPlayFinishAd(activity);
    }
}
