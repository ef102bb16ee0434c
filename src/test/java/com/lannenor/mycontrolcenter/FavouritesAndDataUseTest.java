/*
 * Robolectric tests that reach AddFavoriteApps and DataUseActivity through the splash and main
 * screen, then drive their lists and toggles. The favourites test installs launchable packages,
 * seeds slot 0 and checks both lists, the per-slot AppLabel and AppPakage keys, the toasts and the
 * service restarts. The data-use test flips the toggles and checks the ints Utl saves and the
 * drawables shown. Each restart check consumes one stopped and one started service intent, so
 * checks must follow the actions in order.
 */
package com.lannenor.mycontrolcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannenor.mycontrolcenter.model.RowListAppInfo;
import com.lannenor.mycontrolcenter.services.ControlPanelService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndDataUseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The favourites' slot keys, AppLabelN and AppPakageN, are read from this file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("mypref", Context.MODE_PRIVATE);

    /** Installs a package with a launcher activity; the service tests use it too. */
    public static void installLaunchable(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The MAIN/LAUNCHER filter on an activity is what puts the package among the apps the
        // screen lists.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Keeps list order, so the assertions check order as well as content.
     */
    private static List<String> labels(List<RowListAppInfo> rows) {
        List<String> labels = new ArrayList<>();
        for (RowListAppInfo row : rows) {
            labels.add(row.getLabel());
        }
        return labels;
    }

    /** As a user reaches it: the launcher's splash (offline), the main screen, then its row. */
    private <T extends Activity> T openFromMainScreen(Class<T> screen, int row) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainaActivity main = Robolectric.buildActivity(MainaActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        main.findViewById(row).performClick();
        // The row starts its screen only after queued main-thread work runs, so the looper is
        // idled before reading the next started activity.
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void assertServiceRestarted(Activity activity) {
        // getNextStoppedService and getNextStartedService each consume one intent, so one call
        // checks one restart.
        assertEquals(ControlPanelService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(ControlPanelService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void favouritesAreAddedUpToFourAndRemoved() throws Exception {
        for (String label : new String[]{"Zeta", "alpha", "Mango", "Kiwi", "Beta"}) {
            installLaunchable("com.test." + label.toLowerCase(), label);
        }
        prefs.edit().putString("AppLabel0", "Mango").putString("AppPakage0", "com.test.mango").commit();
        AddFavoriteApps screen = openFromMainScreen(AddFavoriteApps.class, R.id.addFavoriteApps);
        ListView added = screen.findViewById(R.id.appsIncludedList);
        ListView notAdded = screen.findViewById(R.id.appsNotincludedList);
        // The lists are filled off the main thread; this polls up to 100 times 20 ms, about 2 s,
        // idling the looper so the result posted back is applied.
        for (int i = 0; i < 100 && added.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(List.of("Mango"), labels(screen.allAppsAddedList));
        // Mango is left out since slot 0 holds it, the app itself is listed under its own label,
        // and the order ignores case: alpha before Beta.
        assertEquals(List.of("alpha", "Beta", "Kiwi", "My Control Center", "Zeta"), labels(screen.allAppsNotAddedList));
        assertEquals(5, notAdded.getAdapter().getCount());

        // Three adds on a shifting list: index 0 adds alpha, index 0 again adds Beta, then index 1
        // of Kiwi, My Control Center, Zeta adds My Control Center.
        notAdded.performItemClick(null, 0, 0);
        notAdded.performItemClick(null, 0, 0);
        notAdded.performItemClick(null, 1, 0);
        assertEquals("App added", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Mango", "alpha", "Beta", "My Control Center"), labels(screen.allAppsAddedList));
        assertEquals("com.test.alpha", prefs.getString("AppPakage1", null));
        assertEquals("My Control Center", prefs.getString("AppLabel3", null));

        // A fifth favourite is refused, so the added list stays at four.
        notAdded.performItemClick(null, 0, 0);
        assertEquals("Remove an app first", ShadowToast.getTextOfLatestToast());
        assertEquals(4, added.getAdapter().getCount());

        // Removing alpha from slot 1 moves later slots down, so Beta takes AppPakage1 and slot 3
        // is saved as an empty string; alpha returns to the sorted not-added list.
        added.performItemClick(null, 1, 0);
        assertEquals("App removed", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Mango", "Beta", "My Control Center"), labels(screen.allAppsAddedList));
        assertEquals("com.test.beta", prefs.getString("AppPakage1", null));
        assertEquals("", prefs.getString("AppLabel3", null));
        assertEquals(List.of("alpha", "Kiwi", "Zeta"), labels(screen.allAppsNotAddedList));

        screen.findViewById(R.id.saveTV).performClick();
        // Save and back each restart the service.
        assertServiceRestarted(screen);
        screen.onBackPressed();
        assertServiceRestarted(screen);
    }

    @Test
    public void dataUseTogglesFlipAndRestartTheService() {
        DataUseActivity screen = openFromMainScreen(DataUseActivity.class, R.id.datausage);
        ImageView today = screen.findViewById(R.id.btn_today);
        ImageView month = screen.findViewById(R.id.btn_month);
        // The today toggle starts off with nothing saved.
        assertEquals(R.drawable.toggle_off, shadowOf(today.getDrawable()).getCreatedFromResId());

        // One click saves 1 under today, shows the on drawable and restarts the service.
        today.performClick();
        assertEquals(1, Utl.get_INT(app, "today", 0));
        assertEquals(R.drawable.toggle_on, shadowOf(today.getDrawable()).getCreatedFromResId());
        assertServiceRestarted(screen);

        month.performClick();
        month.performClick();
        // Two clicks return month to 0; the default of 1 shows that 0 was written, not merely
        // absent.
        assertEquals(0, Utl.get_INT(app, "month", 1));
        assertEquals(R.drawable.toggle_off, shadowOf(month.getDrawable()).getCreatedFromResId());

        // A fresh screen, built without the main screen, shows today on from the saved value
        // alone.
        DataUseActivity reopened = Robolectric.buildActivity(DataUseActivity.class).setup().get();
        ImageView reopenedToday = reopened.findViewById(R.id.btn_today);
        assertTrue(shadowOf(reopenedToday.getDrawable()).getCreatedFromResId() == R.drawable.toggle_on);
    }
}
