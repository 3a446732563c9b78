/*
 * Shows exercises as swipeable pages, plus a side list on layouts that include one, and keeps the
 * two in step. onCreate loads the exercises from DataManager, applies the start index and variant
 * list from the intent extras, and fills the pager adapter. After that, page changes update the
 * action bar title and the list highlight, and list taps move the pager. mViewPager, pagerAdapter
 * and mAdapter are shared by these listeners and by getCurrentExercise.
 */
package com.velvalio;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.velvalio.adapters.ExercisesAdapter;
import com.velvalio.adapters.PagerAdapter;
import com.velvalio.data.DataManager;
import com.velvalio.model.ENKExercise;
import com.velvalio.ui.ENKActionBar;
import com.velvalio.utils.Device;

import java.util.ArrayList;

import nl.fenterex.versterkjeenkel.R;

public class ENKExerciseDetailsActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private ENKActionBar actionBar;
    private PagerAdapter pagerAdapter;
    private int currentItemSelected;
    private ExercisesAdapter mAdapter;
    private ArrayList<ENKExercise> arrayObjects;
    private ArrayList<Integer> variants;

    /**
     * This stays -1 only when the intent has no extras at all; if extras exist without
     * exercise_set, getInt returns 0.
     */
    public int exerciseSetIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Device.setOrientation(this);

        setContentView(R.layout.exercise_details_activity_layout);

        arrayObjects = DataManager.getInstance(this).getExercises();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            variants = extras.getIntegerArrayList("variation");
            currentItemSelected = extras.getInt("index");

            exerciseSetIndex = extras.getInt("exercise_set");
        }

        // A null result becomes an empty list, so the pager count is 0 and getCurrentExercise
        // returns null.
        if (arrayObjects == null) {
            arrayObjects = new ArrayList<>();
        }

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerAdapter.setCount(arrayObjects.size());
        pagerAdapter.setArrayObjects(arrayObjects);
        pagerAdapter.setVariants(variants);

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentItemSelected);
        // The listener is registered before actionBar is assigned below, so the null check skips
        // page events that arrive before then. mAdapter stays null on layouts without the list
        // view.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int newPosition) {
                if (actionBar != null) {
                    actionBar.setTitle(pagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString());

                    if (mAdapter != null) {
                        mAdapter.selectedItem = newPosition;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        actionBar = new ENKActionBar();
        // The title comes from the page chosen by setCurrentItem above, so it matches the starting
        // exercise.
        actionBar.init(this, getSupportActionBar(), pagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString(), true);

        ListView listView = findViewById(R.id.list);

        // Only layouts that include the list get mAdapter; on other layouts it stays null and both
        // listeners skip it.
        if (listView != null) {
            initListView(listView);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setTitle(ActionBar actionbar) {
        if (actionbar != null) {
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView tv = (TextView) inflator.inflate(R.layout.action_bar_title_layout, null);
            tv.setText(pagerAdapter.getPageTitle(mViewPager.getCurrentItem()));
            actionbar.setCustomView(tv);


        }
    }

    /**
     * Back pops the replaced fragment, and the last two animations given to setCustomAnimations
     * play on that pop.
     */
    void addFragmentToStack(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void initListView(ListView listView) {
        // List rows map to pager pages by position, so this list must be in the same order as
        // arrayObjects.
        ArrayList<ENKExercise> arrayObjectsList = DataManager.getInstance(this).getExercises();

        if (variants != null) {
            mAdapter = new ExercisesAdapter(this, arrayObjectsList, variants);
        } else {
            mAdapter = new ExercisesAdapter(this, arrayObjectsList);
        }

        mAdapter.selectedItem = currentItemSelected;
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, final int position, long index) {
                // setCurrentItem fires onPageSelected only when the page actually changes. The
                // highlight is set here as well, so it updates even when the tapped row is already
                // the current page.
                mViewPager.setCurrentItem(position);
                mAdapter.selectedItem = position;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Nullable
    public ENKExercise getCurrentExercise() {
        ENKExercise exercise = null;

        // With an empty list, getCurrentItem is 0 and get(0) throws IndexOutOfBoundsException; the
        // catch turns that into a null return.
        try {
            exercise = arrayObjects.get(mViewPager.getCurrentItem());
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return exercise;
    }
}
