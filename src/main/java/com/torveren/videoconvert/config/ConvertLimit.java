/*
 * Picks the maximum thread count: a fixed 9999 when AppConfig.isVip() holds, otherwise the value
 * ConvertLimiter.applyConvertNum gives for the activity.
 */
package com.torveren.videoconvert.config;

import android.app.Activity;

import app.stat.ConvertLimiter;
import config.AppConfig;

public class ConvertLimit {

    public static int getMaxThreadNum(Activity activity) {
        if (AppConfig.isVip()) {
            return 9999;
        }
        return ConvertLimiter.applyConvertNum(activity);
    }
}
