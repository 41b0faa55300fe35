/*
 * Subclass of AlertEditFragment that carries out the wiring its annotations ask for. In onCreate
 * it reads the fragment arguments, looks up the application, obtains the DataManager and
 * PlaceClient instances, restores base-class state and enables the options menu. Once the layout
 * view exists, onViewCreated fires the notifier, and onViewChanged binds the base class's shared
 * views before calling baseAfterViews. It also routes the save menu item to menuSave and runs
 * base-class UI methods such as finish and setLoading on the main thread. FragmentBuilder_ creates
 * an instance with its title and alert id arguments.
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
import fr.quavero.trafficalert.utils.PlaceClient_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlertEditFragment_
    extends AlertEditFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; the builder writes them and injectFragmentArguments_ reads them, so the two
     * must stay equal.
     */
    public final static String TITLE_ARG = "title";
    public final static String ALERT_ID_ARG = "alertId";

    /**
     * Root view returned by onCreateView and cleared in onDestroyView; view lookups return null
     * while it is unset.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * onCreate
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in for the duration of init_, so the listener
        // registered there attaches to this fragment's notifier; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * onCreateView
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class takes precedence; otherwise the layout is inflated
        // without attaching it, since the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_alert_edit, container, false);
        }
        return contentView_;
    }

    /**
     * onDestroyView
     * 
     * @see android.support.v4.app.Fragment#onDestroyView()
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be released; they are bound again
        // on the next onViewChanged.
        contentView_ = null;
        swipeRefreshLayout = null;
        contentView = null;
        emptyView = null;
        progressView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Order matters: arguments are injected before alertId or title are read, and saved state
        // is restored before baseAfterInject runs.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mQuaveroApplication = QuaveroApplication_.getInstance();
        mApplication = Application_.getInstance();
        mDataManager = DataManager_.getInstance_(getActivity());
        mPlaceClient = PlaceClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
        setHasOptionsMenu(true);
    }

    /**
     * onViewCreated
     * 
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds the views and calls baseAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Example: builder().alertId(12).build() gives a fragment whose afterViews loads alert 12;
     * leaving out alertId keeps -1 and opens a new alert.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * onViewChanged
     * 
     * @see org.androidannotations.api.view.OnViewChangedListener#onViewChanged(org.androidannotations.api.view.HasViews)
     */

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these may be null if the layout lacks that id, since internalFindViewById returns
        // the lookup result as is.
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = ((View) hasViews.internalFindViewById(R.id.contentView));
        emptyView = ((View) hasViews.internalFindViewById(R.id.emptyView));
        progressView = ((View) hasViews.internalFindViewById(R.id.progressView));
        baseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the arguments overwrite the fields, so absent ones keep their
        // declared defaults.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(ALERT_ID_ARG)) {
                alertId = args_.getLong(ALERT_ID_ARG);
            }
        }
    }

    /**
     * onCreateOptionsMenu
     * 
     * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu holding menuSave is inflated before the base class is given the menu.
        menuInflater.inflate(R.menu.fragment_alert_edit, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * onOptionsItemSelected
     * 
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item goes to menuSave and counts as handled; any other item is left to the base
        // class.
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

    /**
     * onSaveInstanceState
     * 
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys here must match those in restoreSavedInstanceState_; this method carries only these
        // four base-class fields across recreation.
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsEmpty", mIsEmpty);
        outState.putBoolean("mIsLoading", mIsLoading);
        outState.putCharSequence("mTitle", mTitle);
        outState.putInt("mRefreshingCount", mRefreshingCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no saved state the fields keep their initial values.
        if (savedInstanceState!= null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mTitle = savedInstanceState.getCharSequence("mTitle");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
        }
    }

    /**
     * addRefreshing
     * 
     * @see fr.quavero.api.fragments.QuaveroFragment#addRefreshing()
     */

    @Override
    public void addRefreshing() {
        // Runs directly when already on the main thread, otherwise posts the call there with no
        // delay; either way it is skipped if the fragment has no activity when it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.addRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        AlertEditFragment_.super.addRefreshing();
                    }
                }
            }
            , 0);
        }
    }

    /**
     * removeRefreshing
     * 
     * @see fr.quavero.api.fragments.QuaveroFragment#removeRefreshing()
     */

    @Override
    public void removeRefreshing() {
        // Same main-thread routing and activity check as addRefreshing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.removeRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        AlertEditFragment_.super.removeRefreshing();
                    }
                }
            }
            , 0);
        }
    }

    /**
     * setLoading
     * 
     * @see fr.quavero.api.fragments.QuaveroFragment#setLoading(boolean)
     */

    @Override
    public void setLoading(final boolean isLoading) {
        // Same routing; isLoading is captured so the posted call uses the value passed in.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setLoading(isLoading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        AlertEditFragment_.super.setLoading(isLoading);
                    }
                }
            }
            , 0);
        }
    }

    /**
     * setEmpty
     * 
     * @see fr.quavero.api.fragments.QuaveroFragment#setEmpty(boolean)
     */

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
                        AlertEditFragment_.super.setEmpty(isEmpty);
                    }
                }
            }
            , 0);
        }
    }

    /**
     * finish
     * 
     * @see fr.quavero.api.fragments.QuaveroFragment#finish()
     */

    @Override
    public void finish() {
        // Unlike the refresh and loading methods above, the finish variants and the refresh
        // setters below call the base class without checking for an attached activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertEditFragment_.super.finish();
                }
            }
            , 0);
        }
    }

    /**
     * finish
     * 
     * @see fr.quavero.api.fragments.QuaveroFragment#finish(int)
     */

    @Override
    public void finish(final int resultCode) {
        // Same main-thread routing as finish(); the result code is passed through unchanged.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertEditFragment_.super.finish(resultCode);
                }
            }
            , 0);
        }
    }

    /**
     * finish
     * 
     * @see fr.quavero.api.fragments.QuaveroFragment#finish(int, android.content.Intent)
     */

    @Override
    public void finish(final int resultCode, final Intent data) {
        // menuSave reaches here with RESULT_OK and an intent carrying alertId; off the main thread
        // both are captured for the posted call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish(resultCode, data);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertEditFragment_.super.finish(resultCode, data);
                }
            }
            , 0);
        }
    }

    /**
     * setRefreshEnable
     * 
     * @see fr.quavero.api.fragments.QuaveroFragment#setRefreshEnable(boolean)
     */

    @Override
    public void setRefreshEnable(final boolean enable) {
        // Same main-thread routing as finish, with no activity check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshEnable(enable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertEditFragment_.super.setRefreshEnable(enable);
                }
            }
            , 0);
        }
    }

    /**
     * setRefreshing
     * 
     * @see fr.quavero.api.fragments.QuaveroFragment#setRefreshing(boolean)
     */

    @Override
    public void setRefreshing(final boolean refreshing) {
        // Same main-thread routing as setRefreshEnable; the flag is captured for the posted call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshing(refreshing);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AlertEditFragment_.super.setRefreshing(refreshing);
                }
            }
            , 0);
        }
    }

    /**
     * Builder for fr.quavero.trafficalert.fragments.AlertEditFragment
     * 
     *
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AlertEditFragment>
    {


        /**
         * Creates this subclass so the wiring above runs, and attaches the arguments collected by
         * the setters.
         */
        @Override
        public AlertEditFragment build() {
            AlertEditFragment_ fragment_ = new AlertEditFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored under TITLE_ARG, which injectFragmentArguments_ copies into the base-class title.
         */
        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        /**
         * Stored under ALERT_ID_ARG, which injectFragmentArguments_ reads back as a long.
         */
        public FragmentBuilder_ alertId(long alertId) {
            args.putLong(ALERT_ID_ARG, alertId);
            return this;
        }

    }

}
