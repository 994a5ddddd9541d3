package config;

/**
 * Static build flags of the free build. Paid/VIP flags answer false, so every purchase check
 * stays in force.
 */
public class AppConfig {

    /**
     * The build's channel: a direct release, neither an app store nor Google Play, so the free
     * build's conversion limiter (daily trial) applies in ConvertTaskFragment.convertSelected.
     */
    public static final String CHANNEL = "direct";

    // Release build: debug-level logging stays off.
    public static boolean isDebug() {
        return false;
    }

    // Google Play builds would carry the channel "googleplay".
    public static boolean isGooglePlay() {
        return "googleplay".equals(CHANNEL);
    }

    public static boolean isGoogle() {
        return isGooglePlay();
    }

    public static boolean isAppStore() {
        return "appstore".equals(CHANNEL);
    }

    public static boolean isAppStoreChannel() {
        return isAppStore();
    }

    // Free build: not the pay version.
    public static boolean isPay() {
        return false;
    }

    public static boolean isPaid() {
        return isPay();
    }

    public static boolean isPayVersion() {
        return isPay();
    }

    // Free build: nothing purchased.
    public static boolean isPurchased() {
        return false;
    }

    // Free build: no VIP.
    public static boolean isVip() {
        return false;
    }

    // Not domestic: export keeps its pay prompt (WorkFragment) and Mine keeps all nine rows.
    public static boolean isDomestic() {
        return false;
    }

    // Not a trial build: Mine keeps its agreement, privacy and ICP rows.
    public static boolean isTrial() {
        return false;
    }

    // The export icon is shown (it leads to the pay prompt in this build).
    public static boolean isExportHidden() {
        return false;
    }

    // The album long-press menu (move/copy to DCIM, details) is on.
    public static boolean isFileOperationEnabled() {
        return true;
    }

    // Passed to StatWrapper.preInit as its "enabled" value: stats pre-init is on.
    public static boolean getStatConfig() {
        return true;
    }
}
