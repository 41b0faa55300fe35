/*
 * Runs TrafficServices_ end to end. Each test saves alerts between two fixed places, asks
 * DataManager for an action, then runs the started service until it stops itself. It then checks
 * the stored traffic states, alarms, notifications and request counts. A local maps server started
 * once for the class answers the requests. runStartedService idles the main looper and picks the
 * next intent aimed at TrafficServices_. runUntilStopped then advances the looper in 10 ms steps
 * so work done on other threads can post back. Application, DataManager and UserManager_ are
 * shared instances reached through their getters.
 */
package fr.quavero.trafficalert.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.standin.MapsWebServices;

import fr.quavero.api.location.QuaveroLocation;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.managers.UserManager_;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.AlertAppWidget;
import fr.quavero.trafficalert.objects.AlertPlace;
import fr.quavero.trafficalert.objects.TrafficState;
import fr.quavero.trafficalert.providers.AlertAppWidgetProvider;
import fr.quavero.trafficalert.receivers.BootReceiver;
import fr.quavero.trafficalert.utils.TTSUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

/** TrafficServices' actions, started as the app starts them, against the maps stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrafficServicesTest {
    /**
     * Fixed origin and destination; most tests route from the first to the second, and some the
     * other way round.
     */
    final QuaveroLocation PARIS = new QuaveroLocation(48.8566, 2.3522), VERSAILLES = new QuaveroLocation(48.8049, 2.1204);

    Application app;
    DataManager dataManager;

    @BeforeClass
    public static void startServer() throws Exception {
        // MapsWebServices.start returns the server's address, set once for the whole class as the
        // trafficalert.mapsUrl system property.
        System.setProperty("trafficalert.mapsUrl", MapsWebServices.start());
    }

    @Before
    public void setUp() {
        app = Application.getInstance();
        dataManager = DataManager.getInstance();
        // Started services are cleared so runStartedService only sees intents caused by the test
        // itself.
        shadowOf(app).clearStartedServices();
        ShadowSettings.setCanDrawOverlays(true); // the user allowed "draw over other apps"
        app.preferences.voiceAlert().put(false); // on in the test that listens
    }

    /**
     * Saves a non-repeating alert titled Work, arriving at the hour and minute of the given date,
     * with the given delays in seconds; seconds of that date are not kept.
     */
    Alert alert(QuaveroLocation from, QuaveroLocation to, Date arrival, Integer... notifications) {
        Alert alert = new Alert();
        alert.title = "Work";
        alert.from = place(from);
        alert.to = place(to);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(arrival);
        alert.arriveByHour = calendar.get(Calendar.HOUR_OF_DAY);
        alert.arriveByMinute = calendar.get(Calendar.MINUTE);
        alert.notificationRepeat = false;
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList the alert can
        // change.
        alert.notifications = new ArrayList<>(java.util.Arrays.asList(notifications));
        alert.save();
        return alert;
    }

    static AlertPlace place(QuaveroLocation location) {
        AlertPlace place = new AlertPlace();
        place.location = location;
        return place;
    }

    static Date inMinutes(int minutes) {
        return new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes));
    }

    /** Runs TrafficServices_ on the next intent the app started, as the system would, until it stops itself. */
    TrafficServices_ runStartedService() throws InterruptedException {
        // Idling first lets work the DataManager call posted start its service before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do { // the others (e.g. Firebase's token service) aren't run here
            intent = shadowOf(app).getNextStartedService();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(TrafficServices_.class.getName()));
        // create followed by startCommand(0, 1) delivers the intent with start id 1, as the system
        // would for the first start.
        return runUntilStopped(Robolectric.buildService(TrafficServices_.class, intent).create().startCommand(0, 1));
    }

    TrafficServices_ runUntilStopped(ServiceController<TrafficServices_> controller) throws InterruptedException {
        // Polls up to 1500 times, sleeping 10 ms and advancing the looper clock 10 ms each time,
        // about 15 seconds at most, so replies from worker threads are posted and run.
        for (int i = 0; i < 1500 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A service that never calls stopSelf fails here, which is what the deleted-alert test
        // relies on.
        assertTrue("the service stops itself", shadowOf(controller.get()).isStoppedBySelf());
        return controller.get();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    Notification notification(Alert alert) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) alert.id);
    }

    /** In seconds: the arrival date keeps the milliseconds of the moment it is computed. */
    List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            times.add(alarm.getTriggerAtMs() / 1000);
        return times;
    }

    @Test
    public void updateTrafficStateStoresTheDirectionsAndTheSnapshot() throws Exception {
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(120));
        dataManager.updateTrafficState(alert);
        runStartedService();

        TrafficState state = alert.getLastTrafficState();
        assertEquals(1290, state.duration.value); // 17.9 km at the stand-in's 50 km/h
        assertTrue(state.durationInTraffic.value > state.duration.value);
        // The route's overview polyline decodes to points starting at the origin's latitude and
        // ending at the destination's longitude, within 1e-5 degrees. The northeast bound's
        // latitude is Paris's, the more northern of the two.
        List<LatLng> way = PolyUtil.decode(state.route.overviewPolyline);
        assertEquals(PARIS.getLatitude(), way.get(0).latitude, 1e-5);
        assertEquals(VERSAILLES.getLongitude(), way.get(way.size() - 1).longitude, 1e-5);
        assertEquals(PARIS.getLatitude(), state.route.boundsNortheast.getLatitude(), 1e-5);
        // A map image file is written for the snapshot, and isRefreshing is back to false once the
        // service has finished.
        assertTrue(state.getMapImageFile().exists());
        assertFalse(alert.isRefreshing);
        // The single directions request is counted once in totalRequestCount.
        assertEquals(1, UserManager_.getInstance_(app).totalRequestCount);
    }

    @Test
    public void updateDepartureDateConvergesOnTheDurationInTraffic() throws Exception {
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(180));
        dataManager.updateDepartureDate(alert);
        runStartedService();

        // The departure is the arrival minus the settled BEST_GUESS duration, compared in whole
        // seconds because the arrival date keeps milliseconds.
        long duration = alert.lastDurations.get("BEST_GUESS");
        assertTrue(duration > 1290 && duration < 3600);
        assertEquals(alert.getArrivalDate().getTime() / 1000 - duration, alert.departureDates.get("BEST_GUESS").getTime() / 1000);
        long requests = UserManager_.getInstance_(app).totalRequestCount;
        // Settling takes between 2 and 5 requests with this server's answers.
        assertTrue(requests >= 2 && requests <= 5);
    }

    @Test
    public void scheduleNotificationsSetsAnAlarmPerDelay() throws Exception {
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(180), 0, 600);
        dataManager.scheduleNotifications(alert);
        runStartedService();

        // The PESSIMISTIC departure places the alarms: delay 0 at it, delay 600 ten minutes
        // earlier, and one a minute after the arrival, three in all.
        long departure = alert.departureDates.get("PESSIMISTIC").getTime() / 1000;
        assertTrue(alarmTimes().contains(departure));
        assertTrue(alarmTimes().contains(departure - 600));
        assertTrue(alarmTimes().contains(alert.getArrivalDate().getTime() / 1000 + 60)); // schedules again after the arrival
        assertEquals(3, alarmTimes().size());
    }

    @Test
    public void scheduleAllWithTwoAlertsAndWithNoneStopsTheService() throws Exception {
        Alert first = alert(PARIS, VERSAILLES, inMinutes(180), 600), second = alert(VERSAILLES, PARIS, inMinutes(240), 600);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedService();
        // Boot schedules both alerts, each with its 600 s delay and its after-arrival alarm, so
        // four alarms in total.
        assertEquals(4, alarmTimes().size());

        first.delete();
        second.delete();
        // With no alerts left, scheduling all again leaves no alarms, and runStartedService still
        // requires the service to stop itself.
        dataManager.scheduleNotifications();
        runStartedService();
        assertTrue(alarmTimes().isEmpty());
    }

    @Test
    public void failedDistanceMatrixStillCompletesTheSchedule() throws Exception {
        Alert alert = alert(PARIS, new QuaveroLocation(95, 2), inMinutes(180), 600); // a place the server can't find
        dataManager.scheduleNotifications(alert);
        runStartedService();

        // the last duration (one hour until a request succeeds) places the alarm
        assertTrue(alarmTimes().contains(alert.getArrivalDate().getTime() / 1000 - 3600 - 600));
    }

    @Test
    public void notifyOrRescheduleNotifiesPassedDelaysAndMovesTheOthers() throws Exception {
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(60), 0, 3600);
        // With arrival in 60 minutes, departure minus 3600 s is already past once the first
        // schedule runs.
        dataManager.scheduleNotifications(alert);
        runStartedService();

        alert.getNotificationIntent(3600).send(); // the alarm fires
        runStartedService();

        // The passed delay posts the notification and leaves scheduledNotifications, while delay 0
        // gets an alarm at the new BEST_GUESS departure.
        assertNotNull(notification(alert));
        assertFalse(alert.scheduledNotifications.contains(3600));
        assertTrue(alarmTimes().contains(alert.departureDates.get("BEST_GUESS").getTime() / 1000));
    }

    @Test
    public void notifyTrafficStatePostsTheNotificationAndSpeaksIt() throws Exception {
        app.preferences.voiceAlert().put(true);
        // The device locale is marked available so the TextToSpeech shadow accepts it once voice
        // alerts are on.
        ShadowTextToSpeech.addLanguageAvailability(app.getResources().getConfiguration().locale);
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(120));
        dataManager.notifyTrafficState(alert);
        runStartedService();

        Notification notification = notification(alert);
        // The notification carries the alert title, the traffic flow colour, a picture, the Repeat
        // and Stop actions in that order, and a content intent. Later tests tap actions[0] and
        // actions[1] by these positions.
        assertEquals("Work", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(alert.getLastTrafficState().getTrafficFlowColor(), notification.color);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(app.getString(R.string.Repeat), notification.actions[0].title);
        assertEquals(app.getString(R.string.Stop), notification.actions[1].title);
        assertNotNull(notification.contentIntent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // speaks 100 ms after the notification
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        TTSUtils.textToSpeech("Home"); // a second text while the engine starts
        // The engine has not reported ready yet, so nothing is spoken and both texts wait in
        // order.
        assertNull(shadowOf(tts).getLastSpokenText());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        // After onInit(SUCCESS), the queued texts are spoken in the order they came: the alert's
        // as title, colon and notification text, then Home.
        assertEquals(Arrays.asList("Work:" + notification.extras.getString(Notification.EXTRA_TEXT), "Home"), shadowOf(tts).getSpokenTextList());
        shadowOf(Looper.getMainLooper()).idle(); // done speaking: the engine is released
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void repeatShowsTheNotificationAgainAfterTheDelay() throws Exception {
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(120));
        dataManager.notifyTrafficState(alert);
        runStartedService();

        notification(alert).actions[0].actionIntent.send(); // Repeat
        runStartedService();
        // Repeat removes the notification and sets an alarm about 60 s ahead, checked within 5 s.
        assertNull(notification(alert));
        ShadowAlarmManager.ScheduledAlarm repeat = alarms().getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 60000, repeat.getTriggerAtMs(), 5000);

        repeat.operation.send(); // the repeat alarm fires
        runStartedService();
        assertNotNull(notification(alert));
    }

    @Test
    public void stopCancelsTheNotificationAndItsRepeat() throws Exception {
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(120));
        // repeatNotification sets a repeat alarm first, so Stop has both a notification and an
        // alarm to remove.
        alert.repeatNotification();
        dataManager.notifyTrafficState(alert);
        runStartedService();

        notification(alert).actions[1].actionIntent.send(); // Stop
        runStartedService();
        assertNull(notification(alert));
        assertTrue(alarmTimes().isEmpty());
    }

    @Test
    public void widgetRefreshAlarmUpdatesTheTrafficState() throws Exception {
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(120));
        // createWidget gives an id the provider knows, and saving the widget with a 600 s
        // frequency sets its refresh alarm, the next scheduled one.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AlertAppWidgetProvider.class, R.layout.appwidget_alert);
        AlertAppWidget widget = new AlertAppWidget(widgetId);
        widget.setAlert(alert);
        widget.updateFrequency = 600;
        widget.save();

        alarms().getNextScheduledAlarm().operation.send(); // the refresh alarm fires
        runStartedService();
        assertNotNull(alert.getLastTrafficState());
    }

    /** Both answers come before either snapshot joins its alert, and the states keep distinct ids. */
    @Test
    public void twoAlertsRefreshedTogetherKeepDistinctIds() throws Exception {
        Alert first = alert(PARIS, VERSAILLES, inMinutes(120)), second = alert(VERSAILLES, PARIS, inMinutes(120));
        // updateTrafficStates starts one service intent per alert, and both are delivered to one
        // service instance with start ids 1 and 2 before either finishes.
        dataManager.updateTrafficStates();
        ServiceController<TrafficServices_> controller = Robolectric.buildService(TrafficServices_.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // The main queue size is noted, then the test waits up to 500 × 10 ms for two more
        // messages, one per answer, before the looper is allowed to run them.
        ShadowPausedMessageQueue mainQueue = Shadow.extract(Looper.getMainLooper().getQueue());
        int queued = mainQueue.internalGetSize();
        for (int i = 0; i < 500 && mainQueue.internalGetSize() < queued + 2; i++) {
            Thread.sleep(10); // until each answer has posted its snapshot
        }
        runUntilStopped(controller);

        // Each snapshot still gets its own id though both are added in the same looper pass.
        assertTrue(first.getLastTrafficState().id != second.getLastTrafficState().id);
    }

    /** A command for a deleted alert still ends, and the service stops. */
    @Test
    public void commandForDeletedAlertStopsTheService() throws Exception {
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(120));
        alert.delete();
        // repeatNotification with the id of an alert already deleted still starts a command;
        // runStartedService's assertion checks that the service stops itself.
        dataManager.repeatNotification(alert.id);
        runStartedService();
    }

    @Test
    public void failedDirectionsAndMissingOriginClearRefreshing() throws Exception {
        // Latitude 95 is outside the valid range, so no route is found; no state is stored and
        // isRefreshing is cleared anyway.
        Alert notFound = alert(PARIS, new QuaveroLocation(95, 2), inMinutes(120));
        dataManager.updateTrafficState(notFound);
        runStartedService();
        assertNull(notFound.getLastTrafficState());
        assertFalse(notFound.isRefreshing);

        // place(null) gives an AlertPlace with a null location; the update still ends with no
        // state and with isRefreshing false.
        Alert noOrigin = alert(null, VERSAILLES, inMinutes(120));
        dataManager.updateTrafficState(noOrigin);
        runStartedService();
        assertNull(noOrigin.getLastTrafficState());
        assertFalse(noOrigin.isRefreshing);
    }

    @Test
    public void refusedQuotaSendsNoRequest() throws Exception {
        Alert alert = alert(PARIS, VERSAILLES, inMinutes(180), 600);
        // 11 requests dated today are past the daily default of 10, so the quota refuses before
        // any request is sent.
        UserManager_.getInstance_(app).dailyRequestCount = 11;
        UserManager_.getInstance_(app).dailyRequestCountDate = new Date();
        dataManager.scheduleNotifications(alert);
        runStartedService();

        assertEquals(0, UserManager_.getInstance_(app).totalRequestCount);
        // With no request made, the one-hour fallback duration places the 600 s alarm, as it does
        // after a failed request.
        assertTrue(alarmTimes().contains(alert.getArrivalDate().getTime() / 1000 - 3600 - 600));
    }
}
