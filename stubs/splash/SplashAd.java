package splash;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import callback.SplashAdCallback;

/**
 * Stand-in for the ad SDK's splash ad: shows nothing and reports the splash as finished at once.
 */
public class SplashAd {

    private static SplashAdCallback listener;

    public static void init(Activity activity) {
        Log.i("SplashAd", "init (stand-in, no ad)");
    }

    public static void setListener(Activity activity, SplashAdCallback callback) {
        listener = callback;
    }

    public static void show(Activity activity, ViewGroup container) {
        SplashAdCallback callback = listener;
        listener = null;
        if (callback != null) {
            callback.onSplashFinished(0);
        }
    }
}
