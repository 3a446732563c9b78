/*
 * Test application that clears Picasso's singleton, sets ENKMainActivity.currentDrawerItem to 2
 * and fills Device.isTablet from resources before ENKApplication's own start-up runs.
 */
package com.velvalio;

import com.squareup.picasso.Picasso;
import com.velvalio.utils.Device;

import java.lang.reflect.Field;

import nl.fenterex.versterkjeenkel.R;

/**
 * Robolectric builds a new application for every test in one JVM, so the statics that a real
 * process starts without are cleared here before the app's own start-up runs.
 */
public class TestENKApplication extends ENKApplication {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // Null receiver for the static field and null value, so Picasso builds its singleton
            // again against the new application.
            singleton.set(null, null);
            Field drawerItem = ENKMainActivity.class.getDeclaredField("currentDrawerItem");
            drawerItem.setAccessible(true);
            drawerItem.set(null, 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // As the splash screen sets it, for tests that start later screens directly.
        Device.isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Called last, so the app's start-up sees the cleared statics and isTablet already set.
        super.onCreate();
    }
}
