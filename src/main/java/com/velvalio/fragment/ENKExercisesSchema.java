/*
 * Shows the 24 exercise sets as an 8-week grid of three cells per week and lets the user open a
 * set, start the next one, reset progress, set a reminder and share the app. Progress lives in
 * SharedPrefs as a list of integers where 1 marks a done set; onResume reloads it, rebuilds the
 * table and recomputes the next-set button, so changes made in the set screen appear on return. A
 * reminder is either internal, from a stored local day/time selection, or external, tied to a
 * stored calendar event id. The external path asks for calendar permission first, then opens a
 * dialog on tablets or an activity for result on phones.
 */
package com.velvalio.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velvalio.ENKMainActivity;
import com.velvalio.ENKReminderActivity;
import com.velvalio.ENKUseExerciseSchedule;
import com.velvalio.ENKWeekSetActivity;
import com.velvalio.analytics.EAnalyticsManager;
import com.velvalio.cache.SharedPrefs;
import com.velvalio.dialogs.ENKUseExerciseScheduleDialog;
import com.velvalio.interfaces.ENKDialogShareCallback;
import com.velvalio.interfaces.ENKQuestionDialogInterface;
import com.velvalio.interfaces.ENKReminderMode;
import com.velvalio.ui.ENKQuestionAlertDialog;
import com.velvalio.ui.ENKShareAlertDialog;
import com.velvalio.ui.schema.SchemaCell;
import com.velvalio.ui.schema.SchemaWeekLabel;
import com.velvalio.utils.ActivityUtils;
import com.velvalio.utils.Device;
import com.velvalio.utils.ENKCalendarUtil;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import nl.fenterex.versterkjeenkel.R;

public class ENKExercisesSchema extends Fragment implements ENKDialogShareCallback, ENKReminderTargetAlertDialogFragment.FragmentListener {

    /**
     * Request code for the reminder activity; onActivityResult only reacts to this code.
     */
    private static final int REQUEST_CODE_SET_REMINDER = 123;
    /**
     * Permission request codes, matched against requestCode in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_SET_REMINDER_EXTERNAL = 18011;
    private static final int REQUEST_CODE_SET_REMINDER_INTERNAL = 18012;
    private static final int REQUEST_CODE_CLEAR_REMINDERS = 18013;
    private TableLayout table;
    /**
     * Done flags by 0-based set index, 1 meaning done; the list may be shorter than 24, and
     * missing entries count as undone.
     */
    private ArrayList<Integer> sets;
    private TextView startNextSetButton;
    private TextView mSetReminderButton;

    /**
     * Root view kept so onActivityResult has an anchor for its Snackbars.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the reset item to appear.
        setHasOptionsMenu(true);
        EAnalyticsManager.trackScreen("mijnschema", requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.exercises_schema_layout, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The calendar cleanup only runs once both calendar permissions are granted.
        if (hasCalendarReadWritePermission()) {
            ENKCalendarUtil.cleanCalendarEventIfRequired(getContext());
        }
        sets = SharedPrefs.getExercisesSet(getActivity());
        // initTable only appends rows, so the old rows must go first or every resume would
        // duplicate the grid.
        if (table != null) {
            table.removeAllViews();
        }
        initTable();
        updateReminderButton();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_reset) {
            resetSets();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK shows a confirmation, worded by reminder mode (INTERNAL, anything else
        // external). RESULT_ERROR shows a failure and RESULT_DELETED a removal, while
        // RESULT_CANCELED shows nothing.
        if (requestCode == REQUEST_CODE_SET_REMINDER) {
            if (resultCode == Activity.RESULT_OK) { // SET/CHANGED
                int message = (ENKReminderActivity.getMode(data) == ENKReminderMode.INTERNAL) ?
                        R.string.reminder_set_confirmation_internal :
                        R.string.reminder_set_confirmation_external;
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            } else if (resultCode == ENKReminderActivity.RESULT_ERROR) {
                Snackbar.make(view, R.string.reminder_set_failed_internal, Snackbar.LENGTH_SHORT).show();
            } else if (resultCode == ENKReminderActivity.RESULT_DELETED) {
                Snackbar.make(view, R.string.reminder_remove_confirmation, Snackbar.LENGTH_SHORT).show();
            }
        }
        // Runs for every request code, so the button reflects the stored reminder state after any
        // returned activity.
        updateReminderButton();
    }

    public void initUI(View rootView) {
        table = rootView.findViewById(R.id.table);
        mSetReminderButton = rootView.findViewById(R.id.setReminderButton);
        mSetReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: a stored local selection wins and takes the internal flow, then a
                // stored calendar event id (above -1) takes the external flow, and with neither
                // the user is asked to pick a target.
                Pair<int[], int[]> dates = SharedPrefs.getLocalReminderDayTimeSelection(getActivity());
                long eventId = SharedPrefs.getCalendarEventId(getActivity());
                if (dates != null) {
                    onSetReminderWithoutAgenda();
                } else if (eventId > -1) {
                    onSetReminderWithAgenda();
                } else {
                    ENKReminderTargetAlertDialogFragment.newInstance()
                            .show(getActivity().getSupportFragmentManager(), ENKReminderTargetAlertDialogFragment.TAG);
                }
                EAnalyticsManager.trackScreen("mijnschema/herinnering", requireActivity());
            }
        });

        TextView help = rootView.findViewById(R.id.howToUseButton);

        help.setText(getString(R.string.schema_help_button_title));
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tablets show the help as a dialog; phones open a full screen.
                if (Device.isTablet) {
                    ENKUseExerciseScheduleDialog.newInstance(getContext()).show();
                } else {
                    Intent intent = new Intent(getActivity(), ENKUseExerciseSchedule.class);
                    startActivity(intent);
                }
                EAnalyticsManager.trackScreen("mijnschema/gebruik", requireActivity());
            }
        });

        startNextSetButton = rootView.findViewById(R.id.startNextSetButton);
        startNextSetButton.setText(getString(R.string.schema_next_button_title));
        // The listener field is set when the fragment is constructed, so it is already non-null
        // here.
        startNextSetButton.setOnClickListener(onStartNextSetClickListener);
        updateReminderButton();
    }

    public void updateReminderButton() {

        long eventId = SharedPrefs.getCalendarEventId(getActivity());
        Pair<int[], int[]> localDates = SharedPrefs.getLocalReminderDayTimeSelection(getActivity());
        // Either kind of stored reminder counts as existing: the button switches to the edit title
        // with an outline style, otherwise it shows the filled set style.
        if (eventId > -1 || localDates != null) {
            mSetReminderButton.setTextColor(ContextCompat.getColor(mSetReminderButton.getContext(), R.color.app_general_color_black));
            mSetReminderButton.setText(R.string.schema_reminder_edit_button_title);
            mSetReminderButton.setBackgroundResource(R.drawable.app_button_red_outline_selector);
        } else {
            mSetReminderButton.setTextColor(ContextCompat.getColor(mSetReminderButton.getContext(), R.color.app_general_color_white));
            mSetReminderButton.setText(R.string.schema_reminder_button_title);
            mSetReminderButton.setBackgroundResource(R.drawable.app_button_red_selector);

        }
    }

    private void initTable() {

        int n = 0;
        // One listener serves all cells; openSet expects a 1-based set number and converts it
        // itself.
        View.OnClickListener onCellClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof SchemaCell) {
                    Log.e("TAG", " clicked ID: " + view.getId());
                    int id = ((SchemaCell) view).getSetNumber();
                    openSet(id);
                }
            }
        };

        // For row i and column j the index is n = i*3+j and the set number is n+1. For example,
        // i=2, j=1 gives index 7 and set 8, which is done only if the list has more than 7 entries
        // and entry 7 is 1.
        for (int i = 0; i < 8; i++) {
            TableRow row = new TableRow(getActivity());
            // Each row gets four children, one week label and three cells, against a weight sum of
            // 4.
            row.setWeightSum(4);
            row.addView(SchemaWeekLabel.fromXml(getContext(), row, (i + 1)));
            for (int j = 0; j < 3; j++) {
                n = i * 3 + j;
                int selection = n + 1;
                boolean isDone = sets.size() > n && sets.get(n) == 1;
                SchemaCell schemaCell = SchemaCell.fromXml(getContext(), row, selection, isDone);
                schemaCell.setOnClickListener(onCellClickListener);
                row.addView(schemaCell);
            }
            table.addView(row);
        }

        // -1 means no next set, as when every set is done. The completion dialog appears only
        // while its flag is unset. Both answers set the flag, so it does not return on the next
        // resume; resetSets clears it again.
        if (calculateNextSet() == -1) {
            disableNextSetButton();
            if (!SharedPrefs.isCompleteDialogDisplayed(getActivity())) {
                ENKQuestionAlertDialog.show(
                        getActivity(),
                        getString(R.string.schedule_alert_title_all_exercises_done),
                        getString(R.string.schedule_alert_description_all_exercises_done),
                        getString(R.string.schedule_alert_no_btn),
                        getString(R.string.schedule_alert_yes_btn),
                        new ENKQuestionDialogInterface() {
                            @Override
                            public void onDismiss() {
                                SharedPrefs.setCompleteDialogDisplayed(getActivity(), true);
                            }

                            @Override
                            public void onAccept() {
                                SharedPrefs.setCompleteDialogDisplayed(getActivity(), true);
                                // Accepting opens the share dialog with this fragment as callback,
                                // which leads to the share methods below.
                                ENKShareAlertDialog.show(getActivity(), getString(R.string.share_this_app), ENKExercisesSchema.this);
                            }
                        }
                );
            }
        } else {
            enableNextSetButton();
        }
    }

    /**
     * Returns the 0-based index of the first undone set after the last done one. Of the 24 sets,
     * those past the end of a shorter list count as undone, as in the table. If none is found, it
     * returns 0 when the first entry is undone or the list is empty, and -1 otherwise, including
     * for null. For example, [1,1,0,0] gives 2, [0,1,1] and [1,1,1] give 3, and 24 done sets give -1.
     */
    public int calculateNextSet() {
        int id = -1;

        if (sets == null) return id;
        if (sets.isEmpty()) return 0;

        // Scanning from the end picks the set after the last done one rather than an earlier gap.
        // For example, [1,0,1] gives 3, not 1. The i+1 < 24 limit stops a done 24th set (index 23)
        // from yielding an index past the grid.
        for (int i = sets.size() - 1; i >= 0; i--) {
            // A done set followed by an undone or not yet stored one: that one is next.
            if (sets.get(i) == 1 && i + 1 < 24 && (i + 1 >= sets.size() || sets.get(i + 1) == 0)) {
                return i + 1;
            }
            // Reached only when no done entry has an undone successor, so an undone first entry
            // means start at 0.
            if (i == 0 && sets.get(i) == 0) {
                return i;
            }
        }
        return id;
    }

    public void openSet(int set) {
        Intent intent = new Intent(getActivity(), ENKWeekSetActivity.class);
        // A positive set number becomes the 0-based extra, for example 5 gives 4. Zero or a
        // negative value is passed unchanged, so 0 and 1 both open index 0.
        intent.putExtra("set", (set > 0) ? (set - 1) : set);
        getActivity().startActivity(intent);
        ActivityUtils.openAnimation(getActivity());
    }

    public void disableNextSetButton() {
        startNextSetButton.setBackgroundResource(R.drawable.rounded_button_disabled);
        // A null listener makes the button inert; enableNextSetButton restores the shared
        // listener.
        startNextSetButton.setOnClickListener(null);
    }

    public void enableNextSetButton() {
        startNextSetButton.setBackgroundResource(R.drawable.app_button_red_selector);
        startNextSetButton.setOnClickListener(onStartNextSetClickListener);
    }

    View.OnClickListener onStartNextSetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("NEXT ID", "" + calculateNextSet());
            int nextSet = calculateNextSet();
            if (nextSet != -1) {
                // openSet takes the set number, one above the 0-based index.
                openSet(nextSet + 1);
            }
            // Tracked on every tap, even when no set is opened.
            EAnalyticsManager.trackScreen("mijnschema/start volgende set", requireActivity());
        }
    };

    @Override
    public void onTwitterShare() {

        String url = ENKMainActivity.appStoreUrl;
        // The share text is the success message, a space and the store link.
        String shareBody = getString(R.string.share_description_share_success) + " " + url;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");

        boolean found = false;

        // Lists the activities that accept plain-text ACTION_SEND and targets the first whose
        // package starts with the Twitter package name. If none is found, the tweet web intent is
        // opened with the text in its query string instead.
        List<ResolveInfo> resolveList = getActivity().getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolveList) {
            // find the twitter app's package name
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                sharingIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                found = true;
                break;
            }
        }

        if (found) {
            startActivity(sharingIntent);
        } else {
            String finalShare = "http://www.twitter.com/intent/tweet?text=" + getString(R.string.share_description_share_success) + "%20" + url;
            Intent tweetIntent = new Intent(Intent.ACTION_VIEW);
            tweetIntent.setData(Uri.parse(finalShare));
            startActivity(tweetIntent);

        }
    }

    @Override
    public void onFacebookShare() {

        String url = ENKMainActivity.appStoreUrl;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // Only the store link is sent; when no matching Facebook package handles the intent, a
        // toast is shown and nothing is sent.
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        boolean found = false;

        final List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (final ResolveInfo app : list) {
            if ((app.activityInfo.packageName.startsWith("com.facebook.katana"))) {
                intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                found = true;
                break;
            }
        }

        if (found) {

            startActivity(intent);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onEmailShare() {

        String url = ENKMainActivity.appStoreUrl;
        String shareBody = getString(R.string.share_description_share_success) + "\r\n" + url;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Started with a new-task flag through a chooser titled with the email string, so the user
        // picks the sending app.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("vnd.android.cursor.dir/email");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via_email)));
    }


    /**
     * Asks for confirmation first. Accepting clears the stored sets and the completion-dialog
     * flag, so finishing again shows that dialog anew, then reloads and rebuilds the table.
     * Dismissing changes nothing.
     */
    private void resetSets() {

        ENKQuestionAlertDialog.show(
                getActivity(),
                getString(R.string.alert_reset_title),
                getString(R.string.alert_reset_message),
                getString(R.string.alert_reset_cancel_btn),
                getString(R.string.alert_reset_ok_btn),
                new ENKQuestionDialogInterface() {

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onAccept() {
                        SharedPrefs.removeExercisesSets(getActivity());
                        SharedPrefs.setCompleteDialogDisplayed(getActivity(), false);
                        sets = SharedPrefs.getExercisesSet(getActivity());
                        if (table != null) {
                            table.removeAllViews();
                        }
                        initTable();
                        EAnalyticsManager.trackScreen("mijnschema/reset", requireActivity());
                    }
                }
        );

    }

    @Override
    public void onSetReminderWithAgenda() {
        // Check for read/write permission first
        if (hasCalendarReadWritePermission()) {
            onSetReminder(ENKReminderMode.EXTERNAL);
        } else {
            // Both calendar permissions are requested together; a grant resumes the external flow
            // through onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CODE_SET_REMINDER_EXTERNAL);
        }
    }

    @Override
    public void onSetReminderWithoutAgenda() {
        // The internal flow needs no calendar permission, so it starts at once.
        onSetReminder(ENKReminderMode.INTERNAL);
    }

    private boolean hasCalendarReadWritePermission() {
        Context context = requireContext();
        // Both read and write must be granted for true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Prefills the reminder editor from the local selection, else from the stored calendar event
     * read through ENKCalendarUtil, else opens it empty. Each prefill passes the first array and
     * the first two entries of the second array. Tablets show a dialog fragment; phones start the
     * reminder activity under REQUEST_CODE_SET_REMINDER, whose result onActivityResult shows.
     */
    private void onSetReminder(int mode) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        Pair<int[], int[]> dates = SharedPrefs.getLocalReminderDayTimeSelection(getActivity());
        long eventId = SharedPrefs.getCalendarEventId(getActivity());
        if (Device.isTablet) {
            ENKReminderDialogFragment dialog = null;
            if (dates != null) {
                dialog = ENKReminderDialogFragment.newInstance(mode, dates.first, dates.second[0], dates.second[1]);
            } else if (eventId > -1) {
                Pair<int[], int[]> eventDates = ENKCalendarUtil.getEventReminderDayTimeSelection(getActivity(), eventId);
                dialog = ENKReminderDialogFragment.newInstance(mode, eventDates.first, eventDates.second[0], eventDates.second[1]);
            } else {
                dialog = ENKReminderDialogFragment.newInstance(mode);
            }
            dialog.show(manager, ENKReminderDialogFragment.TAG);
        } else {
            if (dates != null) {
                ENKReminderActivity.startActivityForResult(this, REQUEST_CODE_SET_REMINDER, mode, dates.first, dates.second[0], dates.second[1]);
            } else if (eventId > -1) {
                Pair<int[], int[]> eventDates = ENKCalendarUtil.getEventReminderDayTimeSelection(getActivity(), eventId);
                ENKReminderActivity.startActivityForResult(this, REQUEST_CODE_SET_REMINDER, mode, eventDates.first, eventDates.second[0], eventDates.second[1]);
            } else {
                ENKReminderActivity.startActivityForResult(this, REQUEST_CODE_SET_REMINDER, mode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted READ_CALENDAR triggers follow-up; the request code decides whether the
        // external or internal flow restarts, and a denial does nothing.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if (permission.equals(Manifest.permission.READ_CALENDAR) && grantResult == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_CODE_SET_REMINDER_EXTERNAL:
                        onSetReminder(ENKReminderMode.EXTERNAL);
                        break;
                    case REQUEST_CODE_SET_REMINDER_INTERNAL:
                        onSetReminder(ENKReminderMode.INTERNAL);
                        break;
                    // No follow-up action for this code.
                    case REQUEST_CODE_CLEAR_REMINDERS:
                        break;
                }
            }
        }
    }
}
