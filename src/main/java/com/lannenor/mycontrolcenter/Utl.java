package com.lannenor.mycontrolcenter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views drawn for a 1080x1920 design to the real screen, and keeps int settings in the
 * app's default shared preferences.
 */
public class Utl {

    public static void SetUIRelative(Context context, View view, int w, int h) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        setSize(view, w * dm.widthPixels / 1080, h * dm.heightPixels / 1920);
    }

    public static void SetUILinear(Context context, View view, int w, int h) {
        SetUIRelative(context, view, w, h);
    }

    /** Both sides follow the screen width, so a square design stays square. */
    public static void SetUILinearVivo(Context context, View view, int w, int h) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        setSize(view, w * width / 1080, h * width / 1080);
    }

    // The view's own layout params are kept, so its XML rules (alignment, weight) stay.
    private static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static int get_INT(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void save_INT(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
