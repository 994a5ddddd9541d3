/*
 * Sets up app-wide state when the process starts. It logs the distribution flags and marks the
 * license verified for Google Play or paid builds. It then sends a launch stat and queues
 * background work that reloads the video cache and initializes storage only after a passed license
 * check. The app field must be set before that work is queued, because the work reads it.
 * isPaidVersion reports the same paid flag read during startup.
 */
package com.torveren.videoconvert;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.selnonia.application.BaseApplication;
import com.selnonia.iotoolkit.storage.StorageUtils;
import com.selnonia.schedule.WorkManagerAgent;

import config.AppConfig;
import license.LicenseChecker;
import logging.Logger;
import app.stat.StatClient;
import app.video2.VideoCache;

public class VideoApplication extends BaseApplication {

    private Application app;

    @Override
    public void onBaseContextAttached(Context base) {
    }

    private void initStats() {
        Logger.setDebug(AppConfig.isDebug());
        boolean isGooglePlay = AppConfig.isGooglePlay();
        boolean isPay = AppConfig.isPay();
        boolean isAppStore = AppConfig.isAppStore();
        Log.i("StatWrapper", "isGooglePlay:" + isGooglePlay
                + ",isPay:" + isPay + ",isAppStore:" + isAppStore);
        if (isGooglePlay || isPay) {
            // Marking these builds verified before startBackgroundTasks runs means the isVerified
            // check in the queued work passes for them.
            LicenseChecker.setVerified(this, true);
        }
        StatClient.sendAppLaunch(this);
    }

    private void startBackgroundTasks() {
        WorkManagerAgent.execute(new Runnable() {
            @Override
            public void run() {
                VideoCache.getInstance().reloadFromDatabase(app);
                boolean passed = LicenseChecker.isVerified(app);
                // Storage is set up only for a passed license check; the cache reload above
                // happens either way.
                if (passed)
                    StorageUtils.initialize(app);
            }
        });
    }

    @Override
    public void onAppCreate() {

        // Assigned before startBackgroundTasks, since the queued runnable reads app rather than
        // this.
        app = this;
        initStats();
        startBackgroundTasks();
    }

    @Override
    public boolean isPaidVersion() {
        return AppConfig.isPay();
    }
}
