/*
 * Keeps a count of remaining conversions for each day in preferences, keyed by the local date
 * string. A new date has no stored key, so each day starts again from
 * ConvertLimiter.getLimitTimes.
 */
package app.stat;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import logging.Logger;
import prefs.PrefHelper;

public class DailyLimit {
    public static void consumeLimit(Context context) {
        // Decrements with a floor of zero: a stored 3 becomes 2, and a stored 1 or 0 becomes 0.
        int todayLimitTimes = getTodayLimitTimes(context) - 1;
        if (todayLimitTimes > 0) {
            setTodayLimitTimes(context, todayLimitTimes);
        } else {
            setTodayLimitTimes(context, 0);
        }
    }

    public static String getToday() {
        // SimpleDateFormat uses the device's default time zone, so the key changes at local
        // midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static int getTodayLimitTimes(Context context) {
        String today = getToday();
        // An unset date key falls back to the configured limit, which is what resets the count
        // each day.
        int times = PrefHelper.getInt(context, today, ConvertLimiter.getLimitTimes());
        Logger.log("SpSettings", today + ">>getLimitTimes：" + times);
        return times;
    }

    public static void setTodayLimitTimes(Context context, int times) {
        String today = getToday();
        PrefHelper.putInt(context, today, times);
        Logger.log("SpSettings", today + ">>setLimitTimes：" + times);
    }
}
