/*
 * Static helpers for Robolectric tests. They move the main looper's clock, search view trees by
 * text, drive the navigation drawer, read the newest alert dialog and register fake apps in the
 * shadow package manager. Work posted to the main looper runs only when its clock moves, which is
 * why the tapping helpers move it after each tap.
 */
package com.velvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the tests do the user's or the host's way: taps on texts, dialogs, installed apps, time.
 */
final class AppTestSupport {

    static void idle(long millis) {
        // Runs whatever falls due while the clock moves by millis; idle(0) runs only what is due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets time pass as the host does with a screen: a frame every 16 ms, in which each view moves
     * on with its scrolling (the drawer's slide among them), as a draw pass would.
     */
    static void frames(Activity activity, long millis) {
        // Example: 1000 ms gives 63 steps (t = 0, 16, ..., 992), about 1008 ms of looper time,
        // then idle(0) runs what the last step posted.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            computeScroll(activity.getWindow().getDecorView());
        }
        idle(0);
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Lets Picasso's own threads decode (its dispatcher waits on the host's clock between batches)
     * and answer on the main looper.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 20 ms real sleep and 50 ms looper time. After about 2 s it returns
        // without failing, and the caller's own assert decides.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
    }

    static View findByText(View root, String text) {
        // Whole-text match; the first hit in depth-first order wins, and null means none matched.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Opens the drawer with the home button and taps an entry; phones load it once the drawer has
     * closed, tablets at once.
     */
    static void openFromDrawer(ENKMainActivity main, int text) {
        // Only the phone layout has drawer_layout; on tablets the menu entry is tapped straight
        // away.
        if (main.findViewById(nl.fenterex.versterkjeenkel.R.id.drawer_layout) != null) {
            shadowOf(main).clickMenuItem(android.R.id.home);
            frames(main, 1000);
        }
        menuEntry(main, text).performClick();
        frames(main, 1000);
    }

    static View menuEntry(ENKMainActivity main, int text) {
        // Searches only the drawer content, so the same text elsewhere on screen is not matched.
        return findByText(main.findViewById(nl.fenterex.versterkjeenkel.R.id.menu_drawer_content), main.getString(text));
    }

    static String title(Activity activity) {
        return ((TextView) ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getCustomView()).getText().toString();
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the newest dialog is not an AlertDialog or was dismissed, so tests can assert
        // that none is up.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void pickItem(AlertDialog dialog, int position) {
        // The view is null and the id equals the position; idle(0) then runs what the click
        // posted.
        dialog.getListView().performItemClick(null, position, position);
        idle(0);
    }

    /**
     * Installs an app on the host that handles the intent.
     */
    static void installApp(Context context, Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        // Makes package manager queries for this intent resolve to the fake app.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static void installBrowser(Context context, String url) {
        installApp(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "org.example.browser");
    }

    private AppTestSupport() {
    }
}
