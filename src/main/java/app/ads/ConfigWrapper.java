/*
 * Static pass-through to ConfigStore: getConfig reads a string with a caller-supplied default, and
 * fetchConfig starts a fetch for an activity.
 */
package app.ads;

import android.app.Activity;

import remoteconfig.ConfigStore;

public class ConfigWrapper {
    public static String getConfig(String key, String defaultValue) {
        return ConfigStore.getString(key, defaultValue);
    }

    public static void fetchConfig(Activity activity) {
        ConfigStore.fetch(activity);
    }
}
