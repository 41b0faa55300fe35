/*
 * Extends AlertAppWidgetConfigureActivity to wire in the application instance, intent extras,
 * saved state and views, and to move UI calls onto the main thread. During onCreate it installs
 * its own view-change notifier and registers with it. It then fills fields from the application
 * singleton, the extras and any saved bundle, and puts the previous notifier back before setting
 * the layout. Each setContentView variant then fires onViewChanged, which looks up the toolbar,
 * progress, refresh, content and empty views and the content fragment. The nested IntentBuilder_
 * writes the extras under the same keys that injectExtras_ reads.
 */
package fr.quavero.trafficalert.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.trafficalert.R;

import java.io.Serializable;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlertAppWidgetConfigureActivity_
    extends AlertAppWidgetConfigureActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each key must equal the literal read in injectExtras_ and written by IntentBuilder_, or a
     * value a caller sets is not picked up by the launched activity.
     */
    public final static String ACTION_BAR_DISPLAY_OPTIONS_EXTRA = "actionBarDisplayOptions";
    public final static String TITLE_EXTRA = "title";
    public final static String FRAGMENT_CLASS_EXTRA = "fragmentClass";
    public final static String FRAGMENT_BUILDER_CLASS_EXTRA = "fragmentBuilderClass";
    public final static String FRAGMENT_ARGS_EXTRA = "fragmentArgs";
    public final static String APP_WIDGET_ID_EXTRA = "appWidgetId";
    /**
     * onViewChanged is registered on this instance's notifier, which fires after every
     * setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that the static registration inside init_
        // attaches this activity to its own notifier; the previous one is restored once
        // super.onCreate returns. Because init_ runs first, the extras and saved state are already
        // in the fields when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers onViewChanged and binds the views; a
        // later setContentView call binds them again against the new layout.
        setContentView(R.layout.activity_fragment);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier is fired only after the parent has installed the layout, so the lookups in
        // onViewChanged see the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Runs before super.onCreate. baseAfterInject is called last, once the application reference,
     * the extras and any saved state are all in place.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mQuaveroApplication = QuaveroApplication_.getInstance();
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives onViewChanged view lookup through the HasViews interface; the result is cast to
        // whatever view type the caller assigns it to.
        return ((T) findViewById(id));
    }

    /**
     * Each factory starts an IntentBuilder_. The fragment variants use the fragment's activity as
     * the context and let startForResult send results back to that fragment.
     */
    public static AlertAppWidgetConfigureActivity_.IntentBuilder_ intent(Context context) {
        return new AlertAppWidgetConfigureActivity_.IntentBuilder_(context);
    }

    public static AlertAppWidgetConfigureActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AlertAppWidgetConfigureActivity_.IntentBuilder_(fragment);
    }

    public static AlertAppWidgetConfigureActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AlertAppWidgetConfigureActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbarProgressBar));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = hasViews.internalFindViewById(R.id.contentView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        progressView = hasViews.internalFindViewById(R.id.progressView);
        // The fragment is looked up by container id in the support fragment manager, so this is
        // null if no fragment has been added to contentLayout yet.
        mContentFragment = ((android.support.v4.app.Fragment) findSupportFragmentById(R.id.contentLayout));
        // Called after all views and the fragment have been assigned, so it can rely on them.
        baseAfterViews();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys present in the extras overwrite a field; missing keys leave the current value.
        // For example, appWidgetId stays 0 for an intent without that key. baseAfterExtras still
        // runs when the intent has no extras at all.
        if (extras_!= null) {
            if (extras_.containsKey("actionBarDisplayOptions")) {
                actionBarDisplayOptions = ((int) extras_.getInt("actionBarDisplayOptions"));
            }
            if (extras_.containsKey("title")) {
                title = ((java.lang.CharSequence) extras_.getCharSequence("title"));
            }
            if (extras_.containsKey("fragmentClass")) {
                fragmentClass = ((java.lang.Class<?> ) extras_.getSerializable("fragmentClass"));
            }
            if (extras_.containsKey("fragmentBuilderClass")) {
                fragmentBuilderClass = ((java.lang.Class<? extends org.androidannotations.api.builder.FragmentBuilder> ) extras_.getSerializable("fragmentBuilderClass"));
            }
            if (extras_.containsKey("fragmentArgs")) {
                fragmentArgs = ((android.os.Bundle) extras_.getBundle("fragmentArgs"));
            }
            if (extras_.containsKey("appWidgetId")) {
                appWidgetId = ((int) extras_.getInt("appWidgetId"));
            }
        }
        baseAfterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras makes the fields follow the new intent. Keys that the new intent
        // lacks keep the values taken from the earlier one.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The loading, refresh, empty and result state is saved under the field names, which
        // restoreSavedInstanceState_ reads back with the same keys after the activity is
        // recreated.
        bundle_.putBoolean("mIsEmpty", mIsEmpty);
        bundle_.putBoolean("mIsLoading", mIsLoading);
        bundle_.putInt("mRefreshingCount", mRefreshingCount);
        bundle_.putInt("mToolbarLoadingCount", mToolbarLoadingCount);
        bundle_.putInt("mResultCode", mResultCode);
        bundle_.putParcelable("mResultData", mResultData);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch the bundle is null, so nothing is restored and the fields keep their
        // initial values. On recreation the counts come back exactly as saved: a mRefreshingCount
        // of 2 before rotation is 2 again after it.
        if (savedInstanceState!= null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
            mToolbarLoadingCount = savedInstanceState.getInt("mToolbarLoadingCount");
            mResultCode = savedInstanceState.getInt("mResultCode");
            mResultData = ((android.content.Intent) savedInstanceState.getParcelable("mResultData"));
        }
    }

    @Override
    public void setToolbarLoading(final boolean loading) {
        // On the main thread the parent method runs at once. From any other thread it is posted to
        // the main thread with zero delay and runs later, so the caller returns before the toolbar
        // changes. Every UI override below follows this pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setToolbarLoading(loading);
        } else {
            // The argument is final so the posted Runnable can capture the value the caller
            // passed.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.setToolbarLoading(loading);
                }

            }, 0L);
        }
    }

    @Override
    public void addToolbarLoading() {
        // When called from a worker thread, the increment is applied only when the posted task
        // runs, not before this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addToolbarLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.addToolbarLoading();
                }

            }, 0L);
        }
    }

    @Override
    public void removeToolbarLoading() {
        // As with addToolbarLoading, a call from another thread takes effect only once the posted
        // task runs on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeToolbarLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.removeToolbarLoading();
                }

            }, 0L);
        }
    }

    @Override
    public void setRefreshEnable(final boolean enable) {
        // The enable flag is captured, so the posted task applies the value given at call time
        // even if the caller changes its own state afterwards.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshEnable(enable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.setRefreshEnable(enable);
                }

            }, 0L);
        }
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // The parent setRefreshing runs directly only on the main thread; from a background thread
        // the refresh state changes after the posted task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshing(refreshing);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.setRefreshing(refreshing);
                }

            }, 0L);
        }
    }

    @Override
    public void addRefreshing() {
        // The add and remove refreshing calls are each handled separately, so one may run directly
        // on the main thread while another is still queued from a worker.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addRefreshing();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.addRefreshing();
                }

            }, 0L);
        }
    }

    @Override
    public void removeRefreshing() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeRefreshing();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.removeRefreshing();
                }

            }, 0L);
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        // Loading state set from a worker thread is applied asynchronously, so the caller cannot
        // expect the views to have switched when this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoading(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.setLoading(loading);
                }

            }, 0L);
        }
    }

    @Override
    public void setEmpty(final boolean isEmpty) {
        // The isEmpty flag is captured by the Runnable, so the posted task applies the value
        // passed in at call time.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setEmpty(isEmpty);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.setEmpty(isEmpty);
                }

            }, 0L);
        }
    }

    @Override
    public void showKeyboard(final View view) {
        // The view reference is captured as passed, and the parent showKeyboard always runs on the
        // main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showKeyboard(view);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.showKeyboard(view);
                }

            }, 0L);
        }
    }

    @Override
    public void hideKeyboard(final View view) {
        // Like showKeyboard, hiding is deferred when called off the main thread and runs on the
        // main thread later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideKeyboard(view);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.hideKeyboard(view);
                }

            }, 0L);
        }
    }

    @Override
    public void finish(final int resultCode) {
        // When finish is called from a worker thread it is deferred, so code after the call on
        // that thread still runs before the activity finishes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.finish(resultCode);
                }

            }, 0L);
        }
    }

    @Override
    public void finish(final int resultCode, final Intent data) {
        // resultCode and data are both captured, so the posted task finishes with the same result
        // and Intent the caller supplied.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode, data);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertAppWidgetConfigureActivity_.super.finish(resultCode, data);
                }

            }, 0L);
        }
    }

    /**
     * Builds the launching Intent. Each setter puts one extra and returns this builder so calls
     * can be chained, and startForResult chooses which component starts the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlertAppWidgetConfigureActivity_.IntentBuilder_> {

        /**
         * At most one of these two is set, by the matching fragment constructor; both stay null
         * when the builder was created from a Context.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, AlertAppWidgetConfigureActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), AlertAppWidgetConfigureActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AlertAppWidgetConfigureActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launchers are tried in this order: support fragment, platform fragment, then an
            // Activity context. Only these paths pass requestCode, so the result goes back to that
            // caller. Any other Context gets a plain startActivity, and no result is delivered.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context used to launch the activity.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes under the key that injectExtras_ reads, and with a matching type. For
         * example, actionBarDisplayOptions is put as an int and read back with getInt.
         */
        public AlertAppWidgetConfigureActivity_.IntentBuilder_ actionBarDisplayOptions(int actionBarDisplayOptions) {
            return super.extra("actionBarDisplayOptions", actionBarDisplayOptions);
        }

        public AlertAppWidgetConfigureActivity_.IntentBuilder_ title(CharSequence title) {
            // Stored as a CharSequence extra, so styled text is kept and read back by
            // getCharSequence.
            intent.putExtra("title", title);
            return this;
        }

        public AlertAppWidgetConfigureActivity_.IntentBuilder_ fragmentClass(Class<?> fragmentClass) {
            // Classes are stored as Serializable extras, which is why injectExtras_ reads them
            // with getSerializable and casts back to Class.
            return super.extra("fragmentClass", fragmentClass);
        }

        public AlertAppWidgetConfigureActivity_.IntentBuilder_ fragmentBuilderClass(Class<? extends FragmentBuilder> fragmentBuilderClass) {
            return super.extra("fragmentBuilderClass", fragmentBuilderClass);
        }

        public AlertAppWidgetConfigureActivity_.IntentBuilder_ fragmentArgs(Bundle fragmentArgs) {
            // The Bundle is nested as one extra and read back whole with getBundle.
            return super.extra("fragmentArgs", fragmentArgs);
        }

        /**
         * For example, appWidgetId(5) puts 5 under "appWidgetId". The launched activity reads it
         * into appWidgetId and passes 5 on to its configure fragment.
         */
        public AlertAppWidgetConfigureActivity_.IntentBuilder_ appWidgetId(int appWidgetId) {
            return super.extra("appWidgetId", appWidgetId);
        }

    }

}
