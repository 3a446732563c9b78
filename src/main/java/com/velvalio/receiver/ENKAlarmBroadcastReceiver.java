/*
 * Handles alarm broadcasts for a set: an intent with no action posts a notification with Stop and
 * Snooze buttons, and those buttons send intents back to this same receiver carrying an action.
 * Stop removes the notification, while Snooze removes it and schedules a new alarm fifteen minutes
 * later through ENKAlarmUtil, or shows a toast when exact alarms are not allowed. createIntent
 * builds the intent for the alarm and for both buttons, so the set id and timestamp travel through
 * every step. All notifications share one id, so a new alarm replaces the one shown and Stop or
 * Snooze cancel whichever is visible.
 */
package com.velvalio.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.velvalio.ENKWeekSetActivity;
import com.velvalio.utils.ENKAlarmUtil;
import com.velvalio.utils.IntentUtil;

import java.util.concurrent.TimeUnit;

import nl.fenterex.versterkjeenkel.R;

public class ENKAlarmBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_SNOOZE = "action_snooze";
    public static final String ACTION_STOP = "action_stop";
    public static final String EXTRA_SET_ID = "extra_set_id";
    public static final String EXTRA_TIMESTAMP = "extra_timestamp";
    public static final String NOTIFICATION_CHANNEL_ID = "default";

    public static Intent createIntent(Context context, int setId, long timestamp) {
        return new Intent(context, ENKAlarmBroadcastReceiver.class)
                .setData(Uri.parse("enkel://alarm/" + setId + "/" + timestamp))
                .putExtra(EXTRA_SET_ID, setId)
                .putExtra(EXTRA_TIMESTAMP, timestamp);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing set id falls back to 0, and a missing timestamp falls back to now, which
        // becomes the time the notification shows.
        int setId = intent.getIntExtra(EXTRA_SET_ID, 0);
        long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The id comes only from the package name, so at most one alarm notification exists at a
        // time.
        int notificationId = context.getPackageName().hashCode();

        String action = intent.getAction();
        // No action means the scheduled alarm itself fired; the Stop and Snooze intents always
        // carry an action.
        if (action == null) {
            // Stop and Snooze share request code setId but differ in action, so they remain two
            // separate PendingIntents.
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(
                    context,
                    setId,
                    createIntent(context, setId, timestamp).setAction(ACTION_STOP),
                    IntentUtil.getDefaultPendingIntentFlags()
            );

            PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(
                    context,
                    setId,
                    createIntent(context, setId, timestamp).setAction(ACTION_SNOOZE),
                    IntentUtil.getDefaultPendingIntentFlags()
            );

            // Tapping opens ENKWeekSetActivity for this set; TaskStackBuilder adds its parent
            // stack so Back leads to the parent screen rather than leaving the app.
            Intent intentToLaunchWhenClickingHere = new Intent(context, ENKWeekSetActivity.class)
                    .putExtra("set", setId);
            PendingIntent intentToLaunchWhenClickingHerePending = TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(intentToLaunchWhenClickingHere)
                    .getPendingIntent(setId, IntentUtil.getDefaultPendingIntentFlags());

            // The channel must exist before notifying on Android 8 and above, so it is created on
            // every alarm; creating an existing channel again does not duplicate it.
            initChannels(context);

            // Auto-cancel removes the notification once tapped, and setWhen shows the alarm's own
            // timestamp rather than the time it was posted.
            notificationManager.notify(notificationId,
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .addAction(R.drawable.ic_close_24dp, context.getString(R.string.notification_action_stop), stopPendingIntent)
                    .addAction(R.drawable.ic_alarm_24dp, context.getString(R.string.notification_action_snooze), snoozePendingIntent)
                    .setContentIntent(intentToLaunchWhenClickingHerePending)
                    .setContentTitle(context.getString(R.string.ical_title))
                    .setContentText(context.getString(R.string.ical_description))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setLocalOnly(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(ContextCompat.getColor(context, R.color.tab_bar_color))
                    .setTicker(context.getString(R.string.ical_description))
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setWhen(timestamp)
                    .build()
            );
        }
        else if (ACTION_STOP.equals(action)) {
            // Stop only clears the notification and schedules nothing new.
            notificationManager.cancel(notificationId);
        }
        else if (ACTION_SNOOZE.equals(action)) {
            // Snooze counts from now, not from the original alarm: fired at 08:00 and snoozed at
            // 08:03, the next alarm is at 08:18 (now plus 900000 ms).
            notificationManager.cancel(notificationId);
            if (ENKAlarmUtil.canScheduleExactAlarms(context)) {
                ENKAlarmUtil.setAlarm(context, setId, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(15));
            } else {
                // The notification is already gone here, so the toast is the user's only sign that
                // snoozing failed.
                Toast.makeText(context, R.string.failed_snooze_alarm, Toast.LENGTH_LONG).show();
            }
        }
        else if ("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED".equals(action)) {
            // Nothing to do when the exact alarm permission state changes.
        }
    }

    /**
     * Notification channels exist only from API 26, so older versions return at once and rely on
     * the builder's default priority instead.
     */
    private void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription(context.getString(R.string.notification_channel_description));

        notificationManager.createNotificationChannel(channel);
    }

}
