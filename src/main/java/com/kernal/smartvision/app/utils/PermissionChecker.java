/*
 * Checks runtime permissions through the application context and reports whether any of a given
 * set is currently denied.
 */
package com.kernal.smartvision.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        // Keeping the application context means holding this checker does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public boolean anyPermissionDenied(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        // Also returned for an empty argument list, since the loop never runs.
        return false;
    }
}
