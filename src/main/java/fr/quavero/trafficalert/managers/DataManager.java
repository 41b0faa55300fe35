/*
 * Holds the app's alert and widget lists in one process-wide instance, loads them from a JSON
 * preference once the bean is wired, and writes them back on a serial background queue when save
 * is called. Lookups scan the in-memory lists by id. Scheduling, notification and traffic-update
 * work is handed to a traffic service as intents that carry only an action string and the alert
 * id, plus a delay in one case. The two update methods first ask the user manager whether the
 * request quota allows the request, and start the service only when it does, returning whether
 * they did.
 */
package fr.quavero.trafficalert.managers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import fr.quavero.api.object.ObservableObject;
import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.api.utils.JsonUtils;
import fr.quavero.api.utils.PreferencesUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.AlertAppWidget;
import fr.quavero.trafficalert.preferences.AppPreferences_;
import fr.quavero.trafficalert.services.TrafficServices_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class DataManager extends ObservableObject
{
    /**
     * Static access point for code that is not injected; it returns the single instance kept by
     * the subclass, creating it from the application object on first call.
     */
    public static DataManager getInstance()
    {
        return DataManager_.getInstance_(Application.getInstance());
    }

    @App
    Application mApplication;
    @Pref
    AppPreferences_ mPreferences;
    @Bean
    UserManager mUserManager;

    /**
     * Public and mutable: callers edit these lists directly and must call save afterwards for the
     * change to be written to preferences.
     */
    public ArrayList<Alert> alerts = new ArrayList<>();
    public ArrayList<AlertAppWidget> alertAppWidgets = new ArrayList<>();

    /**
     * Runs once, after the injected fields are set; if the stored preference is absent or JSON
     * null, the empty lists from the field initializers stay in place.
     */
    @AfterInject
    void afterInject()
    {
        JsonNode dataManagerJson = PreferencesUtils.getJsonNode(mPreferences.dataManager());

        if (dataManagerJson != null && !dataManagerJson.isNull())
        {
            // path returns a missing node rather than null when a key is absent, so each key is
            // read on its own and one absent key does not prevent reading the other.
            alerts = JsonUtils.getList(dataManagerJson.path("alerts"), Alert.class, new ArrayList());
            alertAppWidgets = JsonUtils.getList(dataManagerJson.path("alertAppWidgets"), AlertAppWidget
                    .class, new ArrayList());
        }
    }

    /**
     * The serial name "save" is also used by UserManager.save, so saves from both managers run one
     * at a time, in the order they were requested.
     */
    @Background(serial = "save")
    public void save()
    {
        ObjectNode dataManagerJson = JsonUtils.defaultMapper().createObjectNode();

        dataManagerJson.set("alerts", JsonUtils.getJson(alerts));
        dataManagerJson.set("alertAppWidgets", JsonUtils.getJson(alertAppWidgets));

        // Both lists are written together and replace the whole stored object each time.
        PreferencesUtils.setJsonObject(mPreferences.dataManager(), dataManagerJson);
    }

    /**
     * Returns the first alert whose primitive long id equals the argument, as found by
     * CollectionUtils.find over the current list.
     */
    public Alert getAlert(final long id)
    {
        Alert alert = CollectionUtils.find(alerts, new CollectionUtils.Predicator<Alert>()
        {
            @Override
            public boolean evaluate(Alert object)
            {
                return object.id == id;
            }
        });
        return alert;
    }

    /**
     * Same linear lookup as getAlert, over the widget list.
     */
    public AlertAppWidget getAlertAppWidget(final long id)
    {
        return CollectionUtils.find(alertAppWidgets, new CollectionUtils.Predicator<AlertAppWidget>()
        {
            @Override
            public boolean evaluate(AlertAppWidget object)
            {
                return object.id == id;
            }
        });
    }

    /**
     * No alert id is attached, unlike the single-alert overload below.
     */
    public void scheduleNotifications()
    {
        TrafficServices_.intent(mApplication).action("fr.quavero.trafficalert.action.SCHEDULE_ALL_NOTIFICATIONS").start();
    }

    public void scheduleNotifications(Alert alert)
    {
        TrafficServices_.intent(mApplication).action("fr.quavero.trafficalert.action.SCHEDULE_NOTIFICATIONS")
                .extra("alertId", alert.id).start();
    }

    /**
     * The alert id and delay are passed unchanged as intent extras.
     */
    public void notifyOrReschedule(Alert alert, int delay)
    {
        TrafficServices_.intent(mApplication).action("fr.quavero.trafficalert.action.NOTIFY_OR_RESCHEDULE")
                .extra("alertId", alert.id)
                .extra("delay", delay).start();
    }

    public void notifyTrafficState(Alert alert)
    {
        TrafficServices_.intent(mApplication).action("fr.quavero.trafficalert.action.NOTIFY_TRAFFIC_STATE")
                .extra("alertId", alert.id).start();
    }

    /**
     * checkRequestCount(true) may show a limit dialog and a notification; when it refuses, no
     * intent is sent and false is returned. Nothing here increments the request counters.
     */
    public boolean updateDepartureDate(Alert alert)
    {
        boolean succeeded = false;

        if (mUserManager.checkRequestCount(true))
        {
            TrafficServices_.intent(mApplication).action("fr.quavero.trafficalert.action.UPDATE_DEPARTURE_DATE")
                    .extra("alertId", alert.id).start();
            succeeded = true;
        }
        return succeeded;
    }

    public boolean updateTrafficState(Alert alert)
    {
        boolean succeeded = false;

        if (mUserManager.checkRequestCount(true))
        {
            TrafficServices_.intent(mApplication).action("fr.quavero.trafficalert.action.UPDATE_TRAFFIC_STATE")
                    .extra("alertId", alert.id).start();
            succeeded = true;
        }
        return succeeded;
    }

    /**
     * Stops at the first alert the quota refuses, so later alerts get no request, while earlier
     * ones already had their intents started. Example: with three alerts and the quota refusing
     * the second, the first is sent, the loop breaks and false is returned. An empty list returns
     * true.
     */
    public boolean updateTrafficStates()
    {
        boolean succeeded = true;

        for (Alert alert : alerts)
        {
            if (!updateTrafficState(alert))
            {
                succeeded = false;
                break;
            }
        }
        return succeeded;
    }

    /**
     * Takes a raw id rather than an Alert, so the caller needs no Alert object.
     */
    public void repeatNotification(long alertId)
    {
        TrafficServices_.intent(mApplication).action("fr.quavero.trafficalert.action.REPEAT_NOTIFICATION")
                .extra("alertId", alertId).start();
    }

    public void stopNotification(long alertId)
    {
        TrafficServices_.intent(mApplication).action("fr.quavero.trafficalert.action.STOP_NOTIFICATION")
                .extra("alertId", alertId).start();
    }
}
