/*
 * Stand-in for the permissions library: calls onGranted at once when every permission is held;
 * otherwise shows the rationale, asks through Android's runtime request (PermissionsActivity),
 * then calls onGranted, or tells the user that permissions were denied.
 */
package com.nabinbhandari.android.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

public class Permissions {
    static PermissionHandler pendingHandler;
    static Context pendingContext;
    static Options pendingOptions;

    public static class Options {
        String rationaleDialogTitle = "Permissions Required";
        String settingsDialogTitle = "Permissions Required";

        public Options setRationaleDialogTitle(String title) {
            rationaleDialogTitle = title;
            return this;
        }

        public Options setSettingsDialogTitle(String title) {
            settingsDialogTitle = title;
            return this;
        }
    }

    public static void check(final Context context, final String[] permissions, String rationale,
                             final Options options, final PermissionHandler handler) {
        if (allGranted(context, permissions)) {
            handler.onGranted();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(options.rationaleDialogTitle)
                .setMessage(rationale)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingHandler = handler;
                        pendingContext = context;
                        pendingOptions = options;
                        context.startActivity(new Intent(context, PermissionsActivity.class)
                                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions));
                    }
                })
                .show();
    }

    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static void onResult(boolean granted) {
        if (granted) {
            pendingHandler.onGranted();
        } else {
            // On denial this stub only shows a message under the settings title and calls nothing
            // on the handler, unlike the library, whose handler has denial callbacks and whose
            // settings dialog can lead the user to the app's settings.
            new AlertDialog.Builder(pendingContext)
                    .setTitle(pendingOptions.settingsDialogTitle)
                    .setMessage("Required permissions have been denied.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        pendingHandler = null;
        pendingContext = null;
        pendingOptions = null;
    }
}
