package com.jalbevo.uspdhub.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * The data-sync alarm. When it goes off, a full SchedulingService sync runs under a wake lock,
 * which the service releases when the sync is done. The app only cancels it (on every splash).
 */
public class DataSynceAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The wake lock taken here stays held until SchedulingService passes this same started
        // intent to completeWakefulIntent.
        startWakefulService(context, new Intent(context, SchedulingService.class));
    }

    /**
     * Cancels the alarm; nothing happens when none is set.
     */
    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        // cancel() only matches an alarm whose PendingIntent has this request code (0) and an
        // equal intent, so neither may change.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, DataSynceAlarmReceiver.class), 0);
    }
}
