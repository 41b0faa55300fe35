/*
 * Extends QuaveroDialogActivity with its startup wiring, view binding and launch helper. onCreate
 * makes this activity's notifier the current one and registers the activity on it. It then loads
 * the application instance, intent extras and saved state, calls baseAfterInject and only then
 * super.onCreate. The later setContentView fires onViewChanged, which finds the views, attaches
 * the button handlers, looks up the content fragment and calls baseAfterViews. The UI overrides
 * run the base method at once on the main thread and post it there from other threads.
 * IntentBuilder_ writes extras under the same keys that injectExtras_ reads back.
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
import android.widget.Button;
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
 * Wires QuaveroDialogActivity to its layout. It injects extras and saved state, binds views, and
 * sends UI-touching calls to the main thread.
 */
public final class QuaveroDialogActivity_
    extends QuaveroDialogActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by injectExtras_ and the builder, whose methods repeat the same values as string
     * literals, so renaming a key means changing both places.
     */
    public final static String POSITIVE_BUTTON_TEXT_EXTRA = "positiveButtonText";
    public final static String NEGATIVE_BUTTON_RES_EXTRA = "negativeButtonRes";
    public final static String NEGATIVE_BUTTON_TEXT_EXTRA = "negativeButtonText";
    public final static String POSITIVE_BUTTON_RES_EXTRA = "positiveButtonRes";
    public final static String FRAGMENT_CLASS_EXTRA = "fragmentClass";
    public final static String TITLE_EXTRA = "title";
    public final static String FRAGMENT_ARGS_EXTRA = "fragmentArgs";
    public final static String ACTION_BAR_DISPLAY_OPTIONS_EXTRA = "actionBarDisplayOptions";
    public final static String FRAGMENT_BUILDER_CLASS_EXTRA = "fragmentBuilderClass";
    /**
     * Owned by this activity; notifyViewChanged on it calls onViewChanged on the listeners
     * registered while it was the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this notifier as the static current one and returns the old
        // one, so the registration inside init_ lands here; the old notifier is put back once
        // super.onCreate returns, which limits registrations to that window.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base onCreate already sees extras, restored fields and
        // mQuaveroApplication.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so the view fields are still null during the base onCreate;
        // the overridden setContentView fires onViewChanged, which fills them.
        setContentView(R.layout.activity_dialog);
    }

    /**
     * The order matters: baseAfterExtras (called at the end of injectExtras_) sees the extras but
     * not the restored state, while baseAfterInject sees the extras, the saved state and
     * mQuaveroApplication.
     */
    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is current, otherwise onViewChanged would never be
        // called for this activity.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mQuaveroApplication = QuaveroApplication_.getInstance();
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
    }

    /**
     * All three setContentView variants notify only after super has inflated or attached the
     * views, so the lookups in onViewChanged can find them.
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
     * Typical chain:
     * intent(context).title("Edit").fragmentClass(SomeFragment.class).startForResult(1); each
     * setter adds one extra to the wrapped Intent.
     */
    public static QuaveroDialogActivity_.IntentBuilder_ intent(Context context) {
        return new QuaveroDialogActivity_.IntentBuilder_(context);
    }

    public static QuaveroDialogActivity_.IntentBuilder_ intent(Fragment _fragment) {
        return new QuaveroDialogActivity_.IntentBuilder_(_fragment);
    }

    public static QuaveroDialogActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment _supportFragment) {
        return new QuaveroDialogActivity_.IntentBuilder_(_supportFragment);
    }

    /**
     * The cast is unchecked, so a view of the wrong type fails with a ClassCastException where the
     * caller assigns it, not inside this method.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the layout lacks that id; only the two buttons are checked for
        // null before use here.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbarProgressBar));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = hasViews.internalFindViewById(R.id.contentView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        progressView = hasViews.internalFindViewById(R.id.progressView);
        negativeButton = ((Button) hasViews.internalFindViewById(R.id.negativeButton));
        positiveButton = ((Button) hasViews.internalFindViewById(R.id.positiveButton));
        // The click listener is attached only if the layout has the button, so a layout without it
        // will not crash here.
        if (negativeButton!= null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The click goes to the base class's negativeButton() method; the view
                    // argument is ignored.
                    QuaveroDialogActivity_.this.negativeButton();
                }

            }
            );
        }
        if (positiveButton!= null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    QuaveroDialogActivity_.this.positiveButton();
                }

            }
            );
        }
        // Looked up in the support fragment manager under contentLayout; the result is null if no
        // fragment is attached there at this point. It is set before baseAfterViews so that hook
        // can use it.
        mContentFragment = findSupportFragmentById(R.id.contentLayout);
        baseAfterViews();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // getExtras returns null for an Intent with no extras; then no field is touched, but
        // baseAfterExtras still runs.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each field is overwritten only if its key is present, so an intent carrying only a
            // title leaves fragmentClass and the button fields at their current values.
            if (extras_.containsKey(ACTION_BAR_DISPLAY_OPTIONS_EXTRA)) {
                actionBarDisplayOptions = extras_.getInt(ACTION_BAR_DISPLAY_OPTIONS_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = ((CharSequence) extras_.getCharSequence(TITLE_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_CLASS_EXTRA)) {
                // A Class object is Serializable and is read back as a raw Class; the cast does
                // not check which fragment type it names.
                fragmentClass = ((Class) extras_.getSerializable(FRAGMENT_CLASS_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_BUILDER_CLASS_EXTRA)) {
                fragmentBuilderClass = ((Class) extras_.getSerializable(FRAGMENT_BUILDER_CLASS_EXTRA));
            }
            if (extras_.containsKey(FRAGMENT_ARGS_EXTRA)) {
                // Fragment arguments travel as a nested Bundle and are only stored here; what is
                // done with them is left to the base class.
                fragmentArgs = ((Bundle) extras_.getBundle(FRAGMENT_ARGS_EXTRA));
            }
            if (extras_.containsKey(NEGATIVE_BUTTON_TEXT_EXTRA)) {
                negativeButtonText = ((CharSequence) extras_.getCharSequence(NEGATIVE_BUTTON_TEXT_EXTRA));
            }
            if (extras_.containsKey(NEGATIVE_BUTTON_RES_EXTRA)) {
                negativeButtonRes = extras_.getInt(NEGATIVE_BUTTON_RES_EXTRA);
            }
            if (extras_.containsKey(POSITIVE_BUTTON_TEXT_EXTRA)) {
                positiveButtonText = ((CharSequence) extras_.getCharSequence(POSITIVE_BUTTON_TEXT_EXTRA));
            }
            if (extras_.containsKey(POSITIVE_BUTTON_RES_EXTRA)) {
                positiveButtonRes = extras_.getInt(POSITIVE_BUTTON_RES_EXTRA);
            }
        }
        baseAfterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Runs the injection again for the new intent and fires baseAfterExtras again; keys
        // missing from the new intent keep the values read from the old one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The six keys written below must match those read in restoreSavedInstanceState_; a
        // renamed key on one side makes the field fall back to false, 0 or null on restore.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("mIsEmpty", mIsEmpty);
        savedInstanceState.putBoolean("mIsLoading", mIsLoading);
        savedInstanceState.putInt("mRefreshingCount", mRefreshingCount);
        savedInstanceState.putInt("mToolbarLoadingCount", mToolbarLoadingCount);
        savedInstanceState.putInt("mResultCode", mResultCode);
        savedInstanceState.putParcelable("mResultData", mResultData);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on first creation, so the fields keep their initial values; on
        // recreation they are restored after extras and before baseAfterInject.
        if (savedInstanceState!= null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
            mToolbarLoadingCount = savedInstanceState.getInt("mToolbarLoadingCount");
            mResultCode = savedInstanceState.getInt("mResultCode");
            // The result Intent is saved as a Parcelable, so a pending result set before
            // recreation is still there afterwards.
            mResultData = ((Intent) savedInstanceState.getParcelable("mResultData"));
        }
    }

    @Override
    public void setToolbarLoading(final boolean loading) {
        // On the main thread the base method runs at once and synchronously. From any other thread
        // it is posted to the main thread with an empty id and no delay, so this call returns
        // before the UI changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setToolbarLoading(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroDialogActivity_.super.setToolbarLoading(loading);
                }

            }
            , 0);
        }
    }

    @Override
    public void addToolbarLoading() {
        // Main-thread calls run at once while background calls wait in the queue, so mixed add and
        // remove calls from different threads can reach the counter in a different order than they
        // were made.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addToolbarLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroDialogActivity_.super.addToolbarLoading();
                }

            }
            , 0);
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
                    QuaveroDialogActivity_.super.removeToolbarLoading();
                }

            }
            , 0);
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
                    QuaveroDialogActivity_.super.setRefreshEnable(enable);
                }

            }
            , 0);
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
                    QuaveroDialogActivity_.super.setRefreshing(refreshing);
                }

            }
            , 0);
        }
    }

    /**
     * Same queuing as the toolbar counter: posted increments and decrements from one background
     * thread keep their order, since each is posted with zero delay.
     */
    @Override
    public void addRefreshing() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addRefreshing();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroDialogActivity_.super.addRefreshing();
                }

            }
            , 0);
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
                    QuaveroDialogActivity_.super.removeRefreshing();
                }

            }
            , 0);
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
                    QuaveroDialogActivity_.super.setLoading(loading);
                }

            }
            , 0);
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
                    QuaveroDialogActivity_.super.setEmpty(isEmpty);
                }

            }
            , 0);
        }
    }

    /**
     * The view reference is captured as is; if posted, the keyboard is shown only when the main
     * thread runs the task.
     */
    @Override
    public void showKeyboard(final View view) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showKeyboard(view);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroDialogActivity_.super.showKeyboard(view);
                }

            }
            , 0);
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
                    QuaveroDialogActivity_.super.hideKeyboard(view);
                }

            }
            , 0);
        }
    }

    @Override
    public void finish(final int resultCode) {
        // From a background thread the activity finishes later, so code after this call on the
        // calling thread runs before the base finish.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroDialogActivity_.super.finish(resultCode);
                }

            }
            , 0);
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
                    QuaveroDialogActivity_.super.finish(resultCode, data);
                }

            }
            , 0);
        }
    }

    /**
     * The constructor used records where the launch comes from, and startForResult uses that to
     * choose which component starts the activity and receives its result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<QuaveroDialogActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor; both stay null when the
         * builder is made from a Context.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, QuaveroDialogActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the Context for building the Intent, while the fragment
            // itself is kept so it can receive the result.
            super(fragment.getActivity(), QuaveroDialogActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), QuaveroDialogActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order: support fragment, framework fragment, Activity context, then any
            // other context; the support fragment path passes no launch options.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Passing options to a fragment needs API level 16 (JELLY_BEAN); below it
                    // lastOptions is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat handles passing the options on older API levels for a
                        // plain Activity.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot get a result back, so requestCode is
                        // ignored and the activity is simply started.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned for every path, wrapping the builder's context rather than the fragment.
            return new PostActivityStarter(context);
        }

        public QuaveroDialogActivity_.IntentBuilder_ actionBarDisplayOptions(int actionBarDisplayOptions) {
            // super.extra returns the base builder type, so the cast restores IntentBuilder_ for
            // chaining; the int is read back with getInt in injectExtras_.
            return ((QuaveroDialogActivity_.IntentBuilder_) super.extra("actionBarDisplayOptions", actionBarDisplayOptions));
        }

        public QuaveroDialogActivity_.IntentBuilder_ title(CharSequence title) {
            // Stored as a CharSequence, so plain and styled text are both accepted.
            intent.putExtra("title", title);
            return this;
        }

        public QuaveroDialogActivity_.IntentBuilder_ fragmentClass(Class<?> fragmentClass) {
            // Stored as a Serializable extra, which injectExtras_ reads back with getSerializable.
            return ((QuaveroDialogActivity_.IntentBuilder_) super.extra("fragmentClass", fragmentClass));
        }

        /**
         * Stored next to fragmentClass; how the two are combined is decided by
         * QuaveroDialogActivity.
         */
        public QuaveroDialogActivity_.IntentBuilder_ fragmentBuilderClass(Class<? extends FragmentBuilder> fragmentBuilderClass) {
            return ((QuaveroDialogActivity_.IntentBuilder_) super.extra("fragmentBuilderClass", fragmentBuilderClass));
        }

        public QuaveroDialogActivity_.IntentBuilder_ fragmentArgs(Bundle fragmentArgs) {
            // The bundle is nested inside the launch Intent's extras under its own key.
            return ((QuaveroDialogActivity_.IntentBuilder_) super.extra("fragmentArgs", fragmentArgs));
        }

        public QuaveroDialogActivity_.IntentBuilder_ negativeButtonText(CharSequence negativeButtonText) {
            // The text and the resource id are separate extras; nothing here prevents setting
            // both.
            intent.putExtra("negativeButtonText", negativeButtonText);
            return this;
        }

        public QuaveroDialogActivity_.IntentBuilder_ negativeButtonRes(int negativeButtonRes) {
            return ((QuaveroDialogActivity_.IntentBuilder_) super.extra("negativeButtonRes", negativeButtonRes));
        }

        public QuaveroDialogActivity_.IntentBuilder_ positiveButtonText(CharSequence positiveButtonText) {
            intent.putExtra("positiveButtonText", positiveButtonText);
            return this;
        }

        public QuaveroDialogActivity_.IntentBuilder_ positiveButtonRes(int positiveButtonRes) {
            // Stored as an int extra, which injectExtras_ reads back with getInt.
            return ((QuaveroDialogActivity_.IntentBuilder_) super.extra("positiveButtonRes", positiveButtonRes));
        }

    }

}
