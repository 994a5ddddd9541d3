/*
 * Reads conversion limits from remote config through ConfigWrapper, falling back to fixed values
 * when a key is missing or holds a bad value.
 */
package app.stat;

import android.app.Activity;

import app.ads.ConfigWrapper;
import number.NumberParser;

public class ConvertLimiter {
    public static boolean isConvertLimited() {
        // Passes "1" as the default, so a limit applies unless the config holds some other value.
        return "1".equals(ConfigWrapper.getConfig("key_convert_limit", "1"));
    }

    public static int applyConvertNum(Activity activity) {
        String numString = ConfigWrapper.getConfig("key_convert_num", String.valueOf(1));
        int num = 1;
        try {
            num = Integer.parseInt(numString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int maxConvertNum;
        // A value that fails to parse leaves num at 1, and zero or below is raised to 1. For
        // example, "5" gives 5, while "0" or "abc" gives 1. The result is also reported as the
        // event MAX_CONVERT_NUM_<n>.
        if (num > 0) {
            maxConvertNum = num;
        } else {
            maxConvertNum = 1;
        }

        StatClient.sendMaxConvertNum(activity, maxConvertNum);
        return maxConvertNum;
    }

    public static void showConvertLimit(Activity activity) {
        ConfigWrapper.fetchConfig(activity);
    }

    public static int getLimitTimes() {
        // Defaults to 10. The value is parsed by NumberParser, not by the guarded parse used
        // above.
        String times = ConfigWrapper.getConfig("key_limit_times", String.valueOf(10));
        return NumberParser.parseInt(times);
    }
}
