/*
 * Drives the home-screen alert widgets. onUpdate and both update methods render each widget from
 * its AlertAppWidget record, that record's Alert and the alert's last TrafficState. onReceive
 * turns refresh taps into a traffic-state update through DataManager. A rendered widget carries up
 * to three pending intents: edit opens configuration, the body opens the alert screen, and refresh
 * sends ACTION_REFRESH back to this provider with the alert id. onDeleted drops the stored record
 * when a widget is removed.
 */
package fr.quavero.trafficalert.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.utils.ColorUtils;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.activities.AlertAppWidgetConfigureActivity_;
import fr.quavero.trafficalert.fragments.AlertFragment_;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.AlertAppWidget;
import fr.quavero.trafficalert.objects.TrafficState;

public class AlertAppWidgetProvider extends AppWidgetProvider
{
    /**
     * Custom action handled in onReceive; EXTRA_ALERT_ID carries the id of the alert whose traffic
     * state should be refreshed.
     */
    public static final String ACTION_REFRESH = "fr.quavero.trafficalert.action.REFRESH";
    public static final String EXTRA_ALERT_ID = "alertId";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Refresh broadcasts are handled here and still passed to super, which dispatches the
        // standard widget actions; a missing extra yields id -1.
        if (intent != null && TextUtils.equals(intent.getAction(), ACTION_REFRESH))
        {
            Alert alert = DataManager.getInstance().getAlert(intent.getLongExtra(EXTRA_ALERT_ID, -1));
            DataManager.getInstance().updateTrafficState(alert);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Refresh every widget that needs an update
        for (int appWidgetId : appWidgetIds)
        {
            update(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        // Removes the saved AlertAppWidget for each deleted id; ids with no record are skipped.
        super.onDeleted(context, appWidgetIds);

        for (int appWidgetId : appWidgetIds)
        {
            AlertAppWidget alertAppWidget = DataManager.getInstance().getAlertAppWidget(appWidgetId);
            if (alertAppWidget != null)
            {
                alertAppWidget.delete();
            }
        }
    }

    /**
     * For callers that have no Context or manager at hand; uses the application instance as the
     * context.
     */
    public static void update(int appWidgetId)
    {
        Context context = QuaveroApplication.getInstance();
        update(context, AppWidgetManager.getInstance(context), appWidgetId);
    }

    /**
     * A missing widget record, alert or traffic state leaves the matching views blank instead of
     * failing, so a widget without an alert still renders with a working edit button.
     */
    public static void update(final Context context, final AppWidgetManager appWidgetManager, int appWidgetId)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_alert);
        AlertAppWidget alertAppWidget = DataManager.getInstance().getAlertAppWidget(appWidgetId);
        Alert alert = alertAppWidget != null ? alertAppWidget.getAlert() : null;
        TrafficState trafficState = alert != null ? alert.getLastTrafficState() : null;

        // The background is the flow colour with its alpha set through
        // setAlphaComponentPercent(0.6f), or 0, a fully transparent colour, when there is no
        // reading.
        views.setInt(R.id.topLayout, "setBackgroundColor", trafficState != null ? ColorUtils.setAlphaComponentPercent(trafficState.getTrafficFlowColor(), 0.6f) : 0);
        views.setTextViewText(R.id.titleView, alert != null ? alert.title : "");
        views.setTextViewText(R.id.subtitleView, trafficState != null ? trafficState.getDurationInTrafficSpanned(context) : "");
        // The refresh button and progress bar are exclusive: isRefreshing shows the progress bar,
        // otherwise the button shows, and both are hidden when there is no alert.
        views.setViewVisibility(R.id.refreshButton, alert != null && !alert.isRefreshing ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.progressBar, alert != null && alert.isRefreshing ? View.VISIBLE : View.GONE);
        views.setTextViewText(R.id.descriptionLabel, alert != null ? alert.getArrivalTimeSpanned(context, trafficState) : "");
        views.setTextViewText(R.id.updatedLabel, trafficState != null ? trafficState.getTimeUpdatedText(context) : "");
        views.setImageViewBitmap(R.id.mapImageView, trafficState != null ? trafficState.getMapImage() : null);

        // Each widget uses its own request code so that the pending intents' extras are not shared
        Intent configAlertAppWidgetIntent = AlertAppWidgetConfigureActivity_.intent(context).appWidgetId(appWidgetId).get();
        PendingIntent configAlertAppWidgetPendingIntent = PendingIntent.getActivity(context, appWidgetId, configAlertAppWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.editButton, configAlertAppWidgetPendingIntent);

        // Body and refresh taps get targets only when an alert exists, since both need its id.
        if (alert != null)
        {
            Intent alertIntent = QuaveroFragmentActivity_.intent(context).fragmentBuilderClass(AlertFragment_.builder().getClass()).fragmentArgs(AlertFragment_.builder().alertId(alert.id).args()).get();
            PendingIntent alertPendingIntent = PendingIntent.getActivity(context, appWidgetId, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rootLayout, alertPendingIntent);

            // Explicit intent to this class, so the broadcast reaches the ACTION_REFRESH branch of
            // onReceive.
            Intent updateAlertIntent = new Intent(context, AlertAppWidgetProvider.class).setAction(ACTION_REFRESH).putExtra(EXTRA_ALERT_ID, alert.id);
            PendingIntent updateAlertPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateAlertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.refreshButton, updateAlertPendingIntent);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
