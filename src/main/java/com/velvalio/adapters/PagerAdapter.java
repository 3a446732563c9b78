/*
 * Supplies ENKExerciseDetailsFragment pages from a list of exercises, with an optional parallel
 * list of variation indices passed to each fragment. The page count is stored separately and must
 * be set by the caller to match the list. FragmentStatePagerAdapter asks for pages on demand
 * through getItem, and titles are the exercise names.
 */
package com.velvalio.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvalio.fragment.ENKExerciseDetailsFragment;
import com.velvalio.model.ENKExercise;

import java.util.ArrayList;

public class PagerAdapter extends FragmentStatePagerAdapter {

    private int count = 0;
    private ArrayList<ENKExercise> arrayObjects;
    private ArrayList<Integer> variants;

    //////////////////////////////////////////////////////////////
    // Lifecycle
    //////////////////////////////////////////////////////////////
    public PagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    //////////////////////////////////////////////////////////////
    // Callbacks
    //////////////////////////////////////////////////////////////
    @Override
    public Fragment getItem(int position) {
        if (arrayObjects != null) {
            // A null variants list, or a position past its end, passes -1 to the fragment instead;
            // e.g. variants of size 2 give -1 from position 2 on.
            if (variants != null && variants.size() > position) {
                return ENKExerciseDetailsFragment.newInstance(arrayObjects.get(position), variants.get(position));
            }
            return ENKExerciseDetailsFragment.newInstance(arrayObjects.get(position), -1);
        }
        // Without an exercise list no fragment is built.
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Must not exceed the size of arrayObjects, which getItem and getPageTitle index directly.
     */
    public void setCount(int count) {
        this.count = count;
    }

    //////////////////////////////////////////////////////////////
    // Accessors
    //////////////////////////////////////////////////////////////
    @Override
    public CharSequence getPageTitle(int position) {
        if (arrayObjects != null) {
            return arrayObjects.get(position).getName();
        }
        return "";
    }

    public ArrayList<ENKExercise> getArrayObjects() {
        return arrayObjects;
    }

    public void setArrayObjects(ArrayList<ENKExercise> arrayObjects) {
        this.arrayObjects = arrayObjects;
    }


    public ArrayList<Integer> getVariants() {
        return variants;
    }

    public void setVariants(ArrayList<Integer> variants) {
        this.variants = variants;
    }
}
