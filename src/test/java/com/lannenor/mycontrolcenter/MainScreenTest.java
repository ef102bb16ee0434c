/*
 * Robolectric tests of the main screen, each reached as a user would, through the splash with no
 * network. grantAll sets the grants the master switch needs: storage and camera permissions, the
 * overlay permission and the write-settings app op; the tests follow the switch through runtime
 * requests, the settings screens and their results. Others cover the vibrate toggle, the handle
 * and background dialogs, the rows' delayed navigation and the brand-specific auto-start prompt.
 * Preferences persist between steps of one test, and assertServiceRestarted consumes intents in
 * order.
 */
package com.lannenor.mycontrolcenter;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lannenor.mycontrolcenter.services.ControlPanelService;
import com.nabinbhandari.android.permissions.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the service, vibrate, position and background values the tests read back.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("mypref", Context.MODE_PRIVATE);

    private void grantAll(boolean writeSettings) {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        // Write-settings is an app op rather than a runtime permission; MODE_ERRORED leaves it
        // refused.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                writeSettings ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** As a user reaches it: the launcher's splash, offline, opens the main screen. */
    private MainaActivity start() {
        // A null active network puts the splash offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainaActivity.class, next).setup().get();
    }

    private int imageOf(MainaActivity main, int id) {
        // The resource id the drawable came from, compared with toggle_on and toggle_off to read a
        // toggle's state.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertServiceRestarted(MainaActivity main) {
        // Stop is checked before start; each getNext call consumes one recorded intent.
        assertEquals(ControlPanelService.class.getName(),
                shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(ControlPanelService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void masterSwitchStartsAndStopsTheService() {
        grantAll(true);
        MainaActivity main = start();
        // The data-usage row stays disabled while the service is off.
        assertFalse(main.findViewById(R.id.datausage).isEnabled());

        main.findViewById(R.id.Switch).performClick();

        // With every grant in place one click starts the service, with no settings screen or
        // request first.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(ControlPanelService.class.getName(), started.getComponent().getClassName());
        // The host creates the service the switch asked for; its overlay goes up.
        ControlPanelService service = Robolectric.buildService(ControlPanelService.class, started)
                .create().startCommand(0, 1).get();
        // Being attached to a window shows the overlay view was added.
        assertTrue(service.view.isAttachedToWindow());
        // The switch saves true under service, toasts, enables the rows and turns the btn_mc image
        // on.
        assertTrue(prefs.getBoolean("service", false));
        assertEquals("Central Control Enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.datausage).isEnabled());
        assertEquals(R.drawable.toggle_on, imageOf(main, R.id.btn_mc));

        // A second launch restores the switch and the enabled rows from the saved service value.
        MainaActivity relaunched = start();
        assertTrue(((android.widget.Switch) relaunched.findViewById(R.id.Switch)).isChecked());
        assertTrue(relaunched.findViewById(R.id.Background).isEnabled());

        // Turning it off stops the service, saves false and disables the rows again.
        relaunched.findViewById(R.id.Switch).performClick();
        assertEquals(ControlPanelService.class.getName(),
                shadowOf(relaunched).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("service", true));
        assertFalse(relaunched.findViewById(R.id.Background).isEnabled());
    }

    @Test
    public void missingGrantsOpenTheSettingsScreensFirst() {
        grantAll(false);
        // Write-settings errored and overlay refused, so the click opens settings screens instead
        // of starting anything.
        ShadowSettings.setCanDrawOverlays(false);
        MainaActivity main = start();

        main.findViewById(R.id.Switch).performClick();

        // In this task, so that its result comes when the user returns.
        Intent write = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.getAction());
        assertEquals(0, write.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The overlay screen opens straight after the write-settings one, from the same click.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedService());
        assertEquals("Give permission to run app", ShadowToast.getTextOfLatestToast());

        // Both refused: nothing starts and neither screen reopens the other.
        main.onActivityResult(5678, 0, null);
        main.onActivityResult(1234, 0, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedService());

        // Overlay granted, write-settings still missing: its screen opens again.
        ShadowSettings.setCanDrawOverlays(true);
        main.onActivityResult(1234, 0, null);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.onActivityResult(5678, 0, null);
        assertNull(shadowOf(main).getNextStartedService());

        // Write-settings granted but overlay refused: the service does not start.
        grantAll(true);
        ShadowSettings.setCanDrawOverlays(false);
        // The saved service value stays false while either grant is missing.
        main.onActivityResult(1234, 0, null);
        assertNull(shadowOf(main).getNextStartedService());
        assertFalse(prefs.getBoolean("service", false));

        grantAll(true);
        // Once both are granted, the write-settings result alone starts the service and saves
        // true.
        main.onActivityResult(5678, 0, null);
        assertEquals(ControlPanelService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("service", false));
    }

    @Test
    public void missingPermissionsAreAskedForAtRuntime() {
        // No grantAll here, so storage and camera are missing and the switch first shows a
        // rationale dialog.
        MainaActivity main = start();
        main.findViewById(R.id.Switch).performClick();

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the positive button, which starts the library's
        // PermissionsActivity.
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedService());

        grantAll(true);
        // The request intent goes to a real PermissionsActivity, whose result, request code 1 with
        // both granted, leads back to the main screen starting the service.
        PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        asking.onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE, CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ControlPanelService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void vibrateSwitchSavesItsState() {
        MainaActivity main = start();
        // Each click flips the saved vibrate value and the btn_vb image.
        main.findViewById(R.id.vibrateSwitch).performClick();
        assertTrue(prefs.getBoolean("vibrate", false));
        assertEquals(R.drawable.toggle_on, imageOf(main, R.id.btn_vb));
        main.findViewById(R.id.vibrateSwitch).performClick();
        assertFalse(prefs.getBoolean("vibrate", true));
        assertEquals(R.drawable.toggle_off, imageOf(main, R.id.btn_vb));
    }

    @Test
    public void handleDialogSavesPositionAndRestartsOnlyOnChange() {
        MainaActivity main = start();
        main.findViewById(R.id.controlSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_left).performClick();
        assertEquals("left", prefs.getString("position", null));
        // Choosing a new position saves it and restarts the service.
        assertServiceRestarted(main);

        main.findViewById(R.id.controlSetting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        // Choosing the same position again starts nothing; the earlier intents were already
        // consumed, so null means no new start.
        assertNull(shadowOf(main).getNextStartedService());

        main.findViewById(R.id.controlSetting).performClick();
        // A different position saves and restarts again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_center).performClick();
        assertEquals("center", prefs.getString("position", null));
        assertServiceRestarted(main);
    }

    @Test
    public void handleColourIsPickedAndSaved() {
        MainaActivity main = start();
        main.findViewById(R.id.controlSetting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_handlecol).performClick();

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming without moving the picker saves the colour it opened with, #FF0070, as an int
        // in the default preferences, and restarts the service.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Color.parseColor("#FF0070"), Utl.get_INT(app, "fuckoff", 0));
        assertServiceRestarted(main);
    }

    @Test
    public void backgroundDialogChoices() {
        MainaActivity main = start();
        main.findViewById(R.id.Background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blur_img).performClick();
        // Each background choice saves its name and restarts the service.
        assertEquals("blur", prefs.getString("background", null));
        assertServiceRestarted(main);

        main.findViewById(R.id.Background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.default_img).performClick();
        assertEquals("default", prefs.getString("background", null));
        assertServiceRestarted(main);

        // color_3 in the default preferences is the picker's starting colour here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("color_3", 0xFF00FF00).commit();
        main.findViewById(R.id.Background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_col).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The chosen ARGB int is saved as eight lowercase hex digits with no '#', while color_3
        // keeps its value.
        assertEquals("ff00ff00", prefs.getString("background", null));
        assertEquals(0xFF00FF00, PreferenceManager.getDefaultSharedPreferences(app).getInt("color_3", 0));
        assertServiceRestarted(main);
    }

    @Test
    public void rowsOpenTheirScreensAfterTheAd() {
        MainaActivity main = start();
        main.findViewById(R.id.addFavoriteApps).performClick();
        // A row click first shows a dialog; idling closes it and only then is the screen started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(AddFavoriteApps.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.datausage).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DataUseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoStartPromptOnFirstLaunchUntilChecked() {
        // Xiaomi as manufacturer brings the auto-start prompt on first launch.
        ShadowBuild.setManufacturer("Xiaomi");
        MainaActivity main = start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((CheckBox) prompt.findViewById(R.id.skip)).setChecked(true);
        // Allow with the box ticked opens MIUI's auto-start screen and saves checked under
        // skipMessage in the auto preferences.
        prompt.findViewById(R.id.tvallow).performClick();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("checked", app.getSharedPreferences("auto", Context.MODE_PRIVATE).getString("skipMessage", null));

        // Clears the recorded dialogs so getLatestDialog returns null unless a new one shows.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        // Even on a fresh install, the ticked box keeps the prompt away.
        app.getSharedPreferences("clap", Context.MODE_PRIVATE).edit().clear().commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoStartPromptByBrand() {
        ShadowBuild.setBrand("vivo");
        start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The vendor's screen is not installed here: Allow only closes the prompt.
        shadowOf(app).checkActivities(true);
        prompt.findViewById(R.id.tvallow).performClick();
        assertFalse(prompt.isShowing());
        // Checks off again, so later starts are only recorded.
        shadowOf(app).checkActivities(false);

        ShadowDialog.reset();
        ShadowBuild.setBrand("oppo");
        // Clearing clap makes this count as a first launch again.
        app.getSharedPreferences("clap", Context.MODE_PRIVATE).edit().clear().commit();
        MainaActivity main = start();
        assertNull(ShadowDialog.getLatestDialog());
        // Oppo gets no prompt: the first launch opens a com.oppo.safe screen directly.
        assertEquals("com.oppo.safe", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        ShadowBuild.setBrand("google");
        app.getSharedPreferences("clap", Context.MODE_PRIVATE).edit().clear().commit();
        // Other brands, here google, get no prompt.
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
