/*
 * Stand-in for Google's Firebase Crashlytics (it would need a Firebase project and Google's
 * servers). Recorded exceptions go to the log, under the tag "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Null throws here; Crashlytics instead logs a warning and ignores it.
        Log.w(TAG, "non-fatal: " + throwable.getMessage(), throwable);
    }
}
