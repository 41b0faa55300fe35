/*
 * Extends QuaveroPhotoFragment with its lifecycle wiring. In onCreate, init_ copies the fragment
 * arguments into fields, sets the application, restores saved state, enables the options menu and
 * calls baseAfterInject. Once the view exists, onViewChanged binds the view fields by id and calls
 * baseAfterViews, and onDestroyView clears them. The UI-state and finish methods run on the main
 * thread, reposting themselves when called from another thread. FragmentBuilder_ fills the
 * argument Bundle under the same keys that injection reads.
 */
package fr.quavero.api.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;

import uk.co.senab.photoview.PhotoView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuaveroPhotoFragment_ extends QuaveroPhotoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onViewCreated tells its listeners, registered during onCreate, that
     * the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView and the only place internalFindViewById searches; null outside
     * the view's lifetime.
     */
    private View contentView_;
    /**
     * Argument keys written by FragmentBuilder_ and read back by injectFragmentArguments_;
     * changing one side alone loses the value.
     */
    public final static String TITLE_ARG = "title";
    public final static String PHOTO_URL_ARG = "photoUrl";
    public final static String SEND_OPTION_ARG = "sendOption";
    public final static String SEND_TITLE_ARG = "sendTitle";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is the current one only while init_ and super.onCreate run, so the
        // registration in init_ lands on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent's onCreate already sees the arguments, the
        // application and the restored state.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Before onCreateView or after onDestroyView, every lookup yields null.
            return null;
        }
        // Unchecked cast: a view of another type fails with ClassCastException where the caller
        // assigns it.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it gives one; otherwise fragment_photo is inflated
        // without attaching it, since the fragment manager adds the returned view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_photo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so the destroyed view tree is not kept; onViewChanged sets
        // them again for the next view.
        contentView_ = null;
        swipeRefreshLayout = null;
        contentView = null;
        emptyView = null;
        progressView = null;
        rootLayout = null;
        photoView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mQuaveroApplication = QuaveroApplication_.getInstance();
        // A null Bundle, as on first creation, leaves the state fields at their initial values.
        restoreSavedInstanceState_(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        baseAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated, so contentView_ is set and onViewChanged can
        // bind from it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null, which the casts let through; baseAfterViews runs only after
        // every field is assigned.
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = hasViews.internalFindViewById(R.id.contentView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        progressView = hasViews.internalFindViewById(R.id.progressView);
        rootLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.rootLayout));
        photoView = ((PhotoView) hasViews.internalFindViewById(R.id.photoView));
        baseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present are copied, so a field keeps its initial value when the builder left
        // it unset; no arguments at all changes nothing.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(PHOTO_URL_ARG)) {
                photoUrl = args_.getString(PHOTO_URL_ARG);
            }
            if (args_.containsKey(SEND_OPTION_ARG)) {
                // A key holding a value of another type reads back as false.
                sendOption = args_.getBoolean(SEND_OPTION_ARG);
            }
            if (args_.containsKey(SEND_TITLE_ARG)) {
                sendTitle = args_.getCharSequence(SEND_TITLE_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The fragment_photo items are added before the parent's onCreateOptionsMenu runs.
        inflater.inflate(R.menu.fragment_photo, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance; only items it leaves unhandled are matched against
        // menuSend.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menuSend) {
            menuSend();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Keys must match the ones read in restoreSavedInstanceState_.
        bundle_.putBoolean("mIsEmpty", mIsEmpty);
        bundle_.putBoolean("mIsLoading", mIsLoading);
        bundle_.putCharSequence("mTitle", mTitle);
        bundle_.putInt("mRefreshingCount", mRefreshingCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key reads back as false, null or 0.
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mTitle = savedInstanceState.getCharSequence("mTitle");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
        }
    }

    @Override
    public void addRefreshing() {
        // On the main thread the parent runs at once; from any other thread it is posted to the
        // main thread with no delay. Either way it is skipped while the fragment has no activity,
        // checked again when the posted task runs since the fragment may detach in between.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.addRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                if (getActivity() != null) {
                    // The qualified super calls QuaveroPhotoFragment's version, not this override,
                    // so the thread check is not repeated.
                    QuaveroPhotoFragment_.super.addRefreshing();
                }
                }

            }
            , 0);
        }
    }

    @Override
    public void removeRefreshing() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.removeRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                if (getActivity() != null) {
                    QuaveroPhotoFragment_.super.removeRefreshing();
                }
                }

            }
            , 0);
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        // Same main-thread routing as addRefreshing; the final parameter is captured by the posted
        // task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.setLoading(loading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                if (getActivity() != null) {
                    QuaveroPhotoFragment_.super.setLoading(loading);
                }
                }

            }
            , 0);
        }
    }

    @Override
    public void setEmpty(final boolean isEmpty) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.setEmpty(isEmpty);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                if (getActivity() != null) {
                    QuaveroPhotoFragment_.super.setEmpty(isEmpty);
                }
                }

            }
            , 0);
        }
    }

    @Override
    public void finish() {
        // Unlike the four methods above, the finish and setRefresh methods run without checking
        // for an activity, on either path.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroPhotoFragment_.super.finish();
                }

            }
            , 0);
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
                    QuaveroPhotoFragment_.super.finish(resultCode);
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
                    QuaveroPhotoFragment_.super.finish(resultCode, data);
                }

            }
            , 0);
        }
    }

    @Override
    public void setRefreshEnable(final boolean refreshEnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshEnable(refreshEnable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    QuaveroPhotoFragment_.super.setRefreshEnable(refreshEnable);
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
                    QuaveroPhotoFragment_.super.setRefreshing(refreshing);
                }

            }
            , 0);
        }
    }

    /**
     * Collects arguments in the inherited args Bundle; each setter returns the builder for
     * chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, QuaveroPhotoFragment>
    {


        @Override
        public QuaveroPhotoFragment build() {
            // Always instantiates this subclass, so the returned fragment gets the lifecycle
            // wiring above.
            QuaveroPhotoFragment_ fragment_ = new QuaveroPhotoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ photoUrl(String photoUrl) {
            args.putString(PHOTO_URL_ARG, photoUrl);
            return this;
        }

        /**
         * Stored as a boolean so injection reads it back with getBoolean.
         */
        public FragmentBuilder_ sendOption(boolean sendOption) {
            args.putBoolean(SEND_OPTION_ARG, sendOption);
            return this;
        }

        public FragmentBuilder_ sendTitle(CharSequence sendTitle) {
            args.putCharSequence(SEND_TITLE_ARG, sendTitle);
            return this;
        }

    }

}
