package com.jalbevo.uspdhub.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

/**
 * The repeating data-sync alarm. When it goes off, a full SchedulingService sync runs under a
 * wake lock, which the service releases when the sync is done.
 */
public class DataSynceAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(context, SchedulingService.class));
    }

    /**
     * Arms the alarm to repeat at the configured interval (DATA_SYNCE_TIME_AT_MILLIS, set from the
     * server's sync-time settings). A zero interval means no sync is scheduled.
     */
    public void setAlarm(Context context) {
        long interval = Preferences.getLong(PrefType.DATA_SYNCE_TIME_AT_MILLIS, context);
        if (interval > 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, interval, alarmIntent(context));
        }
    }

    /**
     * Cancels the alarm; nothing happens when none is set.
     */
    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, DataSynceAlarmReceiver.class), 0);
    }
}
