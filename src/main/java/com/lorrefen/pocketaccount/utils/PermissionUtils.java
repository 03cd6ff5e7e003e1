/*
 * Wraps the permission check and request for one activity. A request asks for one permission at a
 * time, and any answer comes back to the activity, not to this class.
 */
package com.lorrefen.pocketaccount.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission check and request; the answer arrives in the activity's
 * onRequestPermissionsResult under request code 1.
 */
public class PermissionUtils {

    public static final int REQUEST_CODE = 1;
    private Activity activity;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public boolean isPermissionGranted(String permission) {
        // Only PERMISSION_GRANTED counts as granted; a denied permission, or one not yet asked
        // for, returns false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }
}
