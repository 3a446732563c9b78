package com.velvalio.utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;

public class IntentUtil {

    /**
     * The lint suppression covers FLAG_IMMUTABLE, which is only referenced behind the version
     * check. Below M the result is 0.
     */
    @SuppressLint("InlinedApi")
    public static int getDefaultPendingIntentFlags() {
        // FLAG_IMMUTABLE is only used from Android M (API level 23) on
        int flags = 0;
        if (Device.isGteAndroidM()) flags |= PendingIntent.FLAG_IMMUTABLE;
        return flags;
    }
}
