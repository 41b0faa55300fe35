/*
 * Carries out AlertFragment's annotations at run time. In onCreate it injects the application,
 * DataManager, fragment arguments and saved state. It keeps the inflated root so that view lookups
 * work, and once the view exists it fills the base class's view fields and mMapFragment before
 * calling baseAfterViews. It also maps menu ids to refresh, edit and delete, saves four base
 * fields across state changes, and sends listed methods to the main thread when they are called
 * from another thread. FragmentBuilder_ puts title and alertId into an arguments Bundle and
 * creates an AlertFragment_.
 */
package fr.quavero.trafficalert.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.managers.DataManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlertFragment_
    extends fr.quavero.trafficalert.fragments.AlertFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate; it is told once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, the registration in init_ goes to this fragment. The
        // previous notifier is put back afterwards, so other objects keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups return null
        // then.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the superclass returns no view. attachToRoot is
        // false because the fragment manager attaches the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_alert, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference when the view is destroyed, so the old views are not kept
        // while the fragment lives on without one.
        contentView_ = null;
        swipeRefreshLayout = null;
        contentView = null;
        emptyView = null;
        progressView = null;
    }

    /**
     * The order matters: arguments and saved state are read before baseAfterInject, and alertId is
     * set long before afterViews reads it. setHasOptionsMenu makes the host call the menu methods
     * below.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mQuaveroApplication = QuaveroApplication_.getInstance();
        mApplication = Application_.getInstance();
        mDataManager = DataManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that the view exists, so the lookups there can find their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        // Each missing id gives null.
        contentView = hasViews.internalFindViewById(R.id.contentView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        progressView = hasViews.internalFindViewById(R.id.progressView);
        // Searches this fragment's child fragment manager. When nothing is found there,
        // afterViews adds its own map fragment.
        mMapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapLayout));
        // Runs only after every view field and mMapFragment above are assigned, so code it reaches
        // can use them.
        baseAfterViews();
    }

    /**
     * The keys that FragmentBuilder_ writes and injectFragmentArguments_ reads; both sides must
     * use the same key.
     */
    public static final String ALERT_ID_ARG = "alertId";

    public static final String TITLE_ARG = "title";

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or with a key missing, the field keeps its default, so alertId stays
        // -1.
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(ALERT_ID_ARG)) {
                alertId = args_.getLong(ALERT_ID_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before super is called, so AlertFragment.onCreateOptionsMenu tints
        // items that already exist.
        inflater.inflate(R.menu.fragment_alert, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean supportRetVal;
        // Known ids are handled here and return true; any other id is left to the superclass.
        switch (item.getItemId()) {
            case R.id.menuRefresh:
                refresh();
                supportRetVal = true;
                break;
            case R.id.menuEdit:
                edit();
                supportRetVal = true;
                break;
            case R.id.menuDelete:
                delete();
                supportRetVal = true;
                break;
            default:
                supportRetVal = super.onOptionsItemSelected(item);
                break;
        }
        return supportRetVal;
    }

    public static AlertFragment_.FragmentBuilder_ builder() {
        return new AlertFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these four fields survive a state save; their keys must match
        // restoreSavedInstanceState_.
        outState.putBoolean("mIsEmpty", mIsEmpty);
        outState.putBoolean("mIsLoading", mIsLoading);
        outState.putCharSequence("mTitle", mTitle);
        outState.putInt("mRefreshingCount", mRefreshingCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation the bundle is null, and the fields keep their defaults.
        if (savedInstanceState != null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mTitle = savedInstanceState.getCharSequence("mTitle");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
        }
    }

    public void addRefreshing() {
        // Runs directly on the main thread; any other thread posts the call with no delay through
        // UiThreadExecutor. The getActivity check skips the call when the fragment has no
        // activity, and it is checked again when a posted task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) { super.addRefreshing(); }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) { AlertFragment_.super.addRefreshing(); }
                }
            }, 0L);
        }
    }

    public void removeRefreshing() {
        // Same main-thread routing and activity check as addRefreshing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) { super.removeRefreshing(); }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) { AlertFragment_.super.removeRefreshing(); }
                }
            }, 0L);
        }
    }

    public void setLoading(final boolean loading) {
        // Same routing as addRefreshing; the final parameter lets the posted task use the value.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) { super.setLoading(loading); }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) { AlertFragment_.super.setLoading(loading); }
                }
            }, 0L);
        }
    }

    public void setEmpty(final boolean isEmpty) {
        // Same routing and activity check as setLoading.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) { super.setEmpty(isEmpty); }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) { AlertFragment_.super.setEmpty(isEmpty); }
                }
            }, 0L);
        }
    }

    /**
     * Unlike the methods above, the finish and refresh methods from here on run even when
     * getActivity is null.
     */
    public void finish() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertFragment_.super.finish();
                }
            }, 0L);
        }
    }

    /**
     * Same routing as finish().
     */
    public void finish(final int resultCode) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertFragment_.super.finish(resultCode);
                }
            }, 0L);
        }
    }

    /**
     * Same routing as finish(), carrying both the result code and the Intent.
     */
    public void finish(final int resultCode, final Intent data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode, data);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertFragment_.super.finish(resultCode, data);
                }
            }, 0L);
        }
    }

    /**
     * Same main-thread routing as finish().
     */
    public void setRefreshEnable(final boolean enable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshEnable(enable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertFragment_.super.setRefreshEnable(enable);
                }
            }, 0L);
        }
    }

    /**
     * Same main-thread routing as finish().
     */
    public void setRefreshing(final boolean refreshing) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshing(refreshing);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertFragment_.super.setRefreshing(refreshing);
                }
            }, 0L);
        }
    }

    /**
     * The base timer task calls this on its own thread; the label is then set on the main thread,
     * either directly or through the posted task.
     */
    void updateUpdateLabel() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateUpdateLabel();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertFragment_.super.updateUpdateLabel();
                }
            }, 0L);
        }
    }

    /**
     * The builder's type is what AlertFragment hands to AlertEditFragment's builder pattern.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AlertFragment_.FragmentBuilder_, AlertFragment>
    {


        public AlertFragment build() {
            // Always builds the subclass, so injection and view wiring happen; the arguments
            // Bundle is attached before the fragment is used.
            AlertFragment_ fragment_ = new AlertFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AlertFragment_.FragmentBuilder_ title(String title) {
            // Stored under TITLE_ARG and read back into title by injectFragmentArguments_.
            args.putString(TITLE_ARG, title);
            return this;
        }

        public AlertFragment_.FragmentBuilder_ alertId(long alertId) {
            // Stored under ALERT_ID_ARG. Without this call the fragment opens with alertId -1 and
            // a blank Alert.
            args.putLong(ALERT_ID_ARG, alertId);
            return this;
        }

    }

}
