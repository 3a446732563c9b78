/*
 * Shows one exercise's frame image, duration and bulleted text sections, and starts a video player
 * for it. The arguments carry the exercise and a variation index. onCreate logs an analytics
 * screen whose path depends on that index and on the host activity's set index, and keeps that
 * path so the play button can extend it. initUI, run from onCreateView, fills the layout and
 * appends the start position, action and variation sections in an order chosen by whether the
 * variation index fits the exercise's variation list.
 */
package com.velvalio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvalio.ENKExerciseDetailsActivity;
import com.velvalio.ENKVideoView;
import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.model.ENKExercise;
import com.velvalio.utils.ENKTimeUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import nl.fenterex.versterkjeenkel.R;

public class ENKExerciseDetailsFragment extends Fragment {

    private ENKExercise exercise;
    /**
     * -1 means no specific variation: every variation is listed, and the screen is tracked under
     * the general exercises path.
     */
    private int variationIndex = -1;
    private LinearLayout contentHolder;
    /**
     * Stays empty when a variation is given but the host has no set index, so in that case the
     * play button's path starts with "/".
     */
    private String analyticsString = "";

    public static ENKExerciseDetailsFragment newInstance(ENKExercise exercise, int variation) {
        ENKExerciseDetailsFragment fragment = new ENKExerciseDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("exercise", exercise);
        args.putInt("variation", variation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            exercise = getArguments().getParcelable("exercise");
            variationIndex = getArguments().getInt("variation");
        }
        if (variationIndex == -1) {
            analyticsString = "oefeningen/" + exercise.getName();
            EAnalyticsManager.trackScreen("oefeningen/" + exercise.getName(), requireActivity());
        } else {
            if (getActivity() != null && getActivity() instanceof ENKExerciseDetailsActivity) {
                int exerciseSetIndex = ((ENKExerciseDetailsActivity) getActivity()).exerciseSetIndex;
                if (exerciseSetIndex != -1) {
                    // Integer division: set indexes 0–2 give week 0, 3–5 give week 1, and so on.
                    // Week and set are tracked one-based.
                    int week = exerciseSetIndex / 3;
                    analyticsString = "mijnschema/oefeningen/week " + (week + 1) +
                            " set " + (exerciseSetIndex + 1) + "/" + exercise.getName();
                    EAnalyticsManager.trackScreen("mijnschema/oefeningen/week " + (week + 1) +
                                    " set " + (exerciseSetIndex + 1) + "/" + exercise.getName(),
                            requireActivity());
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.exercise_details_layout, container, false);
        initUI(content);
        return content;
    }

    public void initUI(View body) {
        contentHolder = body.findViewById(R.id.contentHolder);
        ImageView frame = body.findViewById(R.id.frame);
        if(exercise!=null && exercise.getFrame_image()!=null) {
            // The frame is a drawable name resolved at runtime within the app package;
            // getIdentifier returns 0 when no drawable of that name exists.
            int res = getResources().getIdentifier(exercise.getFrame_image(), "drawable", "nl.fenterex.versterkjeenkel");
            Picasso.get().load(res).into(frame);
        }

        ImageView play = body.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When hosted by the details activity, the exercise is taken from its current one
                // at tap time rather than from the arguments, and the field is overwritten with
                // it.
                if(getActivity() != null && getActivity() instanceof ENKExerciseDetailsActivity) {
                    exercise = ((ENKExerciseDetailsActivity)getActivity()).getCurrentExercise();
                }
                if(exercise == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ENKVideoView.class);
                intent.putExtra("video_name", exercise.getVideo_name());
                startActivity(intent);
                EAnalyticsManager.trackScreen(analyticsString + "/" + exercise.getVideo_name(), requireActivity());
            }
        });


        TextView duration = body.findViewById(R.id.duration_textview);
        // Without an exercise the method stops here, so the duration stays empty and no text
        // sections are added.
        if(exercise!=null) {
            duration.setText(ENKTimeUtil.formatDuration(exercise.getDuration_seconds()));
        } else {
            return;
        }

        // A valid index puts the chosen variation first. Otherwise the start position and action
        // come first and the variation section follows; with -1 it lists every variation, and with
        // an index past the list's end it is a titled section with no bullets.
        if(variationIndex > -1 && exercise.getVariation() != null && variationIndex < exercise.getVariation().size()) {
            addVariation(variationIndex);
            addStartPosition();
            addAction();
        } else {
            addStartPosition();
            addAction();
            addVariation(variationIndex);
        }
    }

    private void addStartPosition() {
        if(exercise!=null && exercise.getStartposition()!=null && !exercise.getStartposition().isEmpty()) {
            View section = createBulletPointSection(R.string.exercise_startposition_subtitle, exercise.getStartposition(),-1);
            contentHolder.addView(section);
        }
    }

    private void addAction() {
        if(exercise!=null && exercise.getAction()!=null && !exercise.getAction().isEmpty()) {
            View section = createBulletPointSection(R.string.exercise_action_subtitle, exercise.getAction(),-1);
            contentHolder.addView(section);
        }
    }

    private void addVariation(int index) {
        if(exercise!=null && exercise.getVariation()!=null && !exercise.getVariation().isEmpty()) {
            View section = createBulletPointSection(R.string.exercise_variation_subtitle, exercise.getVariation(),index);
            contentHolder.addView(section);
        }
    }

    /**
     * The variationIndex parameter shadows the field. -1 renders every string as a bullet; any
     * other value renders only the string at that position, and only if the list is long enough.
     */
    private View createBulletPointSection(int titleRes, List<String> contentStringList, int variationIndex) {
        View container = LayoutInflater.from(getContext()).inflate(R.layout.exercise_detail_titled_text_section, contentHolder, false);
        TextView title = container.findViewById(R.id.title);
        TextView content  = container.findViewById(R.id.content);
        title.setText(titleRes);

        StringBuilder builder = new StringBuilder();

        if( variationIndex != -1 ) {
            if(contentStringList.size()>variationIndex) {
                builder.append("• ").append(contentStringList.get(variationIndex));
                // Each bullet ends with CR LF, so the text always ends with a trailing line break.
                builder.append("\r\n");
            }
        } else {
            for( String contentString : contentStringList ) {
                builder.append("• ").append(contentString);
                builder.append("\r\n");
            }
        }
        content.setText(builder.toString());

        return container;
    }

}
