/*
 * Reads and writes one string config value per ad id through the client store that ConfigCenter
 * returns for that id. Values live under the key "tnc_config" plus the ad id, and only type 1
 * touches that key. Any failure is swallowed: a read falls back to an empty string, and a write
 * does nothing.
 */
package app.config;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import netclient.ConfigCenter;
import sdklog.SdkLogger;

public class MultiProcessConfig {

    /**
     * Builds the per-id key by appending the id, so adId 7 gives "tnc_config7".
     */
    private static String configKey(int adId) {
        return "tnc_config" + adId;
    }

    /**
     * Get string config from multi process
     */
    public static String getConfigString(Context context, int type, int adId) {
        // Starts as an empty string, so any type other than 1, a missing store or a thrown
        // exception all return "".
        Object result = "";
        if (type == 1) {
            try {
                if (ConfigCenter.getInstance().getClient(adId).getStore() != null) {
                    result = ConfigCenter.getInstance().getClient(adId).getStore().getValue(context, configKey(adId), "");
                }
            } catch (Exception e) {}
        }

        // The store hands back an Object, and a stored value that is not a String is also reported
        // as "".
        if (!(result instanceof String)) {
            return "";
        }
        return (String) result;
    }

    /**
     * Insert String config
     */
    public static void saveConfig(Context context, int type, String value, int adId) {
        try {
            Map<String, Object> values = new LinkedHashMap<>();
            // For any type other than 1 the map stays empty, yet putValues is still called with
            // that empty map when a store exists.
            if (type == 1) {
                values.put(configKey(adId), value);
            }
            SdkLogger.log("MultiProcessFileUtils", "saveData = " + value);

            if (ConfigCenter.getInstance().getClient(adId).getStore() != null) {
                ConfigCenter.getInstance().getClient(adId).getStore().putValues(context, values);
            }
        } catch (Exception e) {}
    }
}
