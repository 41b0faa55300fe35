/*
 * Drives the widget configuration activity under Robolectric and checks what saving it produces. A
 * saved alert and a widget id registered with the shadow AppWidgetManager are set up first. The
 * form's alert and frequency choices are then answered through their list dialogs, and the save
 * menu item is clicked. The assertions check the stored widget record, the activity result, the
 * text drawn in the widget's remote view and the repeating alarm. Finally, the provider's delete
 * broadcast must remove both the record and the alarm.
 */
package fr.quavero.trafficalert.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.activities.AlertAppWidgetConfigureActivity_;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.AlertAppWidget;
import fr.quavero.trafficalert.providers.AlertAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The widget set-up screen saves a widget for an alert, draws it and schedules its refresh; removing it stops that. */
@RunWith(RobolectricTestRunner.class)
public class AlertAppWidgetConfigureFragmentTest {

    /**
     * Opens the form item's choice dialog and clicks the row at the given position. It then idles
     * the main looper so handlers posted by the click run before the caller reads anything. It
     * relies on selectValue showing a dialog, because getLatestDialog returns whatever dialog was
     * shown last.
     */
    void choose(fr.quavero.api.views.FormItemsView view, int position) {
        view.selectValue();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savesWidgetForAlert() {
        // DataManager is reached through getInstance, so alerts left from earlier are cleared
        // first; position 0 in the alert chooser is then the alert saved here, which assertSame
        // confirms.
        DataManager.getInstance().alerts.clear();
        Alert alert = new Alert();
        alert.title = "Office";
        alert.save();
        AppWidgetManager widgets = AppWidgetManager.getInstance(Application.getInstance());
        // createWidget returns a fresh id for a widget bound to the provider and layout; the
        // configure intent carries that id as its appWidgetId extra.
        int widgetId = shadowOf(widgets).createWidget(AlertAppWidgetProvider.class, R.layout.appwidget_alert);

        AlertAppWidgetConfigureActivity_ activity = Robolectric.buildActivity(AlertAppWidgetConfigureActivity_.class,
                AlertAppWidgetConfigureActivity_.intent(Application.getInstance()).appWidgetId(widgetId).get()).setup().get();
        AlertAppWidgetConfigureFragment fragment = (AlertAppWidgetConfigureFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        choose(fragment.mBinding.alertView, 0);
        // Position 1 in the frequency list gives an updateFrequency of 600, as the check below
        // shows.
        choose(fragment.mBinding.frequencyView, 1);
        shadowOf(activity).clickMenuItem(R.id.menuSave);

        AlertAppWidget widget = DataManager.getInstance().getAlertAppWidget(widgetId);
        assertSame(alert, widget.getAlert());
        // The frequency is stored in seconds: 600 here becomes the 600000 ms repeat interval
        // checked on the alarm.
        assertEquals(600, widget.updateFrequency);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must echo the widget id under EXTRA_APPWIDGET_ID; the fallback 0 makes
        // a missing extra fail the check.
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Office", ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.titleView)).getText().toString());
        // The repeat interval reaches the alarm in milliseconds.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Application.getInstance().getSystemService(Context.ALARM_SERVICE));
        assertEquals(600000, alarms.peekNextScheduledAlarm().getIntervalMs());

        // Removing the widget cancels its refresh.
        new AlertAppWidgetProvider().onReceive(activity, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // onReceive with the deleted action and the same id drops the record, so the lookup
        // returns null, and the alarm queue is left empty.
        assertNull(DataManager.getInstance().getAlertAppWidget(widgetId));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
