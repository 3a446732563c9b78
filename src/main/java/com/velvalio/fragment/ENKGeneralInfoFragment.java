/*
 * Shows the general information screen and lets the user share the app. The share button opens the
 * share dialog with this fragment as its callback, and the user's choice comes back through one of
 * the three share methods. For Twitter and Facebook, the code asks the package manager which
 * activities accept a plain-text send. It then pins the intent to the first activity whose package
 * starts with that app's prefix. Email goes through a system chooser instead. Each share text is
 * built from a string resource plus the store link held on the main activity.
 */
package com.velvalio.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velvalio.ENKMainActivity;
import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.interfaces.ENKDialogShareCallback;
import com.velvalio.ui.ENKShareAlertDialog;

import java.util.List;

import nl.fenterex.versterkjeenkel.R;

public class ENKGeneralInfoFragment extends Fragment implements ENKDialogShareCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records the screen view once per fragment creation, not each time the view is rebuilt.
        EAnalyticsManager.trackScreen("algemene informatie", requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_info_layout, container, false);
        initUI(view);
        return view;
    }

    public void initUI(View v) {
        TextView shareButton = v.findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this fragment as the callback is what sends the user's pick back to
                // onTwitterShare, onFacebookShare or onEmailShare.
                ENKShareAlertDialog.show(getActivity(), getString(R.string.share_this_app), ENKGeneralInfoFragment.this);
                EAnalyticsManager.trackEvent("button_pressed", "info_screen", "share_app", requireContext());
            }
        });
    }

    @Override
    public void onTwitterShare() {

        // Create the text message with a string
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_description_download) + " " + ENKMainActivity.appStoreUrl);
        sendIntent.setType("text/plain");

        // Try Twitter
        PackageManager pm = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY limits the list to activities that accept the intent when it is
        // started without a chooser.
        List<ResolveInfo> list = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        for (ResolveInfo ri: list) {
            // The first matching activity wins, and setting its class name makes the send go
            // straight to it without the system chooser.
            if (ri.activityInfo.packageName.startsWith("com.twitter.android")) {
                sendIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                resolved = true;
                break;
            }
        }
        if (resolved) {
            startActivity(sendIntent);
        } else {
            // Use Twitter webintent (alt solution)
            String url = "http://www.twitter.com/intent/tweet?text=" +
                    getString(R.string.share_description_download) + "%20" + ENKMainActivity.appStoreUrl;
            // Without the native app, the same text goes into the tweet web URL, with %20 in place
            // of the space used in the app path, and the URL is opened by whatever app handles it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void onFacebookShare() {
        String link = ENKMainActivity.appStoreUrl;
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
        sharingIntent.setType("text/plain");

        // Try FaceBook
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        for (ResolveInfo ri: list) {
            // Same lookup as for Twitter, but only the link is sent, with no description text.
            if (ri.activityInfo.packageName.startsWith("com.facebook.katana")) {
                sharingIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                resolved = true;
                break;
            }
        }
        if (resolved) {
            startActivity(sharingIntent);
        } else {
            // Unlike Twitter, Facebook has no web fallback, so the user only sees a short notice.
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEmailShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The link goes on its own line after a CRLF, where the Twitter text uses a single space.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_description_download) + "\r\n" + ENKMainActivity.appStoreUrl);
        sendIntent.setType("vnd.android.cursor.dir/email");
        // The chooser lists the apps that handle this MIME type and shows the resource string as
        // its title.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via_email)));
    }

}
