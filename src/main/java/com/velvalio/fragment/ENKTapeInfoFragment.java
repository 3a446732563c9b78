/*
 * Fragment for the static tape info screen. onCreateView inflates the layout without attaching it,
 * since the fragment manager adds the view to the container itself.
 */
package com.velvalio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velvalio.analytics.EAnalyticsManager;

import nl.fenterex.versterkjeenkel.R;

/**
 * Static tape info screen; it only inflates its layout and logs the screen once per instance.
 */
public class ENKTapeInfoFragment extends Fragment {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged in onCreate, which runs once per instance, not in onCreateView, which runs again
        // whenever the view is rebuilt from the back stack.
        EAnalyticsManager.trackScreen("tape/info", requireActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tape_info_layout, container, false);
    }
   
}
