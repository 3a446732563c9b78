/*
 * Shows either the brace information page or the purchase and usage page, chosen by an integer
 * type passed through the fragment arguments. Type 5, the default, selects the information layout
 * with advantages and disadvantages text, and any other value selects the purchase layout.
 * getLayout and initUI use the same test, so the views looked up always belong to the inflated
 * layout.
 */
package com.velvalio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.utils.HtmlUtil;

import nl.fenterex.versterkjeenkel.R;

public class ENKBraceInfoFragment extends Fragment {
    private TextView infoText;
    private int type = 5;

    /**
     * Kept empty because the framework recreates fragments through a public no-argument
     * constructor; the type travels in the arguments instead.
     */
    public ENKBraceInfoFragment() {

    }

    public static ENKBraceInfoFragment newInstance(int type) {
        ENKBraceInfoFragment fragment = new ENKBraceInfoFragment();
        Bundle args = new Bundle();
        args.putInt("brace", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A Bundle without the "brace" key returns 0 here, which selects the purchase layout.
            type = getArguments().getInt("brace");
        }

        // Only types 5 and 21 record a screen name, so other values show the purchase layout
        // without tracking.
        if (type == 5) {
            EAnalyticsManager.trackScreen("brace/info", requireActivity());
        } else if (type == 21) {
            EAnalyticsManager.trackScreen("brace/tips", requireActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        if (type != 5) {
            TextView generalPurchaseTextView = view.findViewById(R.id.text_brace_purchase_general);
            generalPurchaseTextView.setText(HtmlUtil.fromHtml(requireContext(), getString(R.string.brace_purchase_and_usage_body_text)));
        } else {
            TextView advantagesTextView = view.findViewById(R.id.text_brace_advantages_text);
            advantagesTextView.setText(HtmlUtil.fromHtml(requireContext(), getString(R.string.brace_info_advantages_text)));

            TextView disadvantagesTextView = view.findViewById(R.id.text_brace_disadvantages_text);
            disadvantagesTextView.setText(HtmlUtil.fromHtml(requireContext(), getString(R.string.brace_info_disadvantages_text)));
        }
    }

    public int getLayout() {
        return type != 5 ? R.layout.brace_purchase_layout : R.layout.brace_info_layout;
    }
}
