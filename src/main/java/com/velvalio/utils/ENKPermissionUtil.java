/*
 * Checks runtime permissions through ActivityCompat and shows a dialog that has only an OK button.
 * hasPermissions needs every listed permission to be granted, so it returns true for an empty
 * array. canPostNotifications returns true straight away when Device.isGteAndroidTiramisu() is
 * false, and otherwise checks POST_NOTIFICATIONS.
 */
package com.velvalio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

public class ENKPermissionUtil {

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canPostNotifications(Context context) {
        if (!Device.isGteAndroidTiramisu()) return true;
        return ENKPermissionUtil.hasPermission(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static void showOneShotDialog(Activity activity, String title, String message) {
        // The OK button only dismisses the dialog, and no result is passed back to the caller.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }
}
