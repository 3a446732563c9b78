/*
 * Launch order matters here. The calendar provider is registered before any activity exists. The
 * splash is idled before its next intent is read. The following screen is idled again before it is
 * drawn, so work it posts at startup shows in the capture.
 */
package com.velvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import host.calendar.DeviceCalendarProvider;

/**
 * Starts the app in its host, Robolectric: `mvn -q test -Dtest=AppHost`. The name keeps it out of
 * the test run. It registers the device's calendar, starts the launcher activity from the manifest,
 * lets the splash time pass, follows the screen that the splash opens, saves target/screen.png and
 * prints which activity and title are shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(launch);
        // Without this idle, getNextStartedActivity returns null and starting it throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity screen = start(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View decor = screen.getWindow().getDecorView();
        // The NATIVE graphics mode makes draw render real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Screens may put their title in a custom TextView on the action bar; without one, the
        // activity title is printed.
        View title = ((AppCompatActivity) screen).getSupportActionBar().getCustomView();
        System.out.println("Shown: " + screen.getClass().getName() + ", title \""
                + (title instanceof TextView ? ((TextView) title).getText() : screen.getTitle())
                + "\", screenshot " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Built with the intent itself, so the activity gets its extras; setup takes it through
        // create, start and resume to a visible state.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
