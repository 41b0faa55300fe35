/*
 * Application base that tracks activities, fragments and foreground state, and offers shared
 * helpers for dialogs, toasts, snackbars, analytics, GCM registration, runtime permissions and
 * AndroidAnnotations background tasks. attachBaseContext prepares QuaveroAPI, the singleton and a
 * task-observing executor. The @AfterInject step then configures libraries, registers lifecycle
 * callbacks and notifies ApplicationListeners. The lifecycle handlers keep the created and resumed
 * activity lists, the current activity and the paused flag. Each state change reaches listeners
 * directly and also goes out as local broadcasts from notifyChanged. Dialog, snackbar, theme-color
 * and permission helpers work through the current activity field.
 */
package fr.quavero.api.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.activities.QuaveroActivity.OnActivityResultListener;
import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.appalerts.AppAlert;
import fr.quavero.api.appalerts.DefaultAppAlertsRestClient;
import fr.quavero.api.fragments.QuaveroFragment;
import fr.quavero.api.gcm.QuaveroGcmPreferences;
import fr.quavero.api.gcm.RegistrationIntentService;
import fr.quavero.api.utils.ApplicationUtils;
import fr.quavero.api.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.IntentBuilder;
import org.androidannotations.rest.spring.annotations.RestService;
import org.xmlpull.v1.XmlPullParser;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@EApplication
public class QuaveroApplication extends MultiDexApplication {

    /**
     * Local broadcast actions sent through notifyChanged(String) by onResumed, onPaused,
     * onLaunchActivityCreated and onLaunchActivityDestroyed.
     */
    public static final String ACTION_APPLICATION_RESUMED = "fr.quavero.api.action.applicationresumed";
    public static final String ACTION_APPLICATION_PAUSED = "fr.quavero.api.action.applicationpaused";
    public static final String ACTION_LAUNCH_ACTIVITY_CREATED = "fr.quavero.api.action.launchactivitycreated";
    public static final String ACTION_LAUNCH_ACTIVITY_DESTROYED = "fr.quavero.api.action.launchactivitydestroyed";

    /**
     * Counter and id-to-object map behind addObject and getObject. Both are static, so ids are
     * shared by the whole process, and entries stay until the process ends because nothing in this
     * class removes them.
     */
    private static long referencesCount = 0;
    private static HashMap<Long, Object> references = new HashMap<Long, Object>();

    /**
     * A set, so adding the same listener twice keeps one entry and it is called once per event.
     */
    private HashSet<ApplicationListener> mListeners = new HashSet<ApplicationListener>();

    @RestService
    protected DefaultAppAlertsRestClient mAppAlertsRestClient;
    /**
     * These listeners are attached to every QuaveroActivity: existing ones in
     * addGlobalOnActivityResultListener, new ones in onActivityCreated.
     */
    protected List<OnActivityResultListener> mGlobalOnActivityResultListeners
            = new ArrayList<OnActivityResultListener>();

    /**
     * Holds activities between create and destroy. Whether it is empty decides which creation
     * counts as the launch activity and when onLaunchActivityDestroyed fires.
     */
    private List<Activity> mCreatedActivities = new ArrayList<Activity>();
    /**
     * Holds activities between resume and pause; it is used only to clear mResumedActivity when
     * the last one pauses.
     */
    private List<Activity> mResumedActivities = new ArrayList<Activity>();
    private List<QuaveroFragment> mCreatedFragments = new ArrayList<QuaveroFragment>();

    /**
     * Starts true so the first activity resume triggers onResumed. onPaused sets it back, and that
     * runs only from onTrimMemory, not from activity pauses.
     */
    private boolean mIsPaused = true;
    /**
     * Set on each activity create and resume. It is not cleared on pause or destroy, so it can
     * refer to an activity that has already finished.
     */
    private Activity mCurrentActivity;
    private Activity mResumedActivity;

    private Tracker mGoogleAnalyticsTracker;
    /**
     * Cached result of isGoogleAnalyticsEnabled; null means not computed yet.
     */
    private Boolean mIsGoogleAnalyticsEnabled;

    /**
     * Forwards create, resume, pause and destroy to the public handlers below; start, stop and
     * save-state events are ignored.
     */
    private ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            QuaveroApplication.this.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            QuaveroApplication.this.onActivityPaused(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            QuaveroApplication.this.onActivityDestroyed(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            QuaveroApplication.this.onActivityCreated(activity, bundle);
        }

    };

    private ComponentCallbacks2 mComponentCallbacks2 = new ComponentCallbacks2() {

        @Override
        public void onTrimMemory(int i) {
            // TRIM_MEMORY_UI_HIDDEN arrives once none of the app's UI is visible, and this is the
            // only place that marks the application as paused.
            if (i == TRIM_MEMORY_UI_HIDDEN) {
                onPaused();
            }
        }

        @Override
        public void onLowMemory() {

        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {

        }

    };

    /**
     * One toast, one snackbar and one progress dialog are tracked; each show replaces the previous
     * reference.
     */
    private Toast mToast;
    private Snackbar mSnackbar;
    private ProgressDialog mProgressDialog;

    public QuaveroApplication() {
        super();
    }

    /**
     * Returns the instance held by the AndroidAnnotations-generated QuaveroApplication_ subclass,
     * which baseBeforeInject registers early through setForTesting.
     */
    public static QuaveroApplication getInstance() {
        return QuaveroApplication_.getInstance();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate() {
        super.onCreate();
        QuaveroAPI.init(this);
        QuaveroAPI.validate();
        // Replaces both tracking lists with new empty ones, so anything recorded in them before
        // this point is dropped.
        mCreatedActivities = new ArrayList<Activity>();
        mResumedActivities = new ArrayList<Activity>();
    }

    protected void baseBeforeInject() {

        QuaveroAPI.init(this);
        QuaveroAPI.validate();

        // Registers this instance with the generated QuaveroApplication_ so getInstance() returns it
        // already during attachBaseContext.
        QuaveroApplication_.setForTesting(this);

        // Replaces the AndroidAnnotations background executor with a pool of twice the processor
        // count that broadcasts each task's start and end. For example, a 4-core device gets 8
        // core threads. Every @Background method, such as checkAppAlerts, runs on it.
        BackgroundExecutor.setExecutor(new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() * 2) {

            // Reflection handles are looked up on first use and reused for every later task. A
            // failed lookup leaves a handle null, and the lookup is tried again on the next task.
            Class<?> mRunnableAdapterClass;
            Field mCallableField;
            Field mTaskField;
            Field mTaskIdField;

            // Runs on the worker thread after the task body finishes and reports the task as no
            // longer running.
            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                notifyChanged(r, false);
            }

            // Runs on the worker thread just before the task body and reports the task as running.
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                notifyChanged(r, true);
            }

            // Broadcasts the task id (empty when it cannot be read) and the running flag. The
            // executor object is passed as the action, so its class's simple name becomes the
            // action part and ObservableTask's simple name becomes the extra attribute, which is
            // the plain broadcast a receiver can register for.
            private void notifyChanged(Runnable r, boolean isRunning) {
                String taskId = getTaskId(r);
                Bundle extras = new Bundle();
                extras.putString(ObservableTask.EXTRA_TASK_ID, taskId != null ? taskId : "");
                extras.putBoolean(ObservableTask.EXTRA_IS_RUNNING, isRunning);
                QuaveroApplication.this.notifyChanged(this, ObservableTask.class.getSimpleName(), extras);
            }

            // The code expects a FutureTask whose callable field holds an
            // Executors$RunnableAdapter, and whose task field holds a BackgroundExecutor.Task with
            // an id. Any mismatch or reflection failure is swallowed and null is returned.
            private String getTaskId(Runnable r) {
                String taskId = null;
                try {
                    if (mCallableField == null) {
                        mCallableField = FutureTask.class.getDeclaredField("callable");
                        mCallableField.setAccessible(true);
                    }
                    if (mRunnableAdapterClass == null) {
                        mRunnableAdapterClass = Class.forName("java.util.concurrent.Executors$RunnableAdapter");
                    }
                    if (mTaskField == null) {
                        mTaskField = mRunnableAdapterClass.getDeclaredField("task");
                        mTaskField.setAccessible(true);
                    }
                    if (mTaskIdField == null) {
                        mTaskIdField = BackgroundExecutor.Task.class.getDeclaredField("id");
                        mTaskIdField.setAccessible(true);
                    }
                    Object callable = mCallableField.get(r);
                    Object runnableTask = mTaskField.get(callable);
                    taskId = (String) mTaskIdField.get(runnableTask);
                } catch (Exception e) {

                }
                return taskId;
            }

        });

        beforeInject();

    }

    /**
     * Called by the generated subclass once injected fields such as mAppAlertsRestClient are set.
     * Libraries are configured and lifecycle callbacks registered before listeners hear
     * onApplicationCreated. The afterInject hook runs before GCM registration starts.
     */
    @AfterInject
    protected void baseAfterInject() {

        // Asks Google Play services to update the security provider without blocking. On failure,
        // the Play services error text for the returned code is shown as a long toast; success
        // needs no action.
        ProviderInstaller.installIfNeededAsync(getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {

            }

            @Override
            public void onProviderInstallFailed(int i, Intent intent) {
                Toast.makeText(QuaveroApplication.this,
                        GooglePlayServicesUtil.getErrorString(i),
                        Toast.LENGTH_LONG).show();
            }
        });

        // The image loader keeps up to 10000 files on disk and caches every image in memory and on
        // disk unless a display call passes its own options.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileCount(10000)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build())
                .build();
        ImageLoader.getInstance().init(config);

        // Views without their own fontPath attribute use the font path from the font_default
        // string resource.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Registered only here, so activities created before this call are not reported to the
        // handlers.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        registerComponentCallbacks(mComponentCallbacks2);

        // Both tracking flags come from boolean resources; nothing is set when neither a tracking
        // id nor a config resource yields a tracker.
        if (isGoogleAnalyticsEnabled()) {
            Tracker tracker = getGoogleAnalyticsTracker();
            if (tracker != null) {
                tracker.enableAutoActivityTracking(getResources().getBoolean(R.bool.ga_autoActivityTracking));
                tracker.enableExceptionReporting(getResources().getBoolean(R.bool.ga_reportUncaughtExceptions));
            }
        }

        // Iterates over a copy so a listener may remove itself during the callback without a
        // ConcurrentModificationException, as verifyPermission's one-shot listener does. The other
        // listener loops copy the set for the same reason.
        for (ApplicationListener listener : new ArrayList<ApplicationListener>(mListeners)) {
            if (listener != null) {
                listener.onApplicationCreated();
            }
        }

        afterInject();

        // Registration starts only when gcm_enable is true, and registerGCM itself also needs a
        // non-empty sender id.
        if (getResources().getBoolean(R.bool.gcm_enable)) {
            registerGCM();
        }
    }

    /**
     * Empty hook for subclasses. It runs from attachBaseContext, so the context is attached but
     * onCreate has not run and no lifecycle callbacks are registered yet.
     */
    public void beforeInject() {

    }

    /**
     * Empty hook for subclasses, run after library setup and listener notification but before GCM
     * registration.
     */
    protected void afterInject() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so QuaveroAPI, getInstance() and the observing
        // executor are ready before anything in onCreate uses them. The beforeInject hook runs
        // after all of these.
        baseBeforeInject();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTerminate() {

        // Callbacks are removed before listeners are told, so no activity event reaches the
        // handlers after onApplicationTerminated.
        unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        unregisterComponentCallbacks(mComponentCallbacks2);

        for (ApplicationListener listener : new ArrayList<ApplicationListener>(mListeners)) {
            if (listener != null) {
                listener.onApplicationTerminated();
            }
        }

        super.onTerminate();
    }

    /**
     * Marks the app as in the foreground and tells listeners. It then sends the broadcasts of the
     * no-argument notifyChanged, followed by those for ACTION_APPLICATION_RESUMED.
     */
    public void onResumed() {

        mIsPaused = false;

        for (ApplicationListener listener : new ArrayList<ApplicationListener>(mListeners)) {
            if (listener != null) {
                listener.onApplicationResumed();
            }
        }

        notifyChanged();
        notifyChanged(ACTION_APPLICATION_RESUMED);

    }

    /**
     * Mirrors onResumed with the paused flag and ACTION_APPLICATION_PAUSED. The flag is not
     * checked first, so a repeated call repeats the notifications.
     */
    public void onPaused() {

        mIsPaused = true;

        for (ApplicationListener listener : new ArrayList<ApplicationListener>(mListeners)) {
            if (listener != null) {
                listener.onApplicationPaused();
            }
        }

        notifyChanged();
        notifyChanged(ACTION_APPLICATION_PAUSED);

    }

    /**
     * onResumed fires only while mIsPaused is set, which is the first activity resume after start
     * or after onTrimMemory reported the UI hidden.
     */
    public void onActivityResumed(Activity activity) {

        mCurrentActivity = activity;
        mResumedActivity = activity;
        mResumedActivities.add(activity);

        for (ApplicationListener listener : new ArrayList<ApplicationListener>(mListeners)) {
            if (listener != null) {
                listener.onActivityResumed(activity);
            }
        }

        if (mIsPaused) {
            onResumed();
        }

    }

    /**
     * mResumedActivity is cleared only when no resumed activity remains; otherwise it keeps the
     * last resumed one. Example: A resumed, B resumed, then B paused leaves the list as [A] and
     * mResumedActivity as B.
     */
    public void onActivityPaused(Activity activity) {

        mResumedActivities.remove(activity);
        if (mResumedActivities.size() == 0) {
            mResumedActivity = null;
        }

    }

    /**
     * An activity counts as the launch activity when none was alive before it, or when its intent
     * carries FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        mCurrentActivity = activity;

        // Measured before the add, so it is false only for an activity created while no other is
        // alive.
        boolean launchActivityAlreadyCreated = mCreatedActivities.size() > 0;
        mCreatedActivities.add(activity);

        for (ApplicationListener listener : new ArrayList<ApplicationListener>(mListeners)) {
            if (listener != null) {
                listener.onActivityCreated(activity, savedInstanceState);
            }
        }

        // Every global result listener is attached to each new QuaveroActivity, iterating over a
        // copy of the global list.
        if (activity instanceof QuaveroActivity) {
            for (OnActivityResultListener onActivityResultListener : new ArrayList<OnActivityResultListener>(mGlobalOnActivityResultListeners)) {
                ((QuaveroActivity) activity).addOnActivityResultListener(onActivityResultListener);
            }
        }

        if (!launchActivityAlreadyCreated
                || (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            onLaunchActivityCreated(activity, savedInstanceState);
        }

    }

    /**
     * App alerts are checked only on a fresh creation; a recreation with saved state skips the
     * network request. Listeners and the broadcast run right away, while alerts arrive later from
     * the background task.
     */
    public void onLaunchActivityCreated(Activity activity, Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            checkAppAlerts(activity);
        }

        for (ApplicationListener listener : new ArrayList<ApplicationListener>(mListeners)) {
            if (listener != null) {
                listener.onLaunchActivityCreated(activity, savedInstanceState);
            }
        }

        notifyChanged(ACTION_LAUNCH_ACTIVITY_CREATED);

    }

    /**
     * The launch activity counts as destroyed when the last created activity goes, whichever
     * activity that is. mCurrentActivity is left unchanged.
     */
    public void onActivityDestroyed(Activity activity) {

        mCreatedActivities.remove(activity);
        boolean launchActivityAlreadyCreated = mCreatedActivities.size() > 0;

        if (!launchActivityAlreadyCreated) {
            onLaunchActivityDestroyed(activity);
        }

    }

    public void onLaunchActivityDestroyed(Activity activity) {

        for (ApplicationListener listener : new ArrayList<ApplicationListener>(mListeners)) {
            if (listener != null) {
                listener.onLaunchActivityDestroyed(activity);
            }
        }

        notifyChanged(ACTION_LAUNCH_ACTIVITY_DESTROYED);

    }

    /**
     * Fragments are kept in a list, so a fragment added twice needs two onFragmentDestroyed calls
     * to leave it.
     */
    public void onFragmentCreated(QuaveroFragment fragment) {
        mCreatedFragments.add(fragment);
    }

    public void onFragmentDestroyed(QuaveroFragment fragment) {
        mCreatedFragments.remove(fragment);
    }

    /**
     * Finishes each tracked activity from a copy of the list, because destroy callbacks remove
     * entries. A finish that throws is skipped so the rest still close.
     */
    public void finish() {
        for (Activity activity : new ArrayList<Activity>(mCreatedActivities)) {
            try {
                activity.finish();
            } catch (Exception e) {

            }
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public Activity getResumedActivity() {
        return mResumedActivity;
    }

    public boolean isResumed() {
        return !mIsPaused;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the tracking state.
     */
    public List<Activity> getCreatedActivities() {
        return mCreatedActivities;
    }

    /**
     * Finishes each tracked activity missing from the given list, then stores a copy of that list.
     * Activities present only in the new list become tracked without passing through
     * onActivityCreated.
     */
    public void setCreatedActivities(List<Activity> createdActivities) {
        for (Activity activity : mCreatedActivities) {
            if (!createdActivities.contains(activity)) {
                activity.finish();
            }
        }
        mCreatedActivities = new ArrayList<Activity>(createdActivities);
    }

    public void addListener(ApplicationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ApplicationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The next id is taken before the object is looked up, so a repeat still uses up a number.
     * Example: add A gives 1; add A again gives 1 while the counter moves to 2; add B gives 3.
     */
    public static <T> long addObject(T object) {
        referencesCount++;
        return addObject(referencesCount, object);
    }

    /**
     * Searches all entries by identity (==, not equals) and returns the existing key when the same
     * instance is found. Otherwise stores the object under id, replacing whatever that id held.
     */
    public static <T> long addObject(long id, T object) {
        for (long key : QuaveroApplication.references.keySet()) {
            if (QuaveroApplication.references.get(key) != null
                    && QuaveroApplication.references.get(key) == object) {
                return key;
            }
        }
        QuaveroApplication.references.put(id, object);
        return id;
    }

    /**
     * Unknown ids give null. The cast is unchecked, so a wrong T fails only where the caller uses
     * the result.
     */
    public static <T> T getObject(long reference) {
        if (QuaveroApplication.references.containsKey(reference)) {
            return (T) QuaveroApplication.references.get(reference);
        }
        return null;
    }

    /**
     * If the id has no object and instanceState is given, instanceState is stored under that id,
     * or under its existing key if the same instance is already stored. The value at that key is
     * then returned. The static map is empty in a new process, so an id kept in saved state finds
     * nothing until this refills it.
     */
    public static <T> T getObject(long reference, T instanceState) {
        T object = getObject(reference);
        if (object == null && instanceState != null) {
            reference = addObject(reference, instanceState);
        }
        if (QuaveroApplication.references.containsKey(reference)) {
            return (T) QuaveroApplication.references.get(reference);
        }
        return null;
    }

    /**
     * Runs r directly when already on the UI thread, otherwise posts it there (REUSE propagation).
     */
    @UiThread(propagation = Propagation.REUSE)
    public void uiThread(Runnable r) {
        r.run();
    }

    /**
     * Hosts the builder's fragment in QuaveroFragmentActivity_ by passing the builder's class and
     * arguments as extras.
     */
    public void startActivity(FragmentBuilder fragmentBuilder) {
        startActivity(QuaveroFragmentActivity_.intent(this), fragmentBuilder);
    }

    /**
     * Puts the fragment builder's class and arguments into any activity intent under the extras
     * fragmentBuilderClass and fragmentArgs, then launches it through startActivity(Intent).
     */
    public void startActivity(IntentBuilder activityIntentBuilder, FragmentBuilder fragmentBuilder) {
        startActivity(activityIntentBuilder
                .extra("fragmentBuilderClass", fragmentBuilder.getClass())
                .extra("fragmentArgs", fragmentBuilder.args())
                .get());
    }

    /**
     * Only the extras of the QuaveroFragmentActivity_ intent are kept, so activityClass receives the
     * same fragment class and arguments.
     */
    public void startActivity(Class<?> activityClass, FragmentBuilder fragmentBuilder) {
        startActivity(activityClass, QuaveroFragmentActivity_.intent(this)
                .fragmentBuilderClass(fragmentBuilder.getClass())
                .fragmentArgs(fragmentBuilder.args())
                .get().getExtras());
    }

    public void startActivity(Class<?> activityClass) {
        startActivity(activityClass, new Bundle());
    }

    public void startActivity(Class<?> activityClass, Bundle extras) {
        startActivity(new Intent(this, activityClass).putExtras(extras));
    }

    public void startActivity(IntentBuilder intentBuilder) {
        startActivity(intentBuilder.get());
    }

    /**
     * With an activity, the intent starts inside that activity's task. Without one, the
     * application context starts it, and Android requires FLAG_ACTIVITY_NEW_TASK for that, so the
     * flag is added.
     */
    public void startActivity(Activity activity, Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            super.startActivity(intent);
        }
    }

    /**
     * Every Context.startActivity call on the application, including those from the overloads
     * above, goes through the current activity when one is set.
     */
    @Override
    public void startActivity(Intent intent) {
        startActivity(getCurrentActivity(), intent);
    }

    public void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        showToast(getString(resId), duration);
    }

    public void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * Cancels the toast this class showed before, so rapid calls show only the latest text.
     */
    @UiThread(propagation = Propagation.REUSE)
    public void showToast(CharSequence text, int duration) {
        hideToast();
        mToast = Toast.makeText(this, text, duration);
        mToast.show();
    }

    @UiThread(propagation = Propagation.REUSE)
    public void hideToast() {
        // Only the toast created by showToast is cancelled; toasts made elsewhere are untouched.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    public void showSnackbar(int text) {
        showSnackbar(text, Snackbar.LENGTH_LONG);
    }

    public void showSnackbar(int text, int duration) {
        showSnackbar(getString(text), duration);
    }

    public void showSnackbar(CharSequence text) {
        showSnackbar(text, Snackbar.LENGTH_LONG);
    }

    public void showSnackbar(CharSequence text, int duration) {
        showSnackbar(text, duration, null, null);
    }

    public void showSnackbar(int text, int duration, int action, View.OnClickListener listener) {
        showSnackbar(getString(text), duration, action, listener);
    }

    /**
     * An action of -1 means no action button; any other value is read as a string resource id.
     * Example: action -1 gives a null action text, which the next overload treats as no button.
     */
    public void showSnackbar(CharSequence text, int duration, int action, View.OnClickListener listener) {
        showSnackbar(text, duration, action != -1 ? getString(action) : null, listener);
    }

    /**
     * The snackbar is anchored to the current QuaveroActivity's toolbar. Without such an activity or
     * toolbar, the text is shown as a toast with the same duration value.
     */
    public void showSnackbar(CharSequence text, int duration, CharSequence action, View.OnClickListener listener) {

        Activity activity = getCurrentActivity();
        if (activity instanceof QuaveroActivity) {

            Toolbar toolbar = ((QuaveroActivity) getCurrentActivity()).getActionBarToolBar();
            if (toolbar != null) {

                Snackbar snackbar = Snackbar.make(toolbar, text, duration);
                if (!TextUtils.isEmpty(action)) {
                    snackbar.setAction(action, listener);
                }

                // Showing goes through the UI-thread overload, which also records the snackbar for
                // hideSnackbar.
                showSnackbar(snackbar);

                return;

            }

        }

        showToast(text, duration);

    }

    @UiThread(propagation = Propagation.REUSE)
    public void showSnackbar(Snackbar snackbar) {
        // Only the latest snackbar is kept for hideSnackbar; an earlier one is not dismissed here.
        mSnackbar = snackbar;
        mSnackbar.show();
    }

    @UiThread(propagation = Propagation.REUSE)
    public void hideSnackbar() {
        // The reference is cleared only when the snackbar was still shown or queued; otherwise it
        // stays set.
        if (mSnackbar != null && mSnackbar.isShownOrQueued()) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }
    }

    public void showProgressDialog() {
        // The cast selects the OnCancelListener overload; a bare null would also match the String
        // overload and not compile.
        showProgressDialog((OnCancelListener) null);
    }

    public void showProgressDialog(OnCancelListener onCancelListener) {
        // A null activity makes the main overload fall back to the current QuaveroActivity.
        showProgressDialog(null, getString(R.string.Loading), onCancelListener);
    }

    public void showProgressDialog(QuaveroActivity activity) {
        // The cast picks the (activity, OnCancelListener) overload over (activity, String).
        showProgressDialog(activity, (OnCancelListener) null);
    }

    public void showProgressDialog(QuaveroActivity activity, String message) {
        // The cast picks the OnCancelListener overload over the task-id String one.
        showProgressDialog(activity, message, (OnCancelListener) null);
    }

    public void showProgressDialog(QuaveroActivity activity, OnCancelListener onCancelListener) {
        showProgressDialog(activity, getString(R.string.Loading), onCancelListener);
    }

    /**
     * Takes a task id, not a message. Cancelling the dialog cancels the background tasks with that
     * id, and an empty id gives a dialog that cannot be cancelled.
     */
    public void showProgressDialog(final String cancelableBackgroundTask) {
        showProgressDialog(null, getString(R.string.Loading), cancelableBackgroundTask);
    }

    public void showProgressDialog(QuaveroActivity activity, String message, final String cancelableBackgroundTask) {
        showProgressDialog(activity, message, !TextUtils.isEmpty(cancelableBackgroundTask) ? new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelBackgroundTasks(cancelableBackgroundTask);
            }
        } : null);
    }

    /**
     * Replaces any open progress dialog. A null or destroyed activity is swapped for the current
     * activity if that is a QuaveroActivity; with none, nothing is shown. Failures while showing,
     * such as an invalid window, are swallowed.
     */
    @UiThread(propagation = Propagation.REUSE)
    public void showProgressDialog(QuaveroActivity activity, String message, OnCancelListener onCancelListener) {
        hideProgressDialog();
        if (activity == null || activity.isActivityDestroyed()) {
            Activity currentActivity = getCurrentActivity();
            activity = currentActivity instanceof QuaveroActivity ? (QuaveroActivity) currentActivity : null;
        }
        if (activity != null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setIndeterminate(true);
            if (!TextUtils.isEmpty(message)) {
                mProgressDialog.setMessage(message);
            }
            // The dialog can be cancelled by the user only when a cancel listener is given.
            if (onCancelListener != null) {
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(onCancelListener);
            } else {
                mProgressDialog.setCancelable(false);
            }
            try {
                mProgressDialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Like the task-id overload, but the message is a string resource and the listener is set even
     * for an empty id, in which case cancelBackgroundTasks does nothing.
     */
    public void showCancelableTaskProgressDialog(int message, final String taskId) {
        showProgressDialog(null, getString(message), new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelBackgroundTasks(taskId);
            }
        });
    }

    /**
     * The reference is cleared in finally, even if dismissing throws, so a later show never sees a
     * stale dialog.
     */
    @UiThread(propagation = Propagation.REUSE)
    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {

        } finally {
            mProgressDialog = null;
        }
    }

    public void showAlertDialog(Activity activity, int message) {
        showAlertDialog(activity, message, null);
    }

    public void showAlertDialog(Activity activity, int message, DialogInterface.OnClickListener positiveClickListener) {
        showAlertDialog(activity, getString(message), positiveClickListener);
    }

    public void showAlertDialog(Activity activity, CharSequence message) {
        showAlertDialog(activity, message, null);
    }

    public void showAlertDialog(Activity activity, CharSequence message, DialogInterface.OnClickListener positiveClickListener) {
        showAlertDialog(activity, null, message, positiveClickListener);
    }

    public void showAlertDialog(int title, int message) {
        showAlertDialog(getString(title), getString(message));
    }

    public void showAlertDialog(CharSequence title, CharSequence message) {
        showAlertDialog(getCurrentActivity(), title, message, null);
    }

    /**
     * Does nothing without an activity. An empty title or message is left out. The OK button calls
     * positiveClickListener; with null, the button just closes the dialog.
     */
    public void showAlertDialog(Activity activity, CharSequence title, CharSequence message, final DialogInterface.OnClickListener positiveClickListener) {
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
            builder.setPositiveButton(R.string.OK, positiveClickListener);
            showAlertDialog(builder);
        }
    }

    /**
     * Failures from create or show, such as a finished activity's window, are logged instead of
     * thrown.
     */
    @UiThread(propagation = Propagation.REUSE)
    public void showAlertDialog(AlertDialog.Builder builder) {
        try {
            showAlertDialog(builder.create());
        } catch (Exception e) {
            Log.e("QuaveroApplication", "showAlertDialog", e);
        }
    }

    @UiThread(propagation = Propagation.REUSE)
    public void showAlertDialog(AlertDialog alertDialog) {
        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e("QuaveroApplication", "showAlertDialog", e);
        }
    }

    /**
     * Runs on the background executor because of the network request; only the display goes back
     * to the UI thread in showAppAlerts. Nothing is shown when alerts are off, the URL is empty or
     * the request fails.
     */
    @Background
    protected void checkAppAlerts(Activity activity) {
        if (isAppAlertsActivated()) {
            List<AppAlert> appAlerts = getAppAlerts();
            if (appAlerts != null) {
                showAppAlerts(activity, appAlerts);
            }
        }
    }

    public boolean isAppAlertsActivated() {
        return getResources().getBoolean(R.bool.appalerts_activated);
    }

    /**
     * Points the REST client at the appalerts_defaultUrl resource before each call. The request
     * sends package, platform, OS version, language, device id and app version name and code; any
     * exception yields null.
     */
    protected List<AppAlert> getAppAlerts() {
        if (!TextUtils.isEmpty(getString(R.string.appalerts_defaultUrl))) {
            mAppAlertsRestClient.setRootUrl(getString(R.string.appalerts_defaultUrl));
            try {
                return mAppAlertsRestClient.getAppAlerts(
                        getPackageName(),
                        "android",
                        DeviceUtils.getSystemVersionName(),
                        Locale.getDefault().getLanguage(),
                        DeviceUtils.getDeviceId(this),
                        ApplicationUtils.getApplicationVersionName(this),
                        ApplicationUtils.getApplicationVersionCode(this)
                );
            } catch (Exception e) {

            }
        }
        return null;
    }

    @UiThread(propagation = Propagation.REUSE)
    protected void showAppAlerts(Activity activity, List<AppAlert> appAlerts) {
        // Alerts are shown in list order on the given activity, which may have finished by the
        // time the request returns.
        for (AppAlert appAlert : appAlerts) {
            appAlert.show(activity);
        }
    }

    /**
     * Returns true when GCM is off (empty sender id) or when checking throws. Returns false when
     * registration or server subscription has just been started; otherwise returns the server
     * check.
     */
    public boolean checkGCMRegistration() {

        // Check if gcm is enabled, else return true as registered
        String gcmSenderId = getGCMSenderId();
        if (TextUtils.isEmpty(gcmSenderId)) {
            return true;
        }

        try {
            // Check if gcm registration is over, else return false
            String registrationToken = getGCMRegistrationToken();
            if (TextUtils.isEmpty(registrationToken)) {
                registerGCM();
                return false;
            }
            // Check if server-side subscription is over, and return result
            return checkGCMServerRegistration(registrationToken);
        } catch (Exception e) {

        }

        return true;
    }

    /**
     * On failure, stores an empty token and version 0, so the next checkGCMRegistration finds no
     * token and registers again.
     */
    public void setGCMRegistered(String registrationToken, boolean registered) {
        QuaveroGcmPreferences.setRegistrationToken(this, registered ? registrationToken : "");
        QuaveroGcmPreferences.setRegistrationVersion(this, registered ? ApplicationUtils.getApplicationVersionCode(this) : 0);
    }

    public String getGCMSenderId() {
        return getString(R.string.gcm_senderId);
    }

    /**
     * A token counts only for the app version it was stored under. Example: stored version 12 and
     * installed version 13 give null, so checkGCMRegistration starts a new registration.
     */
    public String getGCMRegistrationToken() {
        return QuaveroGcmPreferences.getRegistrationVersion(this) == ApplicationUtils.getApplicationVersionCode(this)
                ? QuaveroGcmPreferences.getRegistrationToken(this) : null;
    }

    /**
     * Registration runs in RegistrationIntentService. An empty sender id starts nothing, and a
     * failure to start the service is logged rather than thrown.
     */
    public void registerGCM() {
        try {
            String gcmSenderId = getGCMSenderId();
            if (!TextUtils.isEmpty(gcmSenderId)) {
                startService(new Intent(this, RegistrationIntentService.class));
            }
        } catch (Exception e) {
            Log.e("QuaveroApplication", "registerGCM()", e);
        }
    }

    public void onGCMMessage(Bundle extras) {

    }

    public boolean checkGCMServerRegistration(String registrationToken) {
        if (!isGCMRegisteredOnServer(registrationToken)) {
            registerGCMOnServer(registrationToken);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Server-side counterpart of getGCMRegistrationToken, also tied to the current version code.
     */
    public String getGCMServerRegistrationToken() {
        return QuaveroGcmPreferences.getServerRegistrationVersion(this) == ApplicationUtils.getApplicationVersionCode(this)
                ? QuaveroGcmPreferences.getServerRegistrationToken(this) : null;
    }

    /**
     * Checks only that the token is non-empty; stored server state is not read here.
     */
    public boolean isGCMRegisteredOnServer(String registrationToken) {
        return !TextUtils.isEmpty(registrationToken);
    }

    protected void setGCMRegisteredOnServer(String registrationToken, boolean registered) {
        QuaveroGcmPreferences.setServerRegistrationToken(this, registered ? registrationToken : "");
        QuaveroGcmPreferences.setServerRegistrationVersion(this, registered ? ApplicationUtils.getApplicationVersionCode(this) : 0);
    }

    /**
     * Records the subscription in preferences without a network request.
     */
    public void registerGCMOnServer(String registrationToken) {
        setGCMRegisteredOnServer(registrationToken, true);
    }

    /**
     * Computed once per process: either a tracking id or an analytics config resource enables it.
     */
    public boolean isGoogleAnalyticsEnabled() {
        if (mIsGoogleAnalyticsEnabled == null) {
            mIsGoogleAnalyticsEnabled = !TextUtils.isEmpty(getGoogleAnalyticsTrackingId())
                    || getGoogleAnalyticsConfigResId() > 0;
        }
        return mIsGoogleAnalyticsEnabled;
    }

    /**
     * Created lazily and then kept. The tracking id takes precedence over the config resource;
     * with neither, null is returned and creation is tried again on the next call.
     */
    public Tracker getGoogleAnalyticsTracker() {

        if (mGoogleAnalyticsTracker == null) {

            String trackingId = getGoogleAnalyticsTrackingId();
            if (!TextUtils.isEmpty(trackingId)) {
                mGoogleAnalyticsTracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
            }
            else {

                int configResId = getGoogleAnalyticsConfigResId();
                if (configResId > 0) {
                    mGoogleAnalyticsTracker = GoogleAnalytics.getInstance(this).newTracker(configResId);
                }

            }

        }

        return mGoogleAnalyticsTracker;
    }

    /**
     * Bundle.getInt gives 0 for a missing key. A missing metaData bundle throws, which is caught,
     * so that case also gives 0.
     */
    public int getGoogleAnalyticsConfigResId() {
        int configResId = 0;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            configResId = appInfo.metaData.getInt("com.google.android.gms.analytics.globalConfigResource");
        } catch (Exception e) {

        }
        return configResId;
    }

    public String getGoogleAnalyticsTrackingId() {

        String trackingId = getString(R.string.ga_trackingId);

        if (TextUtils.isEmpty(trackingId)) {
            // Fall back to the tracking id declared in the analytics xml resource
            try {
                XmlResourceParser parser = getResources().getXml(R.xml.analytics);
                try {
                    int eventType = parser.getEventType();
                    // Walks the XML events until the first string start tag whose name attribute
                    // is ga_trackingId and takes its text. If there is none, the resource value is
                    // returned unchanged.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG && "string".equals(parser.getName())
                                && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                            trackingId = parser.nextText();
                            break;
                        }
                        eventType = parser.next();
                    }
                } finally {
                    parser.close();
                }
            } catch (Exception e) {

            }

        }

        return trackingId;
    }

    public int getColorPrimary() {
        return getThemeColor(R.attr.colorPrimary);
    }

    public int getColorPrimaryDark() {
        return getThemeColor(R.attr.colorPrimaryDark);
    }

    public int getColorAccent() {
        return getThemeColor(R.attr.colorAccent);
    }

    /**
     * Resolves against the current activity's theme, so it needs a current activity.
     */
    public int getThemeColor(int colorAttr) {
        return getThemeColor(getCurrentActivity(), colorAttr);
    }

    /**
     * Reads one attribute from the context's theme and gives 0 when it is unset. recycle hands the
     * TypedArray back to its pool, so it must come after the read.
     */
    public static int getThemeColor(Context context, int colorAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{colorAttr});
        int color = typedArray.getColor(0, 0x0000);
        typedArray.recycle();
        return color;
    }

    /* Background executor utils */

    public void cancelAllBackgroundTasks() {
        // Issues one cancelAll per listed id; entries with an empty id are skipped by
        // cancelBackgroundTasks.
        for (String taskId : getBackgroundTasksIds()) {
            cancelBackgroundTasks(taskId);
        }
    }

    public void cancelBackgroundTasks(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            // The true flag lets cancellation interrupt tasks already running under this id, not
            // only drop queued ones.
            BackgroundExecutor.cancelAll(taskId, true);
        }
    }

    /**
     * Cancels every task with this id except the newest. ScheduledThreadPoolExecutor gives each
     * task an increasing sequenceNumber, so the greatest marks the latest submission. Example:
     * tasks with sequence numbers 4, 7 and 9 under one id: 9 keeps running, and 4 and 7 are
     * cancelled.
     */
    public void cancelPreviousBackgroundTasks(String taskId) {

        long greatestSequenceNumber = -1;
        BackgroundExecutor.Task greatestSequenceNumberTask = null;
        List<BackgroundExecutor.Task> backgroundTasks = new ArrayList<>();

        try {
            Field task = BackgroundExecutor.class.getDeclaredField("TASKS");
            task.setAccessible(true);

            Field id = BackgroundExecutor.Task.class.getDeclaredField("id");
            id.setAccessible(true);

            Field future = BackgroundExecutor.Task.class.getDeclaredField("future");
            future.setAccessible(true);

            Class<?> scheduledFutureTaskClass = Class.forName("java.util.concurrent.ScheduledThreadPoolExecutor$ScheduledFutureTask");
            Field sequenceNumber = scheduledFutureTaskClass.getDeclaredField("sequenceNumber");
            sequenceNumber.setAccessible(true);

            synchronized (BackgroundExecutor.class) {
                // The field is static, so the argument to get is ignored. The list is copied while
                // holding BackgroundExecutor's class monitor and scanned outside it.
                backgroundTasks.addAll((List<BackgroundExecutor.Task>) task.get(task));
            }
            for (BackgroundExecutor.Task t : backgroundTasks) {
                if (TextUtils.equals((String) id.get(t), taskId)) {
                    Object futureTaskElement = future.get(t);
                    long sequenceNumberElement;

                    // A future that is not a ScheduledFutureTask makes this throw, and the method
                    // then ends without cancelling anything.
                    sequenceNumberElement = sequenceNumber.getLong(futureTaskElement);

                    if (sequenceNumberElement > greatestSequenceNumber) {
                        greatestSequenceNumber = sequenceNumberElement;
                        greatestSequenceNumberTask = t;
                    }
                }
            }

            // Hide the latest task from cancelAll, then restore its id
            if (greatestSequenceNumberTask != null) {
                id.set(greatestSequenceNumberTask, "");
                cancelBackgroundTasks(taskId);
                id.set(greatestSequenceNumberTask, taskId);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Returns the id of every task in BackgroundExecutor's TASKS list, in list order and with
     * duplicates, or an empty list if reflection fails.
     */
    private List<String> getBackgroundTasksIds() {
        List<String> ids = new ArrayList<String>();

        try {
            Field task = BackgroundExecutor.class.getDeclaredField("TASKS");
            task.setAccessible(true);
            Field id = BackgroundExecutor.Task.class.getDeclaredField("id");
            id.setAccessible(true);
            synchronized (BackgroundExecutor.class) {
                for (BackgroundExecutor.Task t : (List<BackgroundExecutor.Task>) task.get(task)) {
                    ids.add((String) id.get(t));
                }
            }
        } catch (Exception e) {

        }

        return ids;
    }

    public boolean isBackgroundTaskRunning(String taskId) {

        try {
            Field id = BackgroundExecutor.Task.class.getDeclaredField("id");
            id.setAccessible(true);
            for (String runningTaskId : getBackgroundTasksIds()) {
                // TextUtils.equals also treats two nulls as equal, so a null taskId matches a task
                // without an id.
                if (TextUtils.equals(taskId, runningTaskId)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /* Observer pattern utils */

    public void notifyChanged() {
        notifyChanged("");
    }

    /**
     * Uses the object's class simple name as the action. A String argument selects the String
     * overload instead, at compile time.
     */
    public void notifyChanged(Object action) {
        notifyChanged(action, "", new Bundle());
    }

    public void notifyChanged(String action) {
        notifyChanged(action, "", new Bundle());
    }

    public void notifyChanged(Object action, String extraAttribute) {
        notifyChanged(action, extraAttribute, new Bundle());
    }

    public void notifyChanged(Object action, String extraAttribute, Bundle extras) {
        notifyChanged(action.getClass().getSimpleName(), extraAttribute, extras);
    }

    public void notifyChanged(String action, String extraAttribute, Bundle extras) {
        notifyChanged(this, action, extraAttribute, extras);
    }

    /**
     * Sends the extras under three local, in-process actions, so receivers can filter by action,
     * by attribute or by both. Example: action Foo with attribute bar gives Foo, bar and Foo.bar.
     * putExtras copies the bundle's entries into each intent.
     */
    public static void notifyChanged(Context context, String action, String extraAttribute, Bundle extras) {
        Intent[] intents = {
                new Intent(action),
                new Intent(extraAttribute),
                new Intent(action + "." + extraAttribute)
        };
        for (Intent intent : intents) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent.putExtras(extras));
        }
    }

    /* QuaveroActivity onActivityResult helper */

    public void addOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        ((QuaveroActivity) getCurrentActivity()).addOnActivityResultListener(onActivityResultListener);
    }

    /**
     * Needs a current QuaveroActivity. Otherwise the cast or the call throws, as in the add method
     * above.
     */
    public void removeOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        ((QuaveroActivity) getCurrentActivity()).removeOnActivityResultListener(onActivityResultListener);
    }

    /**
     * A global listener reaches every QuaveroActivity created so far here, and later ones through
     * onActivityCreated. Adding the same listener twice registers it twice.
     */
    public void addGlobalOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        mGlobalOnActivityResultListeners.add(onActivityResultListener);
        for (Activity activity : mCreatedActivities) {
            if (activity instanceof QuaveroActivity) {
                ((QuaveroActivity) activity).addOnActivityResultListener(onActivityResultListener);
            }
        }
    }

    public void removeGlobalOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        // Removes one occurrence from the global list and detaches the listener from every tracked
        // QuaveroActivity.
        mGlobalOnActivityResultListeners.remove(onActivityResultListener);
        for (Activity activity : mCreatedActivities) {
            if (activity instanceof QuaveroActivity) {
                ((QuaveroActivity) activity).removeOnActivityResultListener(onActivityResultListener);
            }
        }
    }

    // Reads the DEBUG flag of the application's generated BuildConfig
    public boolean isDebugBuild() {
        boolean isDebugBuild = false;
        try {
            // getField finds only public fields. DEBUG is static, so getBoolean uses a null
            // target, and any lookup failure leaves the result false.
            Field DEBUG = Class.forName(getPackageName() + ".BuildConfig").getField("DEBUG");
            DEBUG.setAccessible(true);
            isDebugBuild = DEBUG.getBoolean(null);
        } catch (Exception e) {

        }
        return isDebugBuild;
    }

    /**
     * Provides empty bodies, so a subclass overrides only the callbacks it needs.
     */
    public static class SimpleApplicationListener implements QuaveroApplication.ApplicationListener {

        @Override
        public void onApplicationCreated() {

        }

        @Override
        public void onApplicationTerminated() {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onLaunchActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onLaunchActivityDestroyed(Activity activity) {

        }

        @Override
        public void onApplicationResumed() {

        }

        @Override
        public void onApplicationPaused() {

        }

    }

    /**
     * Each callback is invoked by the matching handler above, on a copy of the listener set.
     */
    public interface ApplicationListener {

        void onApplicationCreated();
        void onApplicationTerminated();
        void onActivityCreated(Activity activity, Bundle savedInstanceState);
        void onActivityResumed(Activity activity);
        void onLaunchActivityCreated(Activity activity, Bundle savedInstanceState);
        void onLaunchActivityDestroyed(Activity activity);
        void onApplicationResumed();
        void onApplicationPaused();

    }

    /**
     * EXTRA_TASK_ID and EXTRA_IS_RUNNING are the extra keys in the task start and end broadcasts
     * from the executor installed in baseBeforeInject.
     */
    public static class ObservableTask {

        public static final String ACTION_CHANGED = "fr.quavero.api.task.ACTION_TASK_CHANGED_";
        public static final String EXTRA_TASK_ID = "taskId";
        public static final String EXTRA_IS_RUNNING = "running";

    }


    /* Permissions helper */

    boolean mIsWaitingForPermissions = false;
    /**
     * Gate and queue for permission requests. While one system dialog is pending, further requests
     * wait here as runnables, and each answer or grant runs the first one.
     */
    List<Runnable> mWaitingPermissions = new ArrayList<>();

    public boolean verifyPermission(Runnable success, String... permissions) {
        return verifyPermission(success, null, permissions);
    }

    /**
     * With no current activity, a one-shot listener repeats the check on the next launch activity,
     * and this returns the current grant state. Any exception, such as a current activity that is
     * not a QuaveroActivity, returns false.
     */
    public boolean verifyPermission(final Runnable success, final Runnable error, final String... permissions) {

        try {

            if (getCurrentActivity() != null) {
                return verifyPermission((QuaveroActivity) getCurrentActivity(), success, error, permissions);
            }

            else {

                addListener(new SimpleApplicationListener() {

                    @Override
                    public void onLaunchActivityCreated(Activity activity, Bundle savedInstanceState) {
                        super.onLaunchActivityCreated(activity, savedInstanceState);
                        removeListener(this);
                        verifyPermission((QuaveroActivity) activity, success, error, permissions);
                    }

                });

                return hasPermissions(permissions);

            }

        } catch (Exception e) {

        }

        return false;
    }

    public boolean verifyPermission(QuaveroActivity activity, Runnable success, String... permissions) {
        return verifyPermission(activity, success, null, permissions);
    }

    /**
     * Returns true and runs success at once when all permissions are held. Otherwise it returns
     * false, and success or error runs later from the result callback. Example: calls A and B both
     * lack CAMERA, so A asks and B queues; once CAMERA is granted, A's success runs, then B checks
     * again, finds it held and runs its success.
     */
    public boolean verifyPermission(final QuaveroActivity activity, final Runnable success, final Runnable error, final String... permissions) {

        final ArrayList<String> missingPermissions = getMissingPermissions(permissions);

        if (missingPermissions.size() > 0) {

            if (!mIsWaitingForPermissions) {
                mIsWaitingForPermissions = true;
                activity.addOnRequestPermissionsResultListener(new QuaveroActivity.OnRequestPermissionsResultListener() {

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                        // Removed first, so the listener handles this one answer only.
                        activity.removeOnRequestPermissionsResultListener(this);

                        // Success needs at least one result and every result granted.
                        boolean hasAcceptedPermissions = grantResults.length > 0;
                        // An empty grantResults means the request was interrupted, so error runs.
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                hasAcceptedPermissions = false;
                                break;
                            }
                        }

                        if (hasAcceptedPermissions) {
                            if (success != null) {
                                success.run();
                            }
                        }
                        else if (error != null) {
                            error.run();
                        }

                        // The gate reopens before the queue is drained, so the queued check can
                        // start its own request.
                        mIsWaitingForPermissions = false;

                        if (mWaitingPermissions.size() > 0) {
                            mWaitingPermissions.get(0).run();
                        }

                    }

                });

                // Asks only for the missing permissions, with request code 0.
                ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[0]), 0);
            }

            else {
                // Queue the request until the pending one is answered
                mWaitingPermissions.add(new Runnable() {

                    @Override
                    public void run() {
                        // Removes itself before checking again, so each waiting request is in the
                        // queue at most once.
                        mWaitingPermissions.remove(this);
                        verifyPermission(activity, success, error, permissions);
                    }

                });
            }

            return false;

        } else {

            if (success != null) {
                success.run();
            }

            // A granted check also drains the queue, one entry at a time through these nested
            // calls.
            if (mWaitingPermissions.size() > 0) {
                mWaitingPermissions.get(0).run();
            }

            return true;

        }

    }

    public boolean hasPermissions(String... permissions) {
        return getMissingPermissions(permissions).size() == 0;
    }

    public ArrayList<String> getMissingPermissions(String... permissions) {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Checked against the application context; grants belong to the app, so the result is
            // the same for any of its activities.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

}
