/*
 * Completes AlertAppWidgetConfigureFragment with the wiring its annotations ask for. onCreate
 * swaps in this instance's notifier, runs init_ to read arguments, fetch the application and
 * DataManager singletons and restore saved state, and only then calls the parent onCreate. Once
 * the view exists, onViewChanged looks up the refresh, content, empty and progress views through
 * contentView_ and runs baseAfterViews. The state and finish methods are rerouted to the main
 * thread when called from another thread, and FragmentBuilder_ packs the title and widget id into
 * the arguments that init_ reads back.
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

import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.managers.DataManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills in injected fields, fragment arguments, saved state and view references
 * around AlertAppWidgetConfigureFragment. Create it through builder().
 */
public final class AlertAppWidgetConfigureFragment_
    extends AlertAppWidgetConfigureFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by FragmentBuilder_ and injectFragmentArguments_; both must use the
     * same strings for a value to arrive.
     */
    public final static String TITLE_ARG = "title";
    public final static String APP_WIDGET_ID_ARG = "appWidgetId";

    /**
     * Root view from onCreateView, used for id lookups; null before creation and after
     * onDestroyView.
     */
    private View contentView_;
    /**
     * Owned by this instance; onViewCreated fires it, which calls onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and the parent onCreate, so the
        // registration inside init_ lands on this instance's notifier; the previous one is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; the annotated layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_alert_appwidget_configure, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the destroyed view tree go while the fragment lives on;
        // onViewChanged finds them again for the next view.
        contentView_ = null;
        swipeRefreshLayout = null;
        contentView = null;
        emptyView = null;
        progressView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier swapped in by onCreate, so onViewChanged runs when
        // onViewCreated fires it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before saved state is restored and before baseAfterInject, so both
        // already see the passed title and widget id.
        injectFragmentArguments_();
        mQuaveroApplication = QuaveroApplication_.getInstance();
        mApplication = Application_.getInstance();
        mDataManager = DataManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
        // Without this the options menu callbacks are not called and the save item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent has handled the view, so the lookups in onViewChanged search a
        // complete tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Create the fragment through this so the injecting subclass is built with its arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout uses that type; an id missing from the layout leaves its
        // field null.
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = ((View) hasViews.internalFindViewById(R.id.contentView));
        emptyView = ((View) hasViews.internalFindViewById(R.id.emptyView));
        progressView = ((View) hasViews.internalFindViewById(R.id.progressView));
        baseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Only keys present are copied, so absent ones keep their defaults; e.g. with no
            // widget id, appWidgetId stays INVALID_APPWIDGET_ID and afterViews finishes.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(APP_WIDGET_ID_ARG)) {
                appWidgetId = args_.getInt(APP_WIDGET_ID_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the save item before the parent adds its own.
        menuInflater.inflate(R.menu.fragment_alert_edit, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menuSave is handled here; any other item goes to the parent, whose answer is
        // returned.
        boolean _handle_ = true;
        switch (item.getItemId()) {
            case (R.id.menuSave) :
                menuSave();
                break;
            default:
                _handle_ = super.onOptionsItemSelected(item);
                break;
        }
        return _handle_;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreSavedInstanceState_ during init_; the key names must match on both
        // sides.
        outState.putBoolean("mIsEmpty", mIsEmpty);
        outState.putBoolean("mIsLoading", mIsLoading);
        outState.putCharSequence("mTitle", mTitle);
        outState.putInt("mRefreshingCount", mRefreshingCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle and the fields keep their defaults.
        if (savedInstanceState!= null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mTitle = savedInstanceState.getCharSequence("mTitle");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
        }
    }

    @Override
    public void addRefreshing() {
        // On the main thread the call runs at once; otherwise it is posted with no delay. In both
        // cases it is skipped once the fragment has no activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.addRefreshing();
            }
        } else {
            // The activity is checked again when the task runs, since the fragment may have been
            // detached in between.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) {
                        AlertAppWidgetConfigureFragment_.super.addRefreshing();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void removeRefreshing() {
        // Same routing and activity check as addRefreshing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.removeRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) {
                        AlertAppWidgetConfigureFragment_.super.removeRefreshing();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void setLoading(final boolean isLoading) {
        // Same routing and activity check; isLoading is final so the posted task can read it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setLoading(isLoading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) {
                        AlertAppWidgetConfigureFragment_.super.setLoading(isLoading);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void setEmpty(final boolean isEmpty) {
        // Same routing and activity check as setLoading.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setEmpty(isEmpty);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) {
                        AlertAppWidgetConfigureFragment_.super.setEmpty(isEmpty);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void finish() {
        // Routed the same way but without the activity check, so a posted finish runs even after
        // detachment.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertAppWidgetConfigureFragment_.super.finish();
                }
            }
            , 0);
        }
    }

    @Override
    public void finish(final int resultCode) {
        // Same routing as finish(); resultCode is captured for the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertAppWidgetConfigureFragment_.super.finish(resultCode);
                }
            }
            , 0);
        }
    }

    @Override
    public void finish(final int resultCode, final Intent data) {
        // Same routing; resultCode and data are captured for the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode, data);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertAppWidgetConfigureFragment_.super.finish(resultCode, data);
                }
            }
            , 0);
        }
    }

    @Override
    public void setRefreshEnable(final boolean enable) {
        // Refresh setters are routed to the main thread without an activity check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshEnable(enable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    AlertAppWidgetConfigureFragment_.super.setRefreshEnable(enable);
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
                    AlertAppWidgetConfigureFragment_.super.setRefreshing(refreshing);
                }
            }
            , 0);
        }
    }

    /**
     * Collects values in the inherited args bundle; build hands that bundle to a new injecting
     * instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AlertAppWidgetConfigureFragment>
    {

        @Override
        public AlertAppWidgetConfigureFragment build() {
            AlertAppWidgetConfigureFragment_ fragment_ = new AlertAppWidgetConfigureFragment_();
            // Arguments must be set before the fragment is attached; init_ reads them back during
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        /**
         * Stored as an int under the key injectFragmentArguments_ reads.
         */
        public FragmentBuilder_ appWidgetId(int appWidgetId) {
            args.putInt(APP_WIDGET_ID_ARG, appWidgetId);
            return this;
        }

    }

}
