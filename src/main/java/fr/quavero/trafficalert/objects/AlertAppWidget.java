/*
 * Ties a home-screen widget id to one Alert and to a repeating refresh alarm. In JSON the alert is
 * stored only by its id: the getter writes it, and the setter looks it up in DataManager, so
 * alerts must already be loaded when widgets are read. The widget listens to its alert, and any
 * property change redraws it through AlertAppWidgetProvider.update. save and delete keep the
 * DataManager list, that listener and the alarm consistent with each other.
 */
package fr.quavero.trafficalert.objects;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import fr.quavero.api.object.ObservableObject;
import fr.quavero.api.object.ParcelableObject;
import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.api.utils.DateUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.providers.AlertAppWidgetProvider;
import fr.quavero.trafficalert.receivers.AlarmsReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertAppWidget extends ParcelableObject implements ObservableObject.ObjectListener {
    /**
     * Refresh periods in seconds: 0 (off), 600, 900, 1800 and 3600.
     */
    public static final List<Integer> UPDATE_FREQUENCIES  = CollectionUtils.newList(
            0,
            (int)TimeUnit.SECONDS.convert(10, TimeUnit.MINUTES),
            (int)TimeUnit.SECONDS.convert(15, TimeUnit.MINUTES),
            (int)TimeUnit.SECONDS.convert(30, TimeUnit.MINUTES),
            (int)TimeUnit.SECONDS.convert(1, TimeUnit.HOURS));


    /**
     * The widget id passed to the constructor. It is the key for save and is embedded in the
     * update alarm's intent.
     */
    @JsonProperty public int       id;
    /**
     * Excluded from JSON, which goes through getAlertId and setAlertId instead.
     */
    @JsonIgnore Alert   mAlert;
    @JsonProperty public int                   updateFrequency = -1; // In seconds (<= 0 = no updates)

    @JsonGetter         public long  getAlertId()  { return mAlert != null ? mAlert.id : -1; }
    /**
     * When no alert has this id, the lookup result is passed on, and setAlert then only detaches
     * from any previous alert.
     */
    @JsonSetter         public void  setAlertId(long alertId)  { setAlert(DataManager.getInstance().getAlert(alertId)); }
    public Alert getAlert() { return mAlert; }
    /**
     * Detaches from the old alert before attaching to the new one, so the widget is no longer
     * redrawn for an alert it stopped showing.
     */
    public void setAlert(Alert alert) {
        if (mAlert != null)
            mAlert.removeObjectListener(this);
        this.mAlert = alert;
        if (this.mAlert != null)
            this.mAlert.addObjectListener(this);
        notifyChanged("alert");
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////

    public AlertAppWidget() {
    }

    public AlertAppWidget(int appWidgetId) {
        id = appWidgetId;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onChanged(Object object, String property) {
        // The identity check ignores events that do not come from the bound alert.
        if (object == mAlert) {
            AlertAppWidgetProvider.update(id);
        }
    }

    /**
     * Always cancels the current alarm first. When the frequency is positive, it arms one that
     * fires one period from now and repeats every period, passed in milliseconds: 900 s gives
     * 900000 ms.
     */
    public void scheduleUpdate() {
        AlarmsReceiver.cancelAlarm(getUpdateIntent());
        if (updateFrequency > 0) {
            AlarmsReceiver.scheduleAlarm(
                    DateUtils.add(new Date(), Calendar.MILLISECOND, (int) TimeUnit.SECONDS.toMillis(updateFrequency)),
                    getUpdateIntent(),
                    TimeUnit.SECONDS.toMillis(updateFrequency));
        }
    }

    /**
     * Detaches the listener and cancels the refresh alarm before removing the widget from
     * DataManager and saving.
     */
    public void delete() {
        DataManager dm = DataManager.getInstance();

        if (mAlert != null)
            mAlert.removeObjectListener(this);
        AlarmsReceiver.cancelAlarm(getUpdateIntent());
        dm.alertAppWidgets.remove(this);
        dm.notifyChanged("alertAppWidgets");
        dm.save();
    }

    /**
     * If a different instance with the same widget id is stored, such as one read from JSON, its
     * listener is removed so it stops redrawing the widget, and this object takes its index. The
     * alarm is rescheduled on every save because updateFrequency may have changed. Returns the
     * widget id.
     */
    public int save() {
        DataManager dm = DataManager.getInstance();

        AlertAppWidget alertAppWidget = dm.getAlertAppWidget(this.id);
        if (alertAppWidget != null) {
            if (alertAppWidget != this && alertAppWidget.mAlert != null)
                alertAppWidget.mAlert.removeObjectListener(alertAppWidget);
            dm.alertAppWidgets.set(dm.alertAppWidgets.indexOf(alertAppWidget), this);
        }
        else {
            dm.alertAppWidgets.add(this);
            dm.notifyChanged("alertAppWidgets");
        }
        scheduleUpdate();
        dm.save();
        return id;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Notifications methods
    ////////////////////////////////////////////////////////////////////////////////

    public PendingIntent getUpdateIntent() {
        // Action and data carry the widget id, so each widget has its own alarm. The alert id is
        // read when the intent is built, and is -1 without an alert. FLAG_UPDATE_CURRENT writes
        // that value into an existing matching PendingIntent.
        return PendingIntent.getBroadcast(Application.getInstance(), 0,
                new Intent(Application.getInstance(), AlarmsReceiver.class)
                        .setAction("fr.quavero.trafficalert.action.UPDATE_TRAFFIC_STATE_" + id)
                        .setData(Uri.parse("trafficalert://notification=fr.quavero.trafficalert.action.UPDATE_TRAFFIC_STATE/" + id))
                        .putExtra("alertId", getAlertId()),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
