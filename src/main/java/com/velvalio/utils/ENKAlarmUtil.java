/*
 * Schedules local reminders, one exact alarm per exercise set. setAlarms chooses the sets, gives
 * each one the next selected weekday at a fixed time, schedules them through setAlarm and stores
 * the selection and the (set, time) pairs. deleteAlarms and setStoredAlarms take such pairs back
 * and rebuild each PendingIntent from the same set and time.
 */
package com.velvalio.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.util.Pair;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.receiver.ENKAlarmBroadcastReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.fenterex.versterkjeenkel.R;

/**
 * Local reminders: one exact alarm per exercise set, each stored as (set index, time in millis).
 */
public class ENKAlarmUtil {

    /**
     * Below Android 12 (S), exact alarms need no special access, so true is returned.
     */
    public static boolean canScheduleExactAlarms(Context context) {
        if (Device.isGteAndroidS()) {
            return getAlarmManager(context).canScheduleExactAlarms();
        }
        return true;
    }

    /**
     * Schedules one alarm for every set not yet done, on the coming selected days at the given time.
     * Days are positions in R.array.days_of_week.
     */
    public static void setAlarms(Context context, int[] days, int hour, int minute) {
        setAlarms(context, null, days, hour, minute);
    }

    /**
     * Schedules alarms for the sets of the replaced alarms, or for every set not yet done when none
     * are given, and stores the selection and the new alarm data.
     */
    public static void setAlarms(Context context, List<Pair<Integer, Long>> replaced, int[] days, int hour, int minute) {
        // With no replaced alarms, the sets are those whose stored value is 0, meaning not done.
        // Example: [1, 1, 0, 0] gives sets 2 and 3.
        List<Integer> sets = new ArrayList<>();
        if (replaced == null || replaced.isEmpty()) {
            ArrayList<Integer> exercisesSet = SharedPrefs.getExercisesSet(context);
            for (int i = 0; i < exercisesSet.size(); i++) {
                if (exercisesSet.get(i) == 0) sets.add(i);
            }
        } else {
            for (Pair<Integer, Long> alarm : replaced) sets.add(alarm.first);
        }

        int[] javaUtilCalendarDaysOfWeek = context.getResources().getIntArray(R.array.java_util_calendar_days_of_week);
        int[] calendarDays = new int[days.length];
        for (int i = 0; i < days.length; i++) {
            calendarDays[i] = javaUtilCalendarDaysOfWeek[days[i]];
        }

        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Today counts only while its time is still ahead.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }

        List<Pair<Integer, Long>> alarms = new ArrayList<>();
        for (int set : sets) {
            // Advances to the first selected day on or after the current date. Example: on a
            // Tuesday (3) with Monday (2) and Thursday (5) selected, day is 5 and (5 - 3 + 7) % 7
            // = 2 days are added; on a selected day 0 days are added. With no days selected, the
            // sets land on consecutive days.
            int day = getFirstUpcomingDayInSelection(calendarDays, time);
            time.add(Calendar.DAY_OF_YEAR, (day - time.get(Calendar.DAY_OF_WEEK) + 7) % 7);
            setAlarm(context, set, time.getTimeInMillis());
            alarms.add(Pair.create(set, time.getTimeInMillis()));
            // The next set goes on a later day.
            time.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Stored only after every alarm is set, so the stored pairs match what was scheduled and
        // can be handed to deleteAlarms.
        SharedPrefs.setLocalReminderDayTimeSelection(context, days, hour, minute);
        SharedPrefs.setLocalReminderAlarmData(context, alarms);
    }

    public static void setAlarm(Context context, int set, long time) {
        PendingIntent pendingIntent = createPendingIntent(context, set, time);
        // From M on, the alarm also fires in Doze idle. RTC_WAKEUP takes wall-clock millis and
        // wakes the device.
        if (Device.isGteAndroidM()) {
            getAlarmManager(context).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            getAlarmManager(context).setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public static void deleteAlarms(Context context, List<Pair<Integer, Long>> alarms) {
        if (alarms == null) return;
        for (Pair<Integer, Long> alarm : alarms) {
            // Cancelling needs a PendingIntent that matches the scheduled one, so it is rebuilt
            // from the same set and time.
            getAlarmManager(context).cancel(createPendingIntent(context, alarm.first, alarm.second));
        }
    }

    /**
     * Schedules the stored alarms again, for instance after a reboot; those already past are left out.
     */
    public static void setStoredAlarms(Context context, List<Pair<Integer, Long>> alarms) {
        for (Pair<Integer, Long> alarm : alarms) {
            // Times at or before now are left out, since AlarmManager would fire a past alarm
            // straight away.
            if (alarm.second > System.currentTimeMillis()) {
                setAlarm(context, alarm.first, alarm.second);
            }
        }
    }

    /**
     * Returns the first java.util.Calendar day of the selection on or after the calendar's day,
     * going round the week; the calendar's own day when the selection is empty.
     */
    public static int getFirstUpcomingDayInSelection(int[] calendarDays, Calendar calendar) {
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        for (int offset = 0; offset < 7; offset++) {
            // Walks the week from today and wraps 7 back to 1. Example: Friday (6) with offsets 0
            // to 3 gives 6, 7, 1, 2.
            int day = (today - 1 + offset) % 7 + 1;
            for (int selected : calendarDays) {
                if (selected == day) return day;
            }
        }
        // Reached when no selected value lies in 1 to 7, as with an empty selection.
        return today;
    }

    private static PendingIntent createPendingIntent(Context context, int set, long time) {
        // The set index is the request code, so the alarms of different sets are separate
        // PendingIntents.
        return PendingIntent.getBroadcast(context, set,
                ENKAlarmBroadcastReceiver.createIntent(context, set, time),
                IntentUtil.getDefaultPendingIntentFlags());
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
