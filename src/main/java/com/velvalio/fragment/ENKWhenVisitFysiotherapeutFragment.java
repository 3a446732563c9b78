/*
 * Shows a static information screen. On creation it logs one analytics screen view, then it
 * inflates the layout and fills its text view with an HTML-formatted string resource.
 */
package com.velvalio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.utils.HtmlUtil;

import nl.fenterex.versterkjeenkel.R;

public class ENKWhenVisitFysiotherapeutFragment extends Fragment {

    public ENKWhenVisitFysiotherapeutFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked in onCreate, so a view rebuilt for the same fragment instance does not log a
        // second screen view.
        EAnalyticsManager.trackScreen("fysiotherapeut/wanneer opzoeken", requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_visit_fysiotherapeut, container, false);
        initUI(rootView);
        return rootView;
    }

    public void initUI(final View rootView) {
        String text = getString(R.string.when_visit_fysiotherapeut_text);
        TextView philipsWhenVisitFysiotherapeutTextView = rootView.findViewById(R.id.visitFysiotherapeutTextview);
        // HtmlUtil turns the string's markup into styled text; requireContext throws if the
        // fragment is not attached.
        philipsWhenVisitFysiotherapeutTextView.setText(HtmlUtil.fromHtml(requireContext(), text));
    }
}
