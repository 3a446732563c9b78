/*
 * Thin static wrappers over Firebase Analytics. One records the current screen name for an
 * activity. The other logs a named event whose bundle carries the given type under "category" and
 * the given label.
 */
package com.velvalio.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EAnalyticsManager {
    public static void trackScreen(String name, Activity activity) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, name, null);
    }

    public static void trackEvent(String event, String type, String label, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("category", type);
        bundle.putString("label", label);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
