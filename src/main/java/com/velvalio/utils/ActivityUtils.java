/*
 * Both helpers call overridePendingTransition, which only changes the transition queued by the
 * startActivity or finish call just before it, so the order of calls matters.
 */
package com.velvalio.utils;

import android.app.Activity;

import nl.fenterex.versterkjeenkel.R;

public class ActivityUtils {

    /**
     * The new screen slides in from the right; call it right after startActivity.
     */
    public static void openAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The closing screen slides out to the right; call it right after finish.
     */
    public static void closeAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
