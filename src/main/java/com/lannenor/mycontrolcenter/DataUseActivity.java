/*
 * Shows two on/off toggles, "today" and "month", each stored as 0 or 1 through Utl.get_INT and
 * Utl.save_INT. On start, each toggle image reflects its stored flag. Each tap flips the flag,
 * swaps the image, and then stops and restarts ControlPanelService.
 */
package com.lannenor.mycontrolcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannenor.mycontrolcenter.services.ControlPanelService;

public class DataUseActivity extends Activity {
    ImageView back;
    ImageView btn_month;
    ImageView btn_today;
    LinearLayout boadies;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_use);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        btn_today = findViewById(R.id.btn_today);
        btn_month = findViewById(R.id.btn_month);
        back = findViewById(R.id.back);
        boadies = findViewById(R.id.boadies);
        Utl.SetUILinear(this, boadies, 997, 333);
        Utl.SetUIRelative(this, btn_month, 168, 78);
        Utl.SetUIRelative(this, btn_today, 168, 78);
        Utl.SetUIRelative(this, back, 32, 53);
        Utl.SetUILinear(this, findViewById(R.id.tab2), 956, 131);
        Utl.SetUILinear(this, findViewById(R.id.tab1), 956, 131);
        // A missing key reads as 0, so toggles that were never set show as off; any stored value
        // other than 0 shows as on.
        if (Utl.get_INT(this, "today", 0) == 0) {
            btn_today.setImageResource(R.drawable.toggle_off);
        } else {
            btn_today.setImageResource(R.drawable.toggle_on);
        }
        if (Utl.get_INT(this, "month", 0) == 0) {
            btn_month.setImageResource(R.drawable.toggle_off);
        } else {
            btn_month.setImageResource(R.drawable.toggle_on);
        }
        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                DataUseActivity.this.onBackPressed();
            }
        });
        // The new state comes from the stored flag rather than the current image, so a tap always
        // writes the opposite of what is saved, even after the activity is recreated.
        btn_today.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (Utl.get_INT(DataUseActivity.this, "today", 0) == 0)
                {
                    btn_today.setImageResource(R.drawable.toggle_on);
                    Utl.save_INT(DataUseActivity.this, "today", 1);
                }
                else
                {
                    btn_today.setImageResource(R.drawable.toggle_off);
                    Utl.save_INT(DataUseActivity.this, "today", 0);
                }
                // The service is restarted after every tap, whether the toggle was turned on or
                // off. From Android 8.0 (O), startForegroundService is needed, and the service
                // must then call startForeground promptly.
                DataUseActivity.this.stopService(new Intent(DataUseActivity.this, ControlPanelService.class));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DataUseActivity.this.startForegroundService(new Intent(DataUseActivity.this, ControlPanelService.class));
                }
                else {
                    DataUseActivity.this.startService(new Intent(DataUseActivity.this, ControlPanelService.class));
                }
            }
        });
        // Works like the "today" toggle but uses the "month" key, so the two flags change
        // independently.
        btn_month.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (Utl.get_INT(DataUseActivity.this, "month", 0) == 0)
                {
                    btn_month.setImageResource(R.drawable.toggle_on);
                    Utl.save_INT(DataUseActivity.this, "month", 1);
                }
                else
                {
                    btn_month.setImageResource(R.drawable.toggle_off);
                    Utl.save_INT(DataUseActivity.this, "month", 0);
                }
                DataUseActivity.this.stopService(new Intent(DataUseActivity.this, ControlPanelService.class));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DataUseActivity.this.startForegroundService(new Intent(DataUseActivity.this, ControlPanelService.class));
                }
                else {
                    DataUseActivity.this.startService(new Intent(DataUseActivity.this, ControlPanelService.class));
                }
            }
        });
    }

    /**
     * Both the system Back action and the on-screen back arrow end here; unlike AddFavoriteApps,
     * leaving this screen does not restart the service.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
