/*
 * Sets up process-wide services once, when the app starts: remote config defaults and fetch
 * settings, a shared Picasso instance that downloads through the app's HttpClient, and vector
 * drawable support for compat widgets. All of this runs before any activity is created.
 */
package com.velvalio;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.velvalio.networking.HttpClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import nl.fenterex.versterkjeenkel.R;

public class ENKApplication  extends Application {

    public ENKApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initRemoteConfig();
        initCrashlytics();
        initPicasso();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void initPicasso() {
        // Picasso rejects this call once its default instance exists, so it has to run here,
        // before any screen loads images.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(HttpClient.getInstance()))
                .build());
    }

    private void initCrashlytics() {

    }

    private void initRemoteConfig() {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =  new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        config.setConfigSettingsAsync(configSettings);
        config.setDefaultsAsync(R.xml.remote_config_defaults);

        // activate() applies values fetched in an earlier session. The fetch() after it only
        // stores new values, at most once per 3600 seconds, for a later activate.
        config.activate();
        config.fetch();
    }
}
