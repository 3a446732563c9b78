/*
 * Supplies one ENKExercisesOverviewFragment for each ENKExerciseSet, with a page count the caller
 * sets apart from the list. Titles come from the position alone, not from the sets. They use the
 * same string resource and arithmetic as WeekSetAdapter rows, so pager titles and list labels
 * agree.
 */
package com.velvalio.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvalio.fragment.ENKExercisesOverviewFragment;
import com.velvalio.model.ENKExerciseSet;

import java.util.ArrayList;

import nl.fenterex.versterkjeenkel.R;

public class PagerAdapterWeekSet extends FragmentStatePagerAdapter {

    private int count = 0;
    private ArrayList<ENKExerciseSet> arrayObjects;

    //////////////////////////////////////////////////////////////
    // Lifecycle
    //////////////////////////////////////////////////////////////
    public PagerAdapterWeekSet(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    //////////////////////////////////////////////////////////////
    // Callbacks
    //////////////////////////////////////////////////////////////
    @Override
    public Fragment getItem(int position) {
        if (arrayObjects != null) {
            return ENKExercisesOverviewFragment.newInstance(arrayObjects.get(position));
        }
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Must not exceed the list size, since getItem indexes the list directly.
     */
    public void setCount(int count) {
        this.count = count;
    }

    //////////////////////////////////////////////////////////////
    // Accessors
    //////////////////////////////////////////////////////////////
    public CharSequence getPageTitle(Context context, int position) {
        return context.getString(R.string.exercise_variant_detail_format, (position / 3) + 1, position + 1);
    }

    public ArrayList<ENKExerciseSet> getArrayObjects() {
        return arrayObjects;
    }

    public void setArrayObjects(ArrayList<ENKExerciseSet> arrayObjects) {
        this.arrayObjects = arrayObjects;
    }
}
