package services;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the maker's SDK bootstrap and its remote switches: nothing is fetched, so every
 * switch answers its default.
 */
public class AppBootstrap {

    public static void init(Activity activity) {
        Log.i("AppBootstrap", "init (stand-in, nothing fetched)");
    }

    public static String getString(String key, String def) {
        return def;
    }
}
