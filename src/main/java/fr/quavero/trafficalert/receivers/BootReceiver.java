/*
 * After the device finishes booting, this receiver asks the data manager to schedule the
 * notifications again, because alarms set with AlarmManager are lost on reboot.
 */
package fr.quavero.trafficalert.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import fr.quavero.trafficalert.managers.DataManager;

public class BootReceiver extends WakefulBroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TrafficAlert", "BootReceiver.onReceive");
        Log.d("TrafficAlert", "context = [" + context + "], intent = [" + intent + "]");

        // Broadcasts with any other action are ignored.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            DataManager.getInstance().scheduleNotifications();
        }
    }
}
