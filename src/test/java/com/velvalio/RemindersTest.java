/*
 * Covers the exercise-schedule reminders: a recurring calendar event with an alert, or a series of
 * exact local alarms. Phones edit reminders in ENKReminderActivity, which returns a result to
 * main; tablets edit them in dialogs on the schedule itself. Shared preferences hold the calendar
 * event id, or the local alarm list and the day-and-time selection, and tests read them to check
 * saves, edits and deletes. Further tests cover the alarm notification's stop and snooze actions,
 * rescheduling on boot, and dropping a stored calendar event whose occurrences are over. The
 * expected counts follow completed exercises: 24 with none done, 23 with exercise 0 done, 20 with
 * 0 to 3 done.
 */
package com.velvalio;

import static com.velvalio.AppTestSupport.findByText;
import static com.velvalio.AppTestSupport.idle;
import static com.velvalio.AppTestSupport.latestDialog;
import static com.velvalio.AppTestSupport.message;
import static com.velvalio.AppTestSupport.openFromDrawer;
import static com.velvalio.AppTestSupport.pickItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.receiver.ENKAlarmBroadcastReceiver;
import com.velvalio.receiver.ENKBootReceiver;
import com.velvalio.utils.ENKAlarmUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.calendar.DeviceCalendarProvider;
import nl.fenterex.versterkjeenkel.R;

/**
 * Jobs 15 to 19: reminders in the device calendar or with local alarms, the alarm's notification,
 * reboots and the clean-up of a past calendar event.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * The calendar target needs both permissions; a test that grants only one of them expects the
     * denial dialog.
     */
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    private Application app;
    private ENKMainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Registers the calendar provider under the CalendarContract authority, so calendar queries
     * and inserts reach it. Tests that skip this have no calendar on the device, which the
     * no-calendar case depends on.
     */
    private void registerCalendar() {
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
    }

    private void openSchedule() {
        main = Robolectric.buildActivity(ENKMainActivity.class).setup().get();
        openFromDrawer(main, R.string.menu_exercises_schema);
    }

    private TextView reminderButton() {
        return main.findViewById(R.id.setReminderButton);
    }

    /** The schedule's reminder button, then a choice in the target dialog. */
    private void chooseTarget(int target) {
        // Target 0 is the device calendar and 1 is local alarms, as used throughout these tests.
        reminderButton().performClick();
        idle(0);
        pickItem(latestDialog(), target);
    }

    private ScheduledAlarm[] alarms() {
        // Returned in the order the alarm manager shadow lists them; tests that read element 0
        // depend on that order.
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms().toArray(new ScheduledAlarm[0]);
    }

    /** Picks days in the days picker and confirms; OK is allowed at exactly three days. */
    private static void pickDays(int... days) {
        idle(0);
        AlertDialog picker = latestDialog();
        idle(0);
        // The list is read only after idling, because getChildAt needs the dialog's rows to exist
        // before they can be clicked.
        ListView list = picker.getListView();
        Button ok = picker.getButton(DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < days.length; i++) {
            // The day index serves as view, position and id, so index 0 is Monday, as the BYDAY
            // checks in the calendar tests show.
            list.performItemClick(list.getChildAt(days[i]), days[i], days[i]);
            // OK must stay disabled after the first and second pick and become enabled on the
            // third; a call with fewer than three days never enables OK, and its final click then
            // has no effect.
            assertEquals(i == 2, ok.isEnabled());
        }
        ok.performClick();
        idle(0);
    }

    private static void pickTime(int hour, int minute) {
        idle(0);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the picker itself and then confirmed, which is what fills the
        // editor's time field.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Opens the phone editor with the intent the schedule started. */
    private ENKReminderActivity editor(Intent intent) {
        // Building the editor from the very intent main started means it receives the mode, days
        // and time extras that main put there.
        ENKReminderActivity editor = Robolectric.buildActivity(ENKReminderActivity.class, intent).setup().get();
        idle(0);
        return editor;
    }

    /**
     * The save action's view in the editor's action bar; it is disabled until both days and a time
     * are set.
     */
    private static View save(ENKReminderActivity editor) {
        return editor.findViewById(R.id.action_save);
    }

    /**
     * Reads the recurrence rule, start and last date of a single event; an empty cursor means the
     * event is gone, and callers close it with try-with-resources.
     */
    private static Cursor event(long id) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(Events.CONTENT_URI, id), new String[]{Events.RRULE, Events.DTSTART, Events.LAST_DATE}, null, null, null);
    }

    private void returnResult(Intent request, ENKReminderActivity editor) {
        // Passes the editor's result code and data back to main as if the editor had returned,
        // then idles so main can update the confirmation text and the button label.
        shadowOf(main).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(0);
    }

    /**
     * With exercise 0 done the event repeats 23 times. Days 0, 2 and 4 become MO, WE and FR, and
     * the rule's week start may be any of the three. Save stays disabled until both days and a
     * time are set. Editing reopens the editor with the days, hour and minute read back from the
     * event. Deleting removes the event, clears the stored id back to -1 and returns
     * RESULT_DELETED, after which the button reads set again.
     */
    @Test
    public void calendarReminderIsSavedEditedAndDeletedOnPhones() {
        registerCalendar();
        shadowOf(app).grantPermissions(CALENDAR);
        SharedPrefs.setExerciseCompleted(app, 0);
        openSchedule();
        chooseTarget(0);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(ENKReminderActivity.class.getName(), request.getComponent().getClassName());

        ENKReminderActivity editor = editor(request);
        assertFalse(save(editor).isEnabled());
        assertEquals(View.GONE, editor.findViewById(R.id.delete_reminder_button).getVisibility());
        editor.findViewById(R.id.days_edittext).performClick();
        pickDays(0, 2, 4);
        assertFalse(save(editor).isEnabled());
        editor.findViewById(R.id.time_edittext).performClick();
        pickTime(7, 30);
        assertEquals("07:30", ((EditText) editor.findViewById(R.id.time_edittext)).getText().toString());
        assertTrue(save(editor).isEnabled());
        save(editor).performClick();
        assertTrue(editor.isFinishing());

        long id = SharedPrefs.getCalendarEventId(app);
        try (Cursor event = event(id)) {
            assertTrue(event.moveToFirst());
            assertTrue(event.getString(0).matches("FREQ=WEEKLY;COUNT=23;WKST=(MO|WE|FR);BYDAY=MO,WE,FR"));
        }
        try (Cursor reminder = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders.METHOD}, CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{"" + id}, null)) {
            assertTrue(reminder.moveToFirst());
            assertEquals(CalendarContract.Reminders.METHOD_ALERT, reminder.getInt(0));
        }
        // Main only changes the confirmation text and the button label once it receives the
        // editor's result.
        returnResult(request, editor);
        assertNotNull(findByText(main.getWindow().getDecorView(), main.getString(R.string.reminder_set_confirmation_external)));
        assertEquals(main.getString(R.string.schema_reminder_edit_button_title), reminderButton().getText().toString());

        // Edit: the editor opens filled in from the event.
        reminderButton().performClick();
        request = shadowOf(main).getNextStartedActivity();
        assertArrayEquals(new int[]{0, 2, 4}, request.getIntArrayExtra("extra_days_of_week"));
        assertEquals(7, request.getIntExtra("extra_hour_of_day", -1));
        assertEquals(30, request.getIntExtra("extra_minute", -1));
        editor = editor(request);
        assertTrue(((EditText) editor.findViewById(R.id.days_edittext)).getText().toString().startsWith("Maandag, Woensdag, Vrijdag"));
        editor.findViewById(R.id.delete_reminder_button).performClick();
        assertEquals(ENKReminderActivity.RESULT_DELETED, shadowOf(editor).getResultCode());
        try (Cursor event = event(id)) {
            assertFalse(event.moveToFirst());
        }
        assertEquals(-1, SharedPrefs.getCalendarEventId(app));
        returnResult(request, editor);
        assertEquals(main.getString(R.string.schema_reminder_button_title), reminderButton().getText().toString());
    }

    @Test
    public void calendarTargetAsksPermissionsAndNeedsACalendar() {
        openSchedule();
        reminderButton().performClick();
        idle(0);
        AlertDialog target = latestDialog();
        pickItem(target, 0);
        assertArrayEquals(CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // A result with one permission granted and one denied still counts as a denial and must
        // bring up the denial dialog.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, CALENDAR,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle(0);
        assertEquals(main.getString(R.string.dialog_permission_calendar_denied_message), message(latestDialog()));
        latestDialog().dismiss();

        // With the permissions but no calendar on the device.
        shadowOf(app).grantPermissions(CALENDAR);
        pickItem(target, 0);
        assertEquals(main.getString(R.string.reminder_target_dialog_no_calendars), ShadowToast.getTextOfLatestToast());
        assertTrue(target.isShowing());

        // A stored event edited without the permissions: the schedule asks for both.
        shadowOf(app).denyPermissions(CALENDAR);
        SharedPrefs.setCalendarEventId(app, 1);
        reminderButton().performClick();
        assertArrayEquals(CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * On tablets the editor is a dialog: its save button starts disabled, and after the time
     * picker closes the latest dialog is the editor again. With no exercise done the event repeats
     * 24 times, and days 1, 3 and 5 map to TU, TH and SA.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void calendarReminderIsSavedThroughTheDialogsOnTablets() {
        registerCalendar();
        shadowOf(app).grantPermissions(CALENDAR);
        openSchedule();
        chooseTarget(0);
        AlertDialog editor = latestDialog();
        Button save = editor.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(save.isEnabled());
        editor.findViewById(R.id.days_edittext).performClick();
        idle(0);
        pickDays(1, 3, 5);
        latestDialog().findViewById(R.id.time_edittext).performClick();
        idle(0);
        pickTime(18, 5);
        editor = latestDialog();
        assertEquals("18:05", ((EditText) editor.findViewById(R.id.time_edittext)).getText().toString());
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        try (Cursor event = event(SharedPrefs.getCalendarEventId(app))) {
            assertTrue(event.moveToFirst());
            assertTrue(event.getString(0).endsWith(";BYDAY=TU,TH,SA"));
            assertTrue(event.getString(0).contains("COUNT=24;"));
        }
        assertNotNull(findByText(main.getWindow().getDecorView(), main.getString(R.string.reminder_set_confirmation_external)));
        assertEquals(main.getString(R.string.schema_reminder_edit_button_title), reminderButton().getText().toString());
    }

    /**
     * With exercises 0 to 3 done, 20 alarms are set; the first stored pair carries index 4 and the
     * same trigger time as the first scheduled alarm. Days 0, 3 and 6 give Monday, Thursday and
     * Sunday at 20:00. Saving a new time still leaves 20 alarms, all at 9 o'clock, so the old
     * alarms are replaced rather than added to. Deleting cancels every alarm and clears both
     * stored values.
     */
    @Test
    public void localAlarmsAreScheduledReplacedAndDeleted() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        for (int i = 0; i < 4; i++) SharedPrefs.setExerciseCompleted(app, i);
        openSchedule();
        chooseTarget(1);
        Intent request = shadowOf(main).getNextStartedActivity();
        // The mode extra read back from the started intent must be 1, matching the local-alarm
        // target.
        assertEquals(1, ENKReminderActivity.getMode(request));
        ENKReminderActivity editor = editor(request);
        editor.findViewById(R.id.days_edittext).performClick();
        pickDays(0, 3, 6);
        editor.findViewById(R.id.time_edittext).performClick();
        pickTime(20, 0);
        save(editor).performClick();

        ScheduledAlarm[] alarms = alarms();
        assertEquals(20, alarms.length);
        List<Pair<Integer, Long>> stored = SharedPrefs.getLocalReminderAlarmData(app);
        assertEquals(20, stored.size());
        assertEquals(4, (int) stored.get(0).first);
        assertEquals(alarms[0].triggerAtTime, (long) stored.get(0).second);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarms[0].triggerAtTime);
        assertEquals(20, first.get(Calendar.HOUR_OF_DAY));
        assertTrue(Arrays.asList(Calendar.MONDAY, Calendar.THURSDAY, Calendar.SUNDAY).contains(first.get(Calendar.DAY_OF_WEEK)));
        returnResult(request, editor);
        assertNotNull(findByText(main.getWindow().getDecorView(), main.getString(R.string.reminder_set_confirmation_internal)));
        assertEquals(main.getString(R.string.schema_reminder_edit_button_title), reminderButton().getText().toString());

        // Edit: filled in from the stored selection; saving again replaces the alarms.
        reminderButton().performClick();
        request = shadowOf(main).getNextStartedActivity();
        assertArrayEquals(new int[]{0, 3, 6}, request.getIntArrayExtra("extra_days_of_week"));
        assertEquals(20, request.getIntExtra("extra_hour_of_day", -1));
        editor = editor(request);
        editor.findViewById(R.id.time_edittext).performClick();
        pickTime(9, 15);
        save(editor).performClick();
        alarms = alarms();
        assertEquals(20, alarms.length);
        for (ScheduledAlarm alarm : alarms) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(9, time.get(Calendar.HOUR_OF_DAY));
        }
        // The stored selection keeps the hour first in its time array, as the later check for {19,
        // 0} also shows.
        assertEquals(9, SharedPrefs.getLocalReminderDayTimeSelection(app).second[0]);

        // Delete: every alarm cancelled, the data gone.
        returnResult(request, editor);
        reminderButton().performClick();
        request = shadowOf(main).getNextStartedActivity();
        editor = editor(request);
        editor.findViewById(R.id.delete_reminder_button).performClick();
        assertEquals(0, alarms().length);
        assertNull(SharedPrefs.getLocalReminderAlarmData(app));
        assertNull(SharedPrefs.getLocalReminderDayTimeSelection(app));
        returnResult(request, editor);
        assertNotNull(findByText(main.getWindow().getDecorView(), main.getString(R.string.reminder_remove_confirmation)));
    }

    /**
     * The tablet flow through dialogs, with no exercise done, so all 24 alarms are set. The edit
     * dialog is filled from the stored selection, and deleting from it cancels the alarms and
     * resets the button label.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void localAlarmsAreSavedAndDeletedThroughTheDialogsOnTablets() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        openSchedule();
        chooseTarget(1);
        latestDialog().findViewById(R.id.days_edittext).performClick();
        pickDays(0, 2, 4);
        latestDialog().findViewById(R.id.time_edittext).performClick();
        pickTime(19, 0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(24, alarms().length);
        assertArrayEquals(new int[]{19, 0}, SharedPrefs.getLocalReminderDayTimeSelection(app).second);
        assertNotNull(findByText(main.getWindow().getDecorView(), main.getString(R.string.reminder_set_confirmation_internal)));

        reminderButton().performClick();
        idle(0);
        AlertDialog editor = latestDialog();
        assertEquals("19:00", ((EditText) editor.findViewById(R.id.time_edittext)).getText().toString());
        editor.findViewById(R.id.delete_reminder_button).performClick();
        idle(0);
        assertEquals(0, alarms().length);
        assertNull(SharedPrefs.getLocalReminderDayTimeSelection(app));
        assertEquals(main.getString(R.string.schema_reminder_button_title), reminderButton().getText().toString());
    }

    /**
     * Without exact alarm access, choosing local alarms shows a rationale whose positive button
     * opens the exact alarm settings screen. Access is then granted for choosing and opening the
     * editor but withdrawn again just before save, so saving must schedule nothing and return
     * RESULT_ERROR, which main reports as a failure.
     */
    @Test
    public void withoutExactAlarmAccessTheRationaleShowsAndSavingFails() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        openSchedule();
        chooseTarget(1);
        AlertDialog rationale = latestDialog();
        assertEquals(main.getString(R.string.dialog_permission_exact_alarm_message), message(rationale));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(main).getNextStartedActivity().getAction());

        // Access withdrawn while the editor is open: its error result, and the schedule tells.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        chooseTarget(1);
        Intent request = shadowOf(main).getNextStartedActivity();
        ENKReminderActivity editor = editor(request);
        editor.findViewById(R.id.days_edittext).performClick();
        pickDays(1, 2, 3);
        editor.findViewById(R.id.time_edittext).performClick();
        pickTime(8, 0);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        save(editor).performClick();
        assertEquals(ENKReminderActivity.RESULT_ERROR, shadowOf(editor).getResultCode());
        assertEquals(0, alarms().length);
        returnResult(request, editor);
        assertNotNull(findByText(main.getWindow().getDecorView(), main.getString(R.string.reminder_set_failed_internal)));
    }

    @Test
    public void notificationPermissionIsAskedBeforeLocalAlarmsAndOnSave() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Denying the permission again here overrides the grant made in setUp for this test only.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        openSchedule();
        chooseTarget(1);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // The editor is opened directly with a complete local-alarm intent, so save is enabled at
        // once. The first save only asks for permission and schedules nothing; once the grant
        // comes back through onRequestPermissionsResult, the save goes ahead with all 24 alarms
        // and the editor finishes.
        ENKReminderActivity editor = editor(new Intent(app, ENKReminderActivity.class).putExtra("extra_mode", 1)
                .putExtra("extra_days_of_week", new int[]{0, 1, 2}).putExtra("extra_hour_of_day", 6).putExtra("extra_minute", 45));
        save(editor).performClick();
        assertEquals(0, alarms().length);
        String[] asked = shadowOf(editor).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        editor.onRequestPermissionsResult(shadowOf(editor).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals(24, alarms().length);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void alarmNotificationStopsAndSnoozes() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        long time = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        // One exact alarm for index 5, an hour ahead; firing it by hand runs the receiver without
        // waiting for the trigger time.
        ENKAlarmUtil.setAlarm(app, 5, time);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        shadowOf(alarmManager).fireAlarm(alarms()[0]);
        idle(0);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification channel must exist by the time the notification is posted.
        assertNotNull(notifications.getNotificationChannel(ENKAlarmBroadcastReceiver.NOTIFICATION_CHANNEL_ID));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(app.getString(R.string.ical_description), shadowOf(notification).getContentText().toString());
        // The content intent's last saved intent is the one that opens ENKWeekSetActivity, with
        // index 5 passed on as the set extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntents()[shadowOf(notification.contentIntent).getSavedIntents().length - 1];
        assertEquals(ENKWeekSetActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("set", -1));

        // Action 0 stops the alarm: the notification goes away.
        notification.actions[0].actionIntent.send();
        idle(0);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        ENKAlarmUtil.setAlarm(app, 5, time);
        shadowOf(alarmManager).fireAlarm(alarms()[0]);
        idle(0);
        long before = System.currentTimeMillis();
        // Action 1 snoozes: the notification goes away and a new broadcast alarm is set 15 minutes
        // after the press, allowing five seconds of slack for the time the test itself takes.
        shadowOf(notifications).getAllNotifications().get(0).actions[1].actionIntent.send();
        idle(0);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        ScheduledAlarm snoozed = alarms()[0];
        assertTrue(Math.abs(snoozed.triggerAtTime - before - TimeUnit.MINUTES.toMillis(15)) < 5_000);
        assertTrue(snoozed.operation.isBroadcast());
    }

    @Test
    public void snoozeWithoutExactAlarmAccessShowsAToast() {
        // The receiver is called directly with the snooze action and no exact alarm access granted
        // in this test, so the snooze must fail with a toast and schedule nothing.
        new ENKAlarmBroadcastReceiver().onReceive(app,
                ENKAlarmBroadcastReceiver.createIntent(app, 2, System.currentTimeMillis()).setAction(ENKAlarmBroadcastReceiver.ACTION_SNOOZE));
        assertEquals(app.getString(R.string.failed_snooze_alarm), ShadowToast.getTextOfLatestToast());
        assertEquals(0, alarms().length);
    }

    @Test
    public void bootSchedulesTheStoredAlarmsStillAhead() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ENKBootReceiver boot = new ENKBootReceiver();
        // With no stored alarm data, a boot schedules nothing.
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, alarms().length);

        long now = System.currentTimeMillis();
        SharedPrefs.setLocalReminderAlarmData(app, Arrays.asList(Pair.create(0, now - 1000), Pair.create(1, now + 60_000), Pair.create(2, now + 120_000)));
        // A locked boot is ignored even when data is stored.
        boot.onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertEquals(0, alarms().length);

        // Sent as a real broadcast rather than a direct call, so the receiver's registration for
        // this package is exercised too. Of the three stored alarms, the one a second in the past
        // is dropped, leaving two with the earliest at now plus 60 s.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle(0);
        assertEquals(2, alarms().length);
        assertEquals(now + 60_000, alarms()[0].triggerAtTime);
    }

    /**
     * Main checks the stored event whenever it starts. Three weekly occurrences on MO, WE and FR
     * starting 30 days ago all fall in the first week, so the event is over and its id is cleared.
     * The same start with 24 occurrences, three a week, runs for eight weeks, about 26 days beyond
     * today, so it is kept. Once that event is deleted, opening the schedule clears the id as
     * well.
     */
    @Test
    public void resumingForgetsACalendarEventWhoseLastOccurrenceHasPassed() {
        registerCalendar();
        shadowOf(app).grantPermissions(CALENDAR);
        ContentValues past = new ContentValues();
        past.put(Events.DTSTART, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        past.put(Events.DURATION, "PT5M");
        past.put(Events.RRULE, "FREQ=WEEKLY;COUNT=3;BYDAY=MO,WE,FR");
        long pastId = ContentUris.parseId(app.getContentResolver().insert(Events.CONTENT_URI, past));
        SharedPrefs.setCalendarEventId(app, pastId);
        main = Robolectric.buildActivity(ENKMainActivity.class).setup().get();
        assertEquals(-1, SharedPrefs.getCalendarEventId(app));

        // Copying the past values keeps the same start and duration, so only the recurrence count
        // differs between the two events.
        ContentValues ahead = new ContentValues(past);
        ahead.put(Events.RRULE, "FREQ=WEEKLY;COUNT=24;BYDAY=MO,WE,FR");
        long aheadId = ContentUris.parseId(app.getContentResolver().insert(Events.CONTENT_URI, ahead));
        SharedPrefs.setCalendarEventId(app, aheadId);
        Robolectric.buildActivity(ENKMainActivity.class).setup();
        assertEquals(aheadId, SharedPrefs.getCalendarEventId(app));

        app.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, aheadId), null, null);
        openSchedule();
        assertEquals(-1, SharedPrefs.getCalendarEventId(app));
    }
}
