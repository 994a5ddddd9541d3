/*
 * Keeps two counters in preferences through PrefHelper: conversions done and a guide-to-pay count.
 * The increase methods read the value, add one and write it back, and each getter yields 0 before
 * anything is stored.
 */
package com.torveren.videoconvert.config;

import android.content.Context;

import prefs.PrefHelper;

/**
 * Description:App usage configuration
 * <br/>
 */

public class UsageConfig {
    private final static String SP_KEY_CONVERT_TIMES = "SP_KEY_CONVERT_TIMES";
    private final static String SP_KEY_GUIDE_TO_PAY_VERSION = "SP_KEY_GUIDE_TO_PAY_VERSION";

    /**
     * 增加转换次数
     */
    public static void increaseConvertTimes(Context context) {
        // For example, a stored 3 becomes 4, and a counter never written goes from 0 to 1.
        int times = getConvertTimes(context);
        times++;
        setConvertTimes(context, times);
    }

    /**
     * 引导付费次数加1
     */
    public static void increaseGuideToPayVersion(Context context) {
        int times = getGuideToPayVersion(context);
        times++;
        setGuideToPayVersion(context, times);
    }


    /**
     * 获取转换次数
     */
    public static int getConvertTimes(Context context) {
        return PrefHelper.getInt(context, SP_KEY_CONVERT_TIMES, 0);
    }

    /**
     * 获取引导付费次数
     */
    public static int getGuideToPayVersion(Context context) {
        return PrefHelper.getInt(context, SP_KEY_GUIDE_TO_PAY_VERSION, 0);
    }

    /**
     * 设置转换次数
     */
    public static void setConvertTimes(Context context, int times) {
        PrefHelper.putInt(context, SP_KEY_CONVERT_TIMES, times);
    }

    /**
     * Stores the given value as it is, so it can also reset or lower the count.
     */
    public static void setGuideToPayVersion(Context context, int times) {
        PrefHelper.putInt(context, SP_KEY_GUIDE_TO_PAY_VERSION, times);
    }

}
