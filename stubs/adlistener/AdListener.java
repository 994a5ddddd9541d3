package adlistener;

/**
 * Stand-in for the ad SDK's listener type (AdmobAdManager's callbacks).
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdOpened();

    void onAdClosed();
}
