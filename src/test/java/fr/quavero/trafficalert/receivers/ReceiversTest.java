/*
 * Feeds broadcast intents straight to BootReceiver and AlarmsReceiver. It checks the service each
 * one starts on the application context, read back in order from the shadow's started-service
 * queue.
 */
package fr.quavero.trafficalert.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.services.TrafficServices_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boot re-schedules every alert; an alarm reaches the traffic service with its action and extras. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void bootAndAlarmStartTheService() {
        Application app = Application.getInstance();
        // Earlier starts are cleared so each getNextStartedService call returns the service
        // started by the receiver just called.
        shadowOf(app).clearStartedServices();

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("fr.quavero.trafficalert.action.SCHEDULE_ALL_NOTIFICATIONS", shadowOf(app).getNextStartedService().getAction());

        new AlarmsReceiver().onReceive(app, new Intent("fr.quavero.trafficalert.action.NOTIFY_OR_RESCHEDULE_3_600")
                .putExtra("alertId", 3L).putExtra("delay", 600));
        // The alarm's action and its two extras reach TrafficServices_ unchanged, so the service
        // can tell which alert and delay fired.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TrafficServices_.class.getName(), service.getComponent().getClassName());
        assertEquals("fr.quavero.trafficalert.action.NOTIFY_OR_RESCHEDULE_3_600", service.getAction());
        assertEquals(3L, service.getLongExtra("alertId", -1));
        assertEquals(600, service.getIntExtra("delay", -1));
    }
}
