/*
 * Gives AlertsFragment its list plumbing. During onCreate, init_ reads the title and the four
 * checked-item arguments, fetches the application and DataManager singletons and restores the
 * refresh and loading flags; when onViewCreated fires the notifier, onViewChanged collects the
 * swipe, content, empty, progress, adapter and recycler views and runs baseAfterViews. Every list
 * notification, state setter, finish method and update checks the thread, so a call from any other
 * thread ends up on the main thread. FragmentBuilder_ writes the argument keys that
 * injectFragmentArguments_ reads.
 */
package fr.quavero.trafficalert.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.managers.DataManager_;
import fr.quavero.trafficalert.objects.Alert;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete fragment. It injects arguments and beans, binds views, saves and restores state, and
 * moves UI calls onto the main thread.
 */
public final class AlertsFragment_ extends AlertsFragment implements HasViews, OnViewChangedListener {

    /**
     * Argument keys. The builder and injectFragmentArguments_ write the same strings as literals,
     * so changing a constant alone changes neither what is written nor what is read.
     */
    public static final String CHECKED_ID_ARG = "checkedId";
    public static final String CHECKED_POSITION_ARG = "checkedPosition";
    public static final String CHECKED_SECTION_ARG = "checkedSection";
    public static final String CHECKED_VIEW_TYPE_ARG = "checkedViewType";
    public static final String TITLE_ARG = "title";
    /**
     * Root view from onCreateView, used for id lookups; null before creation and after
     * onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and the parent onCreate, so the
        // registration inside init_ lands on this instance's notifier; the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed, instead of throwing.
        return (contentView_ == null)
                ? null
                : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; fragment_alerts is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_alerts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first, then every view reference is cleared, the adapter and recycler
        // views included; onViewChanged sets them again for the next view.
        super.onDestroyView();
        contentView_ = null;
        swipeRefreshLayout = null;
        contentView = null;
        emptyView = null;
        progressView = null;
        adapterView = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier swapped in by onCreate, so onViewChanged runs once
        // onViewCreated fires it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before saved state is restored and before baseAfterInject, so both
        // see them.
        injectFragmentArguments_();
        mQuaveroApplication = QuaveroApplication_.getInstance();
        mApplication = Application_.getInstance();
        mDataManager = DataManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent has handled the view, so the lookups in onViewChanged search a
        // complete tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Create the fragment through this so the injecting subclass receives the arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the swipe layout, adapter group and recycler view are cast to a specific type; the
        // others stay plain views. An id missing from the layout leaves its field null.
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = hasViews.internalFindViewById(R.id.contentView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        progressView = hasViews.internalFindViewById(R.id.progressView);
        adapterView = ((ViewGroup) hasViews.internalFindViewById(R.id.adapterView));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // Runs only after all six references are assigned.
        baseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A key missing from the bundle leaves its field at the default it already has.
            if (args_.containsKey("title")) {
                title = args_.getString("title");
            }
            if (args_.containsKey("checkedId")) {
                // checkedId is a long while view type, section and position are ints, matching the
                // builder's setters.
                checkedId = args_.getLong("checkedId");
            }
            if (args_.containsKey("checkedViewType")) {
                checkedViewType = args_.getInt("checkedViewType");
            }
            if (args_.containsKey("checkedSection")) {
                checkedSection = args_.getInt("checkedSection");
            }
            if (args_.containsKey("checkedPosition")) {
                checkedPosition = args_.getInt("checkedPosition");
            }
        }
    }



    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        // The parent saves first; these four keys are what restoreSavedInstanceState_ reads back.
        super.onSaveInstanceState(bundle_);
        bundle_.putBoolean("mIsEmpty", mIsEmpty);
        bundle_.putBoolean("mIsLoading", mIsLoading);
        bundle_.putCharSequence("mTitle", mTitle);
        bundle_.putInt("mRefreshingCount", mRefreshingCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle and the fields keep their defaults.
        if (savedInstanceState != null) {
            mIsEmpty = savedInstanceState.getBoolean("mIsEmpty");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mTitle = savedInstanceState.getCharSequence("mTitle");
            mRefreshingCount = savedInstanceState.getInt("mRefreshingCount");
        }
    }

    @Override
    public void addRefreshing() {
        // On the main thread the call runs at once; otherwise it is posted with no delay. Either
        // way it is skipped once the fragment has no activity, and the posted task checks that
        // again when it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.addRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        AlertsFragment_.super.addRefreshing();
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void removeRefreshing() {
        // Same routing and activity check as addRefreshing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.removeRefreshing();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        AlertsFragment_.super.removeRefreshing();
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        // Same routing and activity check; loading is final so the posted task can read it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.setLoading(loading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        AlertsFragment_.super.setLoading(loading);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void setEmpty(final boolean isEmpty) {
        // Same routing and activity check as setLoading.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.setEmpty(isEmpty);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        AlertsFragment_.super.setEmpty(isEmpty);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void finish() {
        // Routed without an activity check, so a posted finish still runs after detachment.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.finish();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.finish();
                }
            }, 0L);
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
                    AlertsFragment_.super.finish(resultCode);
                }
            }, 0L);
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
                    AlertsFragment_.super.finish(resultCode, data);
                }
            }, 0L);
        }
    }

    @Override
    public void setRefreshEnable(final boolean enable) {
        // Routed to the main thread without an activity check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshEnable(enable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.setRefreshEnable(enable);
                }
            }, 0L);
        }
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // Routed the same way as setRefreshEnable; AlertsFragment calls this with false right
        // after starting a traffic update.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRefreshing(refreshing);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.setRefreshing(refreshing);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // From the main thread the parent runs at once. From another thread a task is posted, and
        // when that task runs it checks the thread again and calls the parent if it is on the main
        // thread, posting once more if not.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.notifyDataSetChanged();
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        AlertsFragment_.super.notifyDataSetChanged();
                    }
                }, 0L);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        AlertsFragment_.super.notifyDataSetChanged();
                    } else {
                        UiThreadExecutor.runTask("", new Runnable() {
                            @Override
                            public void run() {
                                AlertsFragment_.super.notifyDataSetChanged();
                            }
                        }, 0L);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemChanged(final int flatPosition) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Item notifications are routed to the main thread without an activity check. The
            // positions passed on are those given at call time, not recomputed when the posted
            // task runs.
            super.notifyItemChanged(flatPosition);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.notifyItemChanged(flatPosition);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemInserted(final int flatPosition) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Same routing as notifyItemChanged.
            super.notifyItemInserted(flatPosition);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.notifyItemInserted(flatPosition);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemMoved(final int fromFlatPosition, final int toFlatPosition) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Both positions are captured at call time for the posted task.
            super.notifyItemMoved(fromFlatPosition, toFlatPosition);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.notifyItemMoved(fromFlatPosition, toFlatPosition);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemRangeChanged(final int flatPositionStart, final int itemCount) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Start and count are passed on unchanged; e.g. start 2 and count 3 cover flat
            // positions 2 to 4.
            super.notifyItemRangeChanged(flatPositionStart, itemCount);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.notifyItemRangeChanged(flatPositionStart, itemCount);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemRangeInserted(final int flatPositionStart, final int itemCount) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Same routing as notifyItemRangeChanged.
            super.notifyItemRangeInserted(flatPositionStart, itemCount);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.notifyItemRangeInserted(flatPositionStart, itemCount);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemRangeRemoved(final int flatPositionStart, final int itemCount) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Same routing as notifyItemRangeChanged.
            super.notifyItemRangeRemoved(flatPositionStart, itemCount);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.notifyItemRangeRemoved(flatPositionStart, itemCount);
                }
            }, 0L);
        }
    }

    @Override
    public void notifyItemRemoved(final int flatPositionStart) {
        // Same routing; the single position is named flatPositionStart but passed on as one item.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyItemRemoved(flatPositionStart);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.notifyItemRemoved(flatPositionStart);
                }
            }, 0L);
        }
    }

    @Override
    public void setItems(final List<Alert> items) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // The same list object is passed on, not a copy, whether the call is direct or posted.
            super.setItems(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.setItems(items);
                }
            }, 0L);
        }
    }

    @Override
    void update() {
        // On the main thread update runs in place; from any other thread, such as a listener
        // callback, it is posted with no delay, which matches the REUSE propagation on
        // AlertsFragment.update.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.update();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlertsFragment_.super.update();
                }
            }, 0L);
        }
    }

    /**
     * Collects values in the inherited args bundle; build hands that bundle to a new injecting
     * instance.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AlertsFragment> {


        @Override
        public AlertsFragment build() {
            AlertsFragment_ fragment_ = new AlertsFragment_();
            // Arguments must be set before the fragment is attached; init_ reads them back during
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            // Each setter writes the literal key that injectFragmentArguments_ checks, and returns
            // the builder so calls can be chained.
            args.putString("title", title);
            return this;
        }

        public FragmentBuilder_ checkedId(long checkedId) {
            // Stored as a long, the type injectFragmentArguments_ reads back for this key.
            args.putLong("checkedId", checkedId);
            return this;
        }

        public FragmentBuilder_ checkedViewType(int checkedViewType) {
            args.putInt("checkedViewType", checkedViewType);
            return this;
        }

        public FragmentBuilder_ checkedSection(int checkedSection) {
            args.putInt("checkedSection", checkedSection);
            return this;
        }

        public FragmentBuilder_ checkedPosition(int checkedPosition) {
            args.putInt("checkedPosition", checkedPosition);
            return this;
        }
    }
}
