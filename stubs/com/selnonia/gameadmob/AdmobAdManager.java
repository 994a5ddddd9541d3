package com.selnonia.gameadmob;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import adlistener.AdListener;

/**
 * Stand-in for the maker's AdMob wrapper: shows no ad. Each show request is logged and answered
 * with onAdFailedToLoad, so whatever the caller does after an ad still runs.
 */
public class AdmobAdManager {

    private static final String TAG = "AdmobAdManager";
    private static final AdmobAdManager INSTANCE = new AdmobAdManager();

    public static AdmobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, boolean debug) {
        Log.i(TAG, "init (stand-in, no ads), debug:" + debug);
    }

    public void setAdUnitIds(String bannerUnit, String interstitialUnit, String openAppUnit) {
        Log.i(TAG, "setAdUnitIds:" + bannerUnit + "," + interstitialUnit + "," + openAppUnit);
    }

    public void showBanner(Activity activity, LinearLayout container, AdListener listener) {
        Log.i(TAG, "showBanner: no ad");
        if (listener != null) {
            listener.onAdFailedToLoad();
        }
    }

    public void showInterstitial(Activity activity, AdListener listener, boolean isPreload) {
        Log.i(TAG, "showInterstitial: no ad, preload:" + isPreload);
        if (listener != null) {
            listener.onAdFailedToLoad();
        }
    }
}
