/*
 * Hosts the reminder editor and carries out what it asks for. Static helpers put mode, days, hour
 * and minute into intent extras, and onCreate hands these to ENKReminderDialogFragment. That
 * fragment opens the time and day pickers through this activity, whose callbacks push the picked
 * values back into it; it then asks for a save or a delete. Saving writes a calendar event in
 * EXTERNAL mode or local alarms otherwise, with state kept in SharedPrefs, and the activity
 * finishes with a result code.
 */
package com.velvalio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.fragment.ENKDaysPickerDialogFragment;
import com.velvalio.fragment.ENKReminderDialogFragment;
import com.velvalio.fragment.ENKTimePickerDialogFragment;
import com.velvalio.interfaces.ENKReminderMode;
import com.velvalio.ui.ENKActionBar;
import com.velvalio.utils.ENKAlarmUtil;
import com.velvalio.utils.ENKCalendarUtil;

import java.util.List;

import nl.fenterex.versterkjeenkel.R;

public class ENKReminderActivity extends AppCompatActivity implements ENKReminderDialogFragment.FragmentListener,
        ENKTimePickerDialogFragment.FragmentListener,
        ENKDaysPickerDialogFragment.FragmentListener {

    /**
     * Marks hour and minute as not given. The launch helpers without a time pass this value
     * together with a null days array.
     */
    private static final int NO_VALUE = -1;
    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_DAYS_OF_WEEK = "extra_days_of_week";
    private static final String EXTRA_HOUR_OF_DAY = "extra_hour_of_day";
    private static final String EXTRA_MINUTE = "extra_minute";

    /**
     * These differ from RESULT_OK (-1) and RESULT_CANCELED (0). Closing with Home sets no result,
     * so the caller then sees RESULT_CANCELED.
     */
    public static final int RESULT_DELETED = 1;
    public static final int RESULT_ERROR = 2;

    private ENKReminderDialogFragment mReminderFragment;

    public static void startActivity(Activity activity, int mode) {
        activity.startActivity(createIntent(activity, mode));
    }

    public static void startActivity(Fragment fragment, int mode) {
        fragment.startActivity(createIntent(fragment.getActivity(), mode));
    }

    public static void startActivity(Activity activity, int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        activity.startActivity(createIntent(activity, mode, daysOfWeek, hourOfDay, minute));
    }

    public static void startActivity(Fragment fragment, int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        fragment.startActivity(createIntent(fragment.getActivity(), mode, daysOfWeek, hourOfDay, minute));
    }

    public static void startActivityForResult(Activity activity, int requestCode, int mode) {
        activity.startActivityForResult(createIntent(activity, mode), requestCode);
    }

    public static void startActivityForResult(Fragment fragment, int requestCode, int mode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), mode), requestCode);
    }

    public static void startActivityForResult(Activity activity, int requestCode, int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        activity.startActivityForResult(createIntent(activity, mode, daysOfWeek, hourOfDay, minute), requestCode);
    }

    public static void startActivityForResult(Fragment fragment, int requestCode, int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), mode, daysOfWeek, hourOfDay, minute), requestCode);
    }

    private static Intent createIntent(Context context, int mode) {
        return createIntent(context, mode, null, NO_VALUE, NO_VALUE);
    }

    /**
     * All four extras are written every time, a null days array included, so the fragment receives
     * the same set of values whichever helper launched it.
     */
    private static Intent createIntent(Context context, int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        return new Intent(context, ENKReminderActivity.class)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_DAYS_OF_WEEK, daysOfWeek)
                .putExtra(EXTRA_HOUR_OF_DAY, hourOfDay)
                .putExtra(EXTRA_MINUTE, minute);
    }

    /**
     * A missing mode reads as EXTERNAL, the calendar mode.
     */
    public static int getMode(Intent data) {
        // This works on result data because setResult hands back the launching intent, which still
        // carries EXTRA_MODE.
        return data.getIntExtra(EXTRA_MODE, ENKReminderMode.EXTERNAL);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.reminder_set_dialog_title);
        new ENKActionBar().init(this, getSupportActionBar(), getTitle(), true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_24dp);

        // On first creation the fragment is built from the extras. After a recreation the fragment
        // manager has already restored it, so it is looked up by tag; this keeps mReminderFragment
        // pointing at the live instance that the picker callbacks update.
        if (null == savedInstanceState) {
            final Intent intent = getIntent();
            mReminderFragment = ENKReminderDialogFragment.newInstance(
                    intent.getIntExtra(EXTRA_MODE, ENKReminderMode.EXTERNAL),
                    intent.getIntArrayExtra(EXTRA_DAYS_OF_WEEK),
                    intent.getIntExtra(EXTRA_HOUR_OF_DAY, NO_VALUE),
                    intent.getIntExtra(EXTRA_MINUTE, NO_VALUE));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mReminderFragment, ENKReminderDialogFragment.TAG)
                    .commit();
        } else {
            mReminderFragment = (ENKReminderDialogFragment) getSupportFragmentManager().findFragmentByTag(ENKReminderDialogFragment.TAG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPickReminderTime(int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        // The picker starts from the current values, and its outcome arrives through the
        // FragmentListener methods implemented below.
        ENKTimePickerDialogFragment.newInstance(mode, daysOfWeek, hourOfDay, minute)
                .show(getSupportFragmentManager(), ENKTimePickerDialogFragment.TAG);
    }

    @Override
    public void onPickReminderDays(int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        ENKDaysPickerDialogFragment.newInstance(mode, daysOfWeek, hourOfDay, minute)
                .show(getSupportFragmentManager(), ENKDaysPickerDialogFragment.TAG);
    }

    @Override
    public void onSaveReminder(int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        // EXTERNAL mode stores the reminder as a calendar event, otherwise local alarms are used
        if (mode == ENKReminderMode.EXTERNAL) {
            long oldEventId = SharedPrefs.getCalendarEventId(this);
            // A negative stored id counts as no event yet, so a new one is added; otherwise the
            // stored id is passed along.
            if (oldEventId < 0) {
                ENKCalendarUtil.addEventToCalendar(this, daysOfWeek, hourOfDay, minute);
            } else {
                ENKCalendarUtil.addEventToCalendar(this, oldEventId, daysOfWeek, hourOfDay, minute);
            }
        } else {
            // Without exact-alarm permission nothing is scheduled, and the caller gets
            // RESULT_ERROR.
            if (!ENKAlarmUtil.canScheduleExactAlarms(this)) {
                setResult(RESULT_ERROR, getIntent());
                finish();
                return;
            }

            // A stored day/time selection means alarms were set earlier. Their data is read first,
            // because deleteLocalAlarms clears it from SharedPrefs. The old alarms are then
            // cancelled, and the list is handed to setAlarms with the new times.
            if (SharedPrefs.getLocalReminderDayTimeSelection(this) == null) {
                ENKAlarmUtil.setAlarms(this, daysOfWeek, hourOfDay, minute);
            } else {
                List<Pair<Integer, Long>> alarms = SharedPrefs.getLocalReminderAlarmData(this);
                deleteLocalAlarms(alarms);
                ENKAlarmUtil.setAlarms(this, alarms, daysOfWeek, hourOfDay, minute);
            }
        }
        // Returning getIntent() lets the caller read the mode with getMode.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Cancels the given alarms, then drops both the alarm data and the day/time selection, so a
     * later save takes the fresh setAlarms path.
     */
    private void deleteLocalAlarms(List<Pair<Integer, Long>> alarms) {
        ENKAlarmUtil.deleteAlarms(this, alarms);
        SharedPrefs.removeLocalReminderAlarmData(this);
        SharedPrefs.removeLocalReminderDayTimeSelection(this);
    }

    /**
     * Removes the calendar event, then forgets its id in SharedPrefs.
     */
    private void deleteExternalReminders(long eventId) {
        ENKCalendarUtil.deleteCalendarEvent(this, eventId);
        SharedPrefs.removeCalendarEventId(this);
    }

    @Override
    public void onDeleteReminder(int mode) {
        // Only the store that matches the mode is cleared; a reminder kept in the other store is
        // left as it is.
        if (mode == ENKReminderMode.EXTERNAL) {
            deleteExternalReminders(SharedPrefs.getCalendarEventId(this));

        } else {
            deleteLocalAlarms(SharedPrefs.getLocalReminderAlarmData(this));
        }
        setResult(RESULT_DELETED, getIntent());
        finish();
    }

    @Override
    public void onCancelTimePicker(int mode, int[] daysOfWeek, int hourOfDay, int minute) {

    }

    @Override
    public void onReminderTimePicked(int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        // This only updates the open editor; nothing is stored until onSaveReminder runs.
        mReminderFragment.setHourMinute(hourOfDay, minute);
    }

    @Override
    public void onCancelDayOfWeekPicker(int mode, int[] daysOfWeek, int hourOfDay, int minute) {

    }

    @Override
    public void onDaysOfWeekSelected(int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        // As with the time, the new days only reach the editor here.
        mReminderFragment.setDaysOfWeek(daysOfWeek);
    }
}
