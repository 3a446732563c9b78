/*
 * Stand-in for Google's Firebase Remote Config (firebase-config is not served here, and it would
 * need a Firebase project and Google's servers). The defaults resource is read for real and
 * answers every lookup; fetch has no server here, so nothing is ever fetched and activate changes
 * nothing.
 */
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are ignored here, so the minimum fetch interval has no effect; Firebase keeps
     * them for later fetches.
     */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Reads a defaults map: entry elements holding a key and a value.
     */
    public void setDefaultsAsync(int resourceId) {
        // Defaults are read at once on the calling thread here, while Firebase applies them in the
        // background and returns a Task.
        defaults.clear();
        try (XmlResourceParser parser = currentApplication().getResources().getXml(resourceId)) {
            String key = null;
            String element = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    element = parser.getName();
                } else if (event == XmlResourceParser.END_TAG) {
                    element = null;
                } else if (event == XmlResourceParser.TEXT && "key".equals(element)) {
                    key = parser.getText().trim();
                } else if (event == XmlResourceParser.TEXT && "value".equals(element) && key != null) {
                    defaults.put(key, parser.getText().trim());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read the defaults", e);
        }
    }

    public void activate() {
    }

    public void fetch() {
        Log.i(TAG, "fetch: no server here, the defaults stay in force");
    }

    /**
     * False for a key without a value, as Remote Config answers.
     */
    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && value.matches("(?i)1|true|t|yes|y|on");
    }

    private static Application currentApplication() throws Exception {
        // The real SDK gets its context from its own start-up provider; the stand-in asks the host.
        return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
