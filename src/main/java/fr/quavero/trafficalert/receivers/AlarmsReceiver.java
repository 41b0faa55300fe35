/*
 * Schedules wake-up alarms at a given wall-clock time through the system AlarmManager. When an
 * alarm fires, this receiver passes the alarm's action and extras on to the traffic service, which
 * it starts as a wakeful service.
 */
package fr.quavero.trafficalert.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.services.TrafficServices_;

import java.util.Date;

public class AlarmsReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TrafficAlert", "AlarmsReceiver.onReceive");
        Log.d("TrafficAlert", "context = [" + context + "], intent = [" + intent + "]");
        // The service gets the same action and extras the alarm carried, and startWakefulService
        // keeps the device awake until that service releases the wake lock.
        startWakefulService(context, TrafficServices_.intent(context).action(intent.getAction()).extras(intent).get());
    }

    public static void scheduleAlarm(Date date, PendingIntent pendingIntent, long repeatMillis) {
        // Cancelling first means scheduling the same PendingIntent again replaces the old alarm
        // rather than adding a second one.
        cancelAlarm(pendingIntent);

        AlarmManager manager = (AlarmManager) Application.getInstance().getSystemService(Context.ALARM_SERVICE);
        // A repeat interval of zero or less gives a single alarm.
        if (repeatMillis > 0) {
            manager.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime(), repeatMillis, pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
        }
    }

    public static void cancelAlarm(PendingIntent pendingIntent) {
        AlarmManager manager = (AlarmManager) Application.getInstance().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }
}
