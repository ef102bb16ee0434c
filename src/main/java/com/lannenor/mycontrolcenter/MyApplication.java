package com.lannenor.mycontrolcenter;

import android.app.Application;

/** Creates the app-open ad manager once per process. */
public class MyApplication extends Application {
    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
