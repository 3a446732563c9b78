/*
 * Shows the static page on how the app works and records a screen view for it once per fragment
 * creation. None of the layout's views are wired up in code.
 */
package com.velvalio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velvalio.analytics.EAnalyticsManager;

import nl.fenterex.versterkjeenkel.R;

public class ENKInfoHelpFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EAnalyticsManager.trackScreen("hoe werkt deze app", requireActivity());	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_help_layout, container, false);
    	return view;
	}
}
