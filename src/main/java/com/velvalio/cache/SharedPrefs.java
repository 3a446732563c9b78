/*
 * Stores small pieces of app state in the private preferences file named after the package. The
 * state covers boolean flags for first start, welcome, feedback and popups, per-exercise
 * completion marks, a calendar event id, and reminder settings. Each setter uses apply(), so the
 * in-memory value changes at once and the disk write happens later. Lists and reminder data are
 * packed into single strings: the completion marks as a JSON array, and the reminder fields joined
 * by U+FFFD and U+FFFC, which the matching getters split apart again. Getters return defaults or
 * null when a key is absent.
 */
package com.velvalio.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPrefs {
    private static final String PREF_KEY_CALENDAR_EVENT_ID = "key_calendar_event_id";
    private static final String PREF_KEY_REMINDER_DAY_TIME_SELECTION = "key_reminder_day_time_selection";
    private static final String PREF_KEY_REMINDER_ALARM_DATA = "key_reminder_alarm_data";
    private static final String PREF_KEY_HAS_PROMPTED_FEEDBACK = "has_prompted_feedback";

    /**
     * Separates whole alarm entries in the stored alarm string, while REPLACEMENT_CHAR below
     * separates fields inside an entry and in the day/time selection. Neither character is a regex
     * metacharacter, so String.split treats both literally.
     */
    private static final String OBJECT_REPLACEMENT_CHAR = "\uFFFC";
    private static final String REPLACEMENT_CHAR = "\uFFFD";

    private static final String EXERCISES_SET = "exercises_set";
    private static final String COMPLETE_DIALOG_SHOWN = "complete_dialog_shown";

    private static final String SHOW_WELL_DONE_POPUP = "well_done_popup";
    private static final String FIRST_START = "first_start";
    private static final String SHOW_WELCOME = "show_welcome";

    /**
     * Defaults to true while nothing is stored. The welcome and well-done flags behave the same
     * way, whereas the complete-dialog and feedback flags default to false.
     */
    public static boolean isFirstStart(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(FIRST_START, true);
    }

    public static void setFirstStart(Context context, boolean value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean(FIRST_START, value).apply();
    }

    public static boolean isShowWelcome(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(SHOW_WELCOME, true);
    }

    public static void setShowWelcome(Context context, boolean value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean(SHOW_WELCOME, value).apply();
    }

    /**
     * Writes the whole list as a JSON array string such as [0,1,0], replacing any earlier value,
     * so each call rewrites every entry.
     */
    private static void setExercisesSets(Context context, ArrayList<Integer> set) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < set.size(); i++) {
            array.put(set.get(i).intValue());
        }
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(EXERCISES_SET, array.toString()).apply();
    }

    /**
     * Reads the current marks, sets position index to 1 and writes the list back. An index at or
     * past the list size leaves the marks unchanged, though the list is still rewritten; for
     * example, index 24 on the default 24-entry list changes nothing.
     */
    public static void setExerciseCompleted(Context context, int index) {
        ArrayList<Integer> set = getExercisesSet(context);
        if (set == null) {
            set = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                set.add(0);
            }
        }
        if (index < set.size()) {
            set.set(index, 1);
        }
        setExercisesSets(context, set);
    }

    /**
     * Sets every mark to 0 while keeping the list length, so a 24-entry list stays 24 zeros, and a
     * stored empty list is written back as [].
     */
    public static void removeExercisesSets(Context context) {
        ArrayList<Integer> set = getExercisesSet(context);
        if (set != null) {
            for (int i = 0; i < set.size(); i++) {
                set.set(i, 0);
            }
        }
        setExercisesSets(context, set);
    }

    /**
     * Always returns a list: 24 zeros when nothing is stored, the parsed values when the stored
     * string is a JSON array, and an empty list when it fails to parse. Non-numeric array entries
     * come back as 0 through optInt.
     */
    public static ArrayList<Integer> getExercisesSet(Context context) {
        String arrData =
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(EXERCISES_SET, null);
        ArrayList<Integer> set = new ArrayList<>();
        if (arrData != null) {
            JSONArray array = null;
            try {
                array = new JSONArray(arrData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    set.add(array.optInt(i));
                }
            }
        } else {
            for (int i = 0; i < 24; i++) {
                set.add(0);
            }
        }
        return set;
    }

    public static boolean isCompleteDialogDisplayed(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(COMPLETE_DIALOG_SHOWN
                , false);
    }

    public static void setCompleteDialogDisplayed(Context context, boolean value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(COMPLETE_DIALOG_SHOWN
                , value).apply();
    }

    public static boolean isDisplayWellDone(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(SHOW_WELL_DONE_POPUP,
                true);
    }

    public static void setDisplayWellDone(Context context, boolean value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(SHOW_WELL_DONE_POPUP,
                value).apply();
    }

    public static void setCalendarEventId(Context context, long calendarEventId) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putLong(PREF_KEY_CALENDAR_EVENT_ID, calendarEventId).apply();
    }

    /**
     * -1 means no event id. removeCalendarEventId writes -1 instead of deleting the key, so this
     * getter returns -1 in both cases.
     */
    public static long getCalendarEventId(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getLong(PREF_KEY_CALENDAR_EVENT_ID, -1L);
    }

    public static void removeCalendarEventId(Context context) {
        setCalendarEventId(context, -1L);
    }

    // Stored as hours, minutes and then the selected days, separated by REPLACEMENT_CHAR
    public static void setLocalReminderDayTimeSelection(Context context, int[] daySelection,
                                                        int hours,
                                                        int minutes) {
        // For example, days {1,0,1} at 8:30 become the fields 8, 30, 1, 0, 1 joined by U+FFFD.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(hours).append(REPLACEMENT_CHAR).append(minutes).append(REPLACEMENT_CHAR);
        for (int aDaySelection : daySelection) {
            stringBuilder.append(aDaySelection).append(REPLACEMENT_CHAR);
        }
        // Drops the trailing separator. With an empty day array it removes the separator after the
        // minutes, leaving just hours and minutes.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(PREF_KEY_REMINDER_DAY_TIME_SELECTION,
                stringBuilder.toString()).apply();
    }

    /**
     * Returns null when nothing is stored. Otherwise the first element is the day array and the
     * second is {hours, minutes}, the reverse of their order in the stored string, and the day
     * array length is the field count minus two.
     */
    public static Pair<int[], int[]> getLocalReminderDayTimeSelection(Context context) {
        String stored =
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .getString(PREF_KEY_REMINDER_DAY_TIME_SELECTION, null);
        if (stored == null) {
            return null;
        }

        String[] split = stored.split(REPLACEMENT_CHAR);
        int hours = Integer.parseInt(split[0]);
        int minutes = Integer.parseInt(split[1]);

        int[] daySelection = new int[split.length - 2];
        for (int i = 0; i < daySelection.length; i++) {
            daySelection[i] = Integer.parseInt(split[i + 2]);
        }

        return Pair.create(daySelection, new int[]{hours, minutes});
    }

    public static void removeLocalReminderDayTimeSelection(Context context) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().remove(PREF_KEY_REMINDER_DAY_TIME_SELECTION).apply();
    }

    /**
     * A null or empty list returns before writing anything, so any earlier alarm data stays
     * stored.
     */
    public static void setLocalReminderAlarmData(Context context, List<Pair<Integer, Long>> alarmData) {
        if (alarmData == null || alarmData.isEmpty()) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Each entry is written as id, U+FFFD, millis, then U+FFFC. For example, (3, 1000) and (4,
        // 2000) give 3 U+FFFD 1000 U+FFFC 4 U+FFFD 2000 once the final U+FFFC is deleted.
        for (Pair<Integer, Long> data : alarmData) {
            stringBuilder.append(data.first)
                    .append(REPLACEMENT_CHAR).append(data.second)
                    .append(OBJECT_REPLACEMENT_CHAR);
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(PREF_KEY_REMINDER_ALARM_DATA,
                stringBuilder.toString()).apply();
    }

    /**
     * Returns null when nothing is stored. Otherwise it splits entries on U+FFFC and each entry's
     * id and time on U+FFFD, keeping the order in which they were saved.
     */
    public static List<Pair<Integer, Long>> getLocalReminderAlarmData(Context context) {
        String stored =
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .getString(PREF_KEY_REMINDER_ALARM_DATA, null);
        if (stored == null) {
            return null;
        }

        String[] split = stored.split(OBJECT_REPLACEMENT_CHAR);
        List<Pair<Integer, Long>> alarmData = new ArrayList<>(split.length);
        for (String entry : split) {
            String[] entryData = entry.split(REPLACEMENT_CHAR);
            int alarmId = Integer.parseInt(entryData[0]);
            long timeInMillis = Long.parseLong(entryData[1]);
            alarmData.add(Pair.create(alarmId, timeInMillis));
        }

        return alarmData;
    }

    public static void removeLocalReminderAlarmData(Context context) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().remove(PREF_KEY_REMINDER_ALARM_DATA).apply();
    }

    public static boolean hasPromptedFeedback(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_HAS_PROMPTED_FEEDBACK, false);
    }

    public static void setHasPromptedFeedback(Context context, boolean value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_HAS_PROMPTED_FEEDBACK, value).apply();
    }
}
