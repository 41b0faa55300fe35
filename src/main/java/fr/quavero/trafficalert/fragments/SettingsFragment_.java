/*
 * Wires SettingsFragment into the fragment lifecycle. onCreate injects the application,
 * DataManager, preferences, the title argument and saved flags before the base onCreate runs.
 * onCreateView keeps the root view, and onViewCreated fires onViewChanged, which looks up the
 * views, attaches the click handler and calls baseAfterViews. onDestroyView clears every view
 * reference so that a recreated view is bound afresh. The UI-affecting refresh, loading, empty and
 * finish methods are re-run on the main thread when called from another thread.
 */
package fr.quavero.trafficalert.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.views.FormSwitchView;
import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.managers.DataManager_;
import fr.quavero.trafficalert.preferences.AppPreferences_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills in injected fields, fragment arguments, saved state and view references
 * around SettingsFragment. Create it through builder().
 */
public final class SettingsFragment_
    extends SettingsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The key is shared by FragmentBuilder_.title() and injectFragmentArguments_, so both sides
     * read and write the same argument.
     */
    public final static String TITLE_ARG = "title";

    /**
     * This is the root view used by internalFindViewById; it is null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;
    /**
     * Each instance has its own notifier, which collects the listeners registered during init_ and
     * is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current so that the registration in init_ lands on it,
        // and the previous one is put back afterwards so that any enclosing notifier is not left
        // replaced.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and state restore run before super.onCreate, so the base onCreate already sees
        // the injected fields and the restored flags.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before the view exists or after it is destroyed, every lookup yields null, and so do the
        // fields assigned in onViewChanged.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the base class returned no view; attachToRoot is
        // false because the fragment manager adds the root itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing happens after super; the four fields before notificationsView are inherited
        // from the base fragment and are cleared here too.
        super.onDestroyView();
        contentView_ = null;
        swipeRefreshLayout = null;
        contentView = null;
        emptyView = null;
        progressView = null;
        notificationsView = null;
        timeBetweenRepetitionsView = null;
        voiceAlertView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The listener registers with the notifier installed in onCreate, so onViewCreated later
        // calls back onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mQuaveroApplication = QuaveroApplication_.getInstance();
        mApplication = Application_.getInstance();
        // DataManager is obtained with the activity, while the application and preferences need no
        // per-fragment view state.
        mDataManager = DataManager_.getInstance_(getActivity());
        mPreferences = new AppPreferences_(getActivity());
        // A null bundle on first creation leaves the saved fields at their defaults.
        restoreSavedInstanceState_(savedInstanceState);
        // The base injection hook runs last, once every injected field and restored value is in
        // place.
        baseAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires after the base onViewCreated, so the base view setup has already run when the
        // view fields get assigned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id that is missing from the layout leaves its field null; only the click listener
        // below is guarded against that.
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = ((View) hasViews.internalFindViewById(R.id.contentView));
        emptyView = ((View) hasViews.internalFindViewById(R.id.emptyView));
        progressView = ((View) hasViews.internalFindViewById(R.id.progressView));
        notificationsView = ((FormSwitchView) hasViews.internalFindViewById(R.id.notificationsView));
        timeBetweenRepetitionsView = ((TextView) hasViews.internalFindViewById(R.id.timeBetweenRepetitionsView));
        voiceAlertView = ((FormSwitchView) hasViews.internalFindViewById(R.id.voiceAlertView));
        // A click on the repetition label runs the @Click method timeBetweenRepetitionsView in
        // SettingsFragment.
        if (timeBetweenRepetitionsView!= null) {
            timeBetweenRepetitionsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.timeBetweenRepetitionsView();
                }
            }
            );
        }
        // The base after-views hook runs only once all seven view fields have been assigned.
        baseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The title is set only when the key is present, so a fragment built without title()
            // keeps the default value.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match restoreSavedInstanceState_ exactly; a renamed key would restore
        // false or 0 without error.
        outState.putBoolean("mIsEmpty", mIsEmpty);
        outState.putBoolean("mIsLoading", mIsLoading);
        outState.putCharSequence("mTitle", mTitle);
        outState.putInt("mRefreshingCount", mRefreshingCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // A missing key reads as false for the booleans, 0 for the int and null for the char
            // sequence.
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mTitle = savedInstanceState.getCharSequence("mTitle");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
        }
    }

    @Override
    public void addRefreshing() {
        // On the main thread the call runs at once, but it is skipped when the fragment has no
        // activity; from any other thread it is posted and the activity check is repeated when it
        // runs, since the fragment may detach in between.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.addRefreshing();
            }
        } else {
            // The task is posted with an empty id and zero delay, so it runs on the next main-loop
            // pass.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) {
                        SettingsFragment_.super.addRefreshing();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void removeRefreshing() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.removeRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) {
                        SettingsFragment_.super.removeRefreshing();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void setLoading(final boolean isLoading) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setLoading(isLoading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) {
                        SettingsFragment_.super.setLoading(isLoading);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void setEmpty(final boolean isEmpty) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setEmpty(isEmpty);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (getActivity()!= null) {
                        SettingsFragment_.super.setEmpty(isEmpty);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void finish() {
        // The finish overloads change threads in the same way but do not check for an attached
        // activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    SettingsFragment_.super.finish();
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
                    SettingsFragment_.super.finish(resultCode);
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
                    SettingsFragment_.super.finish(resultCode, data);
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
                    SettingsFragment_.super.setRefreshEnable(enable);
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
                    SettingsFragment_.super.setRefreshing(refreshing);
                }
            }
            , 0);
        }
    }

    /**
     * Fills the inherited args bundle, which build() hands to a new SettingsFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsFragment>
    {

        @Override
        public SettingsFragment build() {
            // The subclass is always instantiated, so the injection and view binding above take
            // effect.
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
