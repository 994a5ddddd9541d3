/*
 * Turns the current heap state into an ad limit, and checks six fields of the shared AppConfig for
 * null or empty values. getAdLimit is the public entry point: it runs the private memory
 * calculation, logs the result and returns it. Each has...Config method reads ConfigManager's
 * config again on every call, so it reflects whatever config is set at that moment.
 */
package app.ads2;

import android.content.Context;
import android.text.TextUtils;

import core.ConfigManager;

import config.AppConfig;

import logging.Logger;

public class AdLimits {

    /**
     * A null context returns maxLimit unchanged; otherwise the context is not used. Heap figures
     * become whole megabytes by integer division, and freeExpand is how far the heap can still
     * grow past its current size.
     */
    private static long computeMemoryLimit(int maxLimit, Context appContext) {

        if (appContext == null) {
            return maxLimit;
        }

        long free = Runtime.getRuntime().freeMemory();

        long freeMB = free / (1024 * 1024);

        long total = Runtime.getRuntime().totalMemory();

        long totalMB = total / (1024 * 1024);

        long max = Runtime.getRuntime().maxMemory();

        long maxMB = max / (1024 * 1024);

        long freeExpand = maxMB - totalMB;

        // The heap is already at its maximum, so only free memory counts. Example: freeMB 31 gives
        // 31/2*10 = 150, then capped at maxLimit. freeMB 2 returns 1 even if maxLimit is below 1.
        if (freeExpand <= 0) {

            if (freeMB <= 2) {
                return 1;
            }
            if (freeMB <= 10) {
                return Math.min(maxLimit, 10);
            }

            return Math.min(freeMB / 2 * 10, maxLimit);

        } else {

            // Growth room is added to free memory, 10 MB is held back, and half the remainder is
            // scaled by 10. Example: free 20 and room 100 give 110-10 = 100, then 50, then 500,
            // capped at maxLimit. A total under 10 goes negative and falls into the return-1 case.
            long totalFreeMB = freeMB + freeExpand;

            long reserved = 10;

            totalFreeMB -= reserved;

            long limit = totalFreeMB / 2;

            if (limit <= 2) {
                return 1;
            }
            if (limit <= 10) {
                return Math.min(maxLimit, 10);
            }

            return Math.min(limit * 10, maxLimit);
        }

    }


    public static long getAdLimit(int maxLimit, Context context) {

        long actualLimit = computeMemoryLimit(maxLimit, context);

        Logger.log("ad limit by memory:" + actualLimit);

        return actualLimit;
    }


    /**
     * Returns false when there is no config, or when the endpoint is null or "" (TextUtils.isEmpty
     * treats both as empty). The five checks below apply the same rule to their own field.
     */
    public static boolean hasEndpointConfig() {

        AppConfig config = ConfigManager.getInstance().getConfig();

        if (null == config || TextUtils.isEmpty(config.getEndpoint())) {
            return false;
        }

        return true;
    }


    public static boolean hasTokenConfig() {

        AppConfig config = ConfigManager.getInstance().getConfig();

        if (null == config || TextUtils.isEmpty(config.getToken())) {
            return false;
        }

        return true;
    }


    public static boolean hasKeyConfig() {

        AppConfig config = ConfigManager.getInstance().getConfig();

        if (null == config || TextUtils.isEmpty(config.getKey())) {
            return false;
        }

        return true;
    }


    public static boolean hasRegionConfig() {

        AppConfig config = ConfigManager.getInstance().getConfig();

        if (null == config || TextUtils.isEmpty(config.getRegion())) {
            return false;
        }

        return true;
    }


    public static boolean hasSecretConfig() {

        AppConfig config = ConfigManager.getInstance().getConfig();

        if (null == config || TextUtils.isEmpty(config.getSecret())) {
            return false;
        }

        return true;
    }


    public static boolean hasHostConfig() {

        AppConfig config = ConfigManager.getInstance().getConfig();

        if (null == config || TextUtils.isEmpty(config.getHost())) {
            return false;
        }

        return true;
    }

}
