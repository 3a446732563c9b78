/*
 * Plays a bundled raw video chosen by name through the video_name extra, with standard media
 * controls, and dims the system bars while the window has focus. Without that extra it shows an
 * error toast and closes.
 */
package com.velvalio;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import nl.fenterex.versterkjeenkel.R;

public class ENKVideoView extends AppCompatActivity {

    private VideoView mVideoview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);

        String videoName = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoName = extras.getString("video_name");
        }

        if (videoName == null) {
            Toast.makeText(getApplicationContext(), R.string.error_cannot_play_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Looks the name up among the raw resources; getIdentifier returns 0 when none matches.
        int videoRes = getResources().getIdentifier(videoName, "raw", getPackageName());

        mVideoview = findViewById(R.id.surface_view);

        mVideoview.setMediaController(new MediaController(this));

        Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+ videoRes);
        mVideoview.setVideoURI(uri);
        mVideoview.start();
    }

     @Override
     public void onWindowFocusChanged(boolean hasFocus) {
         super.onWindowFocusChanged(hasFocus);
         // Low profile is applied again on each focus gain.
         if (hasFocus) {
             mVideoview.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
         }
     }
}
