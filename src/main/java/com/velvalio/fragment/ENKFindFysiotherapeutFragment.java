/*
 * Shows a screen with one button that opens the physiotherapist search page, taken from a string
 * resource, in whatever app handles it, and records the screen view when created. When no app can
 * handle the link, the user sees a toast and the error is logged to Crashlytics.
 */
package com.velvalio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvalio.analytics.EAnalyticsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.fenterex.versterkjeenkel.R;

public class ENKFindFysiotherapeutFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EAnalyticsManager.trackScreen("fysiotherapeut/vinden", requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_fysiotherapeut, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are wired here, after the layout has been inflated in onCreateView.
        initUI(view);
    }

    private void initUI(View view) {
        View searchButton = view.findViewById(R.id.findFysiotherapeutButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.find_physiotherapist_url)));
                // Checking for a handler first avoids the exception startActivity throws when no
                // activity matches. The fallback records a non-fatal error in Crashlytics so the
                // missing handler is still reported.
                if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(requireContext(), getString(R.string.no_activity_to_handle_error), Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(getString(R.string.no_activity_to_handle_error)));
                }
            }
        });
    }
}
