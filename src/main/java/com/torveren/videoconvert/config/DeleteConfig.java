/*
 * Persists two independent boolean choices in preferences through PrefHelper, one for deleting
 * files and one for deleting tasks. Each reads false until its setter first stores a value.
 */
package com.torveren.videoconvert.config;

import android.content.Context;

import prefs.PrefHelper;

/**
 * Description:delete config
 * <br/>
 */

public class DeleteConfig {
    /**
     * Renaming these keys would orphan choices already saved under the old names.
     */
    private final static String SP_KEY_DELETE_FILE = "SP_KEY_DELETE_FILE";
    private final static String SP_KEY_DELETE_TASK = "SP_KEY_DELETE_TASK";

    public static boolean isDeleteFile(Context context) {
        return PrefHelper.getBoolean(context, SP_KEY_DELETE_FILE, false);
    }

    public static boolean isDeleteTask(Context context) {
        return PrefHelper.getBoolean(context, SP_KEY_DELETE_TASK, false);
    }

    public static void setDeleteFile(Context context, boolean yes) {
        PrefHelper.putBoolean(context, SP_KEY_DELETE_FILE, yes);
    }

    public static void setDeleteTask(Context context, boolean yes) {
        PrefHelper.putBoolean(context, SP_KEY_DELETE_TASK, yes);
    }
}
