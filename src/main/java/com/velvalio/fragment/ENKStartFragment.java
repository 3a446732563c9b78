/*
 * Shows the welcome screen, records a screen view when the fragment is created, and lets the
 * welcome header text scroll within its own view.
 */
package com.velvalio.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvalio.analytics.EAnalyticsManager;

import nl.fenterex.versterkjeenkel.R;

public class ENKStartFragment extends Fragment {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EAnalyticsManager.trackScreen("welcome", requireActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programma_overview, container, false);
        initUI(view);
        return view;
    }
    
    public void initUI(View view) {
        TextView welcomeHeaderText = view.findViewById(R.id.welcomeHeaderText);
        // ScrollingMovementMethod lets the TextView scroll its own text by touch when the text is
        // longer than the view, without an enclosing ScrollView.
        welcomeHeaderText.setMovementMethod(new ScrollingMovementMethod());
    }
}
