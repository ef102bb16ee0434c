/*
 * Runs the startup sequence before MainaActivity: onCreate sizes the logo views and calls
 * onSuccess, which starts a one-second logo cycle and then getOnlineIds. getOnlineIds loads the
 * five ad ids from the "bdcPref" preferences into public static fields. With a network it also
 * fetches a fresh set to replace and store them. No network, a failed request and a stored result
 * each lead to next() on the UI thread. next builds the consent helper with the current pubid and
 * loads the interstitial, either directly or after the consent check; the interstitial's listener
 * then opens MainaActivity.
 */
package com.lannenor.mycontrolcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Splash screen that cycles logo images, loads the ad unit ids, runs the consent check if needed,
 * shows one interstitial, then opens MainaActivity.
 */
public class SplashActivity extends Activity {
    ImageView logoImg;
    /**
     * Shown in this order by the cycle in onSuccess; the index wraps after the last entry, so
     * drawables can be added or removed here with no other change.
     */
    int imageArray[] = {R.drawable.p1, R.drawable.p2,
            R.drawable.p3,R.drawable.p4};

/**
 * Both are set in getOnlineIds; myEdit is later used on the OkHttp callback thread to store
 * fetched ids.
 */
SharedPreferences sharedPreferences;
SharedPreferences.Editor myEdit;
public static boolean isFromPlayStore ;
    /**
     * Public static, so the values outlive this activity; getOnlineIds overwrites them with stored
     * or fetched ids, fullscreen becomes the interstitial unit id and pubid goes to the consent
     * builder.
     */
    public static String banner="11",pubid="11"
            ,fullscreen="11",nativeid="11",appopen="11";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        logoImg = findViewById(R.id.txtlogo);
        Utl.SetUIRelative(SplashActivity.this, logoImg, 180, 35);
        View v1 = findViewById(R.id.logo1);
        Utl.SetUIRelative(SplashActivity.this, v1, 486, 676);
        View v2 = findViewById(R.id.logo2);
        Utl.SetUIRelative(SplashActivity.this, v2, 939, 224);
        onSuccess();
    }
    /**
     * Rebuilt by initConsentSDK on each call to next, so it carries the pubid current at that
     * moment.
     */
    private ConsentSDK consentSDK;
   @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also finishes the activities below this one in the task, so back on the
        // splash leaves the app.
        finishAffinity();
    }

    public void onSuccess() {
        // Created on the main thread during onCreate, so the posted Runnable touches the ImageView
        // on the UI thread.
        final Handler handler=new Handler();

        // Cycle the splash logo images every second
        handler.postDelayed(new Runnable() {
            // Lives in the Runnable, which re-posts itself, so the index survives between runs.
            // With four drawables the first run after one second shows p1, then p2, p3 and p4; i
            // then reaches 4, which exceeds length-1, and resets to 0.
            int i = 0;
            public void run() {
                logoImg.setImageResource(imageArray[i]);
                i++;
                if(i>imageArray.length-1)  {
                    i = 0;
                }
                // The cycle ends once the splash finishes, so it does not keep the activity alive.
                if (!isFinishing()) {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
        // The fetch runs alongside the image cycle; the cycle does not wait for it.
        getOnlineIds();
        isFromPlayStore=isStoreVersion(this);
        isFromPlayStore=true;
    }
     /**
      * Asks the package manager which package installed this app and accepts only the two listed
      * installer names. A null or empty installer, any other installer, or an exception from the
      * lookup gives false.
      */
     public static boolean isStoreVersion(Context context) {
        String[] validInstallers = {"com.android.vending", "com.google.android.feedback"};
        List<String> validInstallersList = Arrays.asList(validInstallers);
        List<String> validInstallersLists= new ArrayList<String>(validInstallersList);
         boolean validInstaller = false;
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            validInstaller = !TextUtils.isEmpty(installer) && validInstallersLists.contains(installer);
        } catch (Exception ignored) { }
        return validInstaller;
    }
    
    private void  getOnlineIds(){

        // Stored ids from the last successful fetch are read first, so an offline launch or a
        // failed request still uses them; before any fetch each falls back to "11".
        sharedPreferences=getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        myEdit=sharedPreferences.edit();

        banner=sharedPreferences.getString("banner","11");
        fullscreen=sharedPreferences.getString("fullscreen","11");
        nativeid=sharedPreferences.getString("native","11");
        appopen=sharedPreferences.getString("appopen","11");
        pubid=sharedPreferences.getString("pubid","11");

        if (isNetworkAvailable())
        {
            try {
                OkHttpClient client = new OkHttpClient();
                // Built from the "idsurl" preference, or a built-in base when unset, followed by
                // this app's package name and ".txt".
                String url=sharedPreferences.getString("idsurl","https://ids.example/")+getPackageName()+".txt";
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // enqueue runs the request off the main thread and calls back on an OkHttp worker
                // thread, which is why both outcomes wrap next() in runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // A non-2xx status closes the response and reuses onFailure, so it
                        // continues to next() with the stored ids.
                        if (!response.isSuccessful()) {
                            response.close();
                            onFailure(call, new IOException("Unexpected code " + response));
                            return;
                        }
                        Headers responseHeaders = response.headers();
                        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }
                        // Response format: banner#fullscreen#native#appopen#pubid
                        String body=response.body().string().trim();
                        // Fields are read by position, so the body needs at least five
                        // '#'-separated parts. For example, "a#b#c#d#e" gives banner=a,
                        // fullscreen=b, native=c, appopen=d and pubid=e. A shorter body counts as
                        // a failed request, and the stored ids are kept.
                        String[] ids=body.split("#");
                        if (ids.length < 5) {
                            onFailure(call, new IOException("Expected 5 ids, got " + ids.length));
                            return;
                        }
                        // The static fields change here on the worker thread before next() is
                        // posted, so next and loadInterstitial see the fetched ids.
                        banner=ids[0];
                        fullscreen=ids[1];
                        nativeid=ids[2];
                        appopen=ids[3];
                        pubid=ids[4];

                        myEdit.putString("banner",banner);
                        myEdit.putString("fullscreen",fullscreen);
                        myEdit.putString("native",nativeid);
                        myEdit.putString("appopen",appopen);
                        myEdit.putString("pubid",pubid);
                        // commit blocks until the values are written; this callback already runs
                        // off the main thread.
                        myEdit.commit();

                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }
                });
            }
            catch (Exception e){
                next();
            }
        }
        else {
            // Without a network no fetch is tried; the ids read above from preferences are used.
            next();
        }

    }

    void next() {

        // Runs first so consentSDK carries the pubid chosen by getOnlineIds.
        initConsentSDK(getApplicationContext());
        // The conditions short-circuit left to right: a recorded consent or no network skips the
        // EEA lookup, and only a connected user with no recorded consent inside the EEA goes
        // through checkConsent.
        if(isConsentDone() || !isNetworkAvailable()|| !ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
            loadInterstitial();
        }
        else
        {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isConsentUpdated) {
                    // The flag is set whatever isConsentUpdated reports, so later launches skip
                    // the check.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    loadInterstitial();
                }
            });
        }
    }

    /**
     * Kept as a field so onAdLoaded can call show on the same instance.
     */
    InterstitialAd interstitialAd;
    /**
     * The ad is shown as soon as it loads. A close or a load failure both lead to MainaActivity,
     * so the splash always hands off through the ad listener.
     */
    private void loadInterstitial(){
        interstitialAd= new InterstitialAd(SplashActivity.this);
        interstitialAd.setAdUnitId(fullscreen);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(SplashActivity.this, MainaActivity.class);
                startActivity(intent);
                finish();

            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Intent intent = new Intent(SplashActivity.this, MainaActivity.class);
                startActivity(intent);
                finish();
            }
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

        });

        interstitialAd.loadAd(ConsentSDK.getAdRequest(SplashActivity.this));

    }

    /**
     * Looks only at the active network: none, or one that is not connected, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(SplashActivity.this)
                // Add logs during development
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(pubid)
                .build();

    }

    /**
     * Records in "consentpreff" that the consent check finished; isConsentDone reads the same key,
     * and apply writes it in the background.
     */
    void setPref(){
        SharedPreferences preferences= getSharedPreferences("consentpreff",MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putBoolean("isDone",true);
        editor.apply();
    }
    boolean isConsentDone(){
        // Defaults to false, so a first launch counts as not done.
        return getSharedPreferences("consentpreff",MODE_PRIVATE).getBoolean("isDone",false);
    }
}
