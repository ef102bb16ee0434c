/*
 * Robolectric tests of app startup, covering how the splash screen gets its ad ids and when it
 * moves on to MainaActivity. Each test seeds the "bdcPref" preferences, the network state or a
 * MockWebServer, then lets the splash run through runSplash until it starts its next screen. The
 * ids the splash settles on are read back from SplashActivity's static fields, and downloaded ones
 * from the preferences as well. The consent test changes the default Locale and the download tests
 * start a server, so tearDown restores the one and shuts down the other after every test.
 */
package com.lannenor.mycontrolcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests seed stored ids here before the splash starts, and serve also writes the server
     * address here.
     */
    private final SharedPreferences ids = app.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
    /**
     * The locale is captured when the test instance is built, so tearDown can undo
     * consentIsAskedOnceInTheEea's switch to Germany and keep the EEA check from leaking into
     * later tests.
     */
    private final Locale locale = Locale.getDefault();
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        // Only tests that call serve create a server, so the offline tests leave this null.
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Queues one response, starts the server and stores its root URL under "idsurl". It uses
     * commit rather than apply, so the value is on disk before the splash reads it.
     */
    private void serve(MockResponse response) throws Exception {
        server = new MockWebServer();
        server.enqueue(response);
        server.start();
        ids.edit().putString("idsurl", server.url("/").toString()).commit();
    }

    /** Runs the splash until it opens the next screen; returns that intent. */
    private Intent runSplash(ActivityController<SplashActivity> splash) throws Exception {
        // This polls for up to 100 rounds, which is about 10 s of main-looper time and 2 s of real
        // time. It returns null when nothing was started, as while the consent dialog waits for an
        // answer.
        splash.setup();
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Advancing the main looper's clock runs the splash's delayed posts. The short real
            // sleep gives threads outside the looper, such as MockWebServer's, time to answer.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void offlineStartOpensMainScreenWithStoredIds() throws Exception {
        ids.edit().putString("fullscreen", "stored-f").putString("appopen", "stored-a").commit();
        // With no active network info the device looks offline. The splash must then fall back to
        // the ids already stored in preferences.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);

        Intent next = runSplash(splash);

        assertEquals(MainaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertEquals("stored-f", SplashActivity.fullscreen);
        assertEquals("stored-a", SplashActivity.appopen);
    }

    @Test
    public void backPressOnTheSplashFinishesTheTask() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void downloadedIdsAreUsedAndSaved() throws Exception {
        // Five ids joined by '#' in the order banner, fullscreen, native, app-open, publisher. The
        // trailing newline must not end up inside the last id.
        serve(new MockResponse().setBody("b1#f1#n1#a1#p1\n"));

        Intent next = runSplash(Robolectric.buildActivity(SplashActivity.class));

        assertEquals(MainaActivity.class.getName(), next.getComponent().getClassName());
        // The splash requests its package name plus ".txt" under the stored root URL.
        assertEquals("/" + app.getPackageName() + ".txt", server.takeRequest().getPath());
        assertEquals("b1 f1 n1 a1 p1", SplashActivity.banner + " " + SplashActivity.fullscreen + " "
                + SplashActivity.nativeid + " " + SplashActivity.appopen + " " + SplashActivity.pubid);
        // Downloaded ids are also written back to preferences, so a later offline start can use
        // them.
        assertEquals("a1", ids.getString("appopen", null));
        assertEquals("p1", ids.getString("pubid", null));
    }

    @Test
    public void failedRequestGoesOnWithStoredIds() throws Exception {
        ids.edit().putString("banner", "stored-b").commit();
        // The 404 leaves the stored "stored-b" banner in place.
        serve(new MockResponse().setResponseCode(404));

        Intent next = runSplash(Robolectric.buildActivity(SplashActivity.class));

        assertEquals(MainaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("stored-b", SplashActivity.banner);

        // A body with fewer than five ids counts as failed too.
        server.enqueue(new MockResponse().setBody("b1#f1"));
        next = runSplash(Robolectric.buildActivity(SplashActivity.class));
        assertEquals(MainaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("stored-b", SplashActivity.banner);
    }

    @Test
    public void consentIsAskedOnceInTheEea() throws Exception {
        // When the network country is empty, the consent check falls back to the locale's country,
        // and Germany is in its EEA list.
        Locale.setDefault(Locale.GERMANY);
        // Two responses are queued, one for each splash run below.
        serve(new MockResponse().setBody("b#f#n#a#p"));
        server.enqueue(new MockResponse().setBody("b#f#n#a#p"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);

        // No next screen is started while the consent dialog is open.
        assertNull(runSplash(splash));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Answering runs the consent callback, which must mark consent as done and then open the
        // main screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(app.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));
        assertEquals(MainaActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

        // The dialog record is reset so that a null below proves the second run showed no dialog.
        ShadowDialog.reset();
        assertNotNull(runSplash(Robolectric.buildActivity(SplashActivity.class)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void appOpenAdLoadsWhenTheAppComesToTheForeground() {
        // Registering this initializer makes the process lifecycle report the activity start as a
        // move to the foreground, which is what lets AppOpenManager load its ad.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppOpenManager manager = ((MyApplication) app).appOpenManager;
        assertNull(manager.appOpenAd);

        ActivityController<MainaActivity> main = Robolectric.buildActivity(MainaActivity.class).setup();

        assertNotNull(manager.appOpenAd);
        main.pause().stop().destroy();
        // Drains any posts still pending after the activity is torn down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void storeVersionOnlyForTheListedInstallers() {
        String pkg = app.getPackageName();
        // With no installer recorded the app counts as not from the store. Only the two installer
        // names set next make the check true.
        assertFalse(SplashActivity.isStoreVersion(app));
        app.getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
        assertTrue(SplashActivity.isStoreVersion(app));
        app.getPackageManager().setInstallerPackageName(pkg, "com.google.android.feedback");
        assertTrue(SplashActivity.isStoreVersion(app));
        app.getPackageManager().setInstallerPackageName(pkg, "com.example.other");
        assertFalse(SplashActivity.isStoreVersion(app));
    }
}
