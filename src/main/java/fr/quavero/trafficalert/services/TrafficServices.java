/*
 * Runs commands delivered by AlarmsReceiver for one alert, or for all alerts, and then posts
 * traffic notifications. It estimates departure times by querying driving durations again and
 * again until the in-traffic prediction settles. It fetches live directions, renders an off-screen
 * map snapshot, and posts a notification that can also be spoken aloud. Each command increments
 * mWaitingCommands in onStartCommand, and each asynchronous chain ends in completeWakefulIntent,
 * which hands the intent back to the receiver and stops the service once no command is pending.
 * Durations, departure dates and traffic states are written into the Alert and saved as each step
 * finishes.
 */
package fr.quavero.trafficalert.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.DistanceMatrixApi;
import com.google.maps.DistanceMatrixApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.android.PolyUtil;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.TrafficModel;
import com.google.maps.model.TravelMode;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.location.QuaveroLocation;
import fr.quavero.api.maps.GoogleMapUtils;
import fr.quavero.api.notification.QuaveroNotificationBuilder;
import fr.quavero.api.task.Completion;
import fr.quavero.api.task.Completions;
import fr.quavero.api.task.MultiCompletion;
import fr.quavero.api.utils.DateUtils;
import fr.quavero.api.utils.ThreadUtils;
import fr.quavero.api.views.QuaveroAspectRatioLayout;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.fragments.AlertFragment_;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.managers.UserManager;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.Duration;
import fr.quavero.trafficalert.objects.Route;
import fr.quavero.trafficalert.objects.TrafficState;
import fr.quavero.trafficalert.preferences.AppPreferences_;
import fr.quavero.trafficalert.receivers.AlarmsReceiver;
import fr.quavero.trafficalert.utils.TTSUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;

@EService
public class TrafficServices extends Service {

    /**
     * Actions are matched with startsWith, so a sender may append a suffix such as "_" plus the
     * alert id, as the notification buttons do, to keep PendingIntents for different alerts
     * distinct.
     */
    public static final String ACTION_UPDATE_TRAFFIC_STATE = "fr.quavero.trafficalert.action.UPDATE_TRAFFIC_STATE";
    public static final String ACTION_UPDATE_DEPARTURE_DATE = "fr.quavero.trafficalert.action.UPDATE_DEPARTURE_DATE";

    /**
     * The alert id is read as a long with -1 when it is absent, and a lookup that returns null
     * only completes the command.
     */
    public static final String EXTRA_ALERT_ID = "alertId";
    /**
     * An int read with default 0; notifyOrReschedule passes it to Alert.getNotificationDate and
     * uses it as the key removed from scheduledNotifications.
     */
    public static final String EXTRA_DELAY = "delay";

    public static final String ACTION_NOTIFY_OR_RESCHEDULE = "fr.quavero.trafficalert.action.NOTIFY_OR_RESCHEDULE";
    public static final String ACTION_NOTIFY_TRAFFIC_STATE = "fr.quavero.trafficalert.action.NOTIFY_TRAFFIC_STATE";
    public static final String ACTION_SCHEDULE_NOTIFICATIONS = "fr.quavero.trafficalert.action.SCHEDULE_NOTIFICATIONS";
    public static final String ACTION_SCHEDULE_ALL_NOTIFICATIONS = "fr.quavero.trafficalert.action.SCHEDULE_ALL_NOTIFICATIONS";

    /**
     * Both actions come from the buttons of the traffic notification, and both cancel the
     * notification whose id is the alert id cast to int.
     */
    public static final String ACTION_REPEAT_NOTIFICATION = "fr.quavero.trafficalert.action.REPEAT_NOTIFICATION";
    public static final String ACTION_STOP_NOTIFICATION = "fr.quavero.trafficalert.action.STOP_NOTIFICATION";

    @App
    Application mApplication;

    @Bean
    UserManager mUserManager;

    @Bean
    DataManager mDataManager;

    @Pref
    AppPreferences_ mPreferences;

    @SystemService
    WindowManager mWindowManager;

    /**
     * Counts commands started but not yet completed, so overlapping alarms keep the service alive
     * until the last one finishes; it is changed only on the thread that calls these methods.
     */
    int mWaitingCommands = 0;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d("TrafficAlert", "TrafficServices.onStartCommand");
        Log.d("TrafficAlert", "intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");

        // The increment happens before dispatch, so paths that complete synchronously, such as an
        // empty alert list or an unknown alert, still balance the decrement in
        // completeWakefulIntent.
        mWaitingCommands++;

        if (intent.getAction().startsWith(ACTION_SCHEDULE_ALL_NOTIFICATIONS)) {
            // Sized to the alert count, this completion fires once after every alert's scheduling
            // has reported back, and it ignores the per-alert dates and errors.
            MultiCompletion<Date> completion = new MultiCompletion<Date>(mDataManager.alerts.size()) {
                @Override
                public void onCompletion(List<Date> results, List<Boolean> errors) {
                    completeWakefulIntent(intent);
                }
            };
            for (Alert alert : mDataManager.alerts) {
                scheduleNotifications(alert, completion);
            }
            // With zero alerts the loop starts nothing, so no result would ever reach the
            // multi-completion; the intent is completed directly instead.
            if (mDataManager.alerts.isEmpty())
                completeWakefulIntent(intent);
        } else {
            Alert alert = mDataManager.getAlert(intent.getLongExtra(EXTRA_ALERT_ID, -1));
            if (alert != null) {
                if (intent.getAction().startsWith(ACTION_SCHEDULE_NOTIFICATIONS)) {
                    scheduleNotifications(alert, new Completion<Date>() {
                        @Override
                        public void onCompletion(Date result, boolean error) {
                            completeWakefulIntent(intent);
                        }
                    });
                } else if (intent.getAction().startsWith(ACTION_NOTIFY_OR_RESCHEDULE)) {
                    // Identifies which of the alert's scheduled notifications fired; 0 if the
                    // extra is missing.
                    final int delay = intent.getIntExtra(EXTRA_DELAY, 0);
                    notifyOrReschedule(alert, delay, new Completion<Date>() {
                        @Override
                        public void onCompletion(Date result, boolean error) {
                            completeWakefulIntent(intent);
                        }
                    });
                } else if (intent.getAction().startsWith(ACTION_NOTIFY_TRAFFIC_STATE)) {
                    notifyTrafficState(alert, new Completion<Date>() {
                        @Override
                        public void onCompletion(Date result, boolean error) {
                            completeWakefulIntent(intent);
                        }
                    });
                } else if (intent.getAction().startsWith(ACTION_UPDATE_DEPARTURE_DATE)) {
                    updateDepartureDate(alert, new Completion<Date>() {
                        @Override
                        public void onCompletion(Date result, boolean error) {
                            completeWakefulIntent(intent);
                        }
                    });
                } else if (intent.getAction().startsWith(ACTION_UPDATE_TRAFFIC_STATE)) {
                    updateTrafficState(alert, new Completion<TrafficState>() {
                        @Override
                        public void onCompletion(TrafficState result, boolean error) {
                            completeWakefulIntent(intent);
                        }
                    });
                } else if (intent.getAction().startsWith(ACTION_REPEAT_NOTIFICATION)) {
                    // The id is truncated to int the same way as in notificationBuilder.show, so
                    // this cancels the notification posted for this alert.
                    NotificationManagerCompat.from(this).cancel((int) alert.id);
                    alert.repeatNotification();
                    completeWakefulIntent(intent);
                } else if (intent.getAction().startsWith(ACTION_STOP_NOTIFICATION)) {
                    NotificationManagerCompat.from(this).cancel((int) alert.id);
                    alert.cancelRepeatNotification();
                    completeWakefulIntent(intent);
                }
            } else {
                // An unknown or missing alert id has no work to do, but the intent must still be
                // completed so the counter and the receiver's hold are released.
                completeWakefulIntent(intent);
            }
        }

        // With START_NOT_STICKY the system does not restart the service with a null intent after
        // killing it; commands that were still pending are simply dropped.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through started intents.
        return null;
    }

    /**
     * Must run exactly once per intent passed to onStartCommand, at the end of whatever
     * asynchronous chain that command started.
     */
    void completeWakefulIntent(Intent intent) {
        AlarmsReceiver.completeWakefulIntent(intent);

        mWaitingCommands--;

        // Example: two alarms arrive, so the counter is 2; the first completion leaves 1 and the
        // service keeps running; the second brings it to 0 and stopSelf runs. The reset to 0 keeps
        // the count from going negative.
        if (mWaitingCommands <= 0) {
            stopSelf();
            mWaitingCommands = 0;
        }
    }

    /**
     * Uses the pessimistic model, whose longer durations give the earliest departure, for
     * scheduling. A null departure date, when no duration was ever cached, is still passed to
     * alert.scheduleNotifications, and the error flag is forwarded.
     */
    void scheduleNotifications(final Alert alert, final Completion<Date> completion) {
        updateDepartureDate(alert, TrafficModel.PESSIMISTIC, new Completion<Date>() {
            @Override
            public void onCompletion(Date departureDate, boolean error) {
                alert.scheduleNotifications(departureDate);
                alert.save();
                Completions.complete(completion, departureDate, error);
            }
        });
    }

    /**
     * Handles a fired notification alarm: it recomputes the best-guess departure, then either
     * notifies now or only moves the remaining notifications.
     */
    void notifyOrReschedule(final Alert alert, final int delay, final Completion<Date> completion) {
        Log.d("TrafficAlert", "TrafficServices.notifyOrReschedule");

        updateDepartureDate(alert, TrafficModel.BEST_GUESS, new Completion<Date>() {
            @Override
            public void onCompletion(Date departureDate, boolean error) {
                Log.d("TrafficAlert", "TrafficServices.onCompletion");
                Log.d("TrafficAlert", "departureDate = [" + departureDate + "], error = [" + error + "]");
                Date notificationDate = Alert.getNotificationDate(departureDate, delay);
                // A notification time that is equal to now or earlier counts as due.
                boolean passed = !DateUtils.isDateAfter(notificationDate, new Date());
                if (passed) {
                    // The fired delay is dropped from the alert's scheduled set, so it is no
                    // longer pending when rescheduleNotifications runs below.
                    alert.scheduledNotifications.remove(delay);
                    notifyTrafficState(alert, completion);
                }
                // Rescheduling runs in both cases from the fresh departure date. In the due case
                // notifyTrafficState is still running asynchronously, so this save can happen
                // before the traffic state arrives.
                alert.rescheduleNotifications(departureDate);
                alert.save();
                // Only the not-due branch completes here, because in the due branch
                // notifyTrafficState completes the same callback, so it fires once either way.
                // Success is reported even if the departure update failed.
                if (!passed)
                    Completions.complete(completion, departureDate, false);
            }
        });
    }

    /**
     * Reports completion with a null result and no error even when the traffic state could not be
     * fetched, so callers learn only that the work ended; no notification is posted in that case.
     */
    void notifyTrafficState(final Alert alert, final Completion completion) {
        Log.d("TrafficAlert", "TrafficServices.notifyTrafficState");
        updateTrafficState(alert, new Completion<TrafficState>() {
            @Override
            public void onCompletion(final TrafficState result, boolean error) {
                Log.d("TrafficAlert", "TrafficServices.onCompletion");
                Log.d("TrafficAlert", "result = [" + result + "], error = [" + error + "]");
                if (!error && result != null) {
                    // Departure is arrival minus the in-traffic duration in seconds; for example,
                    // arrival at 09:00 with 1500 s in traffic gives 08:35.
                    Date departureDate = DateUtils.remove(alert.getArrivalDate(), Calendar.SECOND, (int) result.durationInTraffic.value);

                    final StringBuilder description = new StringBuilder();

                    Date now = new Date();
                    // Positive seconds means the ideal departure has already passed; negative
                    // means time remains before it.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - departureDate.getTime());
                    // toMinutes truncates toward zero, so anything within 59 s on either side
                    // reads as time to leave. Example: -45 s gives 0 minutes and "time to leave";
                    // -600 s gives the text for 600 s left; 300 s gives the arrival time info.
                    if (TimeUnit.SECONDS.toMinutes(seconds) == 0)
                        description.append(getString(R.string.ItIsTimeToLeave));
                    else if (seconds < 0)
                        description.append(getString(R.string.LeftBeforeLeaving, TrafficState.getDurationText(Math.abs(seconds))));
                    else
                        description.append(result.getArrivalTimeInfos(TrafficServices.this));

                    // The same text fills the ticker, the body and the expanded summary, and the
                    // big picture is the snapshot stored by updateTrafficState, which is absent if
                    // the snapshot failed. Both button PendingIntents use request code 0, so they
                    // stay distinct per alert only through the action suffix, and
                    // FLAG_UPDATE_CURRENT refreshes their extras.
                    QuaveroNotificationBuilder notificationBuilder = new QuaveroNotificationBuilder(TrafficServices.this)
                            .setTicker(alert.title + ":" + description.toString())
                            .setColor(result.getTrafficFlowColor())
                            .setContentTitle(alert.title)
                            .setContentText(description.toString())
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                            .setLights(result.getTrafficFlowColor(), 1, 250)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(result.getMapImage())
                                    .setBigContentTitle(alert.title)
                                    .setSummaryText(description.toString())
                            )
                            .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_repeat, getString(R.string.Repeat),
                                    PendingIntent.getBroadcast(Application.getInstance(), 0,
                                            new Intent(Application.getInstance(), AlarmsReceiver.class)
                                                    .setAction(ACTION_REPEAT_NOTIFICATION + "_" + alert.id)
                                                    .putExtra(EXTRA_ALERT_ID, alert.id),
                                            PendingIntent.FLAG_UPDATE_CURRENT)).build())
                            .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_cancel, getString(R.string.Stop),
                                    PendingIntent.getBroadcast(Application.getInstance(), 0,
                                            new Intent(Application.getInstance(), AlarmsReceiver.class)
                                                    .setAction(ACTION_STOP_NOTIFICATION + "_" + alert.id)
                                                    .putExtra(EXTRA_ALERT_ID, alert.id),
                                            PendingIntent.FLAG_UPDATE_CURRENT)).build())
                            .setIntent(QuaveroFragmentActivity_.intent(TrafficServices.this)
                                    .fragmentBuilderClass(AlertFragment_.builder().getClass())
                                    .fragmentArgs(AlertFragment_.builder().alertId(alert.id).args())
                                    .get());

                    // Using the alert id as the notification id replaces any earlier notification
                    // for the same alert.
                    notificationBuilder.show((int) alert.id);

                    // Speech is run on the UI thread with the delay argument 100, and it reads the
                    // same title and description as the notification.
                    if (mPreferences.voiceAlert().get()) {
                        ThreadUtils.uiThread(new Runnable() {
                            @Override
                            public void run() {
                                TTSUtils.textToSpeech(alert.title + ":" + description.toString());
                            }
                        }, 100);
                    }
                }
                Completions.complete(completion, null, false);
            }
        });
    }

    /**
     * Best-guess overload used by the UPDATE_DEPARTURE_DATE command.
     */
    void updateDepartureDate(Alert alert, Completion<Date> completion) {
        updateDepartureDate(alert, TrafficModel.BEST_GUESS, completion);
    }

    void updateDepartureDate(final Alert alert, final TrafficModel trafficModel, final Completion<Date> completion) {
        // The arrival date is read once, so the guessed duration and the departure computed from
        // it refer to the same arrival.
        final Date arrivalDate = alert.getArrivalDate();
        guessDuration(alert, arrivalDate, trafficModel, new Completion<Long>() {
            @Override
            public void onCompletion(Long duration, boolean error) {
                // On success the new duration is cached under the model name; on failure the
                // earlier cached duration is reused, so a departure can still be produced,
                // reported with error true.
                if (!error)
                    alert.lastDurations.put(trafficModel.name(), duration);
                Long lastDuration = alert.lastDurations.get(trafficModel.name());
                // The update fails with a null date only when no duration has ever been cached for
                // this model.
                if (lastDuration == null) {
                    Completions.complete(completion, null, true);
                    return;
                }
                // Example: arrival at 18:00 with a cached 2700 s gives 17:15, which is stored
                // under the model's name.
                Date departureDate = DateUtils.remove(arrivalDate, Calendar.SECOND, lastDuration.intValue());
                alert.departureDates.put(trafficModel.name(), departureDate);
                alert.save();
                Completions.complete(completion, departureDate, error);
            }
        });
    }

    /**
     * Returns whether a refresh was started; the completion is called on every path. The
     * refreshing flag stays true for the whole fetch and is cleared on each outcome.
     */
    boolean updateTrafficState(final Alert alert, final Completion<TrafficState> completion) {
        if (alert != null) {
            alert.setRefreshing(true);
            getTrafficDirections(alert, new Completion<TrafficState>() {
                @Override
                public void onCompletion(final TrafficState trafficState, boolean error) {
                    if (!error && trafficState != null) {
                        // The snapshot is framed on the route that directions just returned.
                        getTrafficMapSnapShot(alert, trafficState.route, new Completion<Bitmap>() {
                            @Override
                            public void onCompletion(Bitmap bitmap, boolean error) {
                                // A failed snapshot still stores the traffic state, without an
                                // image, but the snapshot's error flag is what the completion
                                // reports.
                                if (!error) trafficState.setMapImage(bitmap);
                                alert.addTrafficState(trafficState);
                                alert.setRefreshing(false);
                                alert.save();
                                Completions.complete(completion, trafficState, error);
                            }
                        });
                    } else {
                        alert.setRefreshing(false);
                        Completions.complete(completion, null, true);
                    }
                }
            });

            return true;
        }
        Completions.complete(completion, null, true);
        return false;
    }

    /**
     * With REUSE propagation the method runs directly when already on the main thread and is
     * posted there otherwise; the map views it creates need the main thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void getTrafficMapSnapShot(final Alert alert, final Route route, final Completion<Bitmap> completion) {
        createMapView(new OnMapReady() {
            @Override
            public void onMapReady(final MapView mapView, final GoogleMap googleMap) {
                setMapAlert(googleMap, alert, route);
                // The snapshot waits for the map-loaded callback, so tiles and the traffic layer
                // are drawn first. The view is destroyed only after the completion has consumed
                // the bitmap.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                // A null bitmap is reported as an error.
                                if (completion != null)
                                    completion.onCompletion(bitmap, bitmap == null);
                                destroyMapView(mapView);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Static, so it only needs a map: it frames the camera, enables traffic, and adds markers and
     * the route line.
     */
    public static void setMapAlert(GoogleMap map, Alert alert, Route route) {
        QuaveroLocation from = alert.getFrom();
        QuaveroLocation to = alert.getTo();

        List<LatLng> points = new ArrayList<>();

        // The route's bounds corners cover the whole polyline; without a route the camera fits the
        // origin and destination, or only the destination when there is no origin.
        if (route != null) {
            points.add(route.boundsNortheast.toLatLng());
            points.add(route.boundsSouthwest.toLatLng());
        } else {
            if (from != null)
                points.add(from.toLatLng());
            points.add(to.toLatLng());
        }

        CameraUpdate cu = GoogleMapUtils.getCameraUpdate(points, 50, 15);
        map.moveCamera(cu);

        // The traffic layer is enabled so the snapshot shows congestion on the roads.
        map.setTrafficEnabled(true);

        if (from != null) {
            map.addMarker(new MarkerOptions()
                    .position(from.toLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.startpoint_measle))
                    .anchor(0.5f, 0.5f));
        }
        // Two markers are placed at the destination: a custom icon centred on the point, and a
        // default marker that carries the destination name as its title.
        map.addMarker(new MarkerOptions()
                .position(to.toLatLng())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.search_measle_large))
                .anchor(0.5f, 0.5f));
        map.addMarker(new MarkerOptions().position(to.toLatLng()).title(alert.to.name));

        // The overview is an encoded polyline string decoded by PolyUtil; no line is drawn when
        // there is no route or the string is empty.
        if (route != null && !TextUtils.isEmpty(route.overviewPolyline)) {
            List<LatLng> polyline = PolyUtil.decode(route.overviewPolyline);
            map.addPolyline(new PolylineOptions()
                    .addAll(polyline)
                    .width(28)
                    .color(0xff4597ff));
        }
    }

    /**
     * The map view is built only inside the runnable given to checkOverlayPermission, and
     * onMapReady is called from getMapAsync once the map exists.
     */
    public void createMapView(final OnMapReady onMapReady) {
        mApplication.checkOverlayPermission(new Runnable() {
            @Override
            public void run() {
                // The snapshot needs a MapView attached to a window, so an invisible one is added off screen
                QuaveroAspectRatioLayout aspectRatioLayout = new QuaveroAspectRatioLayout(mApplication);
                // The window height is WRAP_CONTENT, so the 16:9 ratio derives the view's height,
                // and thus the snapshot size, from the full width.
                aspectRatioLayout.setAspectRatio(16 / 9f);
                aspectRatioLayout.setAlpha(0);

                final MapView mapView = new MapView(mApplication);
                mapView.setAlpha(0);

                aspectRatioLayout.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                Display display = mWindowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // A system overlay window that takes no focus or touches. FLAG_LAYOUT_NO_LIMITS
                // lets it sit outside the screen, and x and y are set to the screen size plus 100
                // pixels to push it out of view.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        , WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        , PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP;
                params.x = size.x + 100;
                params.y = size.y + 100;
                mWindowManager.addView(aspectRatioLayout, params);

                // No activity owns this MapView, so its lifecycle is driven by hand with no saved
                // state; destroyMapView runs pause, stop and destroy in reverse order.
                mapView.onCreate(null);
                mapView.onStart();
                mapView.onResume();

                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        onMapReady.onMapReady(mapView, googleMap);
                    }
                });

            }
        });
    }

    public void destroyMapView(MapView mapView) {
        if (mapView != null) {
            mapView.onPause();
            mapView.onStop();
            mapView.onDestroy();
            // The map's parent is the aspect-ratio layout that was added as the window root, so
            // removing it removes the overlay window.
            mWindowManager.removeView((View) mapView.getParent());
        }
    }

    /**
     * Gated by the user's request quota, and counted before the request is sent. Every failure,
     * whether quota, missing origin or a failed request, reports (null, true).
     */
    public void getTrafficDirections(Alert alert, final Completion<TrafficState> completion) {
        if (mUserManager.checkRequestCount(false)) {
            mUserManager.incrementRequestCount();

            QuaveroLocation from = alert.getFrom();
            if (from != null) {
                QuaveroLocation to = alert.getTo();
                GeoApiContext context = setBaseUrl(new GeoApiContext().setApiKey(mApplication.getString(R.string.google_apiKey)));
                DirectionsApiRequest request = DirectionsApi.newRequest(context)
                        .mode(TravelMode.DRIVING)
                        .origin(new com.google.maps.model.LatLng(from.getLatitude(), from.getLongitude()))
                        .destination(new com.google.maps.model.LatLng(to.getLatitude(), to.getLongitude()))
                        .trafficModel(TrafficModel.BEST_GUESS)
                        .departureTime(new DateTime());

                // onFailure is routed into onResult(null), so errors and empty answers share one
                // reporting path.
                request.setCallback(new PendingResult.Callback<DirectionsResult>() {
                    @Override
                    public void onResult(DirectionsResult result) {
                        TrafficState trafficState = null;
                        if (result != null && result.routes != null && result.routes.length > 0) {
                            trafficState = new TrafficState();
                            trafficState.date = new Date();
                            // Only the first route and its first leg are used; either duration
                            // stays unset when the leg lacks it.
                            DirectionsRoute route = result.routes[0];
                            trafficState.route = new Route(route);
                            if (route.legs != null && route.legs.length > 0) {
                                if (route.legs[0].duration != null)
                                    trafficState.duration = new Duration(route.legs[0].duration);
                                if (route.legs[0].durationInTraffic != null)
                                    trafficState.durationInTraffic = new Duration(route.legs[0].durationInTraffic);
                            }
                        }
                        if (completion != null)
                            completion.onCompletion(trafficState, trafficState == null);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        onResult(null);
                    }
                });
            } else if (completion != null)
                completion.onCompletion(null, true);
        } else if (completion != null)
            completion.onCompletion(null, true);
    }

    /**
     * The web services are Google's unless the system property "trafficalert.mapsUrl" names another
     * address (the stand-in server on this machine, in the tests and the start command).
     */
    static GeoApiContext setBaseUrl(GeoApiContext context) {
        // Any reflection failure aborts with IllegalStateException instead of falling back to
        // Google's address.
        String url = System.getProperty("trafficalert.mapsUrl");
        if (url != null) try {
            Method setBaseUrl = GeoApiContext.class.getDeclaredMethod("setBaseUrlForTesting", String.class);
            setBaseUrl.setAccessible(true);
            setBaseUrl.invoke(context, url);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return context;
    }

    /**
     * Sends a single origin and destination pair with the given traffic model; departure and
     * arrival time are both set to the same instant.
     */
    public void getTrafficDurations(Alert alert, Date departureTime, final TrafficModel trafficModel, final Completion<Duration[]> completion) {
        if (mUserManager.checkRequestCount(false)) {
            mUserManager.incrementRequestCount();

            GeoApiContext context = setBaseUrl(new GeoApiContext().setApiKey(Application.getInstance().getString(R.string.google_apiKey)));
            final QuaveroLocation from = alert.getFrom();
            if (from != null) {
                QuaveroLocation to = alert.getTo();
                DistanceMatrixApiRequest request = DistanceMatrixApi.newRequest(context)
                        .mode(TravelMode.DRIVING)
                        .origins(new com.google.maps.model.LatLng(from.getLatitude(), from.getLongitude()))
                        .destinations(new com.google.maps.model.LatLng(to.getLatitude(), to.getLongitude()))
                        .departureTime(new DateTime(departureTime))
                        .arrivalTime(new DateTime(departureTime))
                        .trafficModel(trafficModel);

                request.setCallback(new PendingResult.Callback<DistanceMatrix>() {
                    @Override
                    public void onResult(DistanceMatrix result) {
                        Duration[] duration = null;
                        // Index 0 holds the free-flow duration and index 1 the in-traffic
                        // duration, read from the only element of the only row.
                        if (result != null && result.rows.length > 0 && result.rows[0].elements.length > 0) {
                            duration = new Duration[2];
                            duration[0] = new Duration(result.rows[0].elements[0].duration);
                            duration[1] = new Duration(result.rows[0].elements[0].durationInTraffic);
                        }
                        if (completion != null)
                            completion.onCompletion(duration, duration == null);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        onResult(null);
                    }
                });
            } else if (completion != null)
                completion.onCompletion(null, true);
        } else if (completion != null)
            completion.onCompletion(null, true);
    }

    public void guessDuration(Alert alert, Date arrivalDate, TrafficModel trafficModel, Completion<Long> completion) {
        // Seeds the iteration with the duration cached for this model, or one hour (3600 s) when
        // there is none.
        long baseDuration = alert.lastDurations.get(trafficModel.name()) != null ? alert.lastDurations.get(trafficModel.name()) : TimeUnit.HOURS.toSeconds(1);
        guessDuration(alert, baseDuration, arrivalDate, trafficModel, 0, completion);
    }

    public void guessDuration(final Alert alert, final long baseDuration, final Date arrivalDate,
                              final TrafficModel trafficModel, final int requestCount, final Completion<Long> completion) {
        // Iterates toward a fixed point: departure is arrival minus the current estimate, moved to
        // now if it is in the past, and the in-traffic duration is requested for that departure.
        // It stops when the result matches the estimate to the whole minute, or after five
        // requests.
        if (requestCount < 5) {
            final Date departureDate = new Date();
            Date guessedDepartureDate = DateUtils.remove(arrivalDate, Calendar.SECOND, (int) baseDuration);
            final int finalRequestCount = requestCount + 1;
            // Example: arrival at 09:00 with seed 3600 s queries 08:00 and gets 2820 s (47 vs 60
            // min); it then queries 08:13 and gets 2880 s (48 vs 47); it then queries 08:12 and
            // gets 2880 s, the minutes match, and 2880 is returned.
            getTrafficDurations(alert, DateUtils.isDateBefore(guessedDepartureDate, departureDate) ? departureDate : guessedDepartureDate, trafficModel, new Completion<Duration[]>() {
                @Override
                public void onCompletion(Duration[] result, boolean error) {
                    if (!error) {
                        // Minutes are compared after truncation, so 2880 s and 2910 s both count
                        // as 48 minutes and match.
                        if (TimeUnit.SECONDS.toMinutes(result[1].value) == TimeUnit.SECONDS.toMinutes(baseDuration))
                            Completions.complete(completion, result[1].value, false);
                        else {
                            guessDuration(alert, result[1].value, arrivalDate, trafficModel, finalRequestCount, completion);
                        }
                    } else
                        Completions.complete(completion, null, true);
                }
            });
        } else
            Completions.complete(completion, baseDuration, false);
    }

    /**
     * Gives callers both the map and its MapView, which is needed later to tear down the overlay
     * through destroyMapView.
     */
    interface OnMapReady {
        void onMapReady(MapView mapView, GoogleMap googleMap);
    }
}
