/*
 * Extends QuaveroVideoPlayerActivity to fill in its views, intent extras and saved fields, and to
 * route its UI-state methods onto the main thread. onCreate makes this instance's notifier current
 * while init_ registers the listener, reads extras, restores saved fields and calls
 * baseAfterInject, and only then runs super.onCreate. Setting the content view fires
 * onViewChanged, which looks up the seven view fields and then calls baseAfterViews. Each UI
 * override runs the base method at once on the main thread and otherwise posts it through
 * UiThreadExecutor. IntentBuilder_ puts the source and description extras into the intent and
 * starts the activity from a support fragment, a framework fragment or a context.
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
import fr.quavero.api.videoplayer.QuaveroVideoPlayerView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wraps QuaveroVideoPlayerActivity, binding its views, intent extras and saved state, and sending
 * the UI-state methods below to the main thread.
 */
@SuppressWarnings({"all","deprecation"})
public final class QuaveroVideoPlayerActivity_
    extends QuaveroVideoPlayerActivity
    implements HasViews, OnViewChangedListener
{

    // Owned by this instance; listeners registered while onCreate has made it current are the ones
    // told when setContentView runs.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // The same key is written by IntentBuilder_.source and read by injectExtras_, so both sides
    // stay in step through this constant.
    public final static String SOURCE_EXTRA = "source";
    public final static String DESCRIPTION_EXTRA = "description";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current before, so this one is active
        // only while init_ and super.onCreate run and the earlier one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after injection, so the base onCreate already sees the extras and any restored
        // counters and flags.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier has been put back by now, but the override below notifies
        // onViewChangedNotifier_ directly, so the views are still bound here.
        setContentView(R.layout.activity_video_player);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is onViewChangedNotifier_ only
        // because onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mQuaveroApplication = QuaveroApplication_.getInstance();
        mQuaveroApplication = QuaveroApplication_.getInstance();
        injectExtras_();
        // Runs after the extras, so saved fields come back on recreation; on a first launch the
        // bundle is null and the fields keep their defaults.
        restoreSavedInstanceState_(savedInstanceState);
        // baseAfterInject runs once extras and saved fields are in place but before super.onCreate
        // and before any view is bound.
        baseAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification comes after super so the new hierarchy exists; calling any
        // setContentView overload again rebinds every view field.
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

    // Entry point for callers; chain source and description on the builder, then start it.
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    // A view id absent from the current layout leaves its field null; QuaveroVideoPlayerView and the
    // casts require matching view types.
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so a view of the wrong class fails here
        // with a ClassCastException.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbarProgressBar));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = hasViews.internalFindViewById(R.id.contentView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        progressView = hasViews.internalFindViewById(R.id.progressView);
        playerView = ((QuaveroVideoPlayerView) hasViews.internalFindViewById(R.id.playerView));
        // Called after all seven fields are assigned, so baseAfterViews can use any of them.
        baseAfterViews();
    }

    private void injectExtras_() {
        // getExtras returns null for an intent with no extras, which is why the whole block is
        // guarded.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // containsKey keeps the current field value when the key is missing, while a key
            // present with a null value does set the field to null.
            if (extras_.containsKey(SOURCE_EXTRA)) {
                source = extras_.getString(SOURCE_EXTRA);
            }
            if (extras_.containsKey(DESCRIPTION_EXTRA)) {
                description = extras_.getString(DESCRIPTION_EXTRA);
            }
        }
        // Runs even when there are no extras, and again on every setIntent.
        baseAfterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so source and description follow the replacement intent, and
        // baseAfterExtras runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Key names must match those read in restoreSavedInstanceState_; renaming one side alone
        // loses that field on recreation.
        bundle_.putBoolean("mIsEmpty", mIsEmpty);
        bundle_.putBoolean("mIsLoading", mIsLoading);
        bundle_.putInt("mRefreshingCount", mRefreshingCount);
        bundle_.putInt("mToolbarLoadingCount", mToolbarLoadingCount);
        bundle_.putInt("mResultCode", mResultCode);
        bundle_.putParcelable("mResultData", mResultData);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key yields false for booleans and 0 for ints, so a bundle lacking these
            // entries resets the counters to zero.
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
            mToolbarLoadingCount = savedInstanceState.getInt("mToolbarLoadingCount");
            mResultCode = savedInstanceState.getInt("mResultCode");
            mResultData = savedInstanceState.getParcelable("mResultData");
        }
    }

    @Override
    public void setToolbarLoading(final boolean loading) {
        // On the main thread the base method runs synchronously; from any other thread it is
        // queued with a zero delay, so the call returns before the UI changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setToolbarLoading(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // The qualified super reaches the base implementation from inside the
                    // anonymous Runnable instead of re-entering this override.
                    QuaveroVideoPlayerActivity_.super.setToolbarLoading(loading);
                }
            }, 0L);
        }
    }

    @Override
    public void addToolbarLoading() {
        // A main-thread call runs at once while a background call waits in the queue, so a remove
        // on the main thread can run before an add posted earlier from another thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addToolbarLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    QuaveroVideoPlayerActivity_.super.addToolbarLoading();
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
                    QuaveroVideoPlayerActivity_.super.removeToolbarLoading();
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
                    QuaveroVideoPlayerActivity_.super.setRefreshEnable(enable);
                }
            }, 0L);
        }
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // Like every other override here, the argument is captured as a final local so the posted
        // Runnable uses the value passed at call time.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshing(refreshing);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    QuaveroVideoPlayerActivity_.super.setRefreshing(refreshing);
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
                    QuaveroVideoPlayerActivity_.super.addRefreshing();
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
                    QuaveroVideoPlayerActivity_.super.removeRefreshing();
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
                    QuaveroVideoPlayerActivity_.super.setLoading(loading);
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
                    QuaveroVideoPlayerActivity_.super.setEmpty(isEmpty);
                }
            }, 0L);
        }
    }

    @Override
    public void showKeyboard(final View view) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // The view is held by the Runnable until it runs, so a posted call can act on a view
            // that has since left the layout.
            super.showKeyboard(view);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    QuaveroVideoPlayerActivity_.super.showKeyboard(view);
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
                    QuaveroVideoPlayerActivity_.super.hideKeyboard(view);
                }
            }, 0L);
        }
    }

    @Override
    public void finish(final int resultCode) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // From a background thread the finish is only queued, so code after the call still
            // runs while the activity is not yet finishing.
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    QuaveroVideoPlayerActivity_.super.finish(resultCode);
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
                    QuaveroVideoPlayerActivity_.super.finish(resultCode, data);
                }
            }, 0L);
        }
    }

    // At most one of the two fragment fields is set, depending on which constructor was used; with
    // neither, the start goes through the context.
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, QuaveroVideoPlayerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity returns null when the fragment is not attached, so the builder has to be
            // created while the fragment is attached.
            super(fragment.getActivity(), QuaveroVideoPlayerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), QuaveroVideoPlayerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment takes precedence, then the framework fragment, so the result is
            // delivered to that fragment's onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Launch options are passed to a framework fragment only from API 16, where
                    // that overload exists; earlier versions drop them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A context that is not an Activity cannot receive a result, so it is started
                    // with startActivity and requestCode is ignored.
                    if ((context instanceof Activity)) {
                        final Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            ((Context) context).startActivity(intent, lastOptions);
                        } else {
                            ((Context) context).startActivity(intent);
                        }
                    }
                }
            }
            // Returned whichever branch ran, wrapping the builder's context.
            return new PostActivityStarter(context);
        }

        /**
         * Chainable; the value is read back into the source field by injectExtras_ when the
         * activity is created or its intent replaced.
         */
        public IntentBuilder_ source(String source) {
            return super.extra(SOURCE_EXTRA, source);
        }

        public IntentBuilder_ description(String description) {
            return super.extra(DESCRIPTION_EXTRA, description);
        }

    }

}
