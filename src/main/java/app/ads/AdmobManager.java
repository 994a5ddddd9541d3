/*
 * Wraps the AdmobAdManager singleton and decides how often interstitials may appear. init stores
 * the debug flag and a local frequency, gives the singleton its three unit ids, and bootstraps
 * remote config. showAdOnUiThread posts to the UI thread, where showAd either shows a preload
 * interstitial directly or first asks checkFrequency. checkFrequency keeps a persisted call
 * counter under "KEY_AD_TIME" and tests it against the remote "ad_freq" value.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import adlistener.AdListener;
import com.selnonia.gameadmob.AdmobAdManager;
import logging.Logger;
import prefs.PrefHelper;
import services.AppBootstrap;

public class AdmobManager {
    /**
     * This is the fallback for the remote "ad_freq" value; init replaces it only when freq is at
     * least 1, so 0 or a negative freq keeps 2.
     */
    private static int adFrequency = 2;
    private static boolean allowed;

    public static void init(Activity ctx, boolean isDebug, String bannerUnit, String interstitialUnit, String openAppUnit, int freq) {
        allowed = isDebug;
        if (freq >= 1) {
            adFrequency = freq;
        }
        AdmobAdManager admobAdManager = AdmobAdManager.getInstance();
        admobAdManager.init(ctx, allowed);
        admobAdManager.setAdUnitIds(bannerUnit, interstitialUnit, openAppUnit);

        AppBootstrap.init(ctx);
    }

    public static boolean checkFrequency(Context context, boolean isPreload) {
        Logger.log("AdmobManager", "preload mode:" + isPreload);
        int currentAdTime = PrefHelper.getInt(context, "KEY_AD_TIME", 0);

        // The counter is advanced before the test. With n = 2, a stored 3 gives 4, and 4 % 2 == 0
        // allows the ad; the next call gets 5 and is refused. With n = 3, a stored 2 gives 3 and
        // is allowed.
        int nextAdTime = currentAdTime + 1;
        Logger.log("AdmobManager", "last firebase time:", currentAdTime, " cur firebase time:", nextAdTime);
        // The remote value wins over the local one; the local adFrequency, turned into a string,
        // applies only as the default.
        String freqConfig = AppBootstrap.getString("ad_freq", String.valueOf(adFrequency));
        // 0 disables ads, 1 allows every call, n allows every n-th call; an unparsable value allows
        boolean ok;
        try {
            int n = Integer.parseInt(freqConfig);
            Logger.log("AdmobManager", "adFrequency:", n);
            if (n == 0) {
                ok = false;
            } else if (n == 1) {
                ok = true;
            } else if (nextAdTime % n == 0) {
                Logger.log("AdmobManager", "adFrequency is hit,allow firebase");
                ok = true;
            } else {
                Logger.log("AdmobManager", "adFrequency is not hit,not allow firebase");
                ok = false;
            }
        } catch (Exception e) {
            // Values outside the int range also fail to parse and land here, so they allow the ad
            // too.
            ok = true;
            Logger.log("AdmobManager", "adFrequency:", e.getMessage());
        }
        // A preload call evaluates the counter without advancing it. A non-preload call stores the
        // new count even when it is refused, so every real call moves the cycle forward.
        if (!isPreload) {
            PrefHelper.putInt(context, "KEY_AD_TIME", nextAdTime);
        } else {
            Logger.log("AdmobManager", "preload mode,skip save firebase times");
        }
        Logger.log("AdmobManager", "isAllowAd:", ok);
        return ok;
    }

    public static boolean isAllowed() {
        return allowed;
    }

    public static void showBanner(Activity ctx, LinearLayout adContainer) {
        // The listener ignores every event, so nothing about load or close reaches callers.
        AdmobAdManager.getInstance().showBanner(ctx, adContainer, new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public static void showInterstitial(Activity ctx, boolean isPreload) {
        AdmobAdManager.getInstance().showInterstitial(ctx, new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }
        }, isPreload);
    }

    public static void showAdOnUiThread(final Activity activity, final boolean isPreload) {
        // A null activity makes the call do nothing.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdmobManager.showAd(activity, isPreload);
                }
            });
        }
    }

    /**
     * A preload skips checkFrequency entirely and leaves the counter untouched; the flag is still
     * forwarded to the singleton.
     */
    private static void showAd(Activity activity, boolean isPreload) {
        if (isPreload) {
            showInterstitial(activity, isPreload);
        } else if (checkFrequency(activity, isPreload)) {
            showInterstitial(activity, isPreload);
        }
    }
}
