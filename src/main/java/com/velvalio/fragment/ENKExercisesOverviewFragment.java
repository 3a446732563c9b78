/*
 * Lists all exercises from DataManager, either as the general catalogue or, when an exercise set
 * is passed in, with that set's variants and a footer for marking the set done and stepping to
 * neighbouring sets. onCreate loads the data and logs the screen, and onActivityCreated builds the
 * adapter and the footer. Tapping a row opens the details activity at that position, passing the
 * set's variants and index when a set is present. Completion state is read from and written to
 * SharedPrefs' per-set list, looked up by set index.
 */
package com.velvalio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.velvalio.ENKExerciseDetailsActivity;
import com.velvalio.ENKWeekSetActivity;
import com.velvalio.adapters.ExercisesAdapter;
import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.cache.SharedPrefs;
import com.velvalio.data.DataManager;
import com.velvalio.model.ENKExercise;
import com.velvalio.model.ENKExerciseSet;
import com.velvalio.utils.ActivityUtils;

import java.util.ArrayList;

import nl.fenterex.versterkjeenkel.R;

public class ENKExercisesOverviewFragment extends ListFragment {

    private ArrayList<ENKExercise> exercises;
    /**
     * Null when no set was passed; this choice switches the whole fragment between catalogue mode
     * and set mode.
     */
    private ENKExerciseSet exerciseSet;
    private ExercisesAdapter mAdapter;

    public static ENKExercisesOverviewFragment newInstance(ENKExerciseSet exerciseSet) {
        ENKExercisesOverviewFragment fragment = new ENKExercisesOverviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("exercise_set", exerciseSet);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        exercises = DataManager.getInstance(getActivity()).getExercises();

        if (getArguments() != null) {
            exerciseSet = getArguments().getParcelable("exercise_set");
        }

        if (exerciseSet != null) {
            EAnalyticsManager.trackScreen("mijnschema/oefeningen", requireActivity());
        } else {
            EAnalyticsManager.trackScreen("oefeningen", requireActivity());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercises_overview_layout, container, false);
        initUI(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (exerciseSet == null) {
            mAdapter = new ExercisesAdapter(getActivity(), exercises);
        } else {
            mAdapter = new ExercisesAdapter(getActivity(), exercises, exerciseSet.getVariants());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footer = inflater.inflate(R.layout.list_footer_layout, getListView(), false);
            // The footer is added as not selectable, so taps on it never reach onListItemClick and
            // the positions there remain exercise rows.
            getListView().addFooterView(footer, null, false);

            TextView completedBtn = footer.findViewById(R.id.setCompleted);
            // An entry of 1 marks the set as done: the button is greyed out, loses its listener
            // and gets a different label. Any other value leaves it active.
            int completed = SharedPrefs.getExercisesSet(getActivity()).get(exerciseSet.getIndex());
            if (completed == 1) {
                completedBtn.setBackgroundResource(R.drawable.rounded_button_disabled);
                completedBtn.setOnClickListener(null);
                completedBtn.setText(getString(R.string.set_done_disabled_btn));
            } else {
                completedBtn.setBackgroundResource(R.drawable.app_button_red_selector);
                completedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the set completed before closing the screen. The logged path
                        // counts weeks of three sets, so index 5 gives "week 2 set 6/Klaar".
                        SharedPrefs.setExerciseCompleted(getActivity(), exerciseSet.getIndex());
                        close();
                        EAnalyticsManager.trackScreen(
                                "mijnschema/oefeningen/week " + (exerciseSet.getIndex()/3 + 1) +
                                        " set " + (exerciseSet.getIndex() + 1) + "/Klaar", requireActivity());
                    }
                });
            }

            TextView previousBtn = footer.findViewById(R.id.setPrevious);
            if(previousBtn != null) {
                // The layout may lack this button, hence the null check. It is active only for a
                // set index above 0.
                if (exerciseSet == null || exerciseSet.getIndex() <= 0) {
                    previousBtn.setBackgroundResource(R.drawable.rounded_button_disabled);
                    previousBtn.setOnClickListener(null);
                } else {
                    previousBtn.setBackgroundResource(R.drawable.app_button_red_selector);
                    previousBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (exerciseSet != null && exerciseSet.getIndex() > 0 && getActivity() instanceof ENKWeekSetActivity) {
                                ((ENKWeekSetActivity) getActivity()).openSet(exerciseSet.getIndex() - 1);
                            }
                        }
                    });
                }
            }

            TextView nextBtn = footer.findViewById(R.id.setNext);
            if(nextBtn != null) {
                // Next is disabled at the last entry of the stored set list. For example, with 12
                // entries index 11 disables it, while index 10 opens index 11.
                if (exerciseSet == null || exerciseSet.getIndex() >= SharedPrefs.getExercisesSet(getActivity()).size() - 1) {
                    nextBtn.setBackgroundResource(R.drawable.rounded_button_disabled);
                    nextBtn.setOnClickListener(null);
                } else {
                    nextBtn.setBackgroundResource(R.drawable.app_button_red_selector);
                    nextBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Bounds and host type are checked again at tap time, and nothing
                            // happens unless the host is ENKWeekSetActivity.
                            if (exerciseSet != null && exerciseSet.getIndex() < SharedPrefs.getExercisesSet(getActivity()).size() && getActivity() instanceof ENKWeekSetActivity) {
                                ((ENKWeekSetActivity) getActivity()).openSet(exerciseSet.getIndex() + 1);
                            }
                        }
                    });
                }
            }
        }

        setListAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(getActivity(), ENKExerciseDetailsActivity.class);
        // The row position is passed as the exercise index. In set mode the variants list and the
        // set index are passed as well.
        intent.putExtra("index", position);
        if (exerciseSet != null) {
            intent.putIntegerArrayListExtra("variation", exerciseSet.getVariants());
            intent.putExtra("exercise_set", exerciseSet.getIndex());
        }
        startActivity(intent);
    }

    private void initUI(View body) {

    }

    /**
     * Finishes the host activity first and then applies ActivityUtils' closing animation to it.
     */
    public void close() {
        getActivity().finish();
        ActivityUtils.closeAnimation(getActivity());
    }

}
