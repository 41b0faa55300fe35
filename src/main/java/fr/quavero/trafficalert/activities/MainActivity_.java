/*
 * Extends MainActivity to fill its fields and make its UI-updating methods callable from any
 * thread. onCreate runs init_ before the parent's onCreate, so preferences, the application
 * instance, intent extras and saved state are already set when the parent runs; baseAfterInject
 * follows. Setting the content view triggers onViewChanged, which binds the view and fragment
 * fields and then calls baseAfterViews. Each overridden UI method runs directly on the main thread
 * and is posted to it from any other thread. IntentBuilder_ builds the launching intent using the
 * same extra keys that injectExtras_ reads.
 */
package fr.quavero.trafficalert.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import fr.quavero.api.activities.QuaveroNavigationActivityPreferences_;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.trafficalert.R;


import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These key constants are the names injectExtras_ reads; the IntentBuilder_ setters write the
     * same names as string literals, so renaming a key means changing both places.
     */
    public final static String ACTION_BAR_DISPLAY_OPTIONS_EXTRA = "actionBarDisplayOptions";
    public final static String TITLE_EXTRA = "title";
    public final static String FRAGMENT_CLASS_EXTRA = "fragmentClass";
    public final static String FRAGMENT_BUILDER_CLASS_EXTRA = "fragmentBuilderClass";
    public final static String FRAGMENT_ARGS_EXTRA = "fragmentArgs";
    public final static String SELECTED_FRAGMENT_ID_EXTRA = "selectedFragmentId";
    /**
     * Per-instance notifier that holds the listener registered in init_ and calls it each time a
     * content view is set through the overrides below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the static registration in init_ land on it,
        // and init_ runs before super.onCreate so the parent's onCreate already sees injected
        // extras and restored state.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations elsewhere from being
        // attached to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The override at 61 runs here and fires onViewChanged, so view fields are only non-null
        // after this line.
        setContentView(R.layout.activity_main);
    }

    /**
     * Order matters: extras are read before saved state, so saved values win; if the intent
     * carries selectedFragmentId 3 and the saved bundle holds 7, the field ends at 7.
     * baseAfterInject runs last and sees all of them.
     */
    private void init_(Bundle savedInstanceState) {
        mPreferences = new QuaveroNavigationActivityPreferences_(this);
        // The static call registers on whichever notifier is current, which is
        // onViewChangedNotifier_ because of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mQuaveroApplication = QuaveroApplication_.getInstance();
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the parent call lets findViewById see the views of the layout just
        // set.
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
     * The cast is unchecked, so a mismatched type shows up as a ClassCastException at the
     * assignment in onViewChanged, not here.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Starting through the builder made from this factory sends any result to the activity or
     * context given.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Builders made from a fragment start through that fragment, so the result goes to the
     * fragment's onActivityResult.
     */
    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields null, and the cast of null succeeds, so such a
        // field stays null without an error here.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbarProgressBar));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = hasViews.internalFindViewById(R.id.contentView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        progressView = hasViews.internalFindViewById(R.id.progressView);
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawerLayout));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.navigationView));
        // Both fields get the same fragment found in the contentLayout container; each is null if
        // no fragment is attached there yet.
        mContentFragment = findSupportFragmentById(R.id.contentLayout);
        contentFragment = findSupportFragmentById(R.id.contentLayout);
        // Called only after every view and fragment field above has been assigned.
        baseAfterViews();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, which skips all assignments
        // below.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each field is assigned only when its key is present; otherwise it keeps its previous
            // value, either the declared default or what an earlier intent set.
            if (extras_.containsKey(ACTION_BAR_DISPLAY_OPTIONS_EXTRA)) {
                actionBarDisplayOptions = extras_.getInt(ACTION_BAR_DISPLAY_OPTIONS_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getCharSequence(TITLE_EXTRA);
            }
            if (extras_.containsKey(FRAGMENT_CLASS_EXTRA)) {
                fragmentClass = ((Class) extras_.getSerializable(FRAGMENT_CLASS_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_BUILDER_CLASS_EXTRA)) {
                fragmentBuilderClass = ((Class) extras_.getSerializable(FRAGMENT_BUILDER_CLASS_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_ARGS_EXTRA)) {
                fragmentArgs = extras_.getBundle(FRAGMENT_ARGS_EXTRA);
            }
            if (extras_.containsKey(SELECTED_FRAGMENT_ID_EXTRA)) {
                selectedFragmentId = extras_.getLong(SELECTED_FRAGMENT_ID_EXTRA);
            }
        }
        // Runs even when there were no extras, so the parent's hook fires on every injection pass.
        baseAfterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-runs injection; keys absent from it leave the values from the old intent
        // in place.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Each key matches the one read in restoreSavedInstanceState_, and both lists must stay in
        // step or a field silently falls back to the bundle's default.
        bundle_.putBoolean("mIsEmpty", mIsEmpty);
        bundle_.putBoolean("mIsLoading", mIsLoading);
        bundle_.putInt("mRefreshingCount", mRefreshingCount);
        bundle_.putInt("mToolbarLoadingCount", mToolbarLoadingCount);
        bundle_.putInt("mResultCode", mResultCode);
        bundle_.putParcelable("mResultData", mResultData);
        bundle_.putLong("selectedFragmentId", selectedFragmentId);
        bundle_.putCharSequence("mActivityTitle", mActivityTitle);
        bundle_.putInt("mDefaultFragmentId", mDefaultFragmentId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on a fresh start, leaving fields at their defaults or injected
        // extras.
        if (savedInstanceState!= null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
            mToolbarLoadingCount = savedInstanceState.getInt("mToolbarLoadingCount");
            mResultCode = savedInstanceState.getInt("mResultCode");
            mResultData = ((Intent) savedInstanceState.getParcelable("mResultData"));
            selectedFragmentId = savedInstanceState.getLong("selectedFragmentId");
            mActivityTitle = savedInstanceState.getCharSequence("mActivityTitle");
            mDefaultFragmentId = savedInstanceState.getInt("mDefaultFragmentId");
        }
    }

    @Override
    public void setToolbarLoading(final boolean loading) {
        // On the main thread the parent method runs synchronously; from any other thread it is
        // queued with zero delay, so the call returns before the change is applied.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setToolbarLoading(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.setToolbarLoading(loading);
                }

            }, 0L);
        }
    }

    @Override
    public void addToolbarLoading() {
        // Posted add and remove calls from one thread run in the order they were queued, which
        // keeps the parent's counter updates in sequence.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addToolbarLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.addToolbarLoading();
                }

            }, 0L);
        }
    }

    @Override
    public void removeToolbarLoading() {
        // Same dispatch as addToolbarLoading; the decrement happens on the main thread either way.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeToolbarLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.removeToolbarLoading();
                }

            }, 0L);
        }
    }

    @Override
    public void setRefreshEnable(final boolean enable) {
        // Enabling or disabling pull-to-refresh follows the same rule: direct on the main thread,
        // otherwise queued to it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshEnable(enable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.setRefreshEnable(enable);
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
                    MainActivity_.super.setRefreshing(refreshing);
                }

            }, 0L);
        }
    }

    @Override
    public void addRefreshing() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Like the toolbar counters, add and remove refreshing are dispatched separately, each
            // applied on the main thread.
            super.addRefreshing();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.addRefreshing();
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
                    MainActivity_.super.removeRefreshing();
                }

            }, 0L);
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // From a background thread the loading state changes only when the main thread reaches
            // the queued task, so reading state right after this call may show the old value.
            super.setLoading(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.setLoading(loading);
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
                    MainActivity_.super.setEmpty(isEmpty);
                }

            }, 0L);
        }
    }

    @Override
    public void showKeyboard(final View view) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Keyboard calls take the view as a final parameter so the queued task can use it
            // after this method returns.
            super.showKeyboard(view);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.showKeyboard(view);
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
                    MainActivity_.super.hideKeyboard(view);
                }

            }, 0L);
        }
    }

    @Override
    public void finish(final int resultCode) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Called off the main thread, finishing is deferred; the activity remains open until
            // the queued task runs.
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.finish(resultCode);
                }

            }, 0L);
        }
    }

    @Override
    public void finish(final int resultCode, final Intent data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Result code and data are captured by the queued task and handed to the parent
            // unchanged.
            super.finish(resultCode, data);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.finish(resultCode, data);
                }

            }, 0L);
        }
    }

    /**
     * Collects extras into an intent targeting MainActivity_ and starts it from a context,
     * platform fragment or support fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, chosen by the constructor; both stay null for
         * the Context constructor.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context for building the intent, while the
            // fragment itself is kept for starting.
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then platform fragment, then an Activity context;
            // any other context uses plain startActivity, so requestCode is dropped and no result
            // comes back.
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
            // A PostActivityStarter for the same context is returned whichever branch started the
            // activity.
            return new PostActivityStarter(context);
        }

        public MainActivity_.IntentBuilder_ actionBarDisplayOptions(int actionBarDisplayOptions) {
            return super.extra("actionBarDisplayOptions", actionBarDisplayOptions);
        }

        public MainActivity_.IntentBuilder_ title(CharSequence title) {
            // Stored as a CharSequence; injectExtras_ reads it with getCharSequence.
            intent.putExtra("title", title);
            return this;
        }

        /**
         * The class is stored as a Serializable extra and cast back to Class in injectExtras_.
         */
        public MainActivity_.IntentBuilder_ fragmentClass(Class<?> fragmentClass) {
            return super.extra("fragmentClass", fragmentClass);
        }

        /**
         * The bound restricts the value to FragmentBuilder subclasses; it is read back with the
         * same Serializable path.
         */
        public MainActivity_.IntentBuilder_ fragmentBuilderClass(Class<? extends FragmentBuilder> fragmentBuilderClass) {
            return super.extra("fragmentBuilderClass", fragmentBuilderClass);
        }

        public MainActivity_.IntentBuilder_ fragmentArgs(Bundle fragmentArgs) {
            return super.extra("fragmentArgs", fragmentArgs);
        }

        /**
         * Stored as a long to match the getLong read in injectExtras_.
         */
        public MainActivity_.IntentBuilder_ selectedFragmentId(long selectedFragmentId) {
            return super.extra("selectedFragmentId", selectedFragmentId);
        }

    }

}
