/*
 * Provides the settings screen for ControlPanelService, keeping its choices in the "mypref"
 * preferences and starting or stopping the service to match. Turning the service switch on asks
 * for storage and camera access through the Permissions library. It then sends the user to the
 * overlay and write-settings system screens, and onActivityResult carries that hand-off on until
 * both grants exist. The background and handle dialogs save a value and then stop and start the
 * service. Two rows first load an interstitial ad and open their screen once it closes or fails.
 * On first launch, some device brands also get a prompt leading to the maker's autostart settings.
 */
package com.lannenor.mycontrolcenter;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.lannenor.mycontrolcenter.services.ControlPanelService;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

public class MainaActivity extends Activity {
    /**
     * Holds the "mypref" store, shared with every listener below. Its keys are "vibrate",
     * "service", "background" and "position". All writes go through the one editor, and each put
     * is followed by apply().
     */
    public SharedPreferences mSharedpreferences;
    public SharedPreferences.Editor mSharedpreferencesEditor;
    private LinearLayout Background;
    public RadioGroup positionRadioGroup;
    /**
     * Copy of "position" taken when the handle dialog opens. The three position buttons compare
     * the newly saved value with it to decide whether the service must restart.
     */
    String slidercurrentPosition = null;
    private Switch vibrateSwitch;
    private Switch serviceSwitch;
    private LinearLayout controlSetting;
    private LinearLayout datausage;
    private LinearLayout addFavoriteApps;
    /**
     * Request code that onActivityResult uses to recognise the return from the write-settings
     * screen. It must differ from OVERLAY_PERMISSION_REQUEST_CODE.
     */
    private static final int WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 5678;
    ImageView back, btn_vb, btn_mc;
    /**
     * Points at the live screen between onCreate and onDestroy, and is null outside that span.
     */
    public static Activity mainActivity;

    /**
     * Target component for the autostart prompt. deviceCheck fills these in its brand branch, and
     * the prompt's button reads them when tapped.
     */
    String PACKAGE_NAME;
    String PACKAGE_ACTIVITY;
    String TITLE;

    /**
     * Blocking progress dialog shown while an ad loads. It is replaced on each ad-gated tap and
     * dismissed only by the ad callbacks.
     */
    ProgressDialog progress;
    CharSequence[] values = {"Select Default Background", "Choice Color"};

    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1234;
    private static final String PREFS_FILE = "mypref";
    public static boolean isFromPlayStore;
    AlertDialog alertDialog;
    /**
     * A new interstitial is created on every tap of the favourite-apps or data-usage row.
     */
    InterstitialAd interstitialAd;

    /**
     * Separate "clap" store used only for the is_first_time flag that gates deviceCheck.
     */
    SharedPreferences pref;
    SharedPreferences.Editor et;
    boolean is_first_time = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Hides the status bar for this window after the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mainActivity = this;

        mSharedpreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        mSharedpreferencesEditor = mSharedpreferences.edit();

        vibrateSwitch = findViewById(R.id.vibrateSwitch);
        serviceSwitch = findViewById(R.id.Switch);
        controlSetting = findViewById(R.id.controlSetting);
        btn_vb = findViewById(R.id.btn_vb);
        btn_mc = findViewById(R.id.btn_mc);
        datausage = findViewById(R.id.datausage);
        back = findViewById(R.id.back);
        addFavoriteApps = findViewById(R.id.addFavoriteApps);
        Background = findViewById(R.id.Background);

        // Passes fixed width and height pairs to Utl for each row and button; what the numbers
        // mean is defined in Utl.
        Utl.SetUIRelative(this, btn_mc, 168, 78);
        Utl.SetUIRelative(this, btn_vb, 168, 78);
        Utl.SetUIRelative(this, back, 32, 53);
        Utl.SetUIRelative(this, findViewById(R.id.box1), 997, 1389);
        Utl.SetUILinear(this, findViewById(R.id.ccs), 956, 131);
        Utl.SetUILinear(this, findViewById(R.id.vibrate), 956, 131);
        Utl.SetUILinear(this, addFavoriteApps, 956, 131);
        Utl.SetUILinear(this, controlSetting, 956, 131);
        Utl.SetUILinear(this, Background, 956, 131);
        Utl.SetUILinear(this, datausage, 956, 131);

        // The on-screen back arrow behaves exactly like the system back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The flag defaults to false, so deviceCheck runs on the first onCreate ever. Because true
        // is written right after, every later onCreate skips it. For example, first launch reads
        // false and shows the prompt; relaunching reads true and does not.
        pref = getSharedPreferences("clap", MODE_PRIVATE);
        et = pref.edit();
        is_first_time = pref.getBoolean("is_first_time", false);
        if (!is_first_time) {
            deviceCheck();
        }
        // This is written on every onCreate, not only the first. The commit is synchronous, and
        // the apply that follows writes the same value again.
        et.putBoolean("is_first_time", true);
        et.commit();
        et.apply();

        controlSetting.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                handlerDialog();
            }
        });
        addFavoriteApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog covers the screen until an ad callback dismisses it. Every
                // path ends in AddFavoriteApps: a loaded ad is shown and opens the screen when
                // closed, and a failed load opens it at once.
                DisplayProgress();
                interstitialAd = new InterstitialAd(MainaActivity.this);
                interstitialAd.setAdUnitId(SplashActivity.fullscreen);
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        // Reached after the loaded ad has been shown and then closed by the user.
                        progress.dismiss();
                        startActivity(new Intent(MainaActivity.this, AddFavoriteApps.class));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError i) {
                        // A failed load must still dismiss the non-cancelable progress dialog, or
                        // the screen would stay blocked.
                        progress.dismiss();
                        startActivity(new Intent(MainaActivity.this, AddFavoriteApps.class));

                    }

                    // Overrides AdListener.onAdLoaded even without the annotation. Showing here
                    // leads to onAdClosed once the user dismisses the ad.
                    public void onAdLoaded() {
                        interstitialAd.show();

                    }

                });


                // The request comes from ConsentSDK so that the user's consent choice is applied
                // to it.
                AdRequest adRequest = ConsentSDK.getAdRequest(MainaActivity.this);


                interstitialAd.loadAd(adRequest);
            }
        });
        datausage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ad-gated flow as the favourite-apps row, ending in DataUseActivity.
                DisplayProgress();
                interstitialAd = new InterstitialAd(MainaActivity.this);
                interstitialAd.setAdUnitId(SplashActivity.fullscreen);
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        progress.dismiss();
                        startActivity(new Intent(MainaActivity.this, DataUseActivity.class));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError i) {
                        progress.dismiss();
                        startActivity(new Intent(MainaActivity.this, DataUseActivity.class));

                    }

                    public void onAdLoaded() {
                        interstitialAd.show();

                    }

                });


                AdRequest adRequest = ConsentSDK.getAdRequest(MainaActivity.this);


                interstitialAd.loadAd(adRequest);
            }
        });

        Background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackgroundDialog();
            }
        });


        // The saved state is restored before the change listener is attached. The setChecked call
        // therefore does not fire the listener and rewrite the preference.
        boolean vibrateStatus = mSharedpreferences.getBoolean("vibrate", false);
        vibrateSwitch.setChecked(vibrateStatus);
        if (mSharedpreferences.getBoolean("vibrate", false)) {
            btn_vb.setImageResource(R.drawable.toggle_on);
        } else {
            btn_vb.setImageResource(R.drawable.toggle_off);
        }
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The switch, the stored "vibrate" flag and the toggle image are kept in step on
                // each change.
                if (isChecked) {
                    mSharedpreferencesEditor.putBoolean("vibrate", true);
                    mSharedpreferencesEditor.apply();
                    btn_vb.setImageResource(R.drawable.toggle_on);

                } else {
                    mSharedpreferencesEditor.putBoolean("vibrate", false);
                    mSharedpreferencesEditor.apply();
                    btn_vb.setImageResource(R.drawable.toggle_off);
                }

            }
        });

        // Restored before the listener is attached, so reopening the screen with the service on
        // does not run AskPermissions again.
        boolean serviceStatus = mSharedpreferences.getBoolean("service", false);
        serviceSwitch.setChecked(serviceStatus);
        if (mSharedpreferences.getBoolean("service", false)) {
            btn_mc.setImageResource(R.drawable.toggle_on);

            setControlsEnabled(true);


        } else {
            btn_mc.setImageResource(R.drawable.toggle_off);
            setControlsEnabled(false);
        }
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressLint("WrongConstant")
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // The image and rows turn on at once, but "service" is stored as true only by the
                // paths that actually start the service. Those are in AskPermissions and
                // onActivityResult.
                if (isChecked) {
                    // The toggle is enabled
                    AskPermissions();
                    btn_mc.setImageResource(R.drawable.toggle_on);
                    setControlsEnabled(true);

                } else {
                    // The toggle is disabled
                    btn_mc.setImageResource(R.drawable.toggle_off);
                    setControlsEnabled(false);

                    // Turning off stops the service and stores false straight away; no permission
                    // step is involved.
                    stopService(new Intent(MainaActivity.this, ControlPanelService.class));
                    Toast.makeText(MainaActivity.this, "Central Control Disabled", Toast.LENGTH_SHORT).show();
                    mSharedpreferencesEditor.putBoolean("service", false);
                    mSharedpreferencesEditor.apply();

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference must not outlive this screen.
        mainActivity = null;
    }

    @Override

    public void onBackPressed() {
        // Also reached from the on-screen back arrow.
        super.onBackPressed();
        finish();
    }

    /**
     * Enables or disables the rows that configure the service. serviceSwitch and btn_mc are left
     * alone so the service toggle stays usable while the rest is greyed out.
     */
    public void setControlsEnabled(boolean enabled) {

        Background.setEnabled(enabled);
        addFavoriteApps.setEnabled(enabled);
        controlSetting.setEnabled(enabled);
        datausage.setEnabled(enabled);
        vibrateSwitch.setEnabled(enabled);
        btn_vb.setEnabled(enabled);
    }

    /**
     * onGranted runs only after both READ_EXTERNAL_STORAGE and CAMERA are granted. From there the
     * code either starts the service or sends the user to the system screens for the special
     * grants.
     */
    public void AskPermissions() {

        Permissions.Options options = new Permissions.Options()
                .setRationaleDialogTitle("Info")
                .setSettingsDialogTitle("Warning!");

        Permissions.check(this/*context*/,
                new String[]{READ_EXTERNAL_STORAGE, CAMERA}, "Camera and storage permissions are required because...", options, new PermissionHandler() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onGranted() {
                        // From Android M on, overlay and write-settings access are special grants
                        // that the user gives on system screens. Below M, the else branch starts
                        // the service directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int n = 0;
                            // Opens the overlay settings page for this package. Its result comes
                            // back to onActivityResult under OVERLAY_PERMISSION_REQUEST_CODE.
                            if (!Settings.canDrawOverlays(MainaActivity.this)) {
                                String packageName = MainaActivity.this.getPackageName();
                                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                                startActivityForResult(myIntent, OVERLAY_PERMISSION_REQUEST_CODE);

                            }
                            // Opens the write-settings page for this package. Its result arrives
                            // with WRITE_SETTINGS_PERMISSION_REQUEST_CODE.
                            if (!Settings.System.canWrite(MainaActivity.this)) {
                                Intent myIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                myIntent.setData(Uri.parse("package:" + MainaActivity.this.getPackageName()));
                                startActivityForResult(myIntent, WRITE_SETTINGS_PERMISSION_REQUEST_CODE);
                            }

                            // The counting runs right after the screens above were started, before
                            // the user returns. It therefore reflects the grants that exist at
                            // this moment, and a grant given later is handled in onActivityResult.
                            if (Settings.canDrawOverlays(MainaActivity.this)) {
                                n++;

                            }
                            if (Settings.System.canWrite(MainaActivity.this)) {
                                n++;

                            }
                            if (ContextCompat.checkSelfPermission(MainaActivity.this,
                                    READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                n++;

                            }

                            // n can reach at most 3, so n > 2 means all three checks passed. For
                            // example, overlay and storage granted but write-settings missing
                            // gives n = 2 and shows the "Give permission" toast.
                            if (n > 2) {
                                // From Android O on, a background start must use
                                // startForegroundService. Older versions use startService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(new Intent(MainaActivity.this, ControlPanelService.class));

                                } else {
                                    startService(new Intent(MainaActivity.this, ControlPanelService.class));

                                }
                                Toast.makeText(MainaActivity.this, "Central Control Enabled", Toast.LENGTH_LONG).show();
                                mSharedpreferencesEditor.putBoolean("service", true);
                                mSharedpreferencesEditor.apply();
                            } else {
                                Toast.makeText(MainaActivity.this, "Give permission to run app", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // Below M these grants do not need the system screens, so the service
                            // starts and "service" is stored as true directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(new Intent(MainaActivity.this, ControlPanelService.class));

                            } else {

                                startService(new Intent(MainaActivity.this, ControlPanelService.class));


                            }
                            mSharedpreferencesEditor.putBoolean("service", true);
                            mSharedpreferencesEditor.apply();
                            Toast.makeText(MainaActivity.this, "Central Control Enabled", Toast.LENGTH_LONG).show();
                        }


                    }
                });


    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the overlay screen, the service starts only when both grants are
        // present. If overlay access was given but write-settings access is missing, the
        // write-settings screen opens next, and its result is handled by the branch below.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this) && Settings.System.canWrite(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, ControlPanelService.class));


                    } else {
                        startService(new Intent(this, ControlPanelService.class));


                    }
                    // Keeps the stored flag in line with the started service, as on the other
                    // start paths.
                    mSharedpreferencesEditor.putBoolean("service", true);
                    mSharedpreferencesEditor.apply();
                    Toast.makeText(MainaActivity.this, "Central Control Enabled", Toast.LENGTH_LONG).show();

                } else if (Settings.canDrawOverlays(this)) {

                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    myIntent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(myIntent, WRITE_SETTINGS_PERMISSION_REQUEST_CODE);

                }
            }
        }
        // Coming back from the write-settings screen, the same holds the other way round: the
        // overlay screen opens next only when write-settings access was given. A refused screen
        // therefore ends the hand-off instead of reopening the other one.
        if (requestCode == WRITE_SETTINGS_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this) && Settings.System.canWrite(this)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, ControlPanelService.class));


                    } else {
                        startService(new Intent(this, ControlPanelService.class));
                    }
                    mSharedpreferencesEditor.putBoolean("service", true);
                    mSharedpreferencesEditor.apply();
                    Toast.makeText(MainaActivity.this, "Central Control Enabled", Toast.LENGTH_LONG).show();
                } else if (Settings.System.canWrite(this)) {
                    String packageName = this.getPackageName();
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                    startActivityForResult(myIntent, OVERLAY_PERMISSION_REQUEST_CODE);
                }
            }
        }

    }

    /**
     * Each choice in this dialog saves "background" and then stops and starts the service. The
     * value is "default", "blur" or a colour written as a hex string.
     */
    public void openBackgroundDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is made transparent so that only the layout's own shape is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choice);
        ImageView btn_default_bg = dialog.findViewById(R.id.default_img);
        ImageView btn_blur_bg = dialog.findViewById(R.id.blur_img);
        final ImageView btn_chose_bg_col = dialog.findViewById(R.id.choose_col);

        Utl.SetUILinear(this, dialog.findViewById(R.id.pop1), 1000, 816);
        Utl.SetUILinear(this, btn_default_bg, 764, 159);
        Utl.SetUILinear(this, btn_blur_bg, 764, 159);
        Utl.SetUILinear(this, btn_chose_bg_col, 764, 159);

        btn_default_bg.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // The dialog closes first, and the restart below follows.
                dialog.dismiss();
                mSharedpreferencesEditor.putString("background", "default");
                mSharedpreferencesEditor.apply();
                // Stopping before starting turns the call into a restart. If the service is not
                // running, stopService simply returns false.
                stopService(new Intent(MainaActivity.this, ControlPanelService.class));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(MainaActivity.this, ControlPanelService.class));

                } else {
                    startService(new Intent(MainaActivity.this, ControlPanelService.class));
                }

                Toast.makeText(MainaActivity.this, "Default Background Selected", Toast.LENGTH_SHORT).show();
            }
        });

        btn_blur_bg.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                mSharedpreferencesEditor.putString("background", "blur");
                mSharedpreferencesEditor.apply();
                stopService(new Intent(MainaActivity.this, ControlPanelService.class));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(MainaActivity.this, ControlPanelService.class));

                } else {
                    startService(new Intent(MainaActivity.this, ControlPanelService.class));
                }
                Toast.makeText(MainaActivity.this, "Blur Background Selected", Toast.LENGTH_SHORT).show();
            }
        });

        btn_chose_bg_col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reopens the same "mypref" file and replaces the shared editor before the
                // picker's OK handler writes through it.
                mSharedpreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
                mSharedpreferencesEditor = mSharedpreferences.edit();


                // The picker opens on the last chosen background colour from the default
                // preferences, or on #FF0070 if none is saved yet.
                int initialColor = PreferenceManager.getDefaultSharedPreferences(MainaActivity.this).getInt("color_3", Color.parseColor("#FF0070"));


                ColorPickerDialogBuilder
                        .with(MainaActivity.this)
                        .setTitle("Choose color")
                        .initialColor(initialColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(7)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            // Live changes on the wheel are ignored; only the OK button saves a
                            // colour.
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @SuppressLint("WrongConstant")
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The colour goes to two stores. The default preferences keep it
                                // as an int for the picker's next initial colour, and "mypref"
                                // keeps the "background" value.
                                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(MainaActivity.this).edit();


                                edit.putInt("color_3", selectedColor);
                                edit.apply();
                                // toHexString includes the alpha byte and treats the int as
                                // unsigned. For example, #FF0070 parses to 0xFFFF0070, which is
                                // stored as "ffff0070".
                                mSharedpreferencesEditor.putString("background", Integer.toHexString(selectedColor));
                                mSharedpreferencesEditor.apply();
                                stopService(new Intent(MainaActivity.this, ControlPanelService.class));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(new Intent(MainaActivity.this, ControlPanelService.class));

                                } else {
                                    startService(new Intent(MainaActivity.this, ControlPanelService.class));
                                }
                                Toast.makeText(MainaActivity.this, "Service restarted", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            // Cancel leaves every stored value and the service untouched.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();

            }
        });

        dialog.show();
    }

    /**
     * Shows the handle settings: three position buttons, with the current one drawn pressed, and a
     * colour button. A save restarts the service only when the stored value changes.
     */
    public void handlerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_handle);
        final ImageView btn_left = dialog.findViewById(R.id.btn_left);
        final ImageView btn_right = dialog.findViewById(R.id.btn_right);
        final ImageView btn_center = dialog.findViewById(R.id.btn_center);
        ImageView btn_handlecol = dialog.findViewById(R.id.btn_handlecol);

        Utl.SetUILinear(this, dialog.findViewById(R.id.pop1), 1000, 757);
        Utl.SetUILinear(this, btn_left, 291, 175);
        Utl.SetUILinear(this, btn_center, 291, 175);
        Utl.SetUILinear(this, btn_right, 291, 175);
        Utl.SetUILinear(this, btn_handlecol, 661, 159);

        // The default is "right". Any stored value other than left or right shows center as
        // pressed.
        slidercurrentPosition = mSharedpreferences.getString("position", "right");
        if (slidercurrentPosition.equalsIgnoreCase("left")) {

            btn_left.setImageResource(R.drawable.left_press);
            btn_right.setImageResource(R.drawable.right_unpress);
            btn_center.setImageResource(R.drawable.center_unpress);

        } else if (slidercurrentPosition.equalsIgnoreCase("right")) {

            btn_left.setImageResource(R.drawable.left_unpress);
            btn_right.setImageResource(R.drawable.right_press);
            btn_center.setImageResource(R.drawable.center_unpress);
        } else {
            btn_left.setImageResource(R.drawable.left_unpress);
            btn_right.setImageResource(R.drawable.right_unpress);
            btn_center.setImageResource(R.drawable.center_press);
        }

        btn_handlecol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The picker starts from the value saved under the same key that OK writes,
                // falling back to #FF0070.
                ColorPickerDialogBuilder
                        .with(MainaActivity.this)
                        .setTitle("Choose color")
                        .initialColor(Utl.get_INT(MainaActivity.this, "fuckoff", Color.parseColor("#FF0070")))
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(7)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Saves the chosen colour through Utl, then restarts the service
                                // unconditionally, even when the same colour is picked again.
                                Utl.save_INT(MainaActivity.this, "fuckoff", selectedColor);

                                stopService(new Intent(MainaActivity.this, ControlPanelService.class));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(new Intent(MainaActivity.this, ControlPanelService.class));

                                } else {
                                    startService(new Intent(MainaActivity.this, ControlPanelService.class));
                                }
                                Toast.makeText(MainaActivity.this, "Service restarted", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();

            }
        });

        // Left, center and right follow the same steps: redraw the three images, save "position",
        // then compare it with the value read when the dialog opened.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                btn_left.setImageResource(R.drawable.left_press);
                btn_right.setImageResource(R.drawable.right_unpress);
                btn_center.setImageResource(R.drawable.center_unpress);

                // apply() updates the in-memory preferences at once, so the read just after
                // already returns "left".
                mSharedpreferencesEditor.putString("position", "left");
                mSharedpreferencesEditor.apply();

                // For example, opening with "right" and tapping left gives "left", which differs,
                // so the service restarts. Tapping left when it was already "left" changes
                // nothing.
                String currentposition = mSharedpreferences.getString("position", "right");
                // Restart the service only when the position actually changed
                if (!slidercurrentPosition.equalsIgnoreCase(currentposition)) {
                    stopService(new Intent(MainaActivity.this, ControlPanelService.class));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(MainaActivity.this, ControlPanelService.class));

                    } else {
                        startService(new Intent(MainaActivity.this, ControlPanelService.class));
                    }
                    Toast.makeText(MainaActivity.this, "Service restarted", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                btn_left.setImageResource(R.drawable.left_unpress);
                btn_right.setImageResource(R.drawable.right_unpress);
                btn_center.setImageResource(R.drawable.center_press);
                // Stores "center", which handlerDialog later shows through its final else branch.
                mSharedpreferencesEditor.putString("position", "center");
                mSharedpreferencesEditor.apply();
                String currentposition = mSharedpreferences.getString("position", "right");
                if (!slidercurrentPosition.equalsIgnoreCase(currentposition)) {
                    stopService(new Intent(MainaActivity.this, ControlPanelService.class));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(MainaActivity.this, ControlPanelService.class));

                    } else {
                        startService(new Intent(MainaActivity.this, ControlPanelService.class));
                    }
                    Toast.makeText(MainaActivity.this, "Service restarted", Toast.LENGTH_SHORT).show();
                }
            }
        });


        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                btn_left.setImageResource(R.drawable.left_unpress);
                btn_right.setImageResource(R.drawable.right_press);
                btn_center.setImageResource(R.drawable.center_unpress);
                // "right" is also the default when no position has been saved, so tapping right on
                // a fresh install does not restart the service.
                mSharedpreferencesEditor.putString("position", "right");
                mSharedpreferencesEditor.apply();
                String currentposition = mSharedpreferences.getString("position", "right");
                if (!slidercurrentPosition.equalsIgnoreCase(currentposition)) {
                    stopService(new Intent(MainaActivity.this, ControlPanelService.class));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(MainaActivity.this, ControlPanelService.class));

                    } else {
                        startService(new Intent(MainaActivity.this, ControlPanelService.class));
                    }
                    Toast.makeText(MainaActivity.this, "Service restarted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();

    }

    /**
     * Picks the autostart settings screen for the device's brand and shows a prompt that leads
     * there. The prompt is skipped once the user has ticked the "skip" box. Brands without a
     * branch get no prompt.
     */
    public void deviceCheck() {


        // The first branch tests the manufacturer and the rest test Build.BRAND. A device can
        // therefore fall through the first test and still be caught by a later brand test.
        String manufacturer = Build.MANUFACTURER;


        View dialogView = LayoutInflater.from(this).inflate(R.layout.auto_dialog, null);
        SharedPreferences pref = getSharedPreferences("auto", MODE_PRIVATE);
        // The value is "NOT checked" until the user ticks the box and taps the button, after which
        // it is "checked".
        final String skipMessage = pref.getString("skipMessage", "NOT checked");
        // The dialog is built and wired here but shown only by a matching brand branch.
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.setContentView(dialogView);
        final TextView allow = dialogView.findViewById(R.id.tvallow);
        TextView text = dialogView.findViewById(R.id.tvptext);

        final CheckBox dontShowAgain = dialogView.findViewById(R.id.skip);
        text.setText("Your device requires additional AUTO START permission to work efficiently.");


        // PACKAGE_NAME and PACKAGE_ACTIVITY are read when the button is tapped, not when the
        // listener is created. The branches below set them first, before the dialog can appear.
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box keeps the previously stored value, so an earlier "checked" is
                // never cleared here.
                String doNotShowAgain = "";
                if (dontShowAgain.isChecked()) {

                    doNotShowAgain = "checked";
                } else {
                    doNotShowAgain = skipMessage;
                }
                SharedPreferences pref = getSharedPreferences("auto", MODE_PRIVATE);
                SharedPreferences.Editor et = pref.edit();
                et.putString("skipMessage", doNotShowAgain);
                // commit() writes synchronously, so the choice is on disk before the other app's
                // screen opens.
                et.commit();
                Intent intent = new Intent();
                // The component belongs to another app and has no action set, so it starts only if
                // that vendor's settings screen is installed; otherwise the prompt just closes.
                intent.setComponent(new ComponentName(PACKAGE_NAME, PACKAGE_ACTIVITY));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A missing vendor screen is only logged; the dialog still closes below.
                    e.printStackTrace();
                }
                // The dialog closes and the toast appears whether or not the settings screen
                // opened.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Turn on autostart for this app from the list", Toast.LENGTH_SHORT).show();
            }
        });

        // Xiaomi is matched by manufacturer, the other vendors by brand
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            TITLE = "Xiaomi device detected";

            PACKAGE_NAME = "com.miui.securitycenter";
            PACKAGE_ACTIVITY = "com.miui.permcenter.autostart.AutoStartManagementActivity";
            // The same skip test is repeated in each branch that shows the dialog.
            if (!skipMessage.equals("checked")) {
                dialog.show();
            }
        } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
            TITLE = "Letv device detected";
            PACKAGE_NAME = "com.letv.android.letvsafe";
            PACKAGE_ACTIVITY = "com.letv.android.letvsafe.AutobootManageActivity";
            if (!skipMessage.equals("checked")) {
                dialog.show();
            }
        } else if (Build.BRAND.equalsIgnoreCase("Honor")) {
            TITLE = "Honor device detected";
            PACKAGE_NAME = "com.huawei.systemmanager";
            PACKAGE_ACTIVITY = "com.huawei.systemmanager.optimize.process.ProtectActivity";
            if (!skipMessage.equals("checked")) {
                dialog.show();
            }
        } else if (Build.BRAND.equalsIgnoreCase("vivo")) {
            TITLE = "vivo device detected";
            PACKAGE_NAME = "com.vivo.permissionmanager";
            PACKAGE_ACTIVITY = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
            if (!skipMessage.equals("checked")) {
                dialog.show();
            }
        } else if (Build.BRAND.equalsIgnoreCase("oppo")) {
            // This brand bypasses the dialog and the skip flag and goes straight to initOPPO.
            initOPPO();
        } else if (Build.BRAND.equalsIgnoreCase("oneplus")) {
            TITLE = "oneplus device detected";
            PACKAGE_NAME = "com.oneplus.security";
            PACKAGE_ACTIVITY = "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity";
            if (!skipMessage.equals("checked")) {
                dialog.show();
            }
        } else if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
            // Reached only when the manufacturer test above did not match but the brand does. It
            // uses the same component as the first branch.
            TITLE = "xiomi device detected";
            PACKAGE_NAME = "com.miui.securitycenter";
            PACKAGE_ACTIVITY = "com.miui.permcenter.autostart.AutoStartManagementActivity";
            if (!skipMessage.equals("checked")) {
                dialog.show();
            }
        }

    }


    /**
     * Tries three known floating-window list screens in order and stops at the first that starts.
     * startActivity throws ActivityNotFoundException when the component is not installed, and the
     * catch blocks turn that into the next attempt.
     */
    private void initOPPO() {
        try {
            // The first attempt uses ACTION_MAIN with an explicit component.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.floatwindow.FloatWindowListActivity"));

            startActivity(intent);
            // Success ends the search, so the later attempts run only after a failure.
            return;
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            // The second attempt uses a custom action string together with an explicit component.
            Intent intent = new Intent("action.coloros.safecenter.FloatWindowListActivity");
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity"));
            startActivity(intent);
            return;
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            Intent intent = new Intent("com.coloros.safecenter");
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
            // The last attempt needs no return, as nothing follows it.
            startActivity(intent);

        } catch (Exception e) {
            // If all three fail, nothing opens and the user sees no message.
            e.printStackTrace();
        }


    }

    /**
     * Creates a fresh dialog on each call and stores it in progress, which the ad callbacks
     * dismiss.
     */
    private void DisplayProgress() {
        progress = new ProgressDialog(this);


        progress.setMessage("Showing Ads...");
        // Non-cancelable, so back cannot hide it. It stays until an ad callback dismisses it.
        progress.setCancelable(false);
        progress.show();


    }


}
