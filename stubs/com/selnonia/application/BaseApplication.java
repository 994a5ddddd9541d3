package com.selnonia.application;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the maker's base Application: hands attachBaseContext and onCreate on to the two
 * hooks the app overrides. This build is never the paid version.
 */
public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onAppCreate();
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onAppCreate() {
    }

    public boolean isPaidVersion() {
        return false;
    }
}
