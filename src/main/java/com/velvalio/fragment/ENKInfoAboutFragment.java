/*
 * Shows one of three info pages, picked by an integer passed at creation. 18 keeps the layout's
 * default text, link and image. 19 swaps in other text, link text and logo. 20 shows an HTML
 * disclaimer and hides the link and image. The same value also picks the analytics screen name in
 * onCreate, and the URL and event in the link's click handler.
 */
package com.velvalio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.utils.HtmlUtil;

import nl.fenterex.versterkjeenkel.R;

public class ENKInfoAboutFragment extends Fragment {
	// 18: about FenterexNL, 19: about EMGO, 20: disclaimer
	private int about = 18; 
    
	public static ENKInfoAboutFragment newInstance(int aboutType) {
		ENKInfoAboutFragment fragment = new ENKInfoAboutFragment();
        
		Bundle args = new Bundle();
	    // Read back in onCreate under the same key.
	    args.putInt("about", aboutType);

	    fragment.setArguments(args);
	    return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		if (getArguments() != null) {
			about = getArguments().getInt("about");
		}

		// Values other than 18, 19 and 20 record no screen view.
		if (about == 19){
			EAnalyticsManager.trackScreen("over EMGO", requireActivity());
		} else if (about == 20) {
			EAnalyticsManager.trackScreen("disclaimer", requireActivity());
		} else if (about == 18) {
			EAnalyticsManager.trackScreen("over FenterexNL", requireActivity());
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.info_about_layout, container, false);
	    initUI(view);
	    return view;
	}
    
	public void initUI(View v) {
		final TextView aboutText = v.findViewById(R.id.aboutText);
		final TextView aboutLink = v.findViewById(R.id.aboutLink);
		ImageView headerImage = v.findViewById(R.id.aboutImage);

		// Any value other than 19 or 20 leaves the layout's own text, link and image in place.
		if (about == 19) {
			aboutText.setText(getString(R.string.about_slh_body_text));
			aboutLink.setText(getString(R.string.about_slh_link_text));
			headerImage.setImageResource(R.drawable.logo_slh);
		}
		else if (about == 20){
			aboutText.setText(HtmlUtil.fromHtml(requireContext(), getString(R.string.disclaimer)));
			aboutLink.setVisibility(View.GONE);
			headerImage.setVisibility(View.GONE);
		}


		aboutLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent link = new Intent(Intent.ACTION_VIEW);
					String url = getResources().getString(R.string.about_link_text);
					// For 19, the displayed link text doubles as the URL. Every other value opens
					// the about_link_text resource.
					if (about == 19) {
						url = getResources().getString(R.string.about_slh_link_text);
						EAnalyticsManager.trackEvent("button_pressed", "about_screen", "link_emgo", requireContext());
					} else if (about == 18){
						EAnalyticsManager.trackEvent("button_pressed", "about_screen", "link_veiligheidnl", requireContext());
					}

					if(!url.startsWith("http://"))
						url = "http://" + url;

					link.setData(Uri.parse(url));
					startActivity(link);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
