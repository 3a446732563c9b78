/*
 * Shows a 24-hour time picker for a reminder and reports the result to the host, which must
 * implement FragmentListener. The newInstance methods pack the mode, the optional days of the week
 * and the start time into the fragment arguments, and those arguments are the shared state:
 * onCreateDialog reads them to seed the picker, onTimeSet writes the picked time back into them,
 * and onClick reads them to report to the listener. The negative button, back or a tap outside
 * ends in onCancelTimePicker; setting a time ends in onReminderTimePicked.
 */
package com.velvalio.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.velvalio.interfaces.ENKReminderMode;

import java.util.Calendar;

import nl.fenterex.versterkjeenkel.R;

public class ENKTimePickerDialogFragment extends AppCompatDialogFragment implements
        DialogInterface.OnClickListener,
        TimePickerDialog.OnTimeSetListener {

    public static final String TAG = ENKTimePickerDialogFragment.class.getName();

    /**
     * Marks an hour or minute as absent: newInstance leaves it out, and onClick reports -1 when
     * nothing was stored.
     */
    private static final int NO_VALUE = -1;
    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_DAYS_OF_WEEK = "extra_days_of_week";
    private static final String EXTRA_HOUR_OF_DAY = "extra_hour_of_day";
    private static final String EXTRA_MINUTE = "extra_minute";

    private int mMode;

    private FragmentListener mFragmentListener;

    /**
     * Starts the picker at the current time with no days of the week, so the listener receives
     * null for daysOfWeek.
     */
    public static ENKTimePickerDialogFragment newInstance(final @ENKReminderMode int mode) {
        final Calendar cal = Calendar.getInstance();
        return newInstance(mode, null, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public static ENKTimePickerDialogFragment newInstance(final @ENKReminderMode int mode, final int[] daysOfWeek) {
        final Calendar cal = Calendar.getInstance();
        return newInstance(mode, daysOfWeek, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    /**
     * Passing NO_VALUE leaves that key out; for example (EXTERNAL, null, -1, 30) stores only
     * minute 30, so the dialog opens at the current hour and :30, and a cancel reports hour -1.
     */
    public static ENKTimePickerDialogFragment newInstance(final @ENKReminderMode int mode, final int[] daysOfWeek, final int hourOfDay, final int minute) {
        final ENKTimePickerDialogFragment fragment = new ENKTimePickerDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, mode);
        args.putIntArray(EXTRA_DAYS_OF_WEEK, daysOfWeek);
        if (hourOfDay != NO_VALUE) {
            args.putInt(EXTRA_HOUR_OF_DAY, hourOfDay);
        }
        if (minute != NO_VALUE) {
            args.putInt(EXTRA_MINUTE, minute);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public ENKTimePickerDialogFragment() {
        super();
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set through newInstance; without them getArguments() returns null and
        // this line throws.
        mMode = getArguments().getInt(EXTRA_MODE);
    }

    @Override
    public void onAttach(final @NonNull Context context) {
        super.onAttach(context);
        // Only a host context implementing FragmentListener is accepted; any other host fails with
        // an exception as soon as it attaches.
        if (context instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) context;
        } else {
            throw new IllegalStateException(context + " must implement " + FragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the detached fragment keeps no reference to the old activity.
        mFragmentListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(final @Nullable Bundle savedInstanceState) {
        final Calendar cal = Calendar.getInstance();
        final int hourOfDay = getArguments().getInt(EXTRA_HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        final int minute = getArguments().getInt(EXTRA_MINUTE, cal.get(Calendar.MINUTE));
        // The final true selects 24-hour mode, and passing this makes onTimeSet receive the picked
        // time.
        final TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.AppTheme_AlertDialog, this, hourOfDay, minute, true);
        // Routing the negative button to onClick lets a cancel reach the listener together with
        // the stored values.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), this);
        dialog.setTitle(null);
        return dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final int[] daysOfWeek = getArguments().getIntArray(EXTRA_DAYS_OF_WEEK);
        // Reports the values held in the arguments rather than the picker's current position; a
        // key that was never stored yields NO_VALUE.
        final int hourOfDay = getArguments().getInt(EXTRA_HOUR_OF_DAY, NO_VALUE);
        final int minute = getArguments().getInt(EXTRA_MINUTE, NO_VALUE);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                mFragmentListener.onReminderTimePicked(mMode, daysOfWeek, hourOfDay, minute);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mFragmentListener.onCancelTimePicker(mMode, daysOfWeek, hourOfDay, minute);
                break;
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Back presses and taps outside the dialog take the same path as the negative button, so
        // the listener is told of these cancels too.
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        final int[] daysOfWeek = getArguments().getIntArray(EXTRA_DAYS_OF_WEEK);
        // Saving the picked time into the arguments means a later onClick reports it, and a
        // recreated dialog reopens at it, because fragment arguments survive recreation.
        getArguments().putInt(EXTRA_HOUR_OF_DAY, hourOfDay);
        getArguments().putInt(EXTRA_MINUTE, minute);
        mFragmentListener.onReminderTimePicked(mMode, daysOfWeek, hourOfDay, minute);
    }

    public interface FragmentListener {
        /**
         * Notify the listener that the user has picked a reminder time
         * @param mode the picker mode used
         * @param daysOfWeek the days of the week the reminder applies to
         * @param hourOfDay the picked hour
         * @param minute the picked minute
         */
        void onReminderTimePicked(@ENKReminderMode final int mode, final int[] daysOfWeek, final int hourOfDay, final int minute);
        /**
         * Receives the stored time, not a newly picked one; either value can be -1 when no time
         * was stored.
         */
        void onCancelTimePicker(@ENKReminderMode final int mode, final int[] daysOfWeek, final int hourOfDay, final int minute);
    }
}
