/*
 * Registers itself on the process lifecycle as soon as it is built, so construction is the only
 * call it needs. Each ON_START builds a fresh InterstitialAd for SplashActivity.appopen with a
 * ConsentSDK request, and the ad's listener shows it once loading completes.
 */
package com.lannenor.mycontrolcenter;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows an ad for the "appopen" id each time the app comes to the foreground.
 * AppOpenManager_LifecycleAdapter hands it the process's ON_START.
 */
public class AppOpenManager implements LifecycleObserver {
    private final Application myApplication;
    /**
     * Holds only the ad of the latest ON_START; each start replaces it.
     */
    InterstitialAd appOpenAd;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        appOpenAd = new InterstitialAd(myApplication);
        appOpenAd.setAdUnitId(SplashActivity.appopen);
        appOpenAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                appOpenAd.show();
            }
        });
        // Loading is asynchronous; the show happens later, in onAdLoaded.
        appOpenAd.loadAd(ConsentSDK.getAdRequest(myApplication));
    }
}
