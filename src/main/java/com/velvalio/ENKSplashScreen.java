/*
 * Shows the splash layout for 2000 ms, records whether the device is a tablet, then opens the next
 * screen. The tablet flag is read from a boolean resource into the static Device.isTablet before
 * Device.setOrientation runs and before the delayed routing reads it. Tablets always go to the
 * main screen, and phones see the start screen on first launch only.
 */
package com.velvalio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.utils.Device;

import nl.fenterex.versterkjeenkel.R;

public class ENKSplashScreen extends AppCompatActivity {

    // Splash screen timer
    private static final int SPLASH_TIME_OUT = 2000;

    // Holds the delayed navigation, so that leaving the splash cancels it.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        boolean isTablet = false;

        // If the resource lookup throws, the device is treated as a phone.
        try {
            isTablet = getResources().getBoolean(R.bool.is_tablet);
        } catch(Exception exc) {
            exc.printStackTrace();
            isTablet = false;
        }

        if (isTablet) {
            Device.isTablet = true;
            Log.d("TABLET", "true");
        } else {
            Device.isTablet = false;
            Log.d("TABLET", "false");
        }

        Device.setOrientation(this);

        // The handler binds to this thread's looper, so run() executes on the main thread 2000 ms
        // later.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Device.isTablet) {
                    Intent i = new Intent(ENKSplashScreen.this, ENKMainActivity.class);
                    startActivity(i);
                } else {
                    // The flag is cleared before the start screen opens, so every later phone
                    // launch goes straight to the main screen.
                    if (SharedPrefs.isFirstStart(ENKSplashScreen.this)) {
                        SharedPrefs.setFirstStart(ENKSplashScreen.this, false);
                        Intent i = new Intent(ENKSplashScreen.this, ENKStartActivity.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(ENKSplashScreen.this, ENKMainActivity.class);
                        startActivity(i);
                    }
                }

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, the routing
        // runnable included.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
