package ad;

import android.content.Context;

/**
 * Stand-in for the ad SDK's on/off switch: ads are always off.
 */
public class AdSwitch {

    public static boolean isEnabled(Context context) {
        return false;
    }
}
