/*
 * Shows three brace pictures and lets the user tap each one to see an enlarged image with its
 * title in an overlay. initUI wires each thumbnail to showZoomedImage plus an analytics event, and
 * wires the overlay itself to hideZoomedImage. showZoomedImage loads the large drawable through
 * Picasso and makes the overlay visible and runs animateShow only when loading succeeds.
 * hideZoomedImage runs animateHide and sets the overlay to GONE when that animation ends or is
 * cancelled. initUI must run before the show and hide methods, because they use the views it
 * stores.
 */
package com.velvalio.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.utils.ENKImageUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import nl.fenterex.versterkjeenkel.R;

public class ENKBraceCompareFragment extends Fragment {
    private TextView zoomTitleView;
    private ImageView zoomImageView;
    private FrameLayout zoomHolder;
    private RelativeLayout zoomSubholder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EAnalyticsManager.trackScreen("brace/vergelijk", requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brace_compare_layout, container, false);
        initUI(view);
        return view;
    }

    public void initUI(View view) {
        ImageView braceZoomView = view.findViewById(R.id.compresieBraceZoom);
        // Each thumbnail listener removes a leading "-" and the spaces after it from its title to
        // form the analytics label, so "- Example" becomes "Example". It then opens the zoom with
        // the matching large drawable, and the three listeners differ only in that string and
        // drawable.
        braceZoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String label = getString(R.string.compression_brace);
                if (label.startsWith("-")) {
                    label = label.substring(1).trim();
                }

                showZoomedImage(R.string.compression_brace, R.drawable.img_1_big);
                EAnalyticsManager.trackEvent("button_pressed", "brace_vergelijk", label,
                        requireContext());
            }
        });

        ImageView veterBraceZoomView = view.findViewById(R.id.veterBraceZoom);
        veterBraceZoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String label = getString(R.string.veter_brace);
                if (label.startsWith("-")) {
                    label = label.substring(1).trim();
                }

                showZoomedImage(R.string.veter_brace, R.drawable.img_2_big);
                EAnalyticsManager.trackEvent("button_pressed", "brace_vergelijk", label,
                        requireContext());
            }
        });

        ImageView semiRigideBraceZoomView = view.findViewById(R.id.semiRigideBraceZoom);
        semiRigideBraceZoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String label = getString(R.string.semi_brace);
                if (label.startsWith("-")) {
                    label = label.substring(1).trim();
                }

                showZoomedImage(R.string.semi_brace, R.drawable.img_3_big);
                EAnalyticsManager.trackEvent("button_pressed", "brace_vergelijk", label,
                        requireContext());
            }
        });

        zoomTitleView = view.findViewById(R.id.zoomTitleView);
        zoomImageView = view.findViewById(R.id.zoomImageView);
        zoomHolder = view.findViewById(R.id.zoomHolder);
        // Tapping anywhere on the overlay closes it.
        zoomHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideZoomedImage();
            }
        });
        zoomSubholder = view.findViewById(R.id.zoomSubholder);
    }

    /**
     * The title is cleaned the same way as the analytics label, so the shown text and the logged
     * text match.
     */
    private void showZoomedImage(int titleRid, int imgRid) {
        String title = getString(titleRid);
        if (title.startsWith("-")) {
            title = title.substring(1).trim();
        }

        zoomTitleView.setText(title);
        // The size is given in pixels because getDimensionPixelSize has already converted the
        // dimension from its resource units.
        zoomTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize
                (R.dimen.dialog_custom_title_text_size_big));
        int width = getResources().getDimensionPixelOffset(R.dimen.zoom_holder_width);
        // A target height of 0 tells Picasso to scale the height so the image keeps its aspect
        // ratio at the given width.
        RequestCreator picasso = Picasso.get().load(imgRid).resize(width, 0);
        picasso.into(zoomImageView, new ENKImageUtil.SimpleCallback() {
            @Override
            public void onSuccess() {
                // The overlay becomes visible only after the image has been set, so it does not
                // open before its picture is in place.
                zoomHolder.setVisibility(View.VISIBLE);
                animateShow();
            }
        });
    }

    public void hideZoomedImage() {
        animateHide(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                zoomHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                zoomHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Still returns true while the hide animation runs, because the overlay becomes GONE only in
     * the end or cancel callback.
     */
    public boolean isZoomedImageDisplayed() {
        return zoomHolder.getVisibility() == View.VISIBLE;
    }

    /**
     * The panel grows from zero to full size over 300 ms while the overlay fades in. The alpha
     * animator has no explicit duration, so it uses the ValueAnimator default, which is also 300
     * ms.
     */
    public void animateShow() {
        float start = 0;
        float fin = 1;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(zoomSubholder, "scaleX", start, fin);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(zoomSubholder, "scaleY", start, fin);
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(zoomHolder, "alpha", start, fin);

        scaleX.setDuration(300L);
        scaleY.setDuration(300L);

        List<Animator> animList = new ArrayList<>();
        animList.add(scaleX);
        animList.add(scaleY);
        animList.add(bgAlpha);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animList);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.start();
    }

    /**
     * Mirrors animateShow, going from full size and opacity down to zero, and attaches the
     * caller's listener so work can follow the end or cancellation of the animation.
     */
    public void animateHide(Animator.AnimatorListener listener) {
        float start = 1;
        float fin = 0;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(zoomSubholder, "scaleX", start, fin);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(zoomSubholder, "scaleY", start, fin);
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(zoomHolder, "alpha", start, fin);

        scaleX.setDuration(300L);
        scaleY.setDuration(300L);

        List<Animator> animList = new ArrayList<>();
        animList.add(scaleX);
        animList.add(scaleY);
        animList.add(bgAlpha);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animList);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(listener);
        animSet.start();
    }


}
