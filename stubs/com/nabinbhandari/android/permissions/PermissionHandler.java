/* Stand-in for the permissions library: told once the asked permissions are all granted. */
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {
    public abstract void onGranted();
}
