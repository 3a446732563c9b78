/*
 * Manages one recurring reminder event in the device calendar through the CalendarContract
 * provider. addEventToCalendar picks a calendar (a primary one first), turns app weekday indexes
 * into a start time and a weekly RRULE, inserts or updates the event, adds an alert reminder for
 * new events and stores the event id in SharedPrefs. getEventReminderDayTimeSelection reverses
 * this, reading DTSTART and BYDAY back into weekday indexes and an hour and minute.
 * cleanCalendarEventIfRequired drops the stored id once the event's last date has passed. The code
 * relies on the resource arrays java_util_calendar_days_of_week and rfc2445_byday_days using the
 * same index for the same weekday.
 */
package com.velvalio.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.velvalio.cache.SharedPrefs;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import nl.fenterex.versterkjeenkel.R;

public class ENKCalendarUtil {

    /**
     * Position of _COUNT in the projection built by hasCalendar.
     */
    private static final int COLUMN_INDEX_COUNT = 0;

    /**
     * Positions of _ID and IS_PRIMARY in the projection built by getDefaultCalendarId.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_IS_PRIMARY = 1;

    // Check if a calendar exists
    public static boolean hasCalendar(Context context) {
        // Asks the provider for every calendar row with only the _COUNT column, then reads the
        // count from the first row. A null cursor, an empty cursor or a count of zero all give
        // false.
        String[] projection = new String[] {
                CalendarContract.Calendars._COUNT,
        };

        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);
            return (cursor != null && cursor.moveToFirst() && cursor.getInt(COLUMN_INDEX_COUNT) > 0);
        } finally {
            // Runs on every path, including the return inside try, so the cursor is closed once
            // the result has been read.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Returns the id of the first calendar whose IS_PRIMARY is 1. If no calendar is primary it
     * returns the first row's id, and -1 when there are no calendars.
     */
    public static long getDefaultCalendarId(Context context) {
        String[] projection = new String[] {
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.IS_PRIMARY,
        };

        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                boolean isPrimary = cursor.getInt(COLUMN_INDEX_IS_PRIMARY) == 1;
                if (isPrimary) return cursor.getLong(COLUMN_INDEX_ID);
                cursor.moveToNext();
            }
            // Fallback once the loop has run past the last row without a primary match.
            // moveToFirst rewinds the cursor, and it is false only when the cursor is empty.
            return cursor.moveToFirst() ? cursor.getLong(COLUMN_INDEX_ID) : -1L;
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * -1 tells the full overload to insert a new event instead of updating one.
     */
    public static void addEventToCalendar(final Context context, final int[] enkelDays, final int hour, final int minute) {
        addEventToCalendar(context, -1L, enkelDays, hour, minute);
    }

    /**
     * enkelDays holds indexes into the two weekday resource arrays, and hour and minute are in
     * local time. An eventId above -1 updates that event in place. Any other value inserts a new
     * event and adds a reminder to it. The resulting id is always saved to SharedPrefs.
     */
    public static void addEventToCalendar(final Context context, final long eventId, final int[] enkelDays, final int hour, final int minute) {

        ContentResolver contentResolver = context.getContentResolver();
        Resources res = context.getResources();

        long calendarId = ENKCalendarUtil.getDefaultCalendarId(context);

        // Date selection
        int[] javaUtilCalendarDaysOfWeek = res.getIntArray(R.array.java_util_calendar_days_of_week);
        // Maps each app day index to its java.util.Calendar DAY_OF_WEEK constant through the
        // resource table, keeping the order of enkelDays.
        int[] calendarDays = new int[enkelDays.length];
        for (int day = 0; day < enkelDays.length; day++) {
            calendarDays[day] = javaUtilCalendarDaysOfWeek[enkelDays[day]];
        }
        Calendar calendar = Calendar.getInstance();
        // firstDay is a DAY_OF_WEEK value. If today is Thursday (5) and firstDay is Monday (2),
        // the shift below is (2 - 5 + 7) % 7 = 4 days. If firstDay is today's weekday the shift is
        // 0.
        int firstDay = ENKAlarmUtil.getFirstUpcomingDayInSelection(calendarDays, calendar);
        // The calendar moves ahead to that weekday (setting DAY_OF_WEEK could move it back within the
        // week) before the time fields are set, so that the time applies to the chosen day.
        calendar.add(Calendar.DAY_OF_YEAR, (firstDay - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7);

        // Time selection
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // Seconds and milliseconds are zeroed so DTSTART falls exactly on the chosen minute.
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Start timestamp
        long dtstart = calendar.getTimeInMillis();

        // RRULE recurrence
        String[] rfc2445RecurrenceDays = res.getStringArray(R.array.rfc2445_byday_days);
        // Builds the comma-separated BYDAY list of RFC 2445 day codes in the order given by
        // enkelDays.
        StringBuilder byDay = new StringBuilder();
        for (int day : enkelDays) {
            byDay.append(rfc2445RecurrenceDays[day]);
            byDay.append(',');
        }
        // Removes the trailing comma. enkelDays must not be empty: an empty builder makes this
        // deleteCharAt(-1) throw.
        byDay.deleteCharAt(byDay.length() - 1);
        // WKST is the RFC 2445 code of the first upcoming day. That day's DAY_OF_WEEK value is
        // mapped back to its app index, and the index is then used to pick the code.
        String wkst = rfc2445RecurrenceDays[ENKCalendarUtil.indexOf(javaUtilCalendarDaysOfWeek, firstDay)];

        // Number of base exercises
        int amountOfBaseExercises = 0;
        List<Integer> exercises = SharedPrefs.getExercisesSet(context);
        // One entry per set, 0 while not done: the number of sets not yet done becomes the RRULE COUNT.
        for (int i : exercises) if (i == 0) amountOfBaseExercises++;

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, dtstart);
        values.put(CalendarContract.Events.TITLE, res.getString(R.string.ical_title));
        values.put(CalendarContract.Events.DESCRIPTION, res.getString(R.string.ical_description));
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.EVENT_COLOR, ContextCompat.getColor(context, R.color.action_bar_background_color));
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        // COUNT limits the total number of occurrences across all BYDAY days, not the number of
        // weeks. With 6 sets left and two days selected, the series ends after 6 reminders, about
        // three weeks.
        values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;COUNT=" + amountOfBaseExercises + ";WKST=" + wkst + ";BYDAY=" + byDay.toString());
        // Recurring events in the provider take a DURATION, here five minutes in RFC 2445 form, in
        // place of an end time.
        values.put(CalendarContract.Events.DURATION, "PT5M");
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        long eventIdNew;
        // Update path: the existing event's fields are overwritten and its id is kept.
        if (eventId > -1L) {
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            contentResolver.update(uri, values, null, null);
            eventIdNew = eventId;
        } else {
            Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
            // The provider returns the new event's URI, and its last path segment is the numeric
            // row id.
            eventIdNew = Long.parseLong(uri.getLastPathSegment());
        }
        // Only newly inserted events get a reminder, so repeated updates do not stack reminders.
        // MINUTES 0 fires the alert at the start time.
        if (eventId < 0) {
            values.clear();
            values.put(CalendarContract.Reminders.EVENT_ID, eventIdNew);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            values.put(CalendarContract.Reminders.MINUTES, 0);
            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
        }
        // This stored id is what cleanCalendarEventIfRequired reads later.
        SharedPrefs.setCalendarEventId(context, eventIdNew);
    }

    /**
     * Returns the LAST_DATE column of the given event, or -1 when no row matches the id.
     */
    public static long getLastDateForEvent(Context context, long eventId) {
        String[] projection = new String[] {
                CalendarContract.Events.LAST_DATE
        };

        Cursor cursor = null;
        try {
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(uri, projection, null, null, null);
            if (cursor.moveToFirst())
                return cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.LAST_DATE));
            return -1L;
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Reverse of addEventToCalendar. It returns (app day indexes, {hour, minute}) for the event,
     * or null when no row matches the id. DTSTART is read in the device's default time zone.
     */
    public static Pair<int[], int[]> getEventReminderDayTimeSelection(Context context, long eventId) {
        String[] projection = new String[] {
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.RRULE,
        };

        Cursor cursor = null;
        try {
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(uri, projection, null, null, null);
            if (!cursor.moveToFirst()) return null;

            // Date
            long dtstart = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTSTART));
            String rrule = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.RRULE));

            // Time
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dtstart);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Recurrence days
            String[] rfc2445RecurrenceDays = context.getResources().getStringArray(R.array.rfc2445_byday_days);
            // Adding 6 skips the "BYDAY=" prefix. The value ends at the next ';' or at the end of
            // the string. For "FREQ=WEEKLY;COUNT=6;WKST=X;BYDAY=A,B" this gives "A,B", and the
            // split below gives ["A", "B"].
            int startIndex = rrule.indexOf("BYDAY=") + 6;
            int separatorIndex = rrule.indexOf(';', startIndex);
            int endIndex = separatorIndex == -1 ? rrule.length() : separatorIndex;
            String byDay = rrule.substring(startIndex, endIndex);
            String[] rfc2445Days = byDay.split(",");
            int[] enkelDays = new int[rfc2445Days.length];
            for (int i = 0; i < rfc2445Days.length; i++) {
                // A code that is not in the resource array becomes -1.
                enkelDays[i] = ENKCalendarUtil.indexOf(rfc2445RecurrenceDays, rfc2445Days[i]);
            }

            return Pair.create(enkelDays, new int[] { hour, minute });
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Linear search that returns the index of the first element equal to v, or -1 when there is
     * none.
     */
    private static int indexOf(int[] a, int v) {
        int i, len = a.length;
        for (i = 0; i < len; i++) {
            if (a[i] == v) return i;
        }
        return -1;
    }

    /**
     * Same search for strings, compared with equals.
     */
    private static int indexOf(String[] a, String v) {
        int i, len = a.length;
        for (i = 0; i < len; i++) {
            if (a[i].equals(v)) return i;
        }
        return -1;
    }

    /**
     * Returns the number of rows the provider deleted, which is 0 when no event has that id. The
     * id stored in SharedPrefs is not touched.
     */
    public static int deleteCalendarEvent(Context context, long eventId) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Removes the stored event id once the event's last occurrence lies before the current time.
     */
    public static void cleanCalendarEventIfRequired(Context context) {
        long calendarEventId = SharedPrefs.getCalendarEventId(context);
        if (calendarEventId == -1L) return; // no event added to the calendar
        long currentTimeMillis = System.currentTimeMillis();
        long lastDateTimeMillis = getLastDateForEvent(context, calendarEventId);
        // getLastDateForEvent returns -1 for an event that no longer exists. Since -1 is below any
        // current time, a deleted event also clears the stored id.
        if (lastDateTimeMillis < currentTimeMillis) {
            SharedPrefs.removeCalendarEventId(context);
        }
    }

}
