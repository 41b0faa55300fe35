/*
 * Builds the launch intent through IntentBuilder_, whose extra keys match the strings read back in
 * injectExtras_, and starts the activity from a fragment, a support fragment or a context. On
 * creation, init_ runs before the parent onCreate: it registers this object for view-change
 * callbacks, fetches the application, copies extras, restores saved fields and then calls
 * baseAfterInject. Inflating the layout fires onViewChanged, which binds the toolbar, progress,
 * refresh, content, empty and progress views and the content fragment, then calls baseAfterViews.
 * The UI-changing overrides run the parent method at once on the main thread and queue it there
 * from any other thread.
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

import java.io.Serializable;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires extras, saved state, view lookups and main-thread dispatch around QuaveroFragmentActivity.
 * Start it through intent(...) so the extras are stored under the keys read below.
 */
public final class QuaveroFragmentActivity_ extends QuaveroFragmentActivity
implements HasViews, OnViewChangedListener {

    /**
     * Extra keys; the builder methods below write the same strings as literals, so renaming a
     * constant means renaming the literal there too.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String FRAGMENT_ARGS_EXTRA = "fragmentArgs";
    public static final String FRAGMENT_CLASS_EXTRA = "fragmentClass";
    public static final String FRAGMENT_BUILDER_CLASS_EXTRA = "fragmentBuilderClass";
    public static final String ACTION_BAR_DISPLAY_OPTIONS_EXTRA = "actionBarDisplayOptions";
    /**
     * Notifier owned by this activity; onCreate makes it the current one just long enough for
     * init_ to register this object, and each setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuaveroFragmentActivity_() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so
        // this one is swapped in first and the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so extras and restored fields are already in place while the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout goes through the overridden setContentView, which notifies
        // onViewChanged and binds the views; it must stay after the registration done in init_.
        setContentView(R.layout.activity_fragment);
    }

    private void init_(Bundle savedInstanceState) {
        // Attaches to the notifier made current in onCreate, not to the one it replaced.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mQuaveroApplication = QuaveroApplication_.getInstance();
        // Extras are copied before saved state, and baseAfterInject runs only once both are in
        // place.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
    }

    /**
     * Every setContentView variant notifies after the parent call, so views are re-bound and
     * baseAfterViews runs again each time content is replaced, not only on the first inflate.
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
     * Launch entry points; each returns a builder whose intent targets this class.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Unchecked cast: the caller's expected type decides T, so a wrong type shows up as a
     * ClassCastException where the result is assigned; an id absent from the layout gives null.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the current layout leave the matching field null; every field is
        // overwritten on each notification.
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbarProgressBar));
        this.swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        this.contentView = hasViews.internalFindViewById(R.id.contentView);
        this.emptyView = hasViews.internalFindViewById(R.id.emptyView);
        this.progressView = hasViews.internalFindViewById(R.id.progressView);
        // Looks up the fragment placed in the contentLayout container; null when none has been
        // added yet.
        this.mContentFragment = findSupportFragmentById(R.id.contentLayout);
        // Runs after every field above is bound, so the parent may use them.
        baseAfterViews();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Only keys present in the extras overwrite fields; absent keys keep their initializer or
     * earlier value. Example: an intent carrying only title leaves fragmentClass as it was.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ACTION_BAR_DISPLAY_OPTIONS_EXTRA)) {
                this.actionBarDisplayOptions = extras_.getInt(ACTION_BAR_DISPLAY_OPTIONS_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getCharSequence(TITLE_EXTRA);
            }
            if (extras_.containsKey(FRAGMENT_CLASS_EXTRA)) {
                this.fragmentClass = ((Class) extras_.getSerializable(FRAGMENT_CLASS_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_BUILDER_CLASS_EXTRA)) {
                this.fragmentBuilderClass = ((Class) extras_.getSerializable(FRAGMENT_BUILDER_CLASS_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_ARGS_EXTRA)) {
                this.fragmentArgs = ((Bundle) extras_.getBundle(FRAGMENT_ARGS_EXTRA));
            }
        }
        // Called even when the intent has no extras at all.
        baseAfterExtras();
    }

    /**
     * Replacing the intent re-reads its extras: keys it carries override the current values, keys
     * it lacks leave old values in place, and baseAfterExtras runs again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys written here must match the ones read in restoreSavedInstanceState_ exactly.
        outState.putBoolean("mIsEmpty", mIsEmpty);
        outState.putBoolean("mIsLoading", mIsLoading);
        outState.putInt("mRefreshingCount", mRefreshingCount);
        outState.putInt("mToolbarLoadingCount", mToolbarLoadingCount);
        outState.putInt("mResultCode", mResultCode);
        // mResultData may be null, in which case the restore reads back null.
        outState.putParcelable("mResultData", mResultData);
    }

    /**
     * A null bundle means a fresh start and leaves every field at its initializer; a key missing
     * from a non-null bundle reads as false or 0.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
            mToolbarLoadingCount = savedInstanceState.getInt("mToolbarLoadingCount");
            mResultCode = savedInstanceState.getInt("mResultCode");
            mResultData = ((Intent) savedInstanceState.getParcelable("mResultData"));
        }
    }

    /**
     * Pattern for every override below: on the main thread the parent runs immediately and its
     * effect is done on return; from another thread the call is queued to the main thread with no
     * delay and returns at once, so the caller must not assume the change is visible yet.
     */
    @Override
    public void setToolbarLoading(final boolean loading) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setToolbarLoading(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // Qualified super: inside the Runnable a plain super would mean Object, and
                    // calling setToolbarLoading would go back through this override.
                    QuaveroFragmentActivity_.super.setToolbarLoading(loading);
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
                    QuaveroFragmentActivity_.super.addToolbarLoading();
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
                    QuaveroFragmentActivity_.super.removeToolbarLoading();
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
                    QuaveroFragmentActivity_.super.setRefreshEnable(enable);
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
                    QuaveroFragmentActivity_.super.setRefreshing(refreshing);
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
                    QuaveroFragmentActivity_.super.addRefreshing();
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
                    QuaveroFragmentActivity_.super.removeRefreshing();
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
                    QuaveroFragmentActivity_.super.setLoading(loading);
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
                    QuaveroFragmentActivity_.super.setEmpty(isEmpty);
                }

            }, 0L);
        }
    }

    @Override
    public void showKeyboard(final View view) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showKeyboard(view);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroFragmentActivity_.super.showKeyboard(view);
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
                    QuaveroFragmentActivity_.super.hideKeyboard(view);
                }

            }, 0L);
        }
    }

    /**
     * finish is dispatched the same way, so from a background thread the activity finishes only
     * when the queued task runs.
     */
    @Override
    public void finish(final int resultCode) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroFragmentActivity_.super.finish(resultCode);
                }

            }, 0L);
        }
    }

    /**
     * data is captured as a final parameter, and the queued task passes this same reference when
     * it runs.
     */
    @Override
    public void finish(final int resultCode, final Intent data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode, data);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroFragmentActivity_.super.finish(resultCode, data);
                }

            }, 0L);
        }
    }

    /**
     * Holds one launch source: a framework fragment, a support fragment, or only a context; which
     * fragment field is set decides how startForResult launches.
     */
    public static class IntentBuilder_
    extends ActivityIntentBuilder<QuaveroFragmentActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, QuaveroFragmentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context used to build the intent and to create
            // the PostActivityStarter.
            super(fragment.getActivity(), QuaveroFragmentActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), QuaveroFragmentActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the launcher in this order: support fragment, framework fragment, Activity
         * context, then any other context. Example: a builder made from a non-Activity context
         * such as a Service takes the last branch, so requestCode is dropped and no result comes
         * back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // A framework Fragment only accepts launch options from JELLY_BEAN on; below
                    // that lastOptions is not passed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat takes the options on every version, so no version check
                        // is needed here.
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
            // Wraps the same context the builder was given, for follow-up calls after the launch.
            return new PostActivityStarter(context);
        }

        public QuaveroFragmentActivity_.IntentBuilder_ actionBarDisplayOptions(int actionBarDisplayOptions) {
            // Each setter writes under the string that injectExtras_ reads, and a value only
            // reaches the activity if that key is checked there.
            return super.extra("actionBarDisplayOptions", actionBarDisplayOptions);
        }

        public QuaveroFragmentActivity_.IntentBuilder_ title(CharSequence title) {
            // The title is stored as a CharSequence, so plain and styled text are both accepted.
            intent.putExtra("title", title);
            return this;
        }

        public QuaveroFragmentActivity_.IntentBuilder_ fragmentClass(Class<?> fragmentClass) {
            // Class implements Serializable, so the cast always succeeds and the Class travels as
            // a serializable extra.
            return super.extra("fragmentClass", ((Serializable) fragmentClass));
        }

        public QuaveroFragmentActivity_.IntentBuilder_ fragmentBuilderClass(Class<? extends FragmentBuilder> fragmentBuilderClass) {
            return super.extra("fragmentBuilderClass", ((Serializable) fragmentBuilderClass));
        }

        /**
         * Stored as a nested Bundle and read back with getBundle.
         */
        public QuaveroFragmentActivity_.IntentBuilder_ fragmentArgs(Bundle fragmentArgs) {
            return super.extra("fragmentArgs", fragmentArgs);
        }

    }

}
