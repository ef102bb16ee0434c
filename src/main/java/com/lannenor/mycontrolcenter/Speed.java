package com.lannenor.mycontrolcenter;

import android.content.Context;

import com.lannenor.mycontrolcenter.services.ControlPanelService;

import java.util.Locale;

/** Turns byte counts over an elapsed time into the panel's upload and download speeds. */
public class Speed {
    public Speed(Context context) {
    }

    /** Received bytes go to tvdownspeed, sent bytes to tvspeed, each as a rate per second. */
    public void calcSpeed(long elapsedMs, long rxBytes, long txBytes) {
        ControlPanelService.tvdownspeed.setText(format(rxBytes * 1000.0 / elapsedMs));
        ControlPanelService.tvspeed.setText(format(txBytes * 1000.0 / elapsedMs));
    }

    private static String format(double bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return String.format(Locale.US, "%.0f B/s", bytesPerSecond);
        } else if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024);
        }
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / 1024 / 1024);
    }
}
