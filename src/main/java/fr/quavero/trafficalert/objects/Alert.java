/*
 * Holds one commute alert: the places to travel between, an arrive-by time, the weekdays it
 * repeats and a short history of traffic states. Jackson serializes it, and it lives in
 * DataManager's alerts list. save and delete keep that list and its storage up to date.
 * Notification timing goes through AlarmsReceiver. Each alarm is a PendingIntent whose action and
 * data include the alert id and, where used, the delay, so rebuilding the same intent later finds
 * and cancels that alarm. scheduledNotifications records which delays are armed, so
 * cancelNotifications and rescheduleNotifications can reach them.
 */
package fr.quavero.trafficalert.objects;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.maps.model.TrafficModel;

import fr.quavero.api.location.QuaveroLocation;
import fr.quavero.api.object.ParcelableObject;
import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.api.utils.DateUtils;
import fr.quavero.api.utils.MathUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.receivers.AlarmsReceiver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Alert extends ParcelableObject implements Cloneable {
    /**
     * Notification lead times before departure, in seconds: 0, 60, 300, 600, 900, 1800 and 3600.
     * Index 3 (600 s) is the default put in each new alert's notifications.
     */
    public static final List<Integer> NOTIFICATIONS = CollectionUtils.newList(
            0,
            (int)TimeUnit.SECONDS.convert(1, TimeUnit.MINUTES),
            (int)TimeUnit.SECONDS.convert(5, TimeUnit.MINUTES),
            (int)TimeUnit.SECONDS.convert(10, TimeUnit.MINUTES),
            (int)TimeUnit.SECONDS.convert(15, TimeUnit.MINUTES),
            (int)TimeUnit.SECONDS.convert(30, TimeUnit.MINUTES),
            (int)TimeUnit.SECONDS.convert(1, TimeUnit.HOURS));
    /**
     * Calendar day-of-week constants for Monday to Friday. Each alert starts with a copy of this
     * set as its repeat days.
     */
    public static final HashSet<Integer> WORKING_DAYS = CollectionUtils.newSet(
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY);
    /**
     * Maximum number of traffic states kept per alert; addTrafficState trims older ones to stay
     * within it.
     */
    public static final int STATES_HISTORY = 10;
    /**
     * Width over height of the map image, about 1.78. The cast to float comes before the division;
     * without it, integer division would give 1.
     */
    public static final float MAP_ASPECT_RATIO = (float)640 / 360;

    ////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////

    @JsonProperty public long      id                      = -1;
    /**
     * Starting place; getFrom ignores it while autoDetectFrom is true and uses the device's last
     * location instead.
     */
    @JsonProperty public AlertPlace from;
    @JsonProperty public boolean   autoDetectFrom;
    @JsonProperty public AlertPlace to;
    @JsonProperty public String    title;
    /**
     * Hour and minute of the wanted arrival; -1 is the default before the user sets them.
     */
    @JsonProperty public int       arriveByHour            = -1;
    @JsonProperty public int       arriveByMinute          = -1;
    /**
     * A new alert starts with a single lead time of 600 s (10 minutes).
     */
    @JsonProperty public ArrayList<Integer> notifications  = CollectionUtils.newList(NOTIFICATIONS.get(3));
    @JsonProperty public boolean   notificationRepeat      = true;
    /**
     * Copied so that editing one alert's days never changes the shared WORKING_DAYS set.
     */
    @JsonProperty public HashSet<Integer> notificationRepeatDays = new HashSet<>(WORKING_DAYS);
    @JsonProperty public HashMap<String, Date> departureDates = new HashMap<>();
    @JsonProperty public HashMap<String, Long> lastDurations = CollectionUtils.newMap( // Last durations (in seconds) per {TrafficModel}
            TrafficModel.PESSIMISTIC.name(), TimeUnit.HOURS.toSeconds(1),
            TrafficModel.BEST_GUESS.name(), TimeUnit.HOURS.toSeconds(1));
    /**
     * Lead times in seconds whose alarms are currently armed. A set, so arming the same delay
     * twice records it once.
     */
    @JsonProperty public HashSet<Integer> scheduledNotifications = new HashSet<>();
    @JsonProperty public ArrayList<TrafficState> trafficStates = new ArrayList<>();

    /**
     * UI-only state, excluded from JSON; change it through setRefreshing so listeners are told.
     */
    @JsonIgnore   public boolean isRefreshing;

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////

    public Alert() {
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////////

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
        notifyChanged("isRefreshing");
    }

    /**
     * Once the list holds 10 or more states, it removes the oldest size - 10 + 1 of them, so after
     * the append it holds exactly 10. Example: 10 states, 1 removed, 1 added, 10 kept. The sublist
     * is copied first because removing from trafficStates while walking its live subList view
     * would throw ConcurrentModificationException. Each dropped state's map image file is deleted
     * too. Returns this for chaining.
     */
    public Alert addTrafficState(final TrafficState trafficState) {
        if (trafficStates.size() >= STATES_HISTORY) {
            List<TrafficState> oldTrafficStates = new ArrayList<>(trafficStates.subList(0, trafficStates.size() - STATES_HISTORY + 1));
            for (TrafficState oldTrafficState : oldTrafficStates) {
                oldTrafficState.delete();
                trafficStates.remove(oldTrafficState);
            }
        }
        trafficStates.add(trafficState);
        notifyChanged("trafficStates");
        return this;
    }

    /**
     * The most recently added state, since addTrafficState appends at the end.
     */
    public TrafficState getLastTrafficState() {
        return CollectionUtils.last(trafficStates);
    }

    /**
     * Cancels every alarm this alert armed while its id is still valid, deletes each state's map
     * file, then removes the alert from DataManager and persists the change.
     */
    public void delete() {
        cancelNotifications();
        cancelRepeatNotification();
        for (TrafficState trafficState : trafficStates) {
            trafficState.delete();
        }
        DataManager dm = DataManager.getInstance();
        dm.alerts.remove(this);
        dm.notifyChanged("alerts");
        dm.save();
    }

    /**
     * If a stored alert has the same id, this object replaces it at the same index, and no
     * "alerts" change is sent. Otherwise the new id is the highest stored id + 1, or 0 for an
     * empty list; ids {0, 3} give 4. The alert is then appended. Either way DataManager is saved,
     * and the id is returned.
     */
    public long save() {
        DataManager dm = DataManager.getInstance();

        Alert alert = dm.getAlert(this.id);
        if (alert != null) {
            dm.alerts.set(dm.alerts.indexOf(alert), this);
        }
        else {
            id = dm.alerts.size() > 0 ? MathUtils.maxLong(CollectionUtils.select(dm.alerts, new CollectionUtils.Selector<Alert, Long>() {
                @Override public Long select(Alert object) {
                    return object.id;
                }
            }))
                    + 1 : 0;
            dm.alerts.add(this);
            dm.notifyChanged("alerts");
        }
        dm.save();
        return id;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Notifications methods
    ////////////////////////////////////////////////////////////////////////////////

    public boolean mustNotify() {
        // True only when the global notifications preference is on and at least one lead time is
        // set.
        Application application = Application.getInstance();
        return application.preferences.notifications().get() && notifications.size() > 0;
    }

    /**
     * Starts from today at arriveByHour:arriveByMinute:00 and moves to tomorrow if that time has
     * passed. With repeat on and days chosen, it then steps forward a day at a time, at most 7
     * times, until it reaches a chosen weekday. Example: Saturday 10:00, arrive 08:30, weekdays
     * only: today's 08:30 has passed, so Sunday 08:30, which is skipped, giving Monday 08:30. With
     * repeat off, the next occurrence is used whatever its weekday.
     */
    public Date getArrivalDate() {
        Date date = new Date();
        date = DateUtils.set(date,
                Calendar.HOUR_OF_DAY, arriveByHour,
                Calendar.MINUTE, arriveByMinute,
                Calendar.SECOND, 0);
        if (DateUtils.isDateBefore(date, new Date()))
            date = DateUtils.add(date, Calendar.DAY_OF_MONTH, 1);

        if (notificationRepeat && notificationRepeatDays.size() > 0) {
            for (int i = 0; i < 7; i++) {
                int day = DateUtils.get(date, Calendar.DAY_OF_WEEK);
                if (notificationRepeatDays.contains(day))
                    break;
                date = DateUtils.add(date, Calendar.DAY_OF_MONTH, 1);
            }
        }

        return date;
    }

    /**
     * Cancels earlier alarms first, so lead times removed since the last call do not still fire.
     * Then it arms one alarm per lead time, plus the schedule-notifications alarm one minute after
     * the next arrival. Nothing is armed when mustNotify is false.
     */
    public void scheduleNotifications(Date departureDate) {
        cancelNotifications();
        if (mustNotify()) {
            for (int notificationDelay : notifications) {
                getNotificationDate(departureDate, notificationDelay);
                scheduleNotification(departureDate, notificationDelay);
            }

            // One minute after the arrival time
            AlarmsReceiver.scheduleAlarm(
                    DateUtils.add(getArrivalDate(), Calendar.MINUTE, 1),
                    getScheduleNotificationsIntent(), 0);
        }
    }

    /**
     * Moves only the delays already armed to a new departure date, cancelling each old alarm
     * before arming the new one. Re-adding a delay that is already in the HashSet changes nothing
     * structurally, so the loop does not fail. If mustNotify is now false, the old alarms are
     * cancelled, none are re-armed, and the delays stay recorded.
     */
    public void rescheduleNotifications(Date departureDate) {
        for (int notifDelay : scheduledNotifications) {
            AlarmsReceiver.cancelAlarm(getNotificationIntent(notifDelay));
            scheduleNotification(departureDate, notifDelay);
        }
    }

    /**
     * Departure minus the delay in seconds; departure 08:00 with delay 600 gives 07:50.
     */
    static public Date getNotificationDate(Date departureDate, int notificationDelay) {
        return DateUtils.remove(departureDate, Calendar.SECOND, notificationDelay);
    }

    /**
     * Records the delay before arming its alarm, so cancelNotifications can find it later. It does
     * nothing when mustNotify is false.
     */
    void scheduleNotification(Date departureDate, int notificationDelay) {
        if (mustNotify()) {
            scheduledNotifications.add(notificationDelay);
            Date notificationDate = getNotificationDate(departureDate, notificationDelay);
            Log.d("TrafficAlert", "Alert.scheduleNotification");
            Log.d("TrafficAlert", "notificationDate = " + notificationDate);
            AlarmsReceiver.scheduleAlarm(notificationDate, getNotificationIntent(notificationDelay), 0);
        }
    }

    /**
     * Cancels the alarm for each recorded delay, empties the record, and also cancels the
     * after-arrival schedule alarm. The repeat alarm is left alone; delete cancels that one
     * separately.
     */
    public void cancelNotifications() {
        for (int notifDelay : new ArrayList<>(scheduledNotifications)) {
            AlarmsReceiver.cancelAlarm(getNotificationIntent(notifDelay));
        }
        scheduledNotifications.clear();
        AlarmsReceiver.cancelAlarm(getScheduleNotificationsIntent());
    }

    /**
     * Android matches PendingIntents by action and data, not by extras. Every alarm here uses
     * request code 0, so the id and delay are put in both action and data. That gives each alert
     * and delay its own PendingIntent, instead of FLAG_UPDATE_CURRENT overwriting a single shared
     * one. The extras carry the same values for the receiver.
     */
    public PendingIntent getNotificationIntent(int notificationDelay) {
        String action = "fr.quavero.trafficalert.action.NOTIFY_OR_RESCHEDULE";
        return PendingIntent.getBroadcast(Application.getInstance(), 0,
                new Intent(Application.getInstance(), AlarmsReceiver.class)
                    .setAction(action + "_" + id + "_" + notificationDelay)
                    .setData(Uri.parse("trafficalert://notification=" + action + "/" + id + "/" + notificationDelay))
                    .putExtra("alertId", id)
                    .putExtra("delay", notificationDelay),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The same keying scheme, with one such alarm per alert.
     */
    public PendingIntent getScheduleNotificationsIntent() {
        String action = "fr.quavero.trafficalert.action.SCHEDULE_NOTIFICATIONS";
        return PendingIntent.getBroadcast(Application.getInstance(), 0,
                new Intent(Application.getInstance(), AlarmsReceiver.class)
                        .setAction(action + "_" + id)
                        .setData(Uri.parse("trafficalert://notification=" + action + "/" + id))
                        .putExtra("alertId", id),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Replaces any pending repeat alarm with one that fires timeBetweenRepetitions seconds from
     * now; the preference is read as seconds.
     */
    public void repeatNotification() {
        cancelRepeatNotification();
        int timeBetweenRepetitions = Application.getInstance().preferences.timeBetweenRepetitions().get();
        Date date = DateUtils.add(new Date(), Calendar.SECOND, timeBetweenRepetitions);
        AlarmsReceiver.scheduleAlarm(date, getRepeatNotificationIntent(), 0);
    }

    public void cancelRepeatNotification() {
        AlarmsReceiver.cancelAlarm(getRepeatNotificationIntent());
    }

    /**
     * Keyed by id through the action alone, with no data URI. When it fires, the traffic
     * notification is shown again.
     */
    public PendingIntent getRepeatNotificationIntent() {
        return PendingIntent.getBroadcast(Application.getInstance(), 0,
                new Intent(Application.getInstance(), AlarmsReceiver.class)
                        .setAction("fr.quavero.trafficalert.action.NOTIFY_TRAFFIC_STATE_" + id)
                        .putExtra("alertId", id),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public QuaveroLocation getFrom() {
        // With auto-detect on, returns the device's last location. Otherwise returns the stored
        // place's location, or null when no place is set.
        return autoDetectFrom ? Application.getInstance().locationClient.getLastQuaveroLocation() : from != null ? from.location : null;
    }

    public QuaveroLocation getTo() {
        return to != null ? to.location : null;
    }

    /**
     * Departure is arrival minus durationInTraffic seconds, shown in bold, then an arrow, then the
     * arrival time. Arrival 09:00 with 1800 s gives bold 08:30 → 09:00. Without a traffic state
     * the bold part is empty.
     */
    public Spanned getArrivalTimeSpanned(Context context, TrafficState currentTrafficState) {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
        Date arrivalTime = getArrivalDate();
        Date departureTime = currentTrafficState != null ?
                DateUtils.remove(arrivalTime, Calendar.SECOND, (int) currentTrafficState.durationInTraffic.value) : null;
        return Html.fromHtml(new StringBuilder()
                .append("<b>").append(departureTime != null ? df.format(departureTime) : "").append("</b>")
                .append("&rarr;")
                .append(df.format(arrivalTime))
                .toString());
    }
}
