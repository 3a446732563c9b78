/*
 * Shows a swipeable pager with one overview fragment for each exercise set from DataManager, next
 * to a ListView built from the integers SharedPrefs returns. The pager and the list use the same
 * position index. Swiping a page moves the list highlight and scrolls the list, and tapping a row
 * moves the pager. Each side writes WeekSetAdapter.selectedItem and calls notifyDataSetChanged.
 * The action bar title is the pager adapter's formatted title for the current page and is rebuilt
 * on every page change. The starting page comes from the "set" int extra.
 */
package com.velvalio;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.velvalio.adapters.PagerAdapterWeekSet;
import com.velvalio.adapters.WeekSetAdapter;
import com.velvalio.cache.SharedPrefs;
import com.velvalio.data.DataManager;
import com.velvalio.model.ENKExerciseSet;
import com.velvalio.ui.ENKActionBar;
import com.velvalio.utils.ActivityUtils;
import com.velvalio.utils.Device;

import java.util.ArrayList;

import nl.fenterex.versterkjeenkel.R;

public class ENKWeekSetActivity extends AppCompatActivity {

    /**
     * Null until initListView runs, so the page listener and openSet check it before use.
     */
    private WeekSetAdapter mAdapter;
    private ViewPager mViewPager;
    private PagerAdapterWeekSet pagerAdapter;
    private ArrayList<ENKExerciseSet> variants;

    /**
     * Stays -1 when the intent has no extras, and ViewPager clamps a negative item to the first
     * page. If extras exist but lack "set", Bundle.getInt yields 0.
     */
    private int setIndex = -1;
    private ListView list;

    private ENKActionBar actionBar;

    //////////////////////////////////////////////////////////////
    // Lifecycle
    //////////////////////////////////////////////////////////////


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Device.setOrientation(this);

        setContentView(R.layout.week_set_layout);

        DataManager dm = DataManager.getInstance(this);
        variants = dm.getVariants();

        // An empty list gives the pager zero pages instead of failing on size() below.
        if (variants == null) {
            variants = new ArrayList<ENKExerciseSet>();
        }

        pagerAdapter = new PagerAdapterWeekSet(getSupportFragmentManager());
        // The pager reports this stored count, not the list's size, so both setters are needed.
        pagerAdapter.setCount(variants.size());
        pagerAdapter.setArrayObjects(variants);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setIndex = extras.getInt("set");
        }

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);

        // Runs before the listener is added, so this first jump triggers no onPageSelected; the
        // title and list selection are taken from getCurrentItem later instead.
        mViewPager.setCurrentItem(setIndex);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // actionBar is assigned only after this listener is registered, so a page change
                // before that updates neither the title nor the list.
                if (actionBar != null) {
                    actionBar.setTitle(pagerAdapter.getPageTitle(ENKWeekSetActivity.this, mViewPager.getCurrentItem()).toString());

                    if (mAdapter != null && list != null) {
                        mAdapter.selectedItem = position;
                        mAdapter.notifyDataSetChanged();
                        list.smoothScrollToPosition(position);
                    }
                }
            }
        });

        initUI();
        setFonts();

        actionBar = new ENKActionBar();
        // Built after setCurrentItem so the first title matches the starting page; for example,
        // extra set=4 formats the title with 2 and 5.
        actionBar.init(this, getSupportActionBar(), pagerAdapter.getPageTitle(this, mViewPager.getCurrentItem()).toString(), true);

        list = findViewById(R.id.list);
        if (list != null) {
            initListView(list);
        }
    }


    //////////////////////////////////////////////////////////////
    // Callbacks
    //////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button ends the activity the same way as back: finish, then
            // ActivityUtils.closeAnimation.
            case android.R.id.home:
                finish();
                ActivityUtils.closeAnimation(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        ActivityUtils.closeAnimation(this);
    }

    //////////////////////////////////////////////////////////////
    // Accessors
    //////////////////////////////////////////////////////////////
    public void initUI() {
    }

    public void setFonts() {
    }

    /**
     * Needs the pager to already have its adapter, since the initial highlight is read from its
     * current item.
     */
    public void initListView(final ListView list) {

        ArrayList<Integer> exercisesSet = SharedPrefs.getExercisesSet(this);

        mAdapter = new WeekSetAdapter(this, exercisesSet);
        mAdapter.selectedItem = mViewPager.getCurrentItem();

        list.setAdapter(mAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                // When the page actually changes, onPageSelected also runs, repeating the
                // selection and scrolling the list to the tapped row.
                mViewPager.setCurrentItem(index);

                mAdapter.selectedItem = index;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Can be called before the list exists, because the adapter is null-checked; the pager then
     * moves alone.
     */
    public void openSet(int position) {
        mViewPager.setCurrentItem(position);
        if (mAdapter != null) {
            mAdapter.selectedItem = position;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the current page index is outside variants, e.g. an empty list where
     * get(0) throws and the exception is printed.
     */
    public ENKExerciseSet getCurrentExerciseSet() {
        ENKExerciseSet set = null;
        try {
            set = variants.get(mViewPager.getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return set;
    }


}
