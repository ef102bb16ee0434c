/*
 * Robolectric tests, with native graphics, of ControlPanelService, the foreground service that
 * lays a control panel over the screen. Before each test, hostData fills MediaStore with three
 * songs and fixes the traffic counters. start creates the service and runs its start command, and
 * tests then drive the panel through its views, the sliding layout and the service's runnable.
 * Settings arrive through the "mypref" preferences and Utl-saved ints written before start,
 * because the service reads them as it starts. settle and drag turn panel states and touch
 * gestures into finished layout changes.
 */
package com.lannenor.mycontrolcenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannenor.mycontrolcenter.FavouritesAndDataUseTest;
import com.lannenor.mycontrolcenter.R;
import com.lannenor.mycontrolcenter.Speed;
import com.lannenor.mycontrolcenter.Utl;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlPanelServiceTest {
    /**
     * Bytes in a megabyte. The usage tiles report whole Mb computed from these counters.
     */
    private static final int MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service reads position, background, vibrate and the "AppPakageN" favourite slots from
     * this file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("mypref", Context.MODE_PRIVATE);
    /**
     * Handle widths are checked as fractions of this width: an eighth on the sides, a quarter at
     * the bottom.
     */
    private final int screenWidth = app.getResources().getDisplayMetrics().widthPixels;

    @Before
    public void hostData() {
        // Durations are milliseconds stored as strings. The order A, B, C is the play order the
        // wrap tests rely on, and 245000 ms shows as "4:5", that is 4 min 5 s, with no zero
        // padding.
        String[][] songs = {{"a.mp3", "Song A", "Artist A", "245000"},
                {"b.mp3", "Song B", "Artist B", "60000"}, {"c.mp3", "Song C", "Artist C", "125000"}};
        for (String[] song : songs) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Media.DISPLAY_NAME, song[0]);
            row.put(MediaStore.Audio.Media.TITLE, song[1]);
            row.put(MediaStore.Audio.Media.ARTIST, song[2]);
            row.put(MediaStore.Audio.Media.DURATION, song[3]);
            row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        // Every data source reports 245000 ms. So Song B showing "1:0" proves the duration label
        // comes from the MediaStore row, not from the player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(245000, 0));
        // With 300 Mb received in total and 100 Mb on mobile, the service counts 200 Mb as Wi-Fi,
        // the xwifi baseline stored in the new-day test.
        ShadowTrafficStats.setTotalRxBytes(300 * MB);
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setMobileRxBytes(100 * MB);
        ShadowTrafficStats.setMobileTxBytes(0);
    }

    private ControlPanelService start() {
        // Flags 0 and start id 1. Idling the looper then runs whatever the service posted while
        // starting.
        ControlPanelService service = Robolectric.buildService(ControlPanelService.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    /**
     * Drives the panel's scroll animation to its end. Each of the 100 rounds advances the clock by
     * one 16 ms frame and calls computeScroll directly, about 1.6 s in all, so sizes can be
     * checked right after.
     */
    private void settle(ControlPanelService service, SlidingUpPanelLayout.PanelState state) {
        service.slu_layout_unlock.setPanelState(state);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            service.slu_layout_unlock.computeScroll();
        }
    }

    /**
     * The resource id a drawable was inflated from, so icons and backgrounds can be compared with
     * R.drawable ids.
     */
    private static int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Collapsed means the window is back to the handle's size and the panel body is hidden.
     */
    private void assertCollapsed(ControlPanelService service) {
        assertEquals(service.heightPanel, service.WMparams.height);
        assertEquals(service.widthSlide, service.WMparams.width);
        assertEquals(View.GONE, service.lnlSlideUp.getVisibility());
    }

    /**
     * Returns null rather than throwing when nothing was started, so checks of "no activity" read
     * plainly.
     */
    private String nextStartedAction(ControlPanelService service) {
        Intent intent = shadowOf(service).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void foregroundServiceAddsTheTintedHandleOnTheRight() {
        // The colour saved under "fuckoff" is the handle tint, which is applied as a SRC_ATOP
        // colour filter.
        Utl.save_INT(app, "fuckoff", Color.BLUE);
        ControlPanelService service = start();

        assertEquals(ControlPanelService.NOTIFICATION_CHANNEL_ID,
                shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(service.view.isAttachedToWindow());
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, service.WMparams.gravity);
        // The default right-edge handle is an eighth of the screen wide and 250 px high.
        assertEquals(screenWidth / 8, service.WMparams.width);
        assertEquals(250, service.WMparams.height);
        assertEquals(View.VISIBLE, service.imgSlidergt.getVisibility());
        assertEquals(View.GONE, service.imgSlidelft.getVisibility());
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP), service.imgSlidergt.getColorFilter());
        assertEquals(R.drawable.bg_11, resOf(service.lnlSlideUp.getBackground()));

        service.onDestroy();
        // Ten seconds is enough for any pending tick to run. A zero next-task time then shows that
        // nothing reschedules itself.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(service.view.isAttachedToWindow());
        // The usage and speed loops end with the service.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
    }

    @Test
    public void positionChoosesEdgeSizeAndHandle() {
        // "left" moves the handle to the left edge and swaps which arrow image shows. "center"
        // puts a wider, 50 px high handle at the bottom.
        prefs.edit().putString("position", "left").commit();
        ControlPanelService left = start();
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, left.WMparams.gravity);
        assertEquals(View.VISIBLE, left.imgSlidelft.getVisibility());
        assertEquals(View.GONE, left.imgSlidergt.getVisibility());
        left.onDestroy();

        prefs.edit().putString("position", "center").commit();
        ControlPanelService bottom = start();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, bottom.WMparams.gravity);
        assertEquals(screenWidth / 4, bottom.WMparams.width);
        assertEquals(50, bottom.WMparams.height);
        assertEquals(View.VISIBLE, bottom.imgSlide.getVisibility());
    }

    @Test
    public void backgroundIsBlurOrAStoredColour() {
        // "blur" gives a transparent background. Any other value is read as an ARGB hex string, so
        // "ff00ff00" becomes opaque green.
        prefs.edit().putString("background", "blur").commit();
        ControlPanelService blur = start();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) blur.lnlSlideUp.getBackground()).getColor());
        blur.onDestroy();

        prefs.edit().putString("background", "ff00ff00").commit();
        assertEquals(0xFF00FF00, ((ColorDrawable) start().lnlSlideUp.getBackground()).getColor());
    }

    @Test
    public void draggingOpensThePanelFullScreenAndCollapseShrinksIt() {
        // With vibrate on, expanding the panel buzzes for 50 ms.
        prefs.edit().putBoolean("vibrate", true).commit();
        ControlPanelService service = start();

        // Expanded, the window grows to the full screen height and the handle arrow hides.
        settle(service, SlidingUpPanelLayout.PanelState.EXPANDED);
        assertEquals(service.heightScreen, service.WMparams.height);
        assertEquals(View.VISIBLE, service.lnlSlideUp.getVisibility());
        assertEquals(View.GONE, service.imgSlidergt.getVisibility());
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        settle(service, SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertCollapsed(service);
        assertEquals(View.VISIBLE, service.imgSlidergt.getVisibility());
    }

    @Test
    public void togglesSwitchTheirSettings() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera must exist so the torch toggle has a camera id to switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ControlPanelService service = start();
        View panel = service.view;

        // Wi-Fi and mobile data do not toggle. Each opens the general settings screen.
        panel.findViewById(R.id.wifi).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStartedAction(service));
        panel.findViewById(R.id.mobile_data).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStartedAction(service));

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth flips whatever state the adapter starts in.
        boolean wasOn = bluetooth.isEnabled();
        panel.findViewById(R.id.bluetooth).performClick();
        assertEquals(!wasOn, bluetooth.isEnabled());

        panel.findViewById(R.id.rotation).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.vibrate_press, resOf(panel.findViewById(R.id.rotation).getBackground()));

        // Brightness mode starts manual (0) and each tap flips it. The opposite defaults in the
        // reads make a missing setting fail the check.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        panel.findViewById(R.id.brightness_Auto).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        panel.findViewById(R.id.brightness_Auto).performClick();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1));

        panel.findViewById(R.id.torch).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.flash_press, resOf(panel.findViewById(R.id.torch).getBackground()));
        panel.findViewById(R.id.torch).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void ringerCyclesNormalVibrateSilent() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer starts normal. With access granted, taps cycle normal → vibrate → silent →
        // normal, and the icon changes with each step.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ControlPanelService service = start();
        ImageView sound = service.view.findViewById(R.id.sound);

        // Without notification policy access the tap only opens its settings screen.
        sound.performClick();
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", nextStartedAction(service));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Policy access is granted only now, so the next taps really change the ringer.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);

        sound.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.vibrate, resOf(sound.getDrawable()));
        sound.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.mute, resOf(sound.getDrawable()));
        sound.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.sound, resOf(sound.getDrawable()));
    }

    /**
     * A down, move, up gesture at x = 5, 10 ms apart, in the slider's own coordinates.
     */
    private static void drag(View slider, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, toY, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, toY, 0));
    }

    @Test
    public void slidersSetBrightnessAndVolume() throws Exception {
        ControlPanelService service = start();
        settle(service, SlidingUpPanelLayout.PanelState.EXPANDED);
        View brightness = service.view.findViewById(R.id.brightnessSeekbar);
        // The slider has a height only after the expanded panel has been laid out.
        assertTrue(brightness.getHeight() > 0);

        // Dragging from the bottom edge to half height gives 128 on the 0–255 brightness scale.
        // Dragging on past the top, to -20, stops at 255.
        drag(brightness, brightness.getHeight(), brightness.getHeight() / 2f);
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        drag(brightness, brightness.getHeight() / 2f, -20);
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        View volume = service.view.findViewById(R.id.volumeSeekbar);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A drag to the top sets the music stream to its maximum, and a drag to the bottom sets it
        // to 0.
        drag(volume, volume.getHeight(), 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(volume, 0, volume.getHeight());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void shortcutsLaunchAndCollapseThePanel() {
        // These installs let the calculator and recorder shortcuts resolve. Slot AppPakage0 feeds
        // ExtraApps1 and AppPakage3 feeds ExtraApps4.
        FavouritesAndDataUseTest.installLaunchable("com.android.calculator2", null);
        FavouritesAndDataUseTest.installLaunchable("com.test.recorder", null);
        FavouritesAndDataUseTest.installLaunchable("com.test.fav", null);
        FavouritesAndDataUseTest.installLaunchable("com.test.fav4", null);
        prefs.edit().putString("AppPakage0", "com.test.fav").putString("AppPakage3", "com.test.fav4").commit();
        ControlPanelService service = start();
        View panel = service.view;

        int[] shortcuts = {R.id.Camera, R.id.Gallery, R.id.playstore1, R.id.Alarm, R.id.setting1,
                R.id.Calculator, R.id.recorder1, R.id.ExtraApps1, R.id.ExtraApps4};
        String[] actions = {MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.ACTION_VIEW, Intent.ACTION_VIEW,
                android.provider.AlarmClock.ACTION_SET_ALARM, Settings.ACTION_SETTINGS, Intent.ACTION_MAIN,
                Intent.ACTION_MAIN, Intent.ACTION_MAIN, Intent.ACTION_MAIN};
        // Each tap collapses the panel, so it is expanded again before every shortcut.
        for (int i = 0; i < shortcuts.length; i++) {
            settle(service, SlidingUpPanelLayout.PanelState.EXPANDED);
            panel.findViewById(shortcuts[i]).performClick();
            Intent started = shadowOf(service).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            if (shortcuts[i] == R.id.ExtraApps4) {
                assertEquals("com.test.fav4", started.getComponent().getPackageName());
            }
            // Each tap starts one activity only.
            assertNull(shadowOf(service).getNextStartedActivity());
            assertCollapsed(service);
        }

        // A favourite that was uninstalled since starts nothing.
        prefs.edit().putString("AppPakage1", "com.test.gone").commit();
        // A new service is started so it reads the changed slot. AppPakage1 feeds ExtraApps2.
        service = start();
        settle(service, SlidingUpPanelLayout.PanelState.EXPANDED);
        service.view.findViewById(R.id.ExtraApps2).performClick();
        assertNull(shadowOf(service).getNextStartedActivity());
        assertCollapsed(service);
    }

    @Test
    public void emptyFavouriteSlotsStayHidden() {
        FavouritesAndDataUseTest.installLaunchable("com.test.fav", null);
        // Values read back from the preferences file are not the "" literal.
        prefs.edit().putString("AppPakage0", "com.test.fav").putString("AppPakage1", new String(""))
                .putString("AppPakage2", new String("")).putString("AppPakage3", new String("")).commit();
        ControlPanelService service = start();

        assertEquals(View.VISIBLE, service.view.findViewById(R.id.ExtraApps1).getVisibility());
        assertEquals(View.GONE, service.view.findViewById(R.id.ExtraApps2).getVisibility());
        assertEquals(View.GONE, service.view.findViewById(R.id.ExtraApps4).getVisibility());
    }

    @Test
    public void timeoutPopupWritesEachChoice() {
        ControlPanelService service = start();
        // Each choice id is paired by index with the SCREEN_OFF_TIMEOUT value, in milliseconds,
        // that it must write.
        int[] ids = {R.id.sec15, R.id.sec30, R.id.mt1, R.id.mt2, R.id.mt10, R.id.mt15};
        int[] millis = {15000, 30000, 60000, 120000, 1200000, 1800000};
        for (int i = 0; i < ids.length; i++) {
            // The popup closes after each choice, so it is opened again every round and fetched as
            // the latest one.
            service.view.findViewById(R.id.sleep).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(ids[i]).performClick();
            assertFalse(popup.isShowing());
            assertEquals(millis[i], Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        }
    }

    private String text(ControlPanelService service, int id) {
        return ((TextView) service.view.findViewById(id)).getText().toString();
    }

    @Test
    public void usageTilesShowTheGapToTheDayBaselines() {
        // Saving 1 under "today" and "month" turns the usage tiles on. Each tile shows the current
        // count minus its baseline: Wi-Fi 200 − 50 = 150, mobile 100 − 40 = 60, total 300 − 100 =
        // 200, and monthly 300 − 0 with no xmnt saved.
        Utl.save_INT(app, "today", 1);
        Utl.save_INT(app, "month", 1);
        Utl.save_INT(app, "xwifi", 50);
        Utl.save_INT(app, "xdata", 40);
        Utl.save_INT(app, "xtotal", 100);
        ControlPanelService service = start();

        assertEquals(View.VISIBLE, service.view.findViewById(R.id.tvDataUsageWiFi).getVisibility());
        assertEquals("Wifi \n150 Mb", text(service, R.id.tvDataUsageWiFi));
        assertEquals("Mobile data\n60 Mb", text(service, R.id.tvDataUsageMobile));
        assertEquals("Total Usage\n200 Mb", text(service, R.id.tvDataUsageTotal));
        assertEquals("Monthly Usage\n300 Mb", text(service, R.id.tvmonthUsageTotal));
    }

    @Test
    public void usageTilesHiddenWhenSwitchedOff() {
        // With nothing saved under "today" or "month", the total and monthly tiles stay hidden.
        ControlPanelService service = start();
        assertEquals(View.GONE, service.view.findViewById(R.id.tvDataUsageTotal).getVisibility());
        assertEquals(View.GONE, service.view.findViewById(R.id.tvmonthUsageTotal).getVisibility());
    }

    @Test
    public void newDayStoresBaselinesAndEveryThirtiethTheMonthly() {
        Utl.save_INT(app, "counter", 5);
        ControlPanelService service = start();

        // A past start date makes the next run count as a new day. It stores the current
        // 200/100/300 Mb as baselines, raises the counter from 5 to 6, and the total tile drops to
        // 0. xmnt stays 0 because the counter is still below 30.
        service.startdateStr = "01-Jan-2000";
        service.runnable.run();
        assertEquals(200, Utl.get_INT(app, "xwifi", 0));
        assertEquals(100, Utl.get_INT(app, "xdata", 0));
        assertEquals(300, Utl.get_INT(app, "xtotal", 0));
        assertEquals(6, Utl.get_INT(app, "counter", 0));
        assertEquals(0, Utl.get_INT(app, "xmnt", 0));
        assertEquals("Total Usage\n0 Mb", text(service, R.id.tvDataUsageTotal));

        // From 29, the next new day stores the monthly baseline (300), resets the counter to 0 and
        // zeroes the monthly tile.
        Utl.save_INT(app, "counter", 29);
        service.startdateStr = "02-Jan-2000";
        service.runnable.run();
        assertEquals(300, Utl.get_INT(app, "xmnt", 0));
        assertEquals(0, Utl.get_INT(app, "counter", -1));
        assertEquals("Monthly Usage\n0 Mb", text(service, R.id.tvmonthUsageTotal));
    }

    @Test
    public void speedTickShowsUpAndDownRates() {
        ControlPanelService service = start();
        // 2048 more bytes arrive before the one-second tick, so the down rate shown must be
        // non-zero.
        ShadowTrafficStats.setTotalRxBytes(300 * MB + 2048);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ControlPanelService.tvdownspeed.getText().toString().matches("[0-9.]+ (B|KB|MB)/s"));
        assertNotEquals("0 B/s", ControlPanelService.tvdownspeed.getText().toString());

        // The first argument is elapsed milliseconds. 2048 bytes in 1000 ms gives "2.0 KB/s", 500
        // bytes gives "500 B/s", and 6 Mb in 2000 ms gives "3.0 MB/s". Bytes print whole, KB and
        // MB with one decimal.
        new Speed(service).calcSpeed(1000, 2048, 500);
        assertEquals("2.0 KB/s", ControlPanelService.tvdownspeed.getText().toString());
        assertEquals("500 B/s", ControlPanelService.tvspeed.getText().toString());
        new Speed(service).calcSpeed(2000, 0, 6 * MB);
        assertEquals("0 B/s", ControlPanelService.tvdownspeed.getText().toString());
        assertEquals("3.0 MB/s", ControlPanelService.tvspeed.getText().toString());
    }

    @Test
    public void musicPlaysStepsWithWrapAndPicksFromTheList() {
        ControlPanelService service = start();
        View panel = service.view;

        // Next does not start playback when nothing is playing yet.
        panel.findViewById(R.id.nextSong).performClick();
        assertFalse(service.mPlayer.isPlaying());

        panel.findViewById(R.id.play_pause).performClick();
        assertTrue(service.mPlayer.isPlaying());
        assertEquals("Song A", service.title.getText().toString());
        assertEquals("4:5", service.durationTextView.getText().toString());
        assertEquals(R.drawable.pause_music, resOf(service.play_pause.getDrawable()));

        // Previous from A, the first song, wraps to C, and next from C wraps back to A.
        panel.findViewById(R.id.previousSong).performClick();
        assertEquals("Song C", service.title.getText().toString());
        panel.findViewById(R.id.nextSong2).performClick();
        assertEquals("Song A", service.title.getText().toString());
        assertEquals("Artist A", service.artist.getText().toString());

        // The second play/pause button pauses the same player and resets the main button's icon.
        panel.findViewById(R.id.play_pause2).performClick();
        assertFalse(service.mPlayer.isPlaying());
        assertEquals(R.drawable.play_music, resOf(service.play_pause.getDrawable()));
        panel.findViewById(R.id.play_pause).performClick();
        assertTrue(service.mPlayer.isPlaying());

        SeekBar seek = service.mediaPlayerSeekbar;
        // A user-driven seek to 60000 must move the player to that position.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
        ShadowLooper.idleMainLooper();
        assertEquals(60000, service.mPlayer.getCurrentPosition());

        panel.findViewById(R.id.openAudioList).performClick();
        ListView list = panel.findViewById(R.id.songsList);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.musicPlayer).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Picking row 1 plays Song B, and next continues from that pick rather than from the old
        // position.
        list.performItemClick(null, 1, 0);
        assertEquals("Song B", service.title.getText().toString());
        assertEquals("1:0", service.durationTextView.getText().toString());
        // Next goes on from the picked song.
        panel.findViewById(R.id.nextSong).performClick();
        assertEquals("Song C", service.title.getText().toString());

        // The trash button closes the player and brings the control grid back.
        panel.findViewById(R.id.trashImg).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.lnlControl).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.musicPlayer).getVisibility());
    }

    @Test
    public void songThatCannotBeLoadedIsNotStarted() {
        ControlPanelService service = start();
        // As on a device: calls in the wrong player state throw.
        shadowOf(service.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Loading Song B, index 1, throws. Both picking it from the list and reaching it after A
        // ends must leave the player stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(service.songs.get(1).getData())),
                new IOException("missing"));

        service.view.findViewById(R.id.openAudioList).performClick();
        ((ListView) service.view.findViewById(R.id.songsList)).performItemClick(null, 1, 0);
        assertFalse(service.mPlayer.isPlaying());

        service.view.findViewById(R.id.play_pause).performClick();
        assertEquals("Song A", service.title.getText().toString());
        // Song A ends and song B, next, cannot be loaded.
        shadowOf(service.mPlayer).invokeCompletionListener();
        assertFalse(service.mPlayer.isPlaying());
    }

    @Test
    public void screenShotIsABitmapOfTheView() {
        ControlPanelService service = start();
        // The capture must match the laid-out view's size.
        Bitmap shot = ControlPanelService.getScreenShot(service.view);
        assertNotNull(shot);
        assertEquals(service.view.getWidth(), shot.getWidth());
        assertEquals(service.view.getHeight(), shot.getHeight());
    }
}
