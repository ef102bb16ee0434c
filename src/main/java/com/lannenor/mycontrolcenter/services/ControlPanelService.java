/*
 * Runs a foreground service that keeps a control-panel overlay in the window manager as a small
 * slide handle, and expands that window to full screen while the sliding panel is dragged open.
 * onCreate inflates the layout and sizes its views through Utl. It then picks the handle's size
 * and gravity from the "position" preference, adds the overlay, scans installed packages for
 * calculator and recorder launch targets, and loads music from MediaStore. It also starts two
 * self-reposting handler loops: one feeds per-second byte deltas to Speed, the other refreshes
 * daily and monthly data usage against megabyte baselines stored through Utl. One onClick serves
 * every panel button: system toggles, app launches that collapse the overlay through hideControl,
 * and music controls that share mPlayer, songs, currentSongIndex and playingFirstTime. onDestroy
 * removes the overlay, stops both loops and releases the player.
 */
package com.lannenor.mycontrolcenter.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.lannenor.mycontrolcenter.FontTextView;
import com.lannenor.mycontrolcenter.R;
import com.lannenor.mycontrolcenter.Speed;
import com.lannenor.mycontrolcenter.Utl;
import com.lannenor.mycontrolcenter.adapter.audioList;
import com.lannenor.mycontrolcenter.model.BoxedVertical;
import com.lannenor.mycontrolcenter.model.RowListSong;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The class is its own click listener, so every button registered in onCreate ends up in the
 * single switch in onClick, keyed by view id.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ControlPanelService extends Service implements View.OnClickListener {

    /**
     * One player serves list picks, next and previous, play/pause and auto-advance on completion;
     * onDestroy releases it and sets it to null.
     */
    public MediaPlayer mPlayer;
    /**
     * Filled once by readAudio during onCreate. The adapter built for openAudioList uses arrays in
     * the same order, so a list row position is also an index into this list.
     */
    public List<RowListSong> songs;
    RelativeLayout musicPlayer;
    RelativeLayout mainlay;
    RelativeLayout mylove;
    public TextView artist;
    public TextView title;
    public SeekBar mediaPlayerSeekbar;
    public AudioManager audioManager = null;
    public WindowManager wm;
    public ImageView play_pause;
    public ImageView play_pause2;
    public ImageView imgSlide;
    public ImageView imgSlidelft;
    public ImageView imgSlidergt;
    public View view;
    /**
     * Read from the display metrics in onCreate; widthSlide is derived from it.
     */
    private int widthScreen = 0;
    /**
     * Width of the collapsed overlay window: a quarter of the screen width for the bottom handle,
     * an eighth for a side handle. For example, 1080 px gives 270 px at the bottom and 135 px at a
     * side.
     */
    public int widthSlide;
    /**
     * Height in pixels of the collapsed overlay window. It is 250 for the left and right positions
     * and lowered to 50 for the bottom handle. findView uses this value minus 10 as the sliding
     * panel's own height.
     */
    public int heightPanel = 250;
    /**
     * The overlay grows to this full display height while the panel is being dragged.
     */
    public int heightScreen = 0;
    public TextView durationTextView;
    /**
     * Stays true until a song is first started by PlayPauseImageMethod or picked from the list.
     * While it is true, the next and previous buttons do nothing and play/pause loads song 0
     * instead of toggling.
     */
    public Boolean playingFirstTime = true;
    public SlidingUpPanelLayout slu_layout_unlock;
    public SharedPreferences mSharedpreferences;
    NotificationManager mNotificationManager;
    public static String NOTIFICATION_CHANNEL_ID = "456";
    public static String NOTIFICATION_CHANNEL_NAME = "Click";
    /**
     * A single params object, mutated in place by the drag listener and hideControl to switch
     * between handle size and full screen, then passed back to updateViewLayout.
     */
    WindowManager.LayoutParams WMparams;
    PackageManager pm;
    PackageManager pm2;
    Speed mSpeed;
    /**
     * Each entry maps "appName" to the loaded label and "packageName" to the package. The entries
     * keep the order the package manager returned, and only entry 0 is ever launched.
     */
    ArrayList<HashMap<String, Object>> calculatorApps = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> recorderApps = new ArrayList<HashMap<String, Object>>();
    /**
     * Recomputed on every five-second tick and compared with startdateStr to detect that the
     * calendar day has changed.
     */
    Date currentDate;
    String currentdateStr;
    /**
     * The day whose baselines are currently stored. onCreate sets it to today, so the first tick
     * after the service starts takes the same-day branch and reuses whatever baselines were saved
     * before.
     */
    String startdateStr;
    Date startDate;
    /**
     * Bytes received plus sent since boot, as reported by TrafficStats. mobile counts only mobile
     * interfaces and total counts all of them, so Wi-Fi traffic is taken as total minus mobile.
     */
    long mobile;
    long total;
    FontTextView tvDataUsageTotal;
    FontTextView tvDataUsageMobile;
    FontTextView tvDataUsageWiFi;
    FontTextView tvmonthUsageTotal;
    private Context mContext;
    private BoxedVertical brightnessSeekbar = null;
    private ListView list;
    private ImageView wifi;
    private ImageView mobile_data;
    private ImageView bluetooth;
    private ImageView sound;
    private ImageView rotation;
    private ImageView Camera;
    private ImageView Gallery;
    private ImageView Calculator;
    private ImageView Alarm;
    private ImageView nextSong;
    private ImageView nextSong2;
    private ImageView previousSong;
    private ImageView previousSong2;
    private ImageView sleep;
    private ImageView setting1;
    private ImageView playstore1;
    private ImageView recorder1;
    private ImageView trashImg;
    /**
     * Written only by getBrightMode. It keeps its previous value, initially 0, when the setting
     * cannot be read.
     */
    private int brightnessmode;
    private LinearLayout brightness_Auto;
    private ImageView torch;
    private int currentSongIndex = 0;
    /**
     * Playback position in milliseconds, saved on pause and sought to on resume.
     */
    private int songCurrentPosition;
    /**
     * The torch state is tracked only here, starting off, and is not read back from the device. It
     * flips on every tap, even when setting the torch mode throws.
     */
    private Boolean isFlashOn = false;
    /**
     * Used only below Android M for the torch. It is opened when the torch is switched on, kept
     * open while lit, and released when switched off.
     */
    private Camera camera;
    private Camera.Parameters parameters;
    private ImageView ExtraApps1;
    private ImageView ExtraApps2;
    private ImageView ExtraApps3;
    private ImageView ExtraApps4;
    private LinearLayout ExtraApps;
    /**
     * Last valid song index, used for wrap-around in nextSong and previousSong. It is set to
     * songs.size() - 1 on the first play or a list pick and stays 0 until then.
     */
    private int maxSongsIndex = 0;
    private LinearLayout openAudioList;
    private LinearLayout lnlControl;
    RelativeLayout lnlSlideUp;
    private BoxedVertical volumeSeekbar = null;
    /**
     * Package names read from the preferences "AppPakage0" to "AppPakage3" by setExtraAppLayout.
     * An empty string means the matching slot is hidden.
     */
    private String holdPakagename_1;
    private String holdPakagename_2;
    private String holdPakagename_3;
    private String holdPakagename_4;
    private static final String PREFS_FILE = "mypref";


    /**
     * Previous sample for the speed loop. Because these start at 0, the first run hands Speed the
     * whole since-boot byte counts and a time delta measured from 0.
     */
    private long mLastRxBytes = 0;
    private long mLastTxBytes = 0;
    private long mLastTime = 0;
    public static final String CALCULATOR_PACKAGE_NAME = "com.sec.android.app.popupcalculator";
    public static final String CALCULATOR_CLASS_NAME = "com.sec.android.app.popupcalculator.Calculator";
    public static final String CALCULATOR_PACKAGE = "com.android.calculator2";
    public static final String CALCULATOR_CLASS = "com.android.calculator2.Calculator";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * both loops run on the main thread and may touch the views.
     */
    private final Handler mHandler = new Handler();
    /**
     * Samples the cumulative traffic counters once per second and hands the differences to Speed.
     */
    private final Runnable mHandlerRunnable = new Runnable() {
        @Override
        public void run() {

            long newRxBytes = TrafficStats.getTotalRxBytes();
            long newTxBytes = TrafficStats.getTotalTxBytes();

            // Bytes moved since the previous sample. For example, a receive counter going from
            // 5,000,000 to 5,250,000 gives 250,000 bytes for that interval.
            long dltaRxB = newRxBytes - mLastRxBytes;
            long dltaTxB = newTxBytes - mLastTxBytes;
            long curTime = System.currentTimeMillis();
            // The elapsed time is measured rather than assumed to be 1000 ms, because postDelayed
            // can run late and Speed needs the true interval.
            long dltaTime = curTime - mLastTime;

            //update values
            mLastRxBytes = newRxBytes;
            mLastTxBytes = newTxBytes;
            mLastTime = curTime;

            //pass to Speed class
            mSpeed.calcSpeed(dltaTime, dltaRxB, dltaTxB);

            //re set runnable
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Public static fields, reassigned from the newly inflated overlay each time onCreate runs.
     */
    public static FontTextView tvspeed;
    public static FontTextView tvdownspeed;


    /**
     * A second handler, separate from mHandler, that drives the five-second data-usage loop.
     */
    public Handler handler = new Handler();
    /**
     * Updated to the latest total on every tick in both branches.
     */
    private long dataUsageTotalLast = 0;
    /**
     * Shows usage as the difference between the current since-boot counters and megabyte baselines
     * stored through Utl, and starts new baselines when the day changes.
     */
    public Runnable runnable = new Runnable() {
        public void run() {


            // Days are compared as formatted "dd-MMM-yyyy" strings, so only a change of calendar
            // date counts, not the time of day.
            currentDate = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            currentdateStr = sdf.format(currentDate);


            // Sampled once per tick so that the Wi-Fi, mobile and total figures all come from the
            // same moment.
            mobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();


            // Same day as the stored baselines: only show the differences; nothing is written.
            if (startdateStr.equals(currentdateStr)) {

                // Baselines are whole megabytes saved by the other branch, defaulting to 0 when
                // never saved.
                int xwifi = Utl.get_INT(mContext, "xwifi", 0);
                int xdata = Utl.get_INT(mContext, "xdata", 0);
                int xtotal = Utl.get_INT(mContext, "xtotal", 0);
                int mnt = Utl.get_INT(mContext, "xmnt", 0);

                // Counters are divided down to whole megabytes before subtracting. For example, a
                // Wi-Fi baseline of 1200 and current Wi-Fi traffic of 1,300 MB shows "Wifi 100
                // Mb". Math.abs keeps the figure positive when the counters fall below the
                // baseline, as after a reboot restarts them.
                tvDataUsageWiFi.setText("Wifi \n" + Math.abs(xwifi - (total - mobile) / 1024 / 1024) + " Mb");
                tvDataUsageMobile.setText("Mobile data\n" + Math.abs(xdata - (mobile) / 1024 / 1024) + " Mb");
                tvDataUsageTotal.setText("Total Usage\n" + Math.abs(xtotal - (total) / 1024 / 1024) + " Mb");
                // The monthly figure uses the xmnt baseline, which changes only when the day
                // counter rolls over.
                tvmonthUsageTotal.setText("Monthly Usage\n" + Math.abs(mnt - (total) / 1024 / 1024) + " Mb");

                if (dataUsageTotalLast != total) {
                    dataUsageTotalLast = total;
                }

            } else {

                // Counts day changes seen by this loop, persisted through Utl so the count
                // survives restarts.
                int counter = Utl.get_INT(mContext, "counter", 0) + 1;
                Log.e("xxx", "cc" + counter);

                if (counter == 30) {
                    // xmnt, the monthly baseline, is rewritten only when the incremented counter
                    // is exactly 30, and the day count starts again. On every other new day the
                    // old monthly baseline stays in place.
                    Utl.save_INT(mContext, "xmnt", (int) (total / 1024 / 1024));
                    counter = 0;
                }
                Utl.save_INT(mContext, "counter", counter);


                // Adopting the new day makes the following ticks take the same-day branch until
                // the date changes again.
                startdateStr = currentdateStr;
                startDate = currentDate;
                // The new daily baselines are the current counters in whole megabytes. Right after
                // this, the daily figures show 0 Mb and then grow from there.
                Utl.save_INT(mContext, "xwifi", (int) ((total - (mobile)) / 1024 / 1024));
                Utl.save_INT(mContext, "xdata", (int) ((mobile) / 1024 / 1024));
                Utl.save_INT(mContext, "xtotal", (int) (total / 1024 / 1024));


                // Reads back the values just saved, so the display uses exactly what was stored,
                // including the (int) truncation.
                int xwifi = Utl.get_INT(mContext, "xwifi", 0);
                int xdata = Utl.get_INT(mContext, "xdata", 0);
                int xtotal = Utl.get_INT(mContext, "xtotal", 0);
                int mnt = Utl.get_INT(mContext, "xmnt", 0);

                tvDataUsageWiFi.setText("Wifi \n" + Math.abs(xwifi - (total - mobile) / 1024 / 1024) + " Mb");
                tvDataUsageMobile.setText("Mobile data\n" + Math.abs(xdata - (mobile) / 1024 / 1024) + " Mb");
                tvDataUsageTotal.setText("Total Usage\n" + Math.abs(xtotal - (total) / 1024 / 1024) + " Mb");
                tvmonthUsageTotal.setText("Monthly Usage\n" + Math.abs(mnt - (total) / 1024 / 1024) + " Mb");

                if (dataUsageTotalLast != total) {
                    dataUsageTotalLast = total;
                }
            }
            // Reschedules itself every five seconds; onDestroy removes it.
            handler.postDelayed(runnable, 5000);
        }
    };


    /**
     * Promotes the service to the foreground with a notification and asks the system to recreate
     * it after it is killed, through START_STICKY. The process id is used as the notification id,
     * and that id must not be 0.
     */
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From Android O a notification must name an existing channel, so the channel is
            // created before the builder refers to it.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);

            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Storage Space Running out...")
                    .setContentText("")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            startForeground(android.os.Process.myPid(), notification);


        } else {
            // Before Android O, channels do not exist, so the builder is created without a channel
            // id.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Storage Space Running out...")
                    .setContentText("").setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            startForeground(android.os.Process.myPid(), notification);


        }

        return START_STICKY;
    }


    /**
     * Order matters here. The layout must be inflated and its views bound before sizing and
     * listeners; the position preference must set the size and gravity before addView; Speed must
     * exist before its loop is posted; and heightPanel must be final before findView sets the
     * panel height from it.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The service start day becomes the initial reference day for the data-usage loop.
        startDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        startdateStr = sdf.format(startDate);


        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated without a parent because the view is added directly to the window manager as
        // its own window.
        view = View.inflate(this, R.layout.layout_control_panel, null);

        // The full display height, used later when the overlay is expanded for dragging.
        heightScreen = mContext.getResources().getDisplayMetrics().heightPixels;
        lnlSlideUp = view.findViewById(R.id.lnlSlideUp);
        lnlControl = view.findViewById(R.id.lnlControl);
        mainlay = view.findViewById(R.id.mainlay);
        mylove = view.findViewById(R.id.mylove);
        musicPlayer = view.findViewById(R.id.musicPlayer);
        songs = new ArrayList<>();
        list = view.findViewById(R.id.songsList);
        mPlayer = new MediaPlayer();
        title = view.findViewById(R.id.tital);
        artist = view.findViewById(R.id.artist);

        tvDataUsageTotal = view.findViewById(R.id.tvDataUsageTotal);
        tvDataUsageMobile = view.findViewById(R.id.tvDataUsageMobile);
        tvDataUsageWiFi = view.findViewById(R.id.tvDataUsageWiFi);
        tvmonthUsageTotal = view.findViewById(R.id.tvmonthUsageTotal);

        tvspeed = view.findViewById(R.id.tvspeed);
        tvdownspeed = view.findViewById(R.id.tvdownspeed);

        durationTextView = view.findViewById(R.id.durationTextView);
        // Holds the position, background, vibrate and extra-app preferences read throughout this
        // class.
        mSharedpreferences = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        ExtraApps = view.findViewById(R.id.ExtraApps);
        mediaPlayerSeekbar = view.findViewById(R.id.mediaPlayerSeekbar);
        Calculator = view.findViewById(R.id.Calculator);
        Camera = view.findViewById(R.id.Camera);
        Alarm = view.findViewById(R.id.Alarm);
        Gallery = view.findViewById(R.id.Gallery);
        playstore1 = view.findViewById(R.id.playstore1);
        recorder1 = view.findViewById(R.id.recorder1);
        setting1 = view.findViewById(R.id.setting1);
        sleep = view.findViewById(R.id.sleep);
        wifi = view.findViewById(R.id.wifi);
        mobile_data = view.findViewById(R.id.mobile_data);
        bluetooth = view.findViewById(R.id.bluetooth);
        rotation = view.findViewById(R.id.rotation);
        torch = view.findViewById(R.id.torch);
        brightness_Auto = view.findViewById(R.id.brightness_Auto);
        sound = view.findViewById(R.id.sound);
        openAudioList = view.findViewById(R.id.openAudioList);
        trashImg = view.findViewById(R.id.trashImg);
        play_pause = view.findViewById(R.id.play_pause);
        nextSong = view.findViewById(R.id.nextSong);
        previousSong = view.findViewById(R.id.previousSong);
        play_pause2 = view.findViewById(R.id.play_pause2);
        nextSong2 = view.findViewById(R.id.nextSong2);
        previousSong2 = view.findViewById(R.id.previousSong2);
        imgSlide = view.findViewById(R.id.imgSlide);
        imgSlidelft = view.findViewById(R.id.imgSlidelft);
        imgSlidergt = view.findViewById(R.id.imgSlidergt);
        ExtraApps1 = view.findViewById(R.id.ExtraApps1);
        ExtraApps2 = view.findViewById(R.id.ExtraApps2);
        ExtraApps3 = view.findViewById(R.id.ExtraApps3);
        ExtraApps4 = view.findViewById(R.id.ExtraApps4);


        // Every button uses this service as its listener; onClick tells them apart by view id.
        Calculator.setOnClickListener(this);
        openAudioList.setOnClickListener(this);
        Camera.setOnClickListener(this);
        Alarm.setOnClickListener(this);
        Gallery.setOnClickListener(this);
        playstore1.setOnClickListener(this);
        recorder1.setOnClickListener(this);
        sleep.setOnClickListener(this);
        setting1.setOnClickListener(this);
        mobile_data.setOnClickListener(this);
        bluetooth.setOnClickListener(this);
        rotation.setOnClickListener(this);
        torch.setOnClickListener(this);
        brightness_Auto.setOnClickListener(this);
        sound.setOnClickListener(this);
        wifi.setOnClickListener(this);
        trashImg.setOnClickListener(this);
        play_pause.setOnClickListener(this);
        nextSong.setOnClickListener(this);
        previousSong.setOnClickListener(this);
        play_pause2.setOnClickListener(this);
        nextSong2.setOnClickListener(this);
        previousSong2.setOnClickListener(this);
        ExtraApps1.setOnClickListener(this);
        ExtraApps2.setOnClickListener(this);
        ExtraApps3.setOnClickListener(this);
        ExtraApps4.setOnClickListener(this);

        // widthScreen must be read before the slide width is computed from it below.
        widthScreen = mContext.getResources().getDisplayMetrics().widthPixels;

        Utl.SetUILinear(mContext, brightness_Auto, 340, 140);

        Utl.SetUILinearVivo(mContext, view.findViewById(R.id.rbn2), 370, 370);
        Utl.SetUILinearVivo(mContext, view.findViewById(R.id.rbn1), 370, 370);

        Utl.SetUILinear(mContext, brightness_Auto, 340, 140);

        Utl.SetUILinear(mContext, tvDataUsageMobile, 251, 189);
        Utl.SetUILinear(mContext, tvDataUsageTotal, 251, 189);
        Utl.SetUILinear(mContext, tvDataUsageWiFi, 251, 189);
        Utl.SetUILinear(mContext, tvmonthUsageTotal, 251, 189);
        Utl.SetUILinearVivo(mContext, view.findViewById(R.id.rbn2), 433, 433);
        Utl.SetUILinearVivo(mContext, view.findViewById(R.id.rbn1), 433, 433);

        Utl.SetUILinear(mContext, view.findViewById(R.id.up1), 507, 177);
        Utl.SetUILinear(mContext, view.findViewById(R.id.up2), 507, 177);
        Utl.SetUILinear(mContext, view.findViewById(R.id.box3), 998, 1345);
        Utl.SetUILinear(mContext, view.findViewById(R.id.u1), 54, 58);
        Utl.SetUILinear(mContext, view.findViewById(R.id.u2), 54, 58);


        Utl.SetUILinear(mContext, torch, 144, 135);
        Utl.SetUILinear(mContext, rotation, 144, 135);
        Utl.SetUILinear(mContext, Camera, 144, 135);
        Utl.SetUILinear(mContext, Calculator, 144, 135);
        Utl.SetUILinear(mContext, Alarm, 144, 135);
        Utl.SetUILinear(mContext, Gallery, 144, 135);
        Utl.SetUILinear(mContext, playstore1, 144, 135);
        Utl.SetUILinear(mContext, setting1, 144, 135);
        Utl.SetUILinear(mContext, recorder1, 144, 135);
        Utl.SetUILinear(mContext, sleep, 144, 135);
        Utl.SetUILinear(mContext, brightness_Auto, 364, 119);
        Utl.SetUILinear(mContext, ExtraApps1, 143, 135);
        Utl.SetUILinear(mContext, ExtraApps2, 143, 135);
        Utl.SetUILinear(mContext, ExtraApps3, 143, 135);
        Utl.SetUILinear(mContext, ExtraApps4, 143, 135);

        // The "today" value stored through Utl controls the three daily figures: 0, also the
        // default, hides them and any other value shows them.
        if(Utl.get_INT(this, "today",0)==0) {
            tvDataUsageMobile.setVisibility(View.GONE);
            tvDataUsageWiFi.setVisibility(View.GONE);
            tvDataUsageTotal.setVisibility(View.GONE);

        }else {
            tvDataUsageMobile.setVisibility(View.VISIBLE);
            tvDataUsageWiFi.setVisibility(View.VISIBLE);
            tvDataUsageTotal.setVisibility(View.VISIBLE);
        }


        // The "month" value works the same way for the monthly figure alone.
        if(Utl.get_INT(this, "month",0)==0) {
            tvmonthUsageTotal.setVisibility(View.GONE);
        }else {
            tvmonthUsageTotal.setVisibility(View.VISIBLE);
        }


        // Matches "left" and "right" case-insensitively, with "right" as the default. Any other
        // value gives a bottom handle. Each of those branches sets the same eighth of the width.
        if (mSharedpreferences.getString("position", "right").equalsIgnoreCase("left")) {
            widthSlide = widthScreen / 8;

        } else if (mSharedpreferences.getString("position", "right").equalsIgnoreCase("right")) {
            widthSlide = widthScreen / 8;

        } else {
            // For example, with a 1080-px-wide screen the bottom handle window is 270 px wide and
            // 50 px high.
            widthSlide = widthScreen / 4;
            heightPanel = 50;

        }


        // From Android O overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ERROR. NOT_FOCUSABLE keeps key input with the app underneath, and
        // NOT_TOUCH_MODAL lets touches outside the small window reach that app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            WMparams = new WindowManager.LayoutParams(widthSlide, heightPanel, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

                    , PixelFormat.TRANSLUCENT);
        } else {
            WMparams = new WindowManager.LayoutParams(widthSlide, heightPanel, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

                    , PixelFormat.TRANSLUCENT);
        }


        // Gravity pins the collapsed window to the chosen edge, and only the matching handle image
        // is shown.
        if (mSharedpreferences.getString("position", "right").equalsIgnoreCase("left")) {
            WMparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            imgSlide.setVisibility(View.GONE);
            imgSlidelft.setVisibility(View.VISIBLE);
            imgSlidergt.setVisibility(View.GONE);

            // Side positions play a swipe animation on the control column; the bottom position has
            // none.
            Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.right_swipe);
            lnlControl.startAnimation(slide);
        } else if (mSharedpreferences.getString("position", "right").equalsIgnoreCase("right")) {
            WMparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            imgSlide.setVisibility(View.GONE);
            imgSlidelft.setVisibility(View.GONE);
            imgSlidergt.setVisibility(View.VISIBLE);
            Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.left_swipe);
            lnlControl.startAnimation(slide);
        } else {
            WMparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            imgSlide.setVisibility(View.VISIBLE);
            imgSlidelft.setVisibility(View.GONE);
            imgSlidergt.setVisibility(View.GONE);
        }


        // Adding an overlay window requires the draw-over-other-apps permission. From here on the
        // handle is on screen.
        wm.addView(view, WMparams);

        // The service starts collapsed, with the expanded content hidden until a drag begins.
        lnlSlideUp.setVisibility(View.GONE);


        // The "background" preference defaults to "right", which is treated like "default". "blur"
        // gives a transparent background. Any other value is taken as hex digits without the
        // leading '#'; for example, "80000000" becomes a half-transparent black. Color.parseColor
        // throws IllegalArgumentException for text it cannot parse.
        String storedBackground = mSharedpreferences.getString("background", "right");


        if (storedBackground.equalsIgnoreCase("default") || storedBackground.equalsIgnoreCase("right")) {
            lnlSlideUp.setBackground(getResources().getDrawable(R.drawable.bg_11));

        } else if (storedBackground.equalsIgnoreCase("blur")) {
            lnlSlideUp.setBackgroundColor(Color.TRANSPARENT);

        } else {
            lnlSlideUp.setBackgroundColor(Color.parseColor("#" + storedBackground));
        }


        pm = getPackageManager();
        //get a list of installed apps.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            // Matching is by substring of the lower-cased package name, not by app category.
            // Matches keep the order the package manager returned.
            if (packageInfo.packageName.toLowerCase().contains("calcul")) {

                HashMap<String, Object> map = new HashMap<>();
                map.put("appName", packageInfo.applicationInfo.loadLabel(pm));
                map.put("packageName", packageInfo.packageName);
                calculatorApps.add(map);
            }
        }


        // A second pass over the same package list, matching "record" for the recorder button.
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.toLowerCase().contains("record")) {

                HashMap<String, Object> map = new HashMap<>();
                map.put("appName", packageInfo.applicationInfo.loadLabel(pm));
                map.put("packageName", packageInfo.packageName);
                recorderApps.add(map);
            }
        }


        // The usage loop starts only when the device reports total traffic counters; otherwise the
        // usage views are never updated.
        if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED &&
                TrafficStats.getTotalTxBytes() != TrafficStats.UNSUPPORTED) {
            // A delay of 0 runs the first tick as soon as the main looper is free; the tick then
            // repeats every five seconds.
            handler.postDelayed(runnable, 0);


        }

        // Created before its loop is posted, because the first run calls calcSpeed.
        mSpeed = new Speed(this);
        mHandler.postDelayed(mHandlerRunnable, 0);//no wait before starting



        brightnessSeekbar();
        volumeSeekBar();
        MediaPlayerSeekBar();
        // Songs must be loaded before any play, next or list action indexes into songs.
        readAudio();
        picUpdate();
        findView();
        setExtraAppLayout();


        // All three handle images get the same tint: an int colour stored through Utl, falling
        // back to the parsed default.
        imgSlide.setColorFilter(Utl.get_INT(mContext, "fuckoff", Color.parseColor("#FF0070")));
        imgSlidelft.setColorFilter(Utl.get_INT(mContext, "fuckoff", Color.parseColor("#FF0070")));
        imgSlidergt.setColorFilter(Utl.get_INT(mContext, "fuckoff", Color.parseColor("#FF0070")));


        // When a song ends, playback moves to the next one, wrapping from the last index to 0.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                nextSong();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {

                // reset puts the player back to idle, the only state in which setDataSource is
                // allowed, whatever it was playing before.
                mPlayer.reset();
                // A song that cannot be loaded is not started; the player stays idle.
                try {
                    // A failed load returns before currentSongIndex is changed, so next and
                    // previous still work from the old index.
                    mPlayer.setDataSource(getApplicationContext(), Uri.parse(songs.get(position).getData()));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    mPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mPlayer.start();
                // Next and previous go on from the picked song.
                currentSongIndex = position;
                // A list pick makes the whole list the range for next and previous, just as the
                // first play does.
                maxSongsIndex = songs.size() - 1;

                title.setText(songs.get(position).getTitle());
                artist.setText(songs.get(position).getArtist());
                // The MediaStore duration is in milliseconds, the same unit as getCurrentPosition,
                // so progress and seeking need no conversion.
                mediaPlayerSeekbar.setMax(Integer.parseInt(songs.get(position).getDuration()));
                // For example, 215000 ms becomes 215 s, which is shown as 3 minutes and 35
                // seconds, "3:35".
                long totalSeconds = (Integer.parseInt(songs.get(position).getDuration()) / 1000);
                long minutes = totalSeconds / 60;
                long seconds = totalSeconds % 60;
                durationTextView.setText(minutes + ":" + seconds);
                mediaPlayerSeekbarUpdate();
                // From now on the next and previous buttons are active, and play/pause toggles
                // instead of loading song 0.
                playingFirstTime = false;
                play_pause.setImageResource(R.drawable.pause_music);
                play_pause2.setImageResource(R.drawable.pause_music);

            }
        });
    }


//For media player Seekbar
    private void MediaPlayerSeekBar() {


        // Seeks only for user drags. The update loop's own setProgress calls arrive with fromUser
        // false, so they do not seek the player back.
        mediaPlayerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {


                if (fromUser) {
                    mPlayer.seekTo(progress);
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Posts a runnable to the main looper that copies the playback position to the seek bar every
     * second and reposts itself. Each call starts one more loop. A loop ends only when a call
     * inside the try throws, as after onDestroy has released the player and set mPlayer to null.
     */
    public void mediaPlayerSeekbarUpdate() {


        final Handler handler = new Handler();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                try {
                    mediaPlayerSeekbar.setProgress(mPlayer.getCurrentPosition());

                    // Reposts through the handler made on the calling thread, while the first run
                    // went through the main looper.
                    handler.postDelayed(this, 1000);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fills up to four shortcut slots from the stored package names. The ExtraApps container's
     * visibility follows slot 1 alone, so slots 2 to 4 show only when slot 1 is set.
     */
    @SuppressLint("WrongConstant")
    private void setExtraAppLayout() {

        holdPakagename_1 = mSharedpreferences.getString("AppPakage0", "");
        holdPakagename_2 = mSharedpreferences.getString("AppPakage1", "");
        holdPakagename_3 = mSharedpreferences.getString("AppPakage2", "");
        holdPakagename_4 = mSharedpreferences.getString("AppPakage3", "");


        if (!holdPakagename_1.isEmpty()) {
            ExtraApps.setVisibility(View.VISIBLE);
            ExtraApps1.setVisibility(View.VISIBLE);
            try {
                // If the stored package is no longer installed, the exception is only printed and
                // the slot stays visible with the layout's image.
                ExtraApps1.setImageDrawable(getPackageManager().getApplicationIcon(holdPakagename_1));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ExtraApps.setVisibility(View.GONE);
            ExtraApps1.setVisibility(View.GONE);
        }

        if (!holdPakagename_2.isEmpty()) {
            ExtraApps2.setVisibility(View.VISIBLE);
            try {
                ExtraApps2.setImageDrawable(getPackageManager().getApplicationIcon(holdPakagename_2));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ExtraApps2.setVisibility(View.GONE);
        }

        if (!holdPakagename_3.isEmpty()) {
            ExtraApps3.setVisibility(View.VISIBLE);
            try {
                ExtraApps3.setImageDrawable(getPackageManager().getApplicationIcon(holdPakagename_3));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ExtraApps3.setVisibility(View.GONE);
        }

        if (!holdPakagename_4.isEmpty()) {
            ExtraApps4.setVisibility(View.VISIBLE);
            try {
                ExtraApps4.setImageDrawable(getPackageManager().getApplicationIcon(holdPakagename_4));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ExtraApps4.setVisibility(View.GONE);
        }

    }

    /**
     * Advances with wrap-around; for example, with 10 songs, index 9 goes to 10, which is above 9,
     * so it becomes 0. The index moves before loading, so a failed load leaves the player idle on
     * the new index. The duration text and play icons are not updated here.
     */
    public void nextSong() {
        mPlayer.reset();
        currentSongIndex++;
        if (currentSongIndex > maxSongsIndex) {
            currentSongIndex = 0;
        }

        try {
            mPlayer.setDataSource(getApplicationContext(), Uri.parse(songs.get(currentSongIndex).getData()));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mPlayer.start();
        title.setText(songs.get(currentSongIndex).getTitle());
        artist.setText(songs.get(currentSongIndex).getArtist());
        // The seek bar range follows the new song. The position loop started earlier keeps
        // running, so no new one is started.
        mediaPlayerSeekbar.setMax(Integer.parseInt(songs.get(currentSongIndex).getDuration()));
    }

    /**
     * Mirror of nextSong that wraps from 0 to maxSongsIndex. Until the first play through
     * PlayPauseImageMethod or a pick from the list, maxSongsIndex is 0.
     */
    private void previousSong() {
        mPlayer.reset();
        currentSongIndex--;
        if (currentSongIndex < 0) {
            currentSongIndex = maxSongsIndex;
        }

        try {
            mPlayer.setDataSource(getApplicationContext(), Uri.parse(songs.get(currentSongIndex).getData()));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mPlayer.start();
        title.setText(songs.get(currentSongIndex).getTitle());
        artist.setText(songs.get(currentSongIndex).getArtist());
        mediaPlayerSeekbar.setMax(Integer.parseInt(songs.get(currentSongIndex).getDuration()));
    }


    /**
     * Reads every audio row flagged as music from external storage into songs, in the cursor's
     * default order.
     */
    private void readAudio() {
        ContentResolver musicResolver = mContext.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        while (musicCursor.moveToNext()) {
            RowListSong song = new RowListSong();
            // Column indexes 0 to 3 follow the projection order: data, title, artist, duration.
            song.setData(musicCursor.getString(0));
            song.setTitle(musicCursor.getString(1));
            song.setArtist(musicCursor.getString(2));
            song.setDuration(musicCursor.getString(3));
            songs.add(song);
        }
        musicCursor.close();
    }


    /**
     * Syncs the Wi-Fi, Bluetooth, rotation and brightness-mode images with the current system
     * state. Called once at startup and again each time a drag opens the panel.
     */
    @SuppressLint("WrongConstant")
    public void picUpdate() {

        // This local wm is the Wi-Fi manager and hides the WindowManager field of the same name
        // inside this method.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean enabled = wm.isWifiEnabled();
        if (enabled) {
            wifi.setImageResource(R.drawable.wifi_on);
        } else {
            wifi.setImageResource(R.drawable.wifi_off);
        }
        try {
            // getDefaultAdapter returns null on devices without Bluetooth. The resulting exception
            // is swallowed, so the icon keeps its layout default.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled()) {
                bluetooth.setImageResource(R.drawable.bluetooth_on);
            } else {
                bluetooth.setImageResource(R.drawable.bluetooth_off);
            }
        } catch (Exception e) {
        }


        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting is read as 0, off.
        int autoRotate = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (autoRotate == 1) {
            rotation.setBackgroundResource(R.drawable.vibrate_press);

        } else {
            rotation.setBackgroundResource(R.drawable.vibrate_unpress);

        }


        getBrightMode();
        // Automatic mode shows the unpress drawable and manual mode the press drawable.
        if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            brightness_Auto.setBackgroundResource(R.drawable.brightness_unpress);
        }
        if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            brightness_Auto.setBackgroundResource(R.drawable.brightness_press);

        }
    }

    /**
     * Refreshes only the brightness-mode image, using the same mapping as picUpdate.
     */
    private void PicUpdate_onPannelUpDown() {

        getBrightMode();
        if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            brightness_Auto.setBackgroundResource(R.drawable.brightness_unpress);
        }
        if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            brightness_Auto.setBackgroundResource(R.drawable.brightness_press);
        }
    }

    /**
     * Copies the drawing cache into a new bitmap before turning the cache off, because disabling
     * the cache also destroys the cached bitmap.
     */
    public static Bitmap getScreenShot(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }



    /**
     * Connects the sliding panel to the overlay window: opening a drag grows the window to full
     * screen, and collapsing shrinks it back to the handle.
     */
    private void findView() {

        slu_layout_unlock = view.findViewById(R.id.slu_layout_unlock);


        slu_layout_unlock.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @SuppressLint("WrongConstant")
            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState currentState, SlidingUpPanelLayout.PanelState newState) {
                // Panel states are compared by enum name, case-insensitively.
                String dragState = newState.toString();

                // The window must grow to the full screen before the expanded content is shown, or
                // the panel would be clipped to the small handle window.
                if (dragState.equalsIgnoreCase("DRAGGING")) {
                    if (mSharedpreferences.getBoolean("vibrate", false)) {
                        Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // A 50 ms pulse, only when the "vibrate" preference is true; it is false
                        // by default.
                        mVibrator.vibrate(50);
                    }
                    WMparams.height = heightScreen;
                    WMparams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wm.updateViewLayout(ControlPanelService.this.view, WMparams);
                    slu_layout_unlock.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    lnlSlideUp.setVisibility(View.VISIBLE);

                    imgSlide.setVisibility(View.GONE);
                    imgSlidelft.setVisibility(View.GONE);
                    imgSlidergt.setVisibility(View.GONE);
                    // Each drag start re-reads the system toggles, since they may have changed
                    // outside the panel.
                    picUpdate();
                }

                // Restores the handle-sized window and hides the expanded content, choosing the
                // handle image and animation the same way onCreate does.
                if (dragState.equalsIgnoreCase("COLLAPSED")) {

                    WMparams.height = heightPanel;
                    WMparams.width = widthSlide;
                    wm.updateViewLayout(ControlPanelService.this.view, WMparams);
                    slu_layout_unlock.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    lnlSlideUp.setVisibility(View.GONE);

                    if (mSharedpreferences.getString("position", "right").equalsIgnoreCase("left")) {
                        imgSlide.setVisibility(View.GONE);
                        imgSlidelft.setVisibility(View.VISIBLE);
                        imgSlidergt.setVisibility(View.GONE);
                        Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.right_swipe);
                        lnlControl.startAnimation(slide);
                    } else if (mSharedpreferences.getString("position", "right").equalsIgnoreCase("right")) {

                        imgSlide.setVisibility(View.GONE);
                        imgSlidelft.setVisibility(View.GONE);
                        imgSlidergt.setVisibility(View.VISIBLE);
                        Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.left_swipe);
                        lnlControl.startAnimation(slide);

                    } else {

                        imgSlide.setVisibility(View.VISIBLE);
                        imgSlidelft.setVisibility(View.GONE);
                        imgSlidergt.setVisibility(View.GONE);

                    }

                }
            }

        });
        // The panel height is kept 10 px below the window height; for example, 250 becomes 240 for
        // side handles and 50 becomes 40 for the bottom.
        slu_layout_unlock.setPanelHeight(heightPanel - 10);//Height of the Sliding Layout
        slu_layout_unlock.setCoveredFadeColor(Color.parseColor("#ADFF0000"));
        slu_layout_unlock.setShadowHeight(0);

    }

    /**
     * Both loops repost themselves and write to views of the overlay, so they are stopped together
     * with its removal.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        wm.removeView(view);
        // The data-usage and speed loops repost themselves, so they are removed with the overlay.
        handler.removeCallbacks(runnable);
        mHandler.removeCallbacks(mHandlerRunnable);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only as a started service.
        return null;
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Swaps the control grid for the music list. It builds title and artist arrays in
            // songs order, so a clicked row position indexes songs directly.
            case R.id.openAudioList:
                lnlControl.setVisibility(View.GONE);
                musicPlayer.setVisibility(View.VISIBLE);

                String[] artists = new String[songs.size()];
                String[] titles = new String[songs.size()];
                for (int i = 0; i < songs.size(); i++) {
                    artists[i] = songs.get(i).getArtist();
                    titles[i] = songs.get(i).getTitle();
                }

                audioList adapter = new audioList(mContext, titles, artists);
                list.setAdapter(adapter);
                break;


            case R.id.wifi:
                // From Android 10 apps can no longer switch Wi-Fi on or off, so that branch opens
                // the system settings instead and leaves the overlay open.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        boolean enabled = wm.isWifiEnabled();
                        if (enabled) {
                            wm.setWifiEnabled(false);
                            wifi.setImageResource(R.drawable.wifi_off);

                        } else {
                            wm.setWifiEnabled(true);
                            wifi.setImageResource(R.drawable.wifi_on);
                        }

                    } catch (Exception e) {
                        Log.e("wifi", e.toString());
                    }
                } else {
                    try {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception ee) {
                    }
                }


                break;
            // Opens the general settings screen, then collapses the overlay so the launched screen
            // is reachable.
            case R.id.mobile_data:

                try {

                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
                hideControl();


                break;
            case R.id.bluetooth:
                // The icon is set at once; enable and disable only start the change, which
                // finishes asynchronously.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    bluetooth.setImageResource(R.drawable.bluetooth_off);
                } else {
                    bluetoothAdapter.enable();
                    bluetooth.setImageResource(R.drawable.bluetooth_on);
                }
                break;

            case R.id.rotation:
                // Writing to Settings.System needs the write-settings permission; without it
                // putInt throws SecurityException.
                int autoRotate = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                if (autoRotate == 1) {

                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    rotation.setBackgroundResource(R.drawable.vibrate_unpress);
                } else {
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    rotation.setBackgroundResource(R.drawable.vibrate_press);
                }
                break;

            // Launches the first package found by the "calcul" scan. If nothing matched, or it has
            // no launch intent, nothing opens but the overlay still collapses.
            case R.id.Calculator:
                if (calculatorApps.size()>=1) {
                    String packagename = (String) calculatorApps.get(0).get("packageName");
                    Intent i = pm.getLaunchIntentForPackage(packagename);
                    if (i != null) {
                        startActivity(i);
                    }
                }
                hideControl();
                break;
            // The second if reads the same unchanged brightnessmode field, so only one branch runs
            // per tap. For example, automatic (1) writes manual, and the second test still sees 1
            // and is skipped.
            case R.id.brightness_Auto:
                getBrightMode();
                if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    brightness_Auto.setBackgroundResource(R.drawable.brightness_press);
                }

                if (brightnessmode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                    Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    brightness_Auto.setBackgroundResource(R.drawable.brightness_unpress);//AUTO
                }

                break;

            case R.id.sound:
                // From Android M, changing the ringer mode can require notification policy access,
                // so without it only the access settings screen is opened.
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // The ringer is left as it is until access is granted.
                        break;
                    }
                }
                AudioManager audio = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

                // cycles silent -> normal -> vibrate -> silent
                switch (audio.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        sound.setImageResource(R.drawable.sound);

                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        Log.i("RINGER_MODE_VIBRATE", "RINGER_MODE_SILENT");
                        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        sound.setImageResource(R.drawable.mute);

                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        sound.setImageResource(R.drawable.vibrate);

                        break;
                }

                break;

            case R.id.Camera:
                try {
                    // Opens the still-image camera; if no app can handle it, the exception is
                    // swallowed and the overlay still collapses.
                    Intent intent1 = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent1);
                } catch (Exception e) {

                }
                hideControl();
                break;

            case R.id.Gallery:
                try {
                    // Views the internal media store's image collection.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {

                }
                hideControl();
                break;

            case R.id.playstore1:
                // Opens this app's own store page. If nothing handles the market scheme, it falls
                // back to the same page over https in any browser.
                String mypackagename = getPackageName();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + mypackagename));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + mypackagename));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                hideControl();
                break;

            case R.id.recorder1:

                // Same flow as the calculator button, using the first "record" package.
                if (recorderApps.size()>=1) {
                    String packagename = (String) recorderApps.get(0).get("packageName");
                    Intent i = pm.getLaunchIntentForPackage(packagename);
                    if (i != null) {
                        startActivity(i);
                    }
                }
                hideControl();
                break;

            case R.id.Alarm:
                try {
                    // Opens the alarm-setting screen; a failure is logged and the overlay still
                    // collapses.
                    Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                } catch (Exception e) {
                    Log.e("xxx", e.toString());
                }

                hideControl();
                break;
            // Returns from the music list to the control grid.
            case R.id.trashImg:
                lnlControl.setVisibility(View.VISIBLE);
                musicPlayer.setVisibility(View.GONE);
                break;

            // Both play/pause views share one method, so their icons are always set together.
            case R.id.play_pause:
                PlayPauseImageMethod();
                break;
            case R.id.play_pause2:
                PlayPauseImageMethod();
                break;

            case R.id.nextSong:
                nextSongImgMethod();
                break;

            case R.id.nextSong2:
                nextSongImgMethod();
                break;

            case R.id.previousSong:
                previousSongImgMethod();
                break;
            case R.id.previousSong2:
                previousSongImgMethod();
                break;

            // Opens the screen-timeout chooser popup.
            case R.id.sleep:
                onButtonShowPopupWindowClick();
                break;

            case R.id.setting1:
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ee) {
                }


                hideControl();
                break;

            // From Android M the torch is switched through CameraManager on the first listed
            // camera id. Older releases open the legacy Camera, set torch flash mode and run a
            // preview to light it.
            case R.id.torch:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isFlashOn) {
                        CameraManager cameraManager = (CameraManager) mContext.getSystemService(CAMERA_SERVICE);
                        try {
                            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                        isFlashOn = false;
                        torch.setBackgroundResource(R.drawable.flash_unpress);

                    } else {


                        CameraManager cameraManager = (CameraManager) mContext.getSystemService(CAMERA_SERVICE);
                        try {
                            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }

                        isFlashOn = true;
                        torch.setBackgroundResource(R.drawable.flash_press);
                    }
                } else {


                    if (isFlashOn) {

                        // Usually the camera is still open from switching on. It is reopened here
                        // only if it is null, so the parameters can be applied.
                        if (camera == null) {
                            camera = android.hardware.Camera.open();

                        }



                        parameters = camera.getParameters();
                        parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        camera.stopPreview();

                        isFlashOn = false;
                        torch.setBackgroundResource(R.drawable.flash_unpress);


                        // Releasing frees the camera for other apps; the next switch-on opens it
                        // again.
                        if (camera != null) {
                            camera.release();
                            camera = null;

                        }
                    } else {

                        if (camera == null) {
                            camera = android.hardware.Camera.open();

                        }
                        parameters = camera.getParameters();
                        parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        camera.startPreview();
                        isFlashOn = true;
                        torch.setBackgroundResource(R.drawable.flash_press);
                    }
                }
                break;

            // Slots without a package are hidden, so only stored packages reach here. A package
            // that is no longer installed has no launch intent and just collapses the overlay.
            case R.id.ExtraApps1:
                Intent launch1 = getPackageManager().getLaunchIntentForPackage(holdPakagename_1);
                if (launch1 != null) {
                    startActivity(launch1);
                }
                hideControl();
                break;
            case R.id.ExtraApps2:
                Intent launch2 = getPackageManager().getLaunchIntentForPackage(holdPakagename_2);
                if (launch2 != null) {
                    startActivity(launch2);
                }
                hideControl();
                break;
            case R.id.ExtraApps3:
                Intent launch3 = getPackageManager().getLaunchIntentForPackage(holdPakagename_3);
                if (launch3 != null) {
                    startActivity(launch3);
                }
                hideControl();
                break;
            case R.id.ExtraApps4:
                Intent launch4 = getPackageManager().getLaunchIntentForPackage(holdPakagename_4);
                if (launch4 != null) {
                    startActivity(launch4);
                }
                hideControl();
                break;

            default:
                break;
        }
    }

    /**
     * Ignored until the first song has been started. Any exception, such as from an empty song
     * list, is swallowed.
     */
    private void nextSongImgMethod() {
        try {
            if (playingFirstTime == false) {
                nextSong();

            }
        } catch (Exception ex) {

        }
    }

    private void previousSongImgMethod() {
        try {
            if (playingFirstTime == false) {

                previousSong();

            }
        } catch (Exception ex) {

        }
    }

    /**
     * The first call loads and plays songs[0] and sets the list range. Later calls pause or
     * resume. With no songs, songs.get(0) throws IndexOutOfBoundsException, the outer catch
     * swallows it, nothing plays and playingFirstTime stays true.
     */
    private void PlayPauseImageMethod() {
        try {

            if (playingFirstTime == true) {
                int pos = 0;
                Uri uri = Uri.parse(songs.get(pos).getData());
                // The stream type must be set before prepare for it to apply.
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // Load errors are only printed here. If the player is left unprepared, start
                    // throws IllegalStateException, which the outer catch swallows before
                    // playingFirstTime is cleared.
                    mPlayer.setDataSource(getApplicationContext(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    mPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mPlayer.start();
                play_pause.setImageResource(R.drawable.pause_music);
                play_pause2.setImageResource(R.drawable.pause_music);
                title.setText(songs.get(pos).getTitle());
                artist.setText(songs.get(pos).getArtist());
                mediaPlayerSeekbar.setMax(Integer.parseInt(songs.get(pos).getDuration()));
                long totalSeconds = (Integer.parseInt(songs.get(pos).getDuration()) / 1000);
                long minutes = totalSeconds / 60;
                long seconds = totalSeconds % 60;
                durationTextView.setText(minutes + ":" + seconds);
                currentSongIndex = 0;
                maxSongsIndex = songs.size() - 1;
                playingFirstTime = false;
                mediaPlayerSeekbarUpdate();
            } else {

                // Saves the position in milliseconds on pause so that resume can seek back to it.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    songCurrentPosition = mPlayer.getCurrentPosition();
                    play_pause.setImageResource(R.drawable.play_music);
                    play_pause2.setImageResource(R.drawable.play_music);
                } else {
                    // Seeks back to the saved position before restarting.
                    mPlayer.seekTo(songCurrentPosition);
                    mPlayer.start();
                    play_pause.setImageResource(R.drawable.pause_music);
                    play_pause2.setImageResource(R.drawable.pause_music);
                }
            }

        } catch (Exception ex) {

        }
    }

    /**
     * getInt without a default throws SettingNotFoundException when the setting is missing. The
     * catch then leaves brightnessmode as it was; its initial 0 equals
     * SCREEN_BRIGHTNESS_MODE_MANUAL.
     */
    private void getBrightMode() {

        try {
            brightnessmode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Log.d("tag", e.toString());
        }


    }

    @SuppressLint("WrongConstant")
    private void hideControl() {
        try {
            WMparams.height = heightPanel;
            WMparams.width = widthSlide;

            wm.updateViewLayout(view, WMparams);
            slu_layout_unlock.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            lnlSlideUp.setVisibility(View.GONE);

            if (mSharedpreferences.getString("position", "right").equalsIgnoreCase("left")) {
                imgSlide.setVisibility(View.GONE);
                imgSlidelft.setVisibility(View.VISIBLE);
                imgSlidergt.setVisibility(View.GONE);

            } else if (mSharedpreferences.getString("position", "right").equalsIgnoreCase("right")) {
                imgSlide.setVisibility(View.GONE);
                imgSlidelft.setVisibility(View.GONE);
                imgSlidergt.setVisibility(View.VISIBLE);

            } else {
                imgSlide.setVisibility(View.VISIBLE);
                imgSlidelft.setVisibility(View.GONE);
                imgSlidergt.setVisibility(View.GONE);

            }
            slu_layout_unlock.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    private void volumeSeekBar() {
        volumeSeekbar = view.findViewById(R.id.volumeSeekbar);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the number of music volume steps on this device; for example, a
        // maximum of 15 gives positions 0 to 15.
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        volumeSeekbar.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int points) {
                // Flags 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, points, 0);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {

            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {

            }
        });


    }


    /**
     * Maps the popup choice to a screen-off timeout in milliseconds: 0 gives 15 s, 1 gives 30 s, 2
     * gives 1 min, 3 gives 2 min, 4 gives 20 min and 5 gives 30 min. Callers in this class pass
     * only 0 to 5; any other value would write -1.
     */
    private void setTimeout(int choice) {
        int timeout = -1;
        switch (choice) {
            case 0:
                timeout = 15000;
                break;
            case 1:
                timeout = 30000;
                break;
            case 2:
                timeout = 60000;
                break;
            case 3:
                timeout = 120000;
                break;
            case 4:
                timeout = 1200000;
                break;
            case 5:
                timeout = 1800000;
                break;
        }

        // Like the other Settings.System writes, this needs the write-settings permission.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);

    }

    /**
     * Shows a focusable popup centred over the overlay. Each option sets the timeout, closes the
     * popup and collapses the overlay.
     */
    public void onButtonShowPopupWindowClick() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_timeout, null);
        // The final true makes the popup focusable, so it takes touches and input while it is
        // shown.
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        ImageView sec15 = popupView.findViewById(R.id.sec15);
        ImageView sec30 = popupView.findViewById(R.id.sec30);
        ImageView mt1 = popupView.findViewById(R.id.mt1);
        ImageView mt2 = popupView.findViewById(R.id.mt2);
        ImageView mt10 = popupView.findViewById(R.id.mt10);
        ImageView mt15 = popupView.findViewById(R.id.mt15);

        Utl.SetUILinear(mContext, popupView.findViewById(R.id.pop), 350, 1000);
        Utl.SetUILinear(mContext, sec15, 300, 130);
        Utl.SetUILinear(mContext, sec30, 300, 130);
        Utl.SetUILinear(mContext, mt1, 300, 130);
        Utl.SetUILinear(mContext, mt2, 300, 130);
        Utl.SetUILinear(mContext, mt10, 300, 130);
        Utl.SetUILinear(mContext, mt15, 300, 130);


        sec15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                setTimeout(0);
                hideControl();

            }
        });


        sec30.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                setTimeout(1);
                hideControl();

            }
        });


        mt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                setTimeout(2);
                hideControl();

            }
        });


        mt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                setTimeout(3);
                hideControl();
            }
        });


        mt10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                setTimeout(4);
                hideControl();
            }
        });


        mt15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                setTimeout(5);
                hideControl();
            }
        });







        // A touch on the popup's own root, outside the option images, closes it without changing
        // the timeout.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

    }

    private void brightnessSeekbar() {
        brightnessSeekbar = view.findViewById(R.id.brightnessSeekbar);
        // 255 matches the 0 to 255 range of SCREEN_BRIGHTNESS, so the bar's points are written
        // unchanged.
        brightnessSeekbar.setMax(255);
        brightnessSeekbar.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int points) {
                // Each change writes the system brightness directly; this needs the write-settings
                // permission.
                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, points);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {
            }
        });
    }
}
