/*
 * Fragment for the NVFS about screen. onCreate logs the screen. onCreateView inflates the layout
 * and gives the link view a click listener that builds a URL from a string resource, logs the tap
 * and opens the URL with ACTION_VIEW.
 */
package com.velvalio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velvalio.analytics.EAnalyticsManager;

import nl.fenterex.versterkjeenkel.R;

/**
 * About the NVFS: text, logo and a link, in the manner of ENKInfoAboutFragment.
 */
public class ENKAboutNVFSFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EAnalyticsManager.trackScreen("over NVFS", requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_nvfs_layout, container, false);
        view.findViewById(R.id.aboutLink).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = getString(R.string.about_nvfs_link_text);
                if (!url.startsWith("http://"))
                    url = "http://" + url;
                EAnalyticsManager.trackEvent("button_pressed", "about_screen", "link_nvfs", requireContext());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        return view;
    }
}
