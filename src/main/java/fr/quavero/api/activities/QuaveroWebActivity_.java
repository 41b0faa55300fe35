/*
 * A QuaveroWebActivity subclass that wires up the activity at startup and starts it with typed
 * intent extras. onCreate installs its own view notifier, then init_ registers this object as a
 * listener, fetches the application singleton, copies intent extras into inherited fields,
 * restores saved state and calls baseAfterInject, all before the base onCreate runs.
 * setContentView then fires the notifier, so onViewChanged binds the toolbar, progress views and
 * content fragment and calls baseAfterViews. Each overridden UI-facing method runs on the main
 * thread, posting itself there when called from another thread. The nested builder writes the same
 * extra keys that injectExtras_ reads back.
 */
package fr.quavero.api.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;


import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so the notifier can look views up through internalFindViewById, and
 * OnViewChangedListener so it is called back once a content view exists.
 */
public final class QuaveroWebActivity_ extends QuaveroWebActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the IntentBuilder_ setters, which write them, and injectExtras_,
     * which reads them. Renaming a key on one side alone makes the extra silently disappear,
     * because reads are guarded by containsKey.
     */
    public static final String ACTION_BAR_DISPLAY_OPTIONS_EXTRA = "actionBarDisplayOptions";
    public static final String TITLE_EXTRA = "title";
    public static final String FRAGMENT_CLASS_EXTRA = "fragmentClass";
    public static final String FRAGMENT_BUILDER_CLASS_EXTRA = "fragmentBuilderClass";
    public static final String FRAGMENT_ARGS_EXTRA = "fragmentArgs";
    public static final String URL_EXTRA = "url";
    public static final String DATA_EXTRA = "data";
    public static final String TEMPLATE_URL_EXTRA = "templateUrl";
    public static final String TEMPLATE_DATA_EXTRA = "templateData";
    public static final String ZOOMABLE_EXTRA = "zoomable";
    public static final String CLEAR_CACHE_FIRST_EXTRA = "clearCacheFirst";
    public static final String BACKGROUND_COLOR_EXTRA = "backgroundColor";
    public static final String BACKGROUND_RESOURCE_EXTRA = "backgroundResource";
    public static final String SHOW_PAGE_TITLE_EXTRA = "showPageTitle";
    public static final String SHOW_REFRESH_EXTRA = "showRefresh";
    public static final String HREF_TARGET_EXTRA = "hrefTarget";
    public static final String FIX_VIDEOS_EXTRA = "fixVideos";
    /**
     * Owned by this activity. Listeners registered while it is installed as the current notifier,
     * as init_ does, land here and are fired by the setContentView overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes registerOnViewChangedListener in init_ attach to
        // it. Restoring the previous notifier after super.onCreate keeps later registrations
        // elsewhere from being routed here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base class's onCreate already sees the extras,
        // restored state and application reference in its fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored. The override below still fires this
        // activity's own notifier, which triggers onViewChanged and view binding.
        setContentView(R.layout.activity_fragment);
    }

    /**
     * The order matters. baseAfterExtras runs inside injectExtras_, before saved state is
     * restored, so it sees default values for the saved fields. baseAfterInject runs last and sees
     * both extras and restored state.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mQuaveroApplication = QuaveroApplication_.getInstance();
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
    }

    /**
     * Every setContentView overload notifies after the base call has attached the layout. Views
     * are therefore rebound whichever form of content is given, and onViewChanged runs once per
     * call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Entry points for building a launch intent. The Context form can only start for a result when
     * the context is an Activity; the fragment forms route the result to that fragment.
     */
    public static QuaveroWebActivity_.IntentBuilder_ intent(Context context) {
        return new QuaveroWebActivity_.IntentBuilder_(context);
    }

    public static QuaveroWebActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new QuaveroWebActivity_.IntentBuilder_(fragment);
    }

    public static QuaveroWebActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new QuaveroWebActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * The cast is unchecked, so T is whatever the caller assigns to. A view of a different type
     * fails with ClassCastException at the assignment, not here.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Runs after each setContentView. Any id missing from the current layout leaves its field
     * null, since findViewById returns null. baseAfterViews is called last so it can rely on every
     * binding above, including the fragment.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbarProgressBar));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = hasViews.internalFindViewById(R.id.contentView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        progressView = hasViews.internalFindViewById(R.id.progressView);
        // Looks up the fragment in the support FragmentManager whose container is contentLayout.
        // It is null if none is attached there yet, for example on a fresh start before one is
        // added.
        mContentFragment = findSupportFragmentById(R.id.contentLayout);
        baseAfterViews();
    }

    /**
     * Returns null when no support fragment is attached to that container id.
     */
    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Only keys present in the extras overwrite fields, so an absent key leaves the base class's
     * default value in place. baseAfterExtras is still called when the intent has no extras at
     * all.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ACTION_BAR_DISPLAY_OPTIONS_EXTRA)) {
                actionBarDisplayOptions = extras_.getInt(ACTION_BAR_DISPLAY_OPTIONS_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getCharSequence(TITLE_EXTRA);
            }
            // Class is Serializable, so the builder stores it with a plain extra. The raw cast
            // loses the generic bound that the setter had.
            if (extras_.containsKey(FRAGMENT_CLASS_EXTRA)) {
                fragmentClass = ((Class) extras_.getSerializable(FRAGMENT_CLASS_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_BUILDER_CLASS_EXTRA)) {
                fragmentBuilderClass = ((Class) extras_.getSerializable(FRAGMENT_BUILDER_CLASS_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_ARGS_EXTRA)) {
                fragmentArgs = extras_.getBundle(FRAGMENT_ARGS_EXTRA);
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(DATA_EXTRA)) {
                data = extras_.getString(DATA_EXTRA);
            }
            if (extras_.containsKey(TEMPLATE_URL_EXTRA)) {
                templateUrl = extras_.getString(TEMPLATE_URL_EXTRA);
            }
            if (extras_.containsKey(TEMPLATE_DATA_EXTRA)) {
                templateData = extras_.getString(TEMPLATE_DATA_EXTRA);
            }
            if (extras_.containsKey(ZOOMABLE_EXTRA)) {
                zoomable = extras_.getBoolean(ZOOMABLE_EXTRA);
            }
            if (extras_.containsKey(CLEAR_CACHE_FIRST_EXTRA)) {
                clearCacheFirst = extras_.getBoolean(CLEAR_CACHE_FIRST_EXTRA);
            }
            if (extras_.containsKey(BACKGROUND_COLOR_EXTRA)) {
                backgroundColor = extras_.getInt(BACKGROUND_COLOR_EXTRA);
            }
            if (extras_.containsKey(BACKGROUND_RESOURCE_EXTRA)) {
                backgroundResource = extras_.getInt(BACKGROUND_RESOURCE_EXTRA);
            }
            if (extras_.containsKey(SHOW_PAGE_TITLE_EXTRA)) {
                showPageTitle = extras_.getBoolean(SHOW_PAGE_TITLE_EXTRA);
            }
            if (extras_.containsKey(SHOW_REFRESH_EXTRA)) {
                showRefresh = extras_.getBoolean(SHOW_REFRESH_EXTRA);
            }
            if (extras_.containsKey(HREF_TARGET_EXTRA)) {
                hrefTarget = extras_.getInt(HREF_TARGET_EXTRA);
            }
            if (extras_.containsKey(FIX_VIDEOS_EXTRA)) {
                fixVideos = extras_.getBoolean(FIX_VIDEOS_EXTRA);
            }
        }
        baseAfterExtras();
    }

    /**
     * A replacement intent is re-read at once. Keys it lacks keep their values from the previous
     * intent, because only present keys are assigned, and baseAfterExtras runs again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Saves six state fields under keys equal to their field names. restoreSavedInstanceState_
     * must use the same keys and types, or values come back as 0, false or null.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putBoolean("mIsEmpty", mIsEmpty);
        bundle_.putBoolean("mIsLoading", mIsLoading);
        bundle_.putInt("mRefreshingCount", mRefreshingCount);
        bundle_.putInt("mToolbarLoadingCount", mToolbarLoadingCount);
        bundle_.putInt("mResultCode", mResultCode);
        bundle_.putParcelable("mResultData", mResultData);
    }

    /**
     * savedInstanceState is null on a fresh launch, and the fields then keep their defaults.
     * Restored values override nothing from the extras, since these fields are not set from
     * extras.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
            mToolbarLoadingCount = savedInstanceState.getInt("mToolbarLoadingCount");
            mResultCode = savedInstanceState.getInt("mResultCode");
            mResultData = savedInstanceState.getParcelable("mResultData");
        }
    }

    /**
     * Pattern shared by every override from here to finish. On the main thread the base method
     * runs synchronously. From any other thread it is posted to the main thread with no delay and
     * an empty id, so the caller returns before the base method has run.
     */
    @Override
    public void setToolbarLoading(final boolean loading) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setToolbarLoading(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.setToolbarLoading(loading);
                }
            }, 0L);
        }
    }

    @Override
    public void addToolbarLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addToolbarLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.addToolbarLoading();
                }
            }, 0L);
        }
    }

    @Override
    public void removeToolbarLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeToolbarLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.removeToolbarLoading();
                }
            }, 0L);
        }
    }

    @Override
    public void setRefreshEnable(final boolean enable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshEnable(enable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.setRefreshEnable(enable);
                }
            }, 0L);
        }
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshing(refreshing);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.setRefreshing(refreshing);
                }
            }, 0L);
        }
    }

    @Override
    public void addRefreshing() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addRefreshing();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.addRefreshing();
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
                    QuaveroWebActivity_.super.removeRefreshing();
                }
            }, 0L);
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoading(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.setLoading(loading);
                }
            }, 0L);
        }
    }

    @Override
    public void setEmpty(final boolean isEmpty) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setEmpty(isEmpty);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.setEmpty(isEmpty);
                }
            }, 0L);
        }
    }

    /**
     * The view is captured in the Runnable and used later. A background caller should not assume
     * the keyboard has appeared when this method returns.
     */
    @Override
    public void showKeyboard(final View view) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showKeyboard(view);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.showKeyboard(view);
                }
            }, 0L);
        }
    }

    @Override
    public void hideKeyboard(final View view) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideKeyboard(view);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.hideKeyboard(view);
                }
            }, 0L);
        }
    }

    @Override
    public void finish(final int resultCode) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.finish(resultCode);
                }
            }, 0L);
        }
    }

    @Override
    public void finish(final int resultCode, final Intent data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode, data);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    QuaveroWebActivity_.super.finish(resultCode, data);
                }
            }, 0L);
        }
    }

    /**
     * Fluent builder: each setter writes one extra into the inherited intent and returns this
     * builder. startForResult then launches from whichever source it was built with.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<QuaveroWebActivity_.IntentBuilder_>
    {

        /**
         * Each constructor sets at most one of these two fields. startForResult checks them to
         * choose which object launches, so the result reaches the right fragment.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, QuaveroWebActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity is the context, while the fragment itself is kept to
            // launch with.
            super(fragment.getActivity(), QuaveroWebActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), QuaveroWebActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence: support fragment, then framework fragment, then Activity, then any other
         * context. A plain Context has no result channel, so requestCode is dropped and a normal
         * start is used. The support fragment path does not pass lastOptions, and the framework
         * paths pass them only on Jelly Bean or later, where that overload exists.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode) ;
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat hides the API-level difference for passing options when
                        // starting from an activity.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned whichever path launched, bound to the builder's context, not to the
            // fragment.
            return new PostActivityStarter(context);
        }

        public QuaveroWebActivity_.IntentBuilder_ actionBarDisplayOptions(int actionBarDisplayOptions) {
            return super.extra(ACTION_BAR_DISPLAY_OPTIONS_EXTRA, actionBarDisplayOptions);
        }

        public QuaveroWebActivity_.IntentBuilder_ title(CharSequence title) {
            // Stored as a CharSequence, so styled text passes too. It is read back with
            // getCharSequence.
            intent.putExtra(TITLE_EXTRA, title);
            return this;
        }

        /**
         * Stored as a Serializable extra and read back with getSerializable in injectExtras_.
         */
        public QuaveroWebActivity_.IntentBuilder_ fragmentClass(Class<?> fragmentClass) {
            return super.extra(FRAGMENT_CLASS_EXTRA, fragmentClass);
        }

        /**
         * The wildcard limits callers to FragmentBuilder subclasses, a check that is lost once the
         * class is read back from the intent.
         */
        public QuaveroWebActivity_.IntentBuilder_ fragmentBuilderClass(Class<? extends FragmentBuilder> fragmentBuilderClass) {
            return super.extra(FRAGMENT_BUILDER_CLASS_EXTRA, fragmentBuilderClass);
        }

        /**
         * The Bundle is put in as a nested extra and read back with getBundle.
         */
        public QuaveroWebActivity_.IntentBuilder_ fragmentArgs(Bundle fragmentArgs) {
            return super.extra(FRAGMENT_ARGS_EXTRA, fragmentArgs);
        }

        public QuaveroWebActivity_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        public QuaveroWebActivity_.IntentBuilder_ data(String data) {
            return super.extra(DATA_EXTRA, data);
        }

        public QuaveroWebActivity_.IntentBuilder_ templateUrl(String templateUrl) {
            return super.extra(TEMPLATE_URL_EXTRA, templateUrl);
        }

        public QuaveroWebActivity_.IntentBuilder_ templateData(String templateData) {
            return super.extra(TEMPLATE_DATA_EXTRA, templateData);
        }

        public QuaveroWebActivity_.IntentBuilder_ zoomable(boolean zoomable) {
            return super.extra(ZOOMABLE_EXTRA, zoomable);
        }

        public QuaveroWebActivity_.IntentBuilder_ clearCacheFirst(boolean clearCacheFirst) {
            return super.extra(CLEAR_CACHE_FIRST_EXTRA, clearCacheFirst);
        }

        /**
         * Both background setters store plain ints under separate keys, so calling one does not
         * clear the other.
         */
        public QuaveroWebActivity_.IntentBuilder_ backgroundColor(int backgroundColor) {
            return super.extra(BACKGROUND_COLOR_EXTRA, backgroundColor);
        }

        public QuaveroWebActivity_.IntentBuilder_ backgroundResource(int backgroundResource) {
            return super.extra(BACKGROUND_RESOURCE_EXTRA, backgroundResource);
        }

        public QuaveroWebActivity_.IntentBuilder_ showPageTitle(boolean showPageTitle) {
            return super.extra(SHOW_PAGE_TITLE_EXTRA, showPageTitle);
        }

        public QuaveroWebActivity_.IntentBuilder_ showRefresh(boolean showRefresh) {
            return super.extra(SHOW_REFRESH_EXTRA, showRefresh);
        }

        /**
         * Stored as an int and read back with getInt. An absent key leaves the activity's default.
         */
        public QuaveroWebActivity_.IntentBuilder_ hrefTarget(int hrefTarget) {
            return super.extra(HREF_TARGET_EXTRA, hrefTarget);
        }

        /**
         * Like the other boolean setters, this writes a primitive that injectExtras_ reads with
         * getBoolean.
         */
        public QuaveroWebActivity_.IntentBuilder_ fixVideos(boolean fixVideos) {
            return super.extra(FIX_VIDEOS_EXTRA, fixVideos);
        }

    }

}
