/*
 * After the device boots, re-registers the reminder alarms kept in SharedPrefs through
 * ENKAlarmUtil, since AlarmManager drops scheduled alarms on reboot; any other action, matched
 * case-insensitively, is ignored, and nothing happens when no stored list exists.
 */
package com.velvalio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.util.Pair;

import com.velvalio.cache.SharedPrefs;
import com.velvalio.utils.ENKAlarmUtil;

import java.util.List;

public class ENKBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            return;
        }

        List<Pair<Integer, Long>> reminders = SharedPrefs.getLocalReminderAlarmData(context);
        if (reminders == null) {
            return;
        }

        ENKAlarmUtil.setStoredAlarms(context, reminders);
    }

}
