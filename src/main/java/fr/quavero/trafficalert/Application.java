/*
 * Sets up app-wide services at start and tracks screens for analytics. afterInject creates
 * Firebase Analytics and Remote Config, then fetches remote values, which are activated only if
 * the fetch succeeds. It then starts TrafficServices_ with the action that schedules
 * notifications. A licence check runs whenever the launch activity is created, and each
 * QuaveroFragment created reports its screen name to Firebase and to Google Analytics.
 * checkOverlayPermission runs a task at once when drawing over other apps is allowed. Otherwise it
 * asks the user first, and runs the task only once the system settings screen returns with the
 * permission granted.
 */
package fr.quavero.trafficalert;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.vending.licensing.LicenceManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.fragments.QuaveroFragment;
import fr.quavero.api.location.QuaveroLocationClient;
import fr.quavero.api.notification.QuaveroNotificationBuilder;
import fr.quavero.trafficalert.preferences.AppPreferences_;
import fr.quavero.trafficalert.services.TrafficServices_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class Application extends QuaveroApplication {
    /**
     * Links the startActivityForResult call in checkOverlayPermission to the result listener it
     * registers.
     */
    public static int                      ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * Fixed id used when posting the overlay-permission notification.
     */
    public static int                      OVERLAY_PERMISSION_NOTIFICATION_ID            = 45645;

    public        FirebaseAnalytics        firebaseAnalytics;
    public        FirebaseRemoteConfig     firebaseRemoteConfig;

    @Pref
    public        AppPreferences_          preferences;

    @Bean
    public        QuaveroLocationClient locationClient;

    @Bean
    LicenceManager mLicenceManager;

    // -------------------------------------------------------------------------------------------------------------------------------------------

    public static Application getInstance() {
        // Returns the static instance that Application_ stores in onCreate, so it is null before
        // the application is created.
        return Application_.getInstance();
    }

    @Override
    protected void afterInject() {
        // The parent's setup runs first, before any of the services below are created.
        super.afterInject();

        /**
         * Intègre Firebase Analytics
         **/
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /**
         * Intègre Firebase Remote Config
         **/
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        // The XML defaults are served until fetched values are activated.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // A fetch within 60 seconds of the previous one is answered from cache instead of the
        // network.
        long cacheExpiration = 60; // 60 secondes
        firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values stay inactive until this call, so a failed fetch leaves the
                    // defaults or earlier values in use.
                    firebaseRemoteConfig.activateFetched();
                }
            }
        });

        // Scheduling is requested on every application start.
        TrafficServices_.intent(this).action("fr.quavero.trafficalert.action.SCHEDULE_ALL_NOTIFICATIONS").start();
    }

    @Override
    public void onLaunchActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onLaunchActivityCreated(activity, savedInstanceState);
        // Runs each time the launch activity is created, not only on the first launch.
        mLicenceManager.checkLicence();
    }

    /**
     * S'execute uniquement dans l'émulateur
     **/
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Guarded because the injected client may not have been set.
        if (null != locationClient) {
            locationClient.disconnect();
        }
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void onFragmentCreated(QuaveroFragment fragment) {
        super.onFragmentCreated(fragment);

        if (fragment != null) {
            try {
                // Strips underscores so that a subclass named, for example, "HomeFragment_" is
                // reported as "HomeFragment".
                String screenName = fragment.getClass().getSimpleName().replace("_", "");

                /**
                 * Firebase Analytics
                 */
                firebaseAnalytics.setCurrentScreen(fragment.getActivity(), screenName, screenName);

                /**
                 * Google Analytics
                 */
                Tracker googleAnalyticsTracker = getGoogleAnalyticsTracker();
                if (null != googleAnalyticsTracker) {
                    // Envoie vers l'outil de tracking : nom de l'écran montré à l'utilisateur
                    googleAnalyticsTracker.setScreenName(screenName);
                    googleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }

            } catch (Exception e) {
                // Analytics errors are only logged, so fragment creation always continues.
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    public void checkOverlayPermission(final Runnable runnable) {
        // Before API 23 the overlay permission is granted at install time, so the task runs
        // straight away.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            // Assumes the current activity is a QuaveroActivity.
            final QuaveroActivity activity = (QuaveroActivity) getCurrentActivity();
            // With no resumed activity, a dialog cannot be shown, so a notification opens the
            // settings page instead; the task is not run on this path.
            if (activity == null || !activity.isActivityResumed()) {
                QuaveroNotificationBuilder notification = new QuaveroNotificationBuilder(this)
                        .setContentText(getString(R.string.AuthoriseApplicationOverlay))
                        .setIntent(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));

                notification.show(OVERLAY_PERMISSION_NOTIFICATION_ID);
            } else {
                showAlertDialog(new AlertDialog.Builder(activity)
                                .setMessage(R.string.AuthoriseApplicationOverlay)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The listener is registered before the settings screen is
                                        // started, so the result cannot arrive before anyone is
                                        // listening.
                                        activity.addOnActivityResultListener(new QuaveroActivity.OnActivityResultListener() {
                                            @Override
                                            @TargetApi(23)
                                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                                // Results with other request codes are ignored and
                                                // leave the listener in place; a matching result
                                                // removes it whether or not permission was given.
                                                if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
                                                    // The permission is re-checked because the settings
                                                    // screen's resultCode does not report the user's
                                                    // choice.
                                                    if (Settings.canDrawOverlays(Application.this)) {
                                                        runnable.run();
                                                    }
                                                    activity.removeOnActivityResultListener(this);
                                                }
                                            }
                                        });

                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                Uri.parse("package:" + getPackageName()));
                                        activity.startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                                    }
                                })
                                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    // Cancelling only closes the dialog, and the task is never
                                    // run.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                );
            }
        } else {
            // The permission is already held, so the task runs on the caller's thread.
            runnable.run();
        }
    }
}
