/*
 * Lets the user pick three weekdays and a time for a reminder and hands the result to the hosting
 * activity. The fragment runs either as a dialog with Save and Cancel buttons or embedded as a
 * screen with a Save menu item, as getShowsDialog decides. Tapping the days or time field only
 * asks the host to open a picker. The host writes the answer back through setDaysOfWeek or
 * setHourMinute, which store it in the arguments bundle and refresh the fields. Text changes then
 * re-check whether saving is allowed, and saving first asks for the notification permission when
 * the mode needs it.
 */
package com.velvalio.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.util.Pair;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.interfaces.ENKReminderMode;
import com.velvalio.utils.Device;
import com.velvalio.utils.ENKPermissionUtil;
import com.velvalio.utils.ENKTimeUtil;

import nl.fenterex.versterkjeenkel.R;

public class ENKReminderDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = "com.velvalio.fragment.ENKReminderDialogFragment";

    /**
     * Marks "not chosen" for the hour and minute, and is the threshold the calendar event id must
     * exceed.
     */
    private static final int NO_VALUE = -1;
    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_DAYS_OF_WEEK = "extra_days_of_week";
    private static final String EXTRA_HOUR_OF_DAY = "extra_hour_of_day";
    private static final String EXTRA_MINUTE = "extra_minute";
    /**
     * canSave accepts a selection of exactly this many days, no more and no fewer.
     */
    private static final int REQUIRED_DAYS_COUNT = 3;
    /**
     * Implemented by the host activity. The two pick methods receive the current selection so a
     * picker can start from it, and onSaveReminder receives the final one.
     */
    public interface FragmentListener {
        public void onPickReminderDays(int mode, int[] daysOfWeek, int hourOfDay, int minute);
        public void onPickReminderTime(int mode, int[] daysOfWeek, int hourOfDay, int minute);
        public void onSaveReminder(int mode, int[] daysOfWeek, int hourOfDay, int minute);
        public void onDeleteReminder(int mode);
    }

    private String[] mDaysOfWeek;
    private EditText mDaysEditText;
    private EditText mTimeEditText;
    private View mDeleteReminderButton;

    /**
     * Set in onAttach and cleared in onDetach, so the click handlers that call it rely on the
     * fragment being attached.
     */
    private FragmentListener mFragmentListener;
    private int mMode;
    /**
     * Taken from getShowsDialog in onCreate, it decides whether the dialog button or the options
     * menu carries Save.
     */
    private boolean mIsDialog;

    /**
     * Registered in a field initializer because activity-result registration must happen before
     * the fragment is created. A grant saves at once, and a denial saves nothing.
     */
    private ActivityResultLauncher<String> requestNotificationPermission = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> {
            if (isGranted) {
                saveReminder();
            }
    });

    public static ENKReminderDialogFragment newInstance(int mode) {
        // Starts with no days and both time parts at NO_VALUE, so both fields open empty.
        return newInstance(mode, null, NO_VALUE, NO_VALUE);
    }

    public static ENKReminderDialogFragment newInstance(int mode, int[] daysOfWeek, int hourOfDay, int minute) {
        ENKReminderDialogFragment instance = new ENKReminderDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, mode);
        // A null array stands for no days chosen, and setDaysOfWeek replaces it later.
        args.putIntArray(EXTRA_DAYS_OF_WEEK, daysOfWeek);
        args.putInt(EXTRA_HOUR_OF_DAY, hourOfDay);
        args.putInt(EXTRA_MINUTE, minute);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsDialog = getShowsDialog();
        // Only the embedded form uses the options menu; in the dialog form the AlertDialog buttons
        // take its place.
        setHasOptionsMenu(!mIsDialog);
        // newInstance sets the arguments in every case, so they are read without a null check.
        mMode = getArguments().getInt(EXTRA_MODE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, so attaching to any other context fails at once
        // rather than at the first tap.
        if (context instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) context;
        } else {
            throw new IllegalStateException(context + " must implement " + FragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        mFragmentListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the AlertDialog, not a container, owns this view.
        View dialogView = inflater.inflate(R.layout.dialog_fragment_reminder, null);

        // Use a simple alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.reminder_set_dialog_title)
               .setView(dialogView)
               .setPositiveButton(R.string.reminder_set_dialog_positive, this)
               .setNegativeButton(R.string.reminder_set_dialog_negative, this);

        AlertDialog dialog = builder.create();
        // The dialog form wires its views here because the base onCreateView returns no view in
        // that form, and onViewCreated is then not called.
        initView(dialogView);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The embedded form inflates the same layout the dialog uses, this time into the given
        // container.
        return mIsDialog ?
                super.onCreateView(inflater, container, savedInstanceState) :
                inflater.inflate(R.layout.dialog_fragment_reminder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.reminder, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs after invalidateOptionsMenu, so the Save item's enabled state follows canSave.
        menu.findItem(R.id.action_save).setEnabled(canSave());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Save in the embedded form reuses the dialog button path. onClick ignores its
                // dialog argument, so a null getDialog() does no harm.
                onClick(getDialog(), AlertDialog.BUTTON_POSITIVE);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView(View view) {
        mDaysEditText = view.findViewById(R.id.days_edittext);
        mTimeEditText = view.findViewById(R.id.time_edittext);
        mDeleteReminderButton = view.findViewById(R.id.delete_reminder_button);
        mDeleteReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting is left entirely to the host; the fragment neither closes nor refreshes
                // itself here.
                mFragmentListener.onDeleteReminder(mMode);
            }
        });

        // getSelectedDaysText indexes this array by day number, so every stored day must be a
        // valid index into it.
        mDaysOfWeek = getResources().getStringArray(R.array.days_of_week);

        mDaysEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection from the arguments on each tap, so the picker sees whatever
                // setDaysOfWeek or setHourMinute last stored.
                int[] days = getArguments().getIntArray(EXTRA_DAYS_OF_WEEK);
                int hour = getArguments().getInt(EXTRA_HOUR_OF_DAY, NO_VALUE);
                int minute = getArguments().getInt(EXTRA_MINUTE, NO_VALUE);
                mFragmentListener.onPickReminderDays(mMode, days, hour, minute);
            }
        });

        mTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] days = getArguments().getIntArray(EXTRA_DAYS_OF_WEEK);
                int hour = getArguments().getInt(EXTRA_HOUR_OF_DAY, NO_VALUE);
                int minute = getArguments().getInt(EXTRA_MINUTE, NO_VALUE);
                mFragmentListener.onPickReminderTime(mMode, days, hour, minute);
            }
        });

        // One watcher serves both fields, so any text change, including those made by updateView,
        // re-runs the Save check.
        TextWatcher dialogButtonUpdaterWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                updateDialogButtons();
            }
        };

        mDaysEditText.addTextChangedListener(dialogButtonUpdaterWatcher);
        mTimeEditText.addTextChangedListener(dialogButtonUpdaterWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Comes after super.onStart because the dialog is shown there, and AlertDialog.getButton
        // returns null until the dialog is shown.
        updateDialogButtons();
        // Fills the fields from the arguments, which also carry picks made before a recreation.
        updateView();
    }

    private void updateDialogButtons() {
        if(!mIsDialog) {
            // The embedded form rebuilds the menu, and onPrepareOptionsMenu then applies canSave
            // to the Save item.
            getActivity().invalidateOptionsMenu();
        } else {
            boolean canSave = canSave();
            Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(canSave);
        }
    }

    private void updateView() {
        int[] daysOfWeek = getArguments().getIntArray(EXTRA_DAYS_OF_WEEK);
        int hourOfDay = getArguments().getInt(EXTRA_HOUR_OF_DAY, NO_VALUE);
        int minute = getArguments().getInt(EXTRA_MINUTE, NO_VALUE);

        mDaysEditText.setText(getSelectedDaysText(daysOfWeek));

        // The time shows only when both parts are set. If either one is NO_VALUE, the field is
        // cleared, which also disables saving.
        if(hourOfDay != NO_VALUE && minute != NO_VALUE) {
            mTimeEditText.setText(ENKTimeUtil.formatHourMinute(hourOfDay, minute));
        } else {
            mTimeEditText.setText(null);
        }

        // If the user has a local reminder or a calendar event id, give him/her the possibility to delete them
        Pair localDaysOfWeekHourOfDayAndMinute = SharedPrefs.getLocalReminderDayTimeSelection(getActivity());
        long calendarEventId = SharedPrefs.getCalendarEventId(getActivity());
        // An event id of 0 counts as a reminder, since any value above -1 passes this check.
        boolean hasReminder = localDaysOfWeekHourOfDayAndMinute != null || calendarEventId > NO_VALUE;
        mDeleteReminderButton.setVisibility(hasReminder ? View.VISIBLE : View.GONE);
    }

    private boolean canSave() {
        int[] selectedDays = getArguments().getIntArray(EXTRA_DAYS_OF_WEEK);
        // For example, days {1, 3, 5} with a time shown enable saving, while two days or an empty
        // time field do not.
        boolean isDaysSelectionValid = selectedDays != null && selectedDays.length == REQUIRED_DAYS_COUNT;
        // The time is judged by the field's text, which updateView sets only when both the stored
        // hour and minute are present.
        boolean isValidTimeSelected = !TextUtils.isEmpty(mTimeEditText.getText());

        return isDaysSelectionValid && isValidTimeSelected;
    }

    private String getSelectedDaysText(int[] selectedDays) {
        if (selectedDays == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int day : selectedDays) {
            // For days {0, 2}, the result is the entries at index 0 and index 2 joined by ", ";
            // the trailing separator is cut below.
            sb.append(mDaysOfWeek[day]);
            sb.append(", ");
        }
        // An empty array yields an empty string, while a null array yields null, which clears the
        // field.
        if (selectedDays.length > 0) {
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts. The negative button just lets the AlertDialog close.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // INTERNAL mode shows notifications, which need the notification permission
                if(mMode == ENKReminderMode.INTERNAL &&
                        !ENKPermissionUtil.hasPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                    // Here saving waits for the launcher's result instead of happening now.
                    requestNotificationPermission();
                } else {
                    saveReminder();
                }
                break;
            default:
                break;
        }
    }

    public void setHourMinute(int hour, int minute) {
        // Writing into the arguments keeps the pick across a recreation, since the fragment
        // manager saves and restores the arguments bundle.
        getArguments().putInt(EXTRA_HOUR_OF_DAY, hour);
        getArguments().putInt(EXTRA_MINUTE, minute);
        // Refreshing the fields fires the text watcher, which updates the Save button or menu
        // item.
        updateView();
    }

    public void setDaysOfWeek(int[] daysOfWeek) {
        getArguments().putIntArray(EXTRA_DAYS_OF_WEEK, daysOfWeek);
        updateView();
    }

    private void saveReminder() {
        int[] daysOfWeek = getArguments().getIntArray(EXTRA_DAYS_OF_WEEK);
        int hourOfDay = getArguments().getInt(EXTRA_HOUR_OF_DAY, NO_VALUE);
        int minute = getArguments().getInt(EXTRA_MINUTE, NO_VALUE);
        // Sends the stored values as they stand. The Save controls are enabled only while canSave
        // holds.
        mFragmentListener.onSaveReminder(mMode, daysOfWeek, hourOfDay, minute);
    }

    private void requestNotificationPermission() {
        // The system prompt is launched only where Device reports Tiramisu or later, and a grant
        // then saves through the launcher callback.
        if (Device.isGteAndroidTiramisu()) {
            requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }
}
