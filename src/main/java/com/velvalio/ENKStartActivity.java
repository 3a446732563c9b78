/*
 * Shows the welcome screen, with a scrollable header text and a button that records an analytics
 * event and opens the main screen. The value 17 travels to ENKMainActivity in the start_point
 * extra.
 */
package com.velvalio;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.ui.ENKActionBar;
import com.velvalio.utils.Device;

import nl.fenterex.versterkjeenkel.R;

public class ENKStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Device.setOrientation(this);

        setContentView(R.layout.start_screen_layout);

        initUI();

        new ENKActionBar().initCenterTitle(this, getSupportActionBar(), getString(R.string.welcome_title_text));

        EAnalyticsManager.trackScreen("welcome", this);
    }

    public void initUI() {
        TextView subTitle = findViewById(R.id.welcomeHeaderText);
        // Lets the header text scroll inside its own bounds when it is longer than the view.
        subTitle.setMovementMethod(new ScrollingMovementMethod());

        Button howThisAppWorksButton = findViewById(R.id.howThisAppWorksButton);
        // A layout without this button leaves the screen with no click handler.
        if (howThisAppWorksButton != null) {
            howThisAppWorksButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     startMainActivity(17);
                 }
             });
        }
    }

    private void startMainActivity(int start) {
        EAnalyticsManager.trackEvent("button_pressed", "welcome_screen", "brace", this);

        Intent mainActivityIntent = new Intent(this, ENKMainActivity.class);
        mainActivityIntent.putExtra("start_point", start);
        startActivity(mainActivityIntent);

        // Finishing removes the welcome screen from the back stack, so Back from the main screen
        // does not return to it.
        finish();
    }
}
