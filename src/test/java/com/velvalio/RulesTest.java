/*
 * Robolectric tests that pin the app's rules by their results: which exercise set comes next, how
 * SharedPrefs keeps the 24-slot progress list and the reminder choices, what the bundled exercise
 * data holds, and on which days alarms and the repeating calendar event fall. Every test starts
 * from the fresh preferences Robolectric gives it. Days are worked out from today, so the checks
 * hold on any weekday.
 */
package com.velvalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import androidx.core.util.Pair;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.data.DataManager;
import com.velvalio.fragment.ENKExercisesSchema;
import com.velvalio.model.ENKExerciseSet;
import com.velvalio.utils.ENKAlarmUtil;
import com.velvalio.utils.ENKCalendarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import host.calendar.DeviceCalendarProvider;
import nl.fenterex.versterkjeenkel.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on: next set, stored progress and reminder data, the shipped data and
 * the alarm times.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the values into the schema's private sets field by reflection, then returns
     * calculateNextSet. A null array leaves the field null, so a missing list is tested apart from
     * an empty one.
     */
    private static int nextSet(Integer... sets) throws ReflectiveOperationException {
        ENKExercisesSchema schema = new ENKExercisesSchema();
        Field field = ENKExercisesSchema.class.getDeclaredField("sets");
        field.setAccessible(true);
        field.set(schema, sets == null ? null : new ArrayList<>(Arrays.asList(sets)));
        return schema.calculateNextSet();
    }

    @Test
    public void nextSetIsTheFirstUndoneAfterTheLastDone() throws ReflectiveOperationException {
        // The last done set is at index 1, so index 2 comes next.
        assertEquals(2, nextSet(1, 1, 0, 0));
        // The last done set ends the list, so the answer is 3, one past its end, and does not go
        // back to index 0.
        assertEquals(3, nextSet(0, 1, 1));
        assertEquals(3, nextSet(1, 1, 1));
        // Index 1 is undone but lies before the last done set at 3, so it is skipped and 4 comes
        // next.
        assertEquals(4, nextSet(1, 0, 1, 1, 0, 0));
        Integer[] all = new Integer[24];
        Arrays.fill(all, 1);
        assertEquals(-1, nextSet(all));
        all[0] = 0;
        // Once the 24th slot is done, the answer goes back to the first undone slot, 0. The
        // shorter lists above give their size instead.
        assertEquals(0, nextSet(all));
        assertEquals(0, nextSet());
        // The cast makes the varargs array itself null, not a one-element array holding null, so
        // the field is null and the answer is -1.
        assertEquals(-1, nextSet((Integer[]) null));
    }

    @Test
    public void progressHas24SlotsThatResetKeeps() {
        // Before anything is stored, the progress list already has 24 slots and is not empty.
        assertEquals(24, SharedPrefs.getExercisesSet(context).size());
        assertTrue(SharedPrefs.getExercisesSet(context).stream().allMatch(done -> done == 0));
        SharedPrefs.setExerciseCompleted(context, 23);
        // 24 is one past the last index; the size check below shows that it neither throws nor
        // adds a slot.
        SharedPrefs.setExerciseCompleted(context, 24);
        assertEquals(1, (int) SharedPrefs.getExercisesSet(context).get(23));
        assertEquals(24, SharedPrefs.getExercisesSet(context).size());
        // Removing the sets resets every slot to 0 but keeps all 24 slots.
        SharedPrefs.removeExercisesSets(context);
        assertEquals(24, SharedPrefs.getExercisesSet(context).size());
        assertEquals(0, (int) SharedPrefs.getExercisesSet(context).get(23));
    }

    @Test
    public void reminderSelectionAndAlarmDataReadBackAsWritten() {
        // When no selection has been stored, it reads back as null, not as empty arrays.
        assertNull(SharedPrefs.getLocalReminderDayTimeSelection(context));
        SharedPrefs.setLocalReminderDayTimeSelection(context, new int[]{1, 3, 6}, 21, 5);
        Pair<int[], int[]> selection = SharedPrefs.getLocalReminderDayTimeSelection(context);
        assertArrayEquals(new int[]{1, 3, 6}, selection.first);
        assertArrayEquals(new int[]{21, 5}, selection.second);

        List<Pair<Integer, Long>> alarms = Arrays.asList(Pair.create(3, 1_800_000_000_000L), Pair.create(17, 1_800_600_000_000L));
        SharedPrefs.setLocalReminderAlarmData(context, alarms);
        // An empty list does not overwrite what was stored: the two alarms written first still
        // read back.
        SharedPrefs.setLocalReminderAlarmData(context, new ArrayList<>());
        assertEquals(alarms, SharedPrefs.getLocalReminderAlarmData(context));
    }

    @Test
    public void shippedDataHas24SetsWhoseVariationsFitTheirExercises() {
        DataManager data = DataManager.getInstance(context);
        assertEquals(5, data.getExercises().size());
        assertEquals(24, data.getVariants().size());
        for (ENKExerciseSet set : data.getVariants()) {
            assertEquals(data.getExercises().size(), set.getVariants().size());
            for (int i = 0; i < set.getVariants().size(); i++) {
                int variation = set.getVariants().get(i);
                // Entry i is an index into exercise i's variation list, so it must be at least 0
                // and below that list's size.
                assertTrue(variation >= 0 && variation < data.getExercises().get(i).getVariation().size());
            }
        }
        // Set indexes start at 0 and match each set's position in the list.
        assertEquals(23, data.getVariants().get(23).getIndex());
    }

    @Test
    public void alarmsGoRoundTheWeekOnTheSelectedDaysAtTheTime() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Calendar today = Calendar.getInstance();
        // Positions in days_of_week start on Monday: yesterday, today and tomorrow.
        int todayPosition = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // On a Wednesday, DAY_OF_WEEK 4 gives (4 + 5) % 7 = 2, so days is {1, 2, 3}: Tuesday,
        // Wednesday and Thursday.
        int[] days = {(todayPosition + 6) % 7, todayPosition, (todayPosition + 1) % 7};
        // Midnight has passed today, so today's turn comes next week.
        ENKAlarmUtil.setAlarms(context, days, 0, 0);

        List<Pair<Integer, Long>> alarms = SharedPrefs.getLocalReminderAlarmData(context);
        assertEquals(24, alarms.size());
        // In time order: tomorrow at +1, yesterday's weekday at +6, today's at +7, then the same
        // three days one week later.
        int[] expectedDaysAhead = {1, 6, 7, 8, 13, 14};
        for (int i = 0; i < expectedDaysAhead.length; i++) {
            Calendar expected = (Calendar) today.clone();
            expected.add(Calendar.DAY_OF_YEAR, expectedDaysAhead[i]);
            Calendar alarm = Calendar.getInstance();
            alarm.setTimeInMillis(alarms.get(i).second);
            // Each pair's number equals its place in the list, counting from 0.
            assertEquals(i, (int) alarms.get(i).first);
            assertEquals(expected.get(Calendar.DAY_OF_YEAR), alarm.get(Calendar.DAY_OF_YEAR));
            assertEquals(0, alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE));
        }
        // Every stored alarm is also scheduled with AlarmManager.
        assertEquals(24, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        Calendar saturday = Calendar.getInstance();
        saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        // This method takes Calendar weekday constants, not the Monday-based positions used above.
        // From Saturday, a selection of Monday and Wednesday gives Monday, wrapping past the end
        // of the week.
        assertEquals(Calendar.MONDAY, ENKAlarmUtil.getFirstUpcomingDayInSelection(new int[]{Calendar.MONDAY, Calendar.WEDNESDAY}, saturday));
        // A selected day that is the reference day itself counts as upcoming.
        assertEquals(Calendar.SATURDAY, ENKAlarmUtil.getFirstUpcomingDayInSelection(new int[]{Calendar.MONDAY, Calendar.SATURDAY}, saturday));
    }

    @Test
    public void calendarEventStartsOnTheComingSelectedDayAndCountsTheSetsNotDone() {
        // The calendar provider is not in the manifest, so it must be registered before
        // ENKCalendarUtil writes to it.
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
        // Two sets marked done leave 22 of the 24, which is the COUNT expected in the rule below.
        SharedPrefs.setExerciseCompleted(context, 0);
        SharedPrefs.setExerciseCompleted(context, 7);
        Calendar today = Calendar.getInstance();
        // Yesterday's weekday comes again in six days.
        int yesterday = (today.get(Calendar.DAY_OF_WEEK) + 4) % 7;
        // On a Wednesday, (4 + 4) % 7 = 1, which is Tuesday's Monday-based position.
        ENKCalendarUtil.addEventToCalendar(context, new int[]{yesterday}, 6, 30);

        // The day-code array is indexed by the same positions passed in days, so this gives
        // yesterday's code for both WKST and BYDAY.
        String code = context.getResources().getStringArray(R.array.rfc2445_byday_days)[yesterday];
        try (Cursor event = context.getContentResolver().query(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, SharedPrefs.getCalendarEventId(context)),
                new String[]{CalendarContract.Events.RRULE, CalendarContract.Events.DTSTART}, null, null, null)) {
            assertTrue(event.moveToFirst());
            assertEquals("FREQ=WEEKLY;COUNT=22;WKST=" + code + ";BYDAY=" + code, event.getString(0));
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(event.getLong(1));
            Calendar expected = (Calendar) today.clone();
            expected.add(Calendar.DAY_OF_YEAR, 6);
            // The first occurrence falls six days ahead, not yesterday, at the hour 6 passed in.
            assertEquals(expected.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
            assertEquals(6, start.get(Calendar.HOUR_OF_DAY));
        }
        // Reading the event back yields the day positions and the hour and minute given to
        // addEventToCalendar.
        Pair<int[], int[]> readBack = ENKCalendarUtil.getEventReminderDayTimeSelection(context, SharedPrefs.getCalendarEventId(context));
        assertArrayEquals(new int[]{yesterday}, readBack.first);
        assertArrayEquals(new int[]{6, 30}, readBack.second);
    }
}
