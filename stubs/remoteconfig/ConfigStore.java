package remoteconfig;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the remote-config SDK: nothing is fetched, so every key answers its default.
 */
public class ConfigStore {

    public static String getString(String key, String def) {
        return def;
    }

    public static void fetch(Activity activity) {
        Log.i("ConfigStore", "fetch (stand-in, nothing fetched)");
    }
}
