/*
 * Shows a multi-choice dialog of the seven weekdays and reports the checked list positions back to
 * the hosting activity through FragmentListener. The factory methods pack a mode, an optional
 * preselection and an hour and minute into the arguments, and onCreateDialog builds the checklist
 * from them. Every checkbox toggle re-checks whether the positive button may be pressed. Both
 * buttons and a cancel read the current checks from the dialog's ListView and forward them, with
 * the unchanged mode, hour and minute, to the listener that onAttach requires the host to provide.
 */
package com.velvalio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Calendar;

import nl.fenterex.versterkjeenkel.R;

public class ENKDaysPickerDialogFragment extends AppCompatDialogFragment
        implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {

    @SuppressWarnings("unused")
    public static final String TAG = ENKDaysPickerDialogFragment.class.getName();

    private static final String EXTRA_MODE = "extra_mode";

    private static final String EXTRA_DAYS_OF_WEEK = "extra_days_of_week";

    private static final String EXTRA_HOUR_OF_DAY = "extra_hour_of_day";

    private static final String EXTRA_MINUTE = "extra_minute";

    /**
     * Sentinel for an hour or minute that is not stored: passing it to newInstance leaves that key
     * out, and onClick reads it back as the default.
     */
    private static final int NO_VALUE = -1;

    /**
     * The positive button is enabled only when exactly this many days are checked, neither fewer
     * nor more.
     */
    private static final int REQUIRED_DAYS_COUNT = 3;

    /**
     * Read from the arguments and never interpreted here, only handed back to the listener so the
     * host can tell which request a result belongs to.
     */
    private int mMode;
    private ListView mListView;

    private ENKDaysPickerDialogFragment.FragmentListener mFragmentListener;

    /**
     * Without a preselection the dialog opens with nothing checked, and the hour and minute
     * default to the device's current local time.
     */
    public static ENKDaysPickerDialogFragment newInstance(int mode) {
        Calendar calendar = Calendar.getInstance();
        return newInstance(mode, null, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    public static ENKDaysPickerDialogFragment newInstance(int mode, int[] selectedDaysOfWeeks) {
        Calendar calendar = Calendar.getInstance();
        return newInstance(mode, selectedDaysOfWeeks, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    public static ENKDaysPickerDialogFragment newInstance(int mode, int[] selectedDaysOfWeeks, int hourOfDay,
                                                          int minute) {
        ENKDaysPickerDialogFragment dialogFragment = new ENKDaysPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, mode);
        args.putIntArray(EXTRA_DAYS_OF_WEEK, selectedDaysOfWeeks);
        if (hourOfDay != NO_VALUE) {
            args.putInt(EXTRA_HOUR_OF_DAY, hourOfDay);
        }
        if (minute != NO_VALUE) {
            args.putInt(EXTRA_MINUTE, minute);
        }
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMode = getArguments().getInt(EXTRA_MODE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, so attaching to any other context fails
        // at once rather than at the first button press.
        if (!(context instanceof ENKDaysPickerDialogFragment.FragmentListener)) {
            throw new IllegalStateException(context + " must implement "
                    + ENKDaysPickerDialogFragment.FragmentListener.class.getSimpleName());
        }
        mFragmentListener = (ENKDaysPickerDialogFragment.FragmentListener) context;
    }

    @Override
    public void onDetach() {
        mFragmentListener = null;
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] selectedDaysOfWeek = getArguments().getIntArray(EXTRA_DAYS_OF_WEEK);
        // Days are list positions 0..6 in the days_of_week array
        boolean[] checkedDaysOfWeek = selectedDaysOfWeek != null ? new boolean[7] : null;
        if (checkedDaysOfWeek != null) {
            for (int day : selectedDaysOfWeek) {
                checkedDaysOfWeek[day] = true;
            }
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reminder_select_days_title)
                .setPositiveButton(R.string.reminder_select_days_dialog_positive, this)
                .setNegativeButton(R.string.reminder_select_days_dialog_negative, this)
                .setMultiChoiceItems(R.array.days_of_week, checkedDaysOfWeek, this)
                .create();

        mListView = alertDialog.getListView();
        // The dialog's buttons exist only once it is shown, so the first enable check is posted to
        // run after its views are set up. This keeps the positive button disabled until exactly
        // three days are checked, including when the preselection has a different size.
        mListView.getRootView().post(new Runnable() {
            @Override
            public void run() {
                updateDialogButtons();
            }
        });

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The selection, hour and minute are gathered for either button, so a negative press or a
        // cancel also hands the current checks to the listener.
        int[] daysOfWeek = getSelectedDaysOfWeek();
        int hourOfDay = getArguments().getInt(EXTRA_HOUR_OF_DAY, NO_VALUE);
        int minute = getArguments().getInt(EXTRA_MINUTE, NO_VALUE);
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                mFragmentListener.onCancelDayOfWeekPicker(mMode, daysOfWeek, hourOfDay, minute);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                mFragmentListener.onDaysOfWeekSelected(mMode, daysOfWeek, hourOfDay, minute);
                break;
        }
    }

    private int[] getSelectedDaysOfWeek() {
        int checkedCount = mListView.getCheckedItemCount();
        int[] days = new int[checkedCount];
        SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
        // getCheckedItemPositions keeps entries for items that were checked and then unchecked,
        // with the value false, so only true entries are copied. Keys come in ascending order, so
        // the result is sorted: checking 0, 2 and 4 and then unchecking 2 gives {0:true, 2:false,
        // 4:true}, a count of 2 and the result [0, 4].
        for (int i = 0, count = 0; i < checkedItemPositions.size(); i++) {
            int day = checkedItemPositions.keyAt(i);
            if (checkedItemPositions.get(day)) {
                days[count++] = day;
            }
        }
        return days;
    }

    private void updateDialogButtons() {
        int checkedItemCount = mListView.getCheckedItemCount();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        Button posButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        posButton.setEnabled(checkedItemCount == REQUIRED_DAYS_COUNT);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        updateDialogButtons();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or a touch outside the dialog is reported the same way as the negative
        // button, including the current checks.
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    public interface FragmentListener {
        void onDaysOfWeekSelected(int mode, int[] selectedDaysOfWeek, int selectedHourOfDay, int selectedMinute);

        void onCancelDayOfWeekPicker(int mode, int[] selectedDaysOfWeek, int selectedHourOfDay, int selectedMinute);
    }

}
