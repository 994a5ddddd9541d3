/*
 * Stores one boolean under KEY_RELOAD_1 in preferences; it reads as true until something sets it
 * otherwise.
 */
package app.stat;

import android.content.Context;

import prefs.PrefHelper;

public class ReloadFlag {
    public static boolean getReloadFlag(Context context) {
        return PrefHelper.getBoolean(context, "KEY_RELOAD_1", true);
    }

    public static void setReloadFlag(Context context, boolean value) {
        PrefHelper.putBoolean(context, "KEY_RELOAD_1", value, true);
    }
}
