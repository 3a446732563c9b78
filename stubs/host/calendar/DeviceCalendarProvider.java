/*
 * Stand-in for the device's calendar provider (part of the Android host, which Robolectric does not
 * have). It is the host's part, so it is not in the app's manifest: the start (AppHost) and the
 * tests register it with Robolectric.setupContentProvider under CalendarContract.AUTHORITY.
 * An in-memory SQLite database with one primary calendar answers what ENKCalendarUtil asks:
 * calendars (with _count), events inserted, updated, deleted and read by id, with lastDate worked
 * out from dtstart, duration and a weekly rrule (COUNT, BYDAY), and reminders inserted and read.
 */
package host.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class DeviceCalendarProvider extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int EVENT_ID = 3;
    private static final int REMINDERS = 4;
    private static final List<String> RFC2445_DAYS = Arrays.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        matcher.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        matcher.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        matcher.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (" + Calendars._ID + " INTEGER PRIMARY KEY, "
                        + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, " + Calendars.IS_PRIMARY + " INTEGER)");
                db.execSQL("CREATE TABLE Events (" + Events._ID + " INTEGER PRIMARY KEY, "
                        + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, " + Events.DESCRIPTION + " TEXT, "
                        + Events.DTSTART + " INTEGER, " + Events.DURATION + " TEXT, " + Events.RRULE + " TEXT, "
                        + Events.EVENT_TIMEZONE + " TEXT, " + Events.EVENT_COLOR + " INTEGER, "
                        + Events.HAS_ALARM + " INTEGER, " + Events.LAST_DATE + " INTEGER)");
                db.execSQL("CREATE TABLE Reminders (" + Reminders._ID + " INTEGER PRIMARY KEY, "
                        + Reminders.EVENT_ID + " INTEGER, " + Reminders.METHOD + " INTEGER, " + Reminders.MINUTES + " INTEGER)");
                ContentValues calendar = new ContentValues();
                calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Agenda");
                calendar.put(Calendars.IS_PRIMARY, 1);
                db.insert("Calendars", null, calendar);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case CALENDARS:
                if (projection != null && Arrays.asList(projection).contains(Calendars._COUNT)) {
                    MatrixCursor count = new MatrixCursor(new String[]{Calendars._COUNT});
                    count.addRow(new Object[]{DatabaseUtils.queryNumEntries(db, "Calendars", selection, selectionArgs)});
                    return count;
                }
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENT_ID:
                // Any selection passed with an event URI is ignored here, while the platform
                // provider adds it to the id condition.
                return db.query("Events", projection, Events._ID + " = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            case EVENTS:
                return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
            case REMINDERS:
                return db.query("Reminders", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                // Unknown URIs give null here; the platform provider throws
                // IllegalArgumentException instead.
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (matcher.match(uri)) {
            case EVENTS:
                ContentValues event = new ContentValues(values);
                putLastDate(event);
                return ContentUris.withAppendedId(Events.CONTENT_URI, db.insert("Events", null, event));
            case REMINDERS:
                return ContentUris.withAppendedId(Reminders.CONTENT_URI, db.insert("Reminders", null, values));
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only single-event URIs are updated here; the platform provider also updates events,
        // calendars and reminders matched by a selection.
        if (matcher.match(uri) != EVENT_ID) return 0;
        String[] id = {uri.getLastPathSegment()};
        int updated = db.update("Events", values, Events._ID + " = ?", id);
        // lastDate follows from the row as it stands after the update.
        try (Cursor row = db.query("Events", new String[]{Events.DTSTART, Events.DURATION, Events.RRULE, Events.EVENT_TIMEZONE},
                Events._ID + " = ?", id, null, null, null)) {
            if (row.moveToFirst()) {
                ContentValues event = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(row, event);
                putLastDate(event);
                ContentValues lastDate = new ContentValues();
                lastDate.put(Events.LAST_DATE, event.getAsLong(Events.LAST_DATE));
                db.update("Events", lastDate, Events._ID + " = ?", id);
            }
        }
        return updated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only single-event URIs are deleted, together with that event's reminders; the platform
        // provider also deletes by selection.
        if (matcher.match(uri) != EVENT_ID) return 0;
        String[] id = {uri.getLastPathSegment()};
        db.delete("Reminders", Reminders.EVENT_ID + " = ?", id);
        return db.delete("Events", Events._ID + " = ?", id);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given here, unlike the platform provider, which names one for each kind
        // of URI.
        return null;
    }

    /**
     * The end of the last occurrence: for a weekly rule with COUNT, the COUNT-th day from dtstart on
     * whose weekday is in BYDAY (dtstart's own weekday without BYDAY), plus the duration. A rule
     * without COUNT never ends, so lastDate stays empty.
     */
    private static void putLastDate(ContentValues event) {
        long dtstart = event.getAsLong(Events.DTSTART);
        long duration = parseDuration(event.getAsString(Events.DURATION));
        String rrule = event.getAsString(Events.RRULE);
        if (rrule == null) {
            event.put(Events.LAST_DATE, dtstart + duration);
            return;
        }
        String timeZone = event.getAsString(Events.EVENT_TIMEZONE);
        Calendar day = Calendar.getInstance(timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault());
        day.setTimeInMillis(dtstart);
        Integer count = null;
        Set<Integer> weekdays = new HashSet<>();
        // FREQ, INTERVAL and UNTIL are ignored here, so every rule is read as weekly. The platform
        // provider expands each rule in full and also sets lastDate for a rule that ends with
        // UNTIL.
        for (String part : rrule.split(";")) {
            String[] pair = part.split("=", 2);
            if (pair.length < 2) continue;
            if (pair[0].equals("COUNT")) count = Integer.parseInt(pair[1]);
            if (pair[0].equals("BYDAY")) {
                for (String code : pair[1].split(",")) weekdays.add(RFC2445_DAYS.indexOf(code.trim()) + 1);
            }
        }
        if (count == null) {
            event.putNull(Events.LAST_DATE);
            return;
        }
        if (weekdays.isEmpty()) weekdays.add(day.get(Calendar.DAY_OF_WEEK));
        long last = dtstart;
        for (int found = 0; found < count; day.add(Calendar.DAY_OF_YEAR, 1)) {
            if (weekdays.contains(day.get(Calendar.DAY_OF_WEEK))) {
                last = day.getTimeInMillis();
                found++;
            }
        }
        event.put(Events.LAST_DATE, last + duration);
    }

    private static long parseDuration(String duration) {
        return duration == null ? 0 : java.time.Duration.parse(duration).toMillis();
    }
}
