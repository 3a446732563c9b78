/*
 * Static device facts. A tablet flag, false until set, is read by setOrientation, so it has to be
 * set before any activity calls setOrientation. The other methods check the running API level
 * against M, S and Tiramisu.
 */
package com.velvalio.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

/**
 * What kind of device the app runs on. isTablet is set by the splash screen from R.bool.is_tablet.
 */
public class Device {

    public static boolean isTablet = false;

    /**
     * Phones are locked to portrait; tablets may rotate.
     */
    public static void setOrientation(Activity activity) {
        if (!isTablet) {
            // Tablets keep whatever orientation the manifest or the system gives them.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean isGteAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isGteAndroidS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isGteAndroidTiramisu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
