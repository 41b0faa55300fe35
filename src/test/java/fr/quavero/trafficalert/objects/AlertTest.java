/*
 * Checks Alert's date logic and its scheduling. getArrivalDate picks the next moment at the
 * arrive-by hour and minute. It moves to a later day when today's time has passed or, when
 * repeating, when the day of week is not in notificationRepeatDays. scheduleNotifications sets one
 * alarm per scheduled delay plus one after the arrival, and sets none when the notifications
 * preference is off.
 */
package fr.quavero.trafficalert.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import fr.quavero.trafficalert.Application;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Arrival date from the arrive-by time and repeat days; one alarm per notification delay. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    @Test
    public void arrivalDateSkipsPastTimeAndOtherDays() {
        Calendar now = Calendar.getInstance();
        Alert alert = new Alert();
        // A minute ago: the next arrival is tomorrow at that time...
        now.add(Calendar.MINUTE, -1);
        // Only hour and minute are copied, so just after midnight now has moved back to the
        // previous evening; the expected day is read from that same calendar, so the checks still
        // agree.
        alert.arriveByHour = now.get(Calendar.HOUR_OF_DAY);
        alert.arriveByMinute = now.get(Calendar.MINUTE);
        alert.notificationRepeat = false;
        Calendar arrival = Calendar.getInstance();
        arrival.setTime(alert.getArrivalDate());
        now.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), arrival.get(Calendar.DAY_OF_YEAR));
        assertEquals(alert.arriveByMinute, arrival.get(Calendar.MINUTE));

        // ...or, repeating on the day after only, the day after tomorrow.
        now.add(Calendar.DAY_OF_MONTH, 1);
        alert.notificationRepeat = true;
        alert.notificationRepeatDays.clear();
        // Only the weekday of the day after tomorrow is allowed, so tomorrow is skipped even
        // though its time is still ahead.
        alert.notificationRepeatDays.add(now.get(Calendar.DAY_OF_WEEK));
        arrival.setTime(alert.getArrivalDate());
        assertEquals(now.get(Calendar.DAY_OF_YEAR), arrival.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void schedulesOneAlarmPerDelayOnlyWhenNotificationsAreOn() {
        Alert alert = new Alert();
        alert.arriveByHour = 9;
        alert.arriveByMinute = 0;
        // A delay of 0 seconds means the notification fires at the departure itself.
        alert.notifications.add(0);
        Date departure = new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Application.getInstance().getSystemService(Context.ALARM_SERVICE));

        alert.scheduleNotifications(departure);
        // Only 0 was added, yet two delays are scheduled, so a new Alert already carries one delay
        // of its own.
        assertEquals(2, alert.scheduledNotifications.size());
        // Departure, ten minutes before it, and one minute after the arrival.
        assertEquals(3, alarms.getScheduledAlarms().size());
        // getNotificationDate subtracts the delay in seconds: 600 s puts it 600000 ms before the
        // departure.
        assertEquals(departure.getTime() - TimeUnit.MINUTES.toMillis(10), Alert.getNotificationDate(departure, 600).getTime());

        // The preference is read through Application, so turning it off makes the same call clear
        // both the scheduled list and the alarms set above.
        Application.getInstance().preferences.notifications().put(false);
        alert.scheduleNotifications(departure);
        assertTrue(alert.scheduledNotifications.isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
