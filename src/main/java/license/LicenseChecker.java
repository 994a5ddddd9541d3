/*
 * Stores and reads one boolean in the shared settings file. The verified and licensed methods only
 * route to the agreement flag, so setting any of them changes what all three getters return.
 */
package license;

import android.content.Context;

import prefs.PrefHelper;

/**
 * One persisted flag: the user accepted the privacy terms (or the build counts as accepted).
 * Every member reads or writes the same flag. Not a purchase check.
 */
public class LicenseChecker {

    private static final String KEY_AGREED = "KEY_PRIVACY_AGREED";

    public static void setAgreed(Context context, boolean agreed) {
        // Written with commit(), so the flag is stored before the call returns.
        PrefHelper.putBoolean(context, KEY_AGREED, agreed, true);
    }

    public static boolean isAgreed(Context context) {
        // An unset flag reads as false, so the very first start counts as not agreed.
        return PrefHelper.getBoolean(context, KEY_AGREED, false);
    }

    public static void setVerified(Context context, boolean verified) {
        setAgreed(context, verified);
    }

    public static boolean isVerified(Context context) {
        return isAgreed(context);
    }

    public static boolean isLicensed(Context context) {
        return isAgreed(context);
    }
}
