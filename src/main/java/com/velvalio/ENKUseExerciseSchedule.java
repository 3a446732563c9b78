/*
 * Phone screen with the schedule help. onCreate locks phones to portrait, shows the help layout,
 * and sets an action bar with the help title and a home button, then logs the screen. The home
 * button closes the screen with the slide-out animation.
 */
package com.velvalio;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.ui.ENKActionBar;
import com.velvalio.utils.ActivityUtils;
import com.velvalio.utils.Device;

import nl.fenterex.versterkjeenkel.R;

/**
 * Phones: explains how to use the exercise schedule. Tablets show ENKUseExerciseScheduleDialog.
 */
public class ENKUseExerciseSchedule extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device.setOrientation(this);
        setContentView(R.layout.use_exercise_schedule_layout);
        new ENKActionBar().init(this, getSupportActionBar(), getString(R.string.schema_help_title), true);
        EAnalyticsManager.trackScreen("mijnschema/gebruik", this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Called right after finish so that the slide-out transition applies to this closing.
            ActivityUtils.closeAnimation(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
