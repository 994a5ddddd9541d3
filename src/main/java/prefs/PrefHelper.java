/*
 * Static wrapper over one private SharedPreferences file. Every method opens the file through
 * prefs(context), and each setter writes a single key through save. Only putBoolean and putString
 * let the caller choose commit(); the three-argument putBoolean and putInt always use apply().
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PrefHelper {

    /**
     * Changing this name points every key at a new, empty file, so all stored settings would read
     * as their defaults.
     */
    private static final String PREFS_NAME = "app_settings";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * sync true writes with commit() before returning; false with apply() in the background.
     */
    private static void save(SharedPreferences.Editor editor, boolean sync) {
        if (sync) {
            // commit() blocks the calling thread until the write finishes.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        // Returns def when the key is absent; a key stored under another type throws
        // ClassCastException.
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value, false);
    }

    /**
     * The 4th argument: true = commit() synchronously, false = apply().
     */
    public static void putBoolean(Context context, String key, boolean value, boolean sync) {
        save(prefs(context).edit().putBoolean(key, value), sync);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        save(prefs(context).edit().putInt(key, value), false);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    /**
     * The 4th argument: true = commit() synchronously, false = apply().
     */
    public static void putString(Context context, String key, String value, boolean sync) {
        save(prefs(context).edit().putString(key, value), sync);
    }
}
